/*
 * Checks every detail entry of every bill in dyList against the frozen scope by delegating to
 * BillAttFileCheckService, then merges all entry results into one response. For each entry,
 * resetEntryParams must run before the service is built, because the service is constructed from
 * this.param.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillAttFileCheckService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * 冻结范围校验
 */
public class BillFrozenValidation extends AbstractBillValidation{

    public static BillFrozenValidation newInstance(){
        return new BillFrozenValidation();
    }

    @Override
    public BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : this.dyList) {
            // The attendance file id is read once per bill and passed along for each of its
            // entries.
            long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, this.checkEnum.getAttfile());
            //单据明细
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                //校验前重置参数
                this.resetEntryParams(attfile, dynamicObject, entry, index);
                // A new service is built per entry after the reset, so it sees that entry's
                // parameters.
                BillAttFileCheckService attFileCheckService = new BillAttFileCheckService(this.param);
                BillValidationResult result = attFileCheckService.checkFrozenScope();
                billValidationResult.merge(result);
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
