/*
 * Checks data permission on the applicant's historical versions for each uncancelled entry of
 * every bill that is not wholly invalid. If the business rule configuration disallows the
 * BillAttFileVersionAuthValidator rule, an empty result comes back. Unlike the sibling checks, it
 * does not consult isNeedCheck. For each row, resetEntryParams sets the entry context, a new
 * BillAttFileCheckService runs checkAttfileHisAuth, and the results are merged into one result.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillAttFileCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * @Description 当事人历史版本数据权限校验
 */
public class BillAttFileVersionAuthValidation extends AbstractBillValidation {

    public static BillAttFileVersionAuthValidation newInstance() {
        return new BillAttFileVersionAuthValidation();
    }

    @Override
    public BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //业务规则配置不允许运行该校验时跳过
        if(!check.getBizRuleConfig().canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillAttFileVersionAuthValidator")){
            return BillResponse.of(billValidationResult);
        }
        for (DynamicObject dynamicObject : dyList) {
            // A null bill ends the whole validation at once with BillResponse.success(); bills
            // after it are not checked.
            if(dynamicObject == null){
                return BillResponse.success();
            }
            // Bills whose entries are all invalid are skipped entirely.
            if(BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)){
                continue;
            }
            long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                //分录已经撤销则不校验
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                    continue;
                }
                // Loads this row into param before the service that reads it is constructed.
                this.resetEntryParams(attfile, dynamicObject, entry, index);
                BillAttFileCheckService attFileCheckService = new BillAttFileCheckService(param);
                BillValidationResult result = attFileCheckService.checkAttfileHisAuth();
                // Each row's result is merged, so one response covers all rows of all bills.
                billValidationResult.merge(result);
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
