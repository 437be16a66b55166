/*
 * Checks in two phases that each day of every entry's range has a plan, then a rule. doValidate
 * runs the plan phase over all bills and returns at once if anything failed, so rule errors appear
 * only when every entry has plans. Both phases skip cancelled entries, and the rule phase also
 * drops bills flagged by BillValidationUtils.checkBillAllEfficacy. Non-batch entries go through
 * resetEntryParams and a BillPlanRuleCheckService built from this.param, so the reset must come
 * before construction. Batch-sourced bills fetch their rules directly and use
 * BatchBillCheckService.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.BatchBillCheckParam;
import kd.wtc.wtbs.business.web.applybill.service.BatchBillCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * <p>单据方案校验</p>
 */
public class BillPlanRuleValidation extends AbstractBillValidation{

    public static BillPlanRuleValidation newInstance() {
        return new BillPlanRuleValidation();
    }

    @Override
    public BillResponse doValidate() {
        // The plan phase runs first, and any failure in it short-circuits the rule phase.
        BillValidationResult billValidationResult = this.checkEverDayHasPlan();
        if (!billValidationResult.isSuccess()){
            return BillResponse.of(billValidationResult);
        }
        billValidationResult = this.checkEverDayHasRule();
        return BillResponse.of(billValidationResult);
    }

    /**
     * 校验申请的时段是否存在方案
     */
    private BillValidationResult checkEverDayHasPlan() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // This phase iterates dyList unfiltered, so bills that the rule phase skips are still
        // checked for plans here.
        for (DynamicObject dynamicObject : dyList) {
            //考勤档案
            long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            //单据明细
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // 判断是否是取消的明细
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)){
                    continue;
                }
                //校验前重置参数
                this.resetEntryParams(attfile, dynamicObject, entry, index);
                // The service is created per entry after resetEntryParams, so it works from that
                // entry's values in this.param.
                BillPlanRuleCheckService checkService = new BillPlanRuleCheckService(this.param);
                BillValidationResult result = checkService.checkEverDayHasPlan();
                billValidationResult.merge(result);
            }
        }
        return billValidationResult;
    }

    /**
     * 校验申请的时段是否存在规则
     */
    private BillValidationResult checkEverDayHasRule() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // This local list shadows the field and holds only the bills that checkBillAllEfficacy
        // does not flag.
        List<DynamicObject> dyList = this.getEffectiveBill();
        for (DynamicObject dynamicObject : dyList) {
            // Here the attendance file id is read through the ".id" property path rather than
            // WTCDynamicObjectUtils.getBaseDataId.
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // 判断是否是取消的明细
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                    continue;
                }
                // The source type from applyAttr picks the path: batch entries build their own
                // error message, while others merge a service result.
                if (BillSourceTypeEnum.BATCH == applyAttr.getSourceType()){
                    long type = entry.getLong(checkEnum.getType() + ".id");
                    // Start and end are copied into new Date objects from their millisecond values
                    // before being passed on; both must be non-null at this point.
                    Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                    Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                    // Rules for the entry's type across its date range are fetched as a map keyed
                    // by date. They are handed to BatchBillCheckService with a parameter bundle of
                    // the file id, check, checkEnum and unifyBillEnum.
                    Map<Date, DynamicObject> ruleDy = this.check.getRuleCalDy(attfile, startDate, endDate, type);
                    BatchBillCheckParam batchBillCheckParam = new BatchBillCheckParam(attfile, check, checkEnum,unifyBillEnum);
                    String failMsg = BatchBillCheckService.getInstance().checkEverDayHasRule(batchBillCheckParam, ruleDy, entry);
                    // A non-empty message marks the failure, and the bill and entry ids are read
                    // only then.
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        long billId = dynamicObject.getLong("id");
                        long entryId = entry.getLong("id");
                        billValidationResult.addEntryError(index, billId, entryId, failMsg, BillValidFailEnum.RULE);
                    }
                }else {
                    //校验前重置参数
                    this.resetEntryParams(attfile, dynamicObject, entry, index);
                    // Same order as in the plan phase: reset first, then build the service from
                    // this.param.
                    BillPlanRuleCheckService checkService = new BillPlanRuleCheckService(this.param);
                    BillValidationResult result = checkService.checkEverDayHasRule();
                    billValidationResult.merge(result);
                }
            }
        }
        return billValidationResult;
    }

    /**
     * 获取有效的单据
     */
    private List<DynamicObject> getEffectiveBill() {
        // 需要校验的单据
        return this.dyList.stream().filter(dyn -> !BillValidationUtils.checkBillAllEfficacy(dyn, unifyBillEnum)).collect(Collectors.toList());
    }

}
