/*
 * Checks that the applicant is not in a suspended state. It covers every uncancelled entry of
 * bills that need checking in the init call chain and are not wholly invalid. For each row,
 * resetEntryParams installs the bill, entry, index and applicant into the shared params. A fresh
 * BillAttFileCheckService built from param then runs checkNotInSuspend, and its result is merged
 * into one BillValidationResult.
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
 * @Description 当事人状态校验
 */
public class BillAttFileAttendStatusValidation extends AbstractBillValidation {

    public static BillAttFileAttendStatusValidation newInstance() {
        return new BillAttFileAttendStatusValidation();
    }

    @Override
    public BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : dyList) {
            //需要校验且单据并非全部失效时才校验
            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init) && !BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)) {
                // The applicant id is read once per bill and reused for every row.
                long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject entry = entryEntity.get(index);
                    //分录已经撤销则不校验
                    if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                        continue;
                    }
                    // Must run before the service is built, because the service takes param, whose
                    // entry parameters this call replaces for each row.
                    this.resetEntryParams(attfile, dynamicObject, entry, index);
                    BillAttFileCheckService attFileCheckService = new BillAttFileCheckService(param);
                    BillValidationResult result = attFileCheckService.checkNotInSuspend();
                    // Merging keeps every row's errors in the single result that is returned.
                    billValidationResult.merge(result);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
