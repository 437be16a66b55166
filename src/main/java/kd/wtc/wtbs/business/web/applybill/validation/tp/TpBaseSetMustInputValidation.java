/*
 * Checks every bill in the inherited dyList for the trip fields that the plan rule marks as
 * must-input, and collects all failures instead of stopping at the first. For each entry,
 * resetEntryParams prepares the inherited param, a BillPlanRuleBaseService is built from it, and
 * its must-input keys decide which of reason, travel tool, from and to are tested. An attachment
 * requirement is gathered across a bill's entries and tested once per bill against the attachments
 * held in applyAttr. Errors from all bills go into one BillValidationResult, which is wrapped in
 * the returned response.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillAttachmentCheckService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.wtam.common.busitrip.BusiTripKDString;

/**
 * <p> 描述： 必录项校验逻辑
 */
public class TpBaseSetMustInputValidation extends AbstractBillValidation {

    public static TpBaseSetMustInputValidation newInstance() {
        return new TpBaseSetMustInputValidation();
    }

    @Override
    protected BillResponse doValidate() {
        return checkMustInput();
    }

    /**
     * 校验必录项
     *
     * @return BillResponse
     */
    private BillResponse checkMustInput() {
        BillValidationResult billValidationResult = new BillValidationResult();
        BillAttachmentCheckService billAttachmentCheckService = new BillAttachmentCheckService();
        // Errors are recorded by bill and entry index, so one bill with several bad entries yields
        // several entry errors in the same result.
        for (int dyIndex = 0; dyIndex < dyList.size(); dyIndex++) {
            DynamicObject dynamicObject = dyList.get(dyIndex);
            long billId = dynamicObject.getLong("id");
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfile");
            DynamicObjectCollection entryEntity  = dynamicObject.getDynamicObjectCollection("entryentity");
            boolean attachmentMust = false;
            // Batch-sourced bills skip the reason check and never turn on the attachment
            // requirement; the value depends only on applyAttr, so it is the same for every bill
            // in the loop.
            isFromBatch = applyAttr.getSourceType() == BillSourceTypeEnum.BATCH;
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                long entryId = entry.getLong("id");
                // Must run before the service is constructed from param, so that param describes
                // this entry when its must-input list is read.
                resetEntryParams(attFileBoId, dynamicObject, entry, index);
                BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(param);
                List<String> mustInputList = billPlanRuleBaseService.getMustInput();
                DynamicObject typeDy = entry.getDynamicObject("busitriptype");
                String typeName =  typeDy.getString("name");
                if (mustInputList.contains("isreasonrequired")) {
                    String desc = entry.getString("tripresontex");
                    if (HRStringUtils.isEmpty(desc) && !isFromBatch) {
                        String errorMsg = BusiTripKDString.reason(typeName);
                        billValidationResult.addEntryError(index,billId,entryId, errorMsg, BillValidFailEnum.TP_REASON);
                    }
                }
                if (mustInputList.contains("isvehicle")) {
                    DynamicObject toolDy = entry.getDynamicObject("traveltool");
                    if (HRObjectUtils.isEmpty(toolDy)) {
                        String errorMsg = BusiTripKDString.tool(typeName);
                        billValidationResult.addEntryError(index, billId,entryId, errorMsg, BillValidFailEnum.TP_TRIPTOOL);
                    }
                }
                // From and to are tested separately, so an entry missing both gets two errors,
                // TP_FROM and TP_TO.
                if (mustInputList.contains("isplace")) {
                    DynamicObject from = entry.getDynamicObject("from");
                    if (HRObjectUtils.isEmpty(from)) {
                        String errorMsg = BusiTripKDString.from(typeName);
                        billValidationResult.addEntryError(index, billId,entryId,errorMsg, BillValidFailEnum.TP_FROM);
                    }
                    DynamicObject to = entry.getDynamicObject("to");
                    if (HRObjectUtils.isEmpty(to)) {
                        String errorMsg = BusiTripKDString.to(typeName);
                        billValidationResult.addEntryError(index,billId,entryId, errorMsg, BillValidFailEnum.TP_TO);
                    }
                }

                // One qualifying entry is enough to require attachments for the whole bill.
                if (mustInputList.contains("isneedenclosure") && !isFromBatch) {
                    attachmentMust = true;
                }
            }

            if (attachmentMust && applyAttr != null) {
                BillSourceTypeEnum sourceType = applyAttr.getSourceType();
                // Attachments are checked only when no source type is set. The map is keyed by the
                // bill id as text, so bill 1001 reads the list under "1001", and each returned
                // message becomes a main-entity error with index -1 and no fail enum.
                if (sourceType == null) {
                    Map<String, List<Map<String, Object>>> attachments = applyAttr.getAttachments();
                    List<Map<String, Object>> maps = attachments.get(String.valueOf(billId));
                    List<String> errorMsgs = billAttachmentCheckService.checkBillAttachment(maps, true, applyAttr.getBillSystemParam());
                    errorMsgs.forEach( msg -> billValidationResult.addMainEntityError(-1, billId, msg, null));
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }

}
