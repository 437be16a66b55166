/*
 * Checks each uncancelled entry of every bill against the advance-application and after-the-fact
 * rules. For each entry the operator returns advance/after records keyed by date, for the
 * applicant, date range and type. One record, for the earliest or latest date depending on the
 * operator, is flagged for what to verify and passed with the full map to
 * AdvanceAfterValidateUtil. Failures are collected per row as ADVANCE_AND_AFTER errors in one
 * BillValidationResult.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.util.Tuples;

/**
 * @Description 提前申请与事后补单校验
 */
public class BillAdviceAndAfterValidation extends AbstractBillValidation {

    public static BillAdviceAndAfterValidation newInstance() {
        return new BillAdviceAndAfterValidation();
    }

    @Override
    protected BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : dyList) {
            long billId = dynamicObject.getLong("id");
            //申请人
            long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");

            // Advance checking depends on whether the bill needs checking in the init call chain;
            // after-the-fact checking is always on.
            boolean checkAdv = BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init);
            boolean checkAfter = true;

            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // Cancelled rows are skipped, so they produce no error.
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                    continue;
                }
                long entryId = entry.getLong("id");
                // Copies the millisecond value into a plain java.util.Date for the operator call.
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                long type = WTCDynamicObjectUtils.getBaseDataId(entry, checkEnum.getType());
                //申请单据起止时间范围内，日期交集，最早开始时间天和最晚结束时间天的多条提前和事后信息记录。 一般只需要校验第一条或最后一条，不需要校验中间的信息。
                Map<Date, UnifyBillAdvanceAfterInfo> advanceAndAfterInfo = check.getAdvanceAndAfterInfo(attfile, startDate, endDate, type);
                // Keys are sorted ascending, so index 0 is the earliest day and the last index the
                // latest.
                List<Date> dates = advanceAndAfterInfo.keySet().stream().sorted().collect(Collectors.toList());
                // The map must hold at least one date, or dates.get throws. With keys for the 3rd,
                // 4th and 5th, isUseStartOrEnd true picks the 3rd's record and false picks the
                // 5th's.
                UnifyBillAdvanceAfterInfo checkInfo = check.isUseStartOrEnd() ? advanceAndAfterInfo.get(dates.get(0)) : advanceAndAfterInfo.get(dates.get(dates.size() - 1));
                if (checkInfo != null) {
                    checkInfo.setCheckAdvance(checkAdv);
                    checkInfo.setCheckAfter(checkAfter);
                    // When advance checking is off, the advance detail is also set to needVerify
                    // false, alongside the checkAdvance flag.
                    if (!checkAdv) {
                        UnifyAdvanceAndAfterDetail advanceInfo = checkInfo.getAdvanceInfo();
                        if (advanceInfo != null) {
                            advanceInfo.setNeedVerify(false);
                        }
                    }
                }
                // item1 is the pass flag and item2 the message; checkInfo may be null here.
                Tuples.Tuple2<Boolean, String> advanceAfterResp = AdvanceAfterValidateUtil.buildAdvanceAfterResp(checkInfo, advanceAndAfterInfo);
                if (!advanceAfterResp.item1) {
                    String message = advanceAfterResp.item2;
                    // Each error carries the row index as well as the bill and entry ids.
                    billValidationResult.addEntryError(index, billId, entryId, message, BillValidFailEnum.ADVANCE_AND_AFTER);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
