/*
 * Checks that each uncancelled entry's applied date range matches the plan rules, for bills that
 * need checking in the init call chain. Unlike the applicant checks, it does not skip bills whose
 * entries are all invalid. For each row, resetEntryParams loads the entry context into param. A
 * new BillPlanRuleCheckService built from param runs checkEverDateRage, and the row's result is
 * merged into the returned BillValidationResult.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleCheckService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * @Description 申请范围时段匹配
 */
public class BillDateRangeMatchValidation extends AbstractBillValidation {

    public static BillDateRangeMatchValidation newInstance() {
        return new BillDateRangeMatchValidation();
    }

    @Override
    public BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : dyList) {
            //无需校验的单据跳过
            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject entry = entryEntity.get(index);
                    //分录已经撤销则不校验
                    if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                        continue;
                    }
                    // Must run before the service is constructed, since the service reads the
                    // current row from param.
                    this.resetEntryParams(attfile, dynamicObject, entry, index);
                    BillPlanRuleCheckService planRuleCheckService = new BillPlanRuleCheckService(param);
                    BillValidationResult result = planRuleCheckService.checkEverDateRage();
                    // Results from all rows and bills accumulate in one result object.
                    billValidationResult.merge(result);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
