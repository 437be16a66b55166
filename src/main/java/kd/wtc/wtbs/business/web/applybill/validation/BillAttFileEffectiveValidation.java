/*
 * Checks each uncancelled entry of qualifying bills against the applicant's effective and expiry
 * dates. A bill qualifies when it needs checking in the init call chain and not all of its entries
 * are invalid. For each row, the entry context is loaded into the shared params. A new
 * BillAttFileCheckService built from param then runs checkAttfileBoBsed, and the row results are
 * merged into one BillValidationResult.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillAttFileCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * @Description 当事人生效日期及失效日期校验
 */
public class BillAttFileEffectiveValidation extends AbstractBillValidation {

    public static BillAttFileEffectiveValidation newInstance() {
        return new BillAttFileEffectiveValidation();
    }

    @Override
    public BillResponse doValidate() {

        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : dyList) {
            //需要校验且单据并非全部失效时才校验
            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init) && !BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)) {
                // The applicant comes from the bill header, so every row of a bill is checked
                // against the same applicant.
                long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject entry = entryEntity.get(index);
                    //分录已经撤销则不校验
                    if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                        continue;
                    }
                    // Must precede building the service; without it the service would read the
                    // previous row's entry parameters.
                    this.resetEntryParams(attfile, dynamicObject, entry, index);
                    BillAttFileCheckService attFileCheckService = new BillAttFileCheckService(param);
                    BillValidationResult result = attFileCheckService.checkAttfileBoBsed();
                    // Rows add their errors to one shared result rather than stopping at the first
                    // failure.
                    billValidationResult.merge(result);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
