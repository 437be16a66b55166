/*
 * Checks business-trip bills of the wtam_busitripbill entity on top of BillCheckService. It
 * creates a TpAutoOperator as the check context and plugs trip-specific validations into the
 * parent's hooks for required input, apply time, change settings, and advance or late
 * applications. The repeat and history-repeat checks always pass here. checkAll first checks the
 * status of the parent bill, and runs the parent's checks only if that passes. Computed apply-time
 * results are written onto trip entry fields, and entry checks go to BustripEntityCheckService.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.tp.TpAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.BillAdviceAndAfterValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.TpAdviceAndAfterValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.TpApplyTimeValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.TpBaseSetMustInputValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.TpChangeSetValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.TpParentBillStatusValidation;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public class BustripBillCheckService extends BillCheckService{

    /**
     * A helper bound to the business-trip entity, one per instance.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_busitripbill");

    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr applyAttr) {
        super(checkEnum, unifyBillEnum, dyList, operator, applyAttr);
    }

    @Override
    protected HRBaseServiceHelper getBaseServiceHelper() {
        return serviceHelper;
    }

    @Override
    protected WtcAbstractUnityBillAutoOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr applyAttr) {
        List<UnifyBillApplyInitInfo> unifyBillApplyInfo = createUnifyBillApplyInfo(dyList , getCheckEnum());
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(unifyBillApplyInfo, applyAttr);
        return new TpAutoOperator(unifyBillInfoContext);
    }

    public WtcAbstractUnityBillOperator getTpOperator() {
        return this.getCheck();
    }
    @Override
    protected BillResponse checkMustInput() {
        return TpBaseSetMustInputValidation.newInstance().validate(validationParams);
    }

    @Override
    protected BillResponse checkBillRepeat() {
        return BillResponse.success();
    }

    @Override
    protected void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {
        // Copies the apply-time result into the trip entry: the time in the chosen unit, a second
        // time value, the unit, and a text description.
        entry.set("triptime", timeResult.getTimeByUnit());
        entry.set("efftctime", timeResult.getOtherTime());
        entry.set("unit", timeResult.getUnit());
        entry.set("strapplytime", timeResult.getDesc());
    }

    @Override
    protected BillEntityCheckService getBillEntityCheckService(Long attfileBo,
        DynamicObject entryPageDyn, UnifyBillEnum unifyBillEnum,
        ApplyBillCheckEnum checkEnum, String attFileF7AuthEntity) {
        // attfileBo is unboxed here, so a null id throws. The bill enum and the auth-entity
        // argument are not passed on.
        return BustripEntityCheckService.createService(attfileBo.longValue(), checkEnum, entryPageDyn, false,getBillApplyAttr());
    }

    @Override
    protected BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        return BillResponse.success();
    }

    @Override
    public BillResponse checkAll() {
        // A failed parent-bill status check returns at once, so none of the parent's checks run.
        BillResponse billResponse = checkChangeBill();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return super.checkAll();
    }

    @Override
    protected BillResponse checkAdviceAndAfter() {
        // 业务规则未启用该校验器时跳过
        if (!getCheck().getBizRuleConfig()
            .canDoRun("kd.wtc.wtam.opplugin.web.busitripbill.validation.TpAdviceAndAfterValidator")) {
            return BillResponse.success();
        }
        BillResponse response =
            BillAdviceAndAfterValidation.newInstance().validate(validationParams);
        // The trip-specific check runs only after the generic one passes, so the first failure
        // found is the one returned.
        if (response.isSuccess()) {
            // 子类增加校验
            response = TpAdviceAndAfterValidation.newInstance().validate(validationParams);
        }
        return response;
    }

    private BillResponse checkChangeBill() {
        return TpParentBillStatusValidation.newInstance().validate(validationParams);
    }

    @Override
    protected BillResponse checkChangeSet() {
        return TpChangeSetValidation.newInstance().validate(validationParams);
    }

    @Override
    public BillEntityCheckService getBillEntityCheckService(DynamicObject entryPageDyn,
        UnifyBillEntityCheckContext info) {
        // The cast depends on initContext always returning a TpAutoOperator.
        TpAutoOperator operator = (TpAutoOperator) getCheck();
        DynamicObject billDy = info.getBillDy();
        long attFileBo = billDy.getLong("attfile" + ".id");
        UnifyBillApplyAttr billApplyAttr = getBillApplyAttr();
        // The entity context is stored on the apply attributes before the service is created, so
        // the service sees this bill's context.
        billApplyAttr.setBillEntityCheckContext(info);
        // BUSTRIP is always passed, whatever check enum this instance was built with.
        return BustripEntityCheckService.createService(attFileBo,ApplyBillCheckEnum.BUSTRIP,
            entryPageDyn, false,
            operator, billApplyAttr);
    }

    @Override
    protected BillResponse checkApplyTime() {
        return TpApplyTimeValidation.newInstance().validate(validationParams);
    }
}
