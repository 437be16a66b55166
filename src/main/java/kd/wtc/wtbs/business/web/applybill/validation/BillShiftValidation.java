/*
 * Checks that the employee has a roster across each entry's requested period, handing the
 * per-entry work to BillRosterCheckService. Bills for which checkBillAllEfficacy returns true are
 * skipped, as are entries in cancelled status. Every other entry gets its own service built from
 * the shared param, and the per-entry results are merged into one response.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillRosterCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * @Description 业务规则：从_排班规则_校验，检查申请时段内员工是否存在排班
 */
public class BillShiftValidation extends AbstractBillValidation {

    public static BillShiftValidation newInstance() {
        return new BillShiftValidation();
    }

    @Override
    public BillResponse doValidate() {

        BillValidationResult billValidationResult = new BillValidationResult();

        for (DynamicObject dynamicObject : dyList) {
            if (BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)) {
                continue;
            }
            // The attendance-file id is read once per bill and passed into the parameters of every
            // entry in it.
            long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());

            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                    //分录如果是取消状态的话，就不校验了
                    continue;
                }
                BillEntryValidationParams entryValidationParams = new BillEntryValidationParams(attfile, dynamicObject, entry, index);
                // param is shared and overwritten for each entry. The service must therefore be
                // created after setEntryValidationParams and used before the next iteration
                // replaces the entry data.
                param.setEntryValidationParams(entryValidationParams);
                BillRosterCheckService billRosterCheckService = new BillRosterCheckService(param);
                BillValidationResult result = billRosterCheckService.checkRoster();
                billValidationResult.merge(result);
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
