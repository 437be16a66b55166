/*
 * Finds the attachments of the bills of a unified bill call and judges them against the
 * capacities a caller allows. startMatch loads, once for all bills of the context, the
 * attachments stored in the bill entity's attachment panel (BillAttachmentCheckService) and keeps
 * them, by bill id as text, on the apply attributes; a call without apply attributes has none.
 * getResult gives one bill's attachments and, for each capacity in MB, whether the attachment at
 * the same position fits it (a missing attachment fits). Unlike the matching steps, it keeps no
 * call-chain status: startMatch must run before getResult.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.other;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.bill.BillAttachmentCheckService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyAttachmentFileService {

    private static final String ATTACHMENT_PANEL = "attachmentpanel";
    private static final BigDecimal BYTES_PER_MB = BigDecimal.valueOf(1048576);

    private final WtcAbstractUnityBillOperator operator;

    public UnifyAttachmentFileService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public void startMatch() {
        operator.init();
        UnifyBillApplyAttr applyAttr = operator.getInfoContext().getApplyAttr();
        if (applyAttr == null) {
            return;
        }
        Set<Long> billIds = operator.getInfoContext().getBillResult().stream().map(UnifyBillResult::getBillId)
                .collect(Collectors.toSet());
        applyAttr.setAttachments(new BillAttachmentCheckService().getAllAttachment(applyAttr.getEntityNumber(), billIds,
                ATTACHMENT_PANEL, null));
    }

    public UnifyBillAttachmentInfo getResult(List<BigDecimal> attachmentInfoCapacity, Long billPkId) {
        UnifyBillApplyAttr applyAttr = operator.getInfoContext().getApplyAttr();
        Map<String, List<Map<String, Object>>> attachments = applyAttr == null ? null : applyAttr.getAttachments();
        List<Map<String, Object>> billAttachments = attachments == null ? null : attachments.get(String.valueOf(billPkId));
        billAttachments = billAttachments == null ? Collections.emptyList() : billAttachments;
        List<Boolean> capacityPassed = new ArrayList<>(attachmentInfoCapacity.size());
        for (int index = 0; index < attachmentInfoCapacity.size(); index++) {
            Object size = index < billAttachments.size() ? billAttachments.get(index).get("size") : null;
            capacityPassed.add(size == null || new BigDecimal(size.toString())
                    .compareTo(attachmentInfoCapacity.get(index).multiply(BYTES_PER_MB)) <= 0);
        }
        return new UnifyBillAttachmentInfo(billAttachments, capacityPassed);
    }
}
