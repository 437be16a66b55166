/*
 * Adds a bill-level error for every bill whose attendance file has no plan returned by
 * check.getAllPlan. Bills flagged by BillValidationUtils.checkBillAllEfficacy are skipped, and
 * errors go to the main entity rather than to an entry.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * 校验单据是否配置对应方案
 */
public class BillPlanFrontValidation extends AbstractBillValidation {

    public static BillPlanFrontValidation newInstance(){
        return new BillPlanFrontValidation();
    }

    @Override
    protected BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : this.dyList) {
            if (BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)) {
                continue;
            }
            long billId = dynamicObject.getLong("id");
            long attfile =WTCDynamicObjectUtils.getBaseDataId(dynamicObject,  this.checkEnum.getAttfile());
            // One plan lookup per bill; an empty result from CollectionUtils.isEmpty produces the
            // error.
            List<DynamicObject> allPlan = this.check.getAllPlan(attfile);
            if (CollectionUtils.isEmpty(allPlan)) {
                //未设置方案，无法申请单据。
                String errorMsg = String.format(ResManager.loadKDString("未设置%1$s方案，无法申请%2$s。", "BillCommonCheckerService_0", "wtc-wtbs-business"), unifyBillEnum.getDescriptionStr(), unifyBillEnum.getDescriptionStr());
                // Row index -1 marks a main-entity error not tied to any entry.
                billValidationResult.addMainEntityError(-1, billId, errorMsg, BillValidFailEnum.SCHEME);
            }
        }

        return BillResponse.of(billValidationResult);
    }
}
