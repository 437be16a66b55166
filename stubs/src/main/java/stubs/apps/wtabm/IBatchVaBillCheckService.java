// Stand-in for app wtabm (leave): its check of one chunk of batch leave bills, as the batch check
// dispatch sends it. A bill whose attendance file (attfile) is discarded fails, with one message per
// discarded file naming it; the chunk is all success when no bill failed.
package stubs.apps.wtabm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;
import kd.wtc.wtbs.common.model.BillResponse;

public class IBatchVaBillCheckService {

    public BatchBillCheckResult checkAttFileDiscard(BatchBillCheckVo checkVo) {
        List<DynamicObject> bills = checkVo.getBillDys();
        List<Long> failIds = new ArrayList<>();
        List<BillResponse> responses = new ArrayList<>();
        BatchBillCommonHelper.checkAttFileDiscardBase(bills, "attfile.id",
                file -> MessageFormat.format("{0}（{1}）的考勤档案已废弃。", file.getKey(), file.getValue()), failIds, responses);
        BatchBillCheckResult result = BatchBillCommonHelper.buildBatchBillCheckResult(responses, failIds, bills, false);
        result.setAllSuccess(failIds.isEmpty());
        return result;
    }
}
