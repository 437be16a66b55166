/*
 * Base template for apply-bill validations. validate first checks that the parameter object, its
 * operator and the operator's apply attributes are present. It then copies the bills, check enum,
 * operator, apply attributes, bill enum and custom data into protected fields, sets the four
 * source flags and hands off to doValidate. Subclasses read only these fields, so each instance
 * holds per-call state and is created fresh through a newInstance factory. Per-entry checks call
 * resetEntryParams before building a check service from param, because that service reads the
 * entry context this call installs.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;

/**
 * 校验相关的抽象类
 */
public abstract class AbstractBillValidation {

    /**
     * logger
     */
    protected static final Log LOG = LogFactory.getLog(AbstractBillValidation.class);

    /**
     * Request passed to validate; resetEntryParams also writes the current entry's parameters into
     * it, so services built from it see the row being checked.
     */
    protected BillValidationParams param;

    /**
     * 要检查的单据集合
     */
    protected List<DynamicObject> dyList;

    /**
     * Names the bill kind; subclasses use it for the field keys of the applicant, start date, end
     * date and type.
     */
    protected ApplyBillCheckEnum checkEnum;

    /**
     * 接口类
     */
    protected WtcAbstractUnityBillOperator check;

    /**
     * 通用统一校验的参数
     */
    protected UnifyBillApplyAttr applyAttr;

    /**
     * 单据业务分理
     */
    protected UnifyBillEnum unifyBillEnum;

    /**
     * 自定义校验参数
     */
    protected Object customData;

    /**
     * 是否只算申请时效
     */
    protected boolean onlyCalApplyTime = false;

    /**
     * 是否SDK,默认false
     */
    protected boolean isFromSDK = false;

    /**
     * 是否导入批量提交过来的，默认false
     */
    protected boolean isFromImport = false;

    /**
     * 是否OPENAPI批量提交,默认false
     */
    protected boolean isFromOPENAPI = false;

    /**
     * 是否按批次号批量操作的,默认false
     */
    protected boolean isFromBatch = false;

    /**
     * Parameters are checked before any field is assigned, so an early return leaves the fields at
     * their defaults or at the previous call's values.
     */
    public BillResponse validate(BillValidationParams param) {
        BillResponse checkInfoParam = this.checkParams(param);
        if (!checkInfoParam.isSuccess()) {
            return checkInfoParam;
        }
        // All fields must be filled before doValidate runs, since subclasses read them instead of
        // the request.
        this.param = param;
        dyList = param.getDyList();
        check = param.getCheck();
        checkEnum = param.getCheckEnum();
        applyAttr = check.getInfoContext().getApplyAttr();
        unifyBillEnum = check.getUnifyBillEnum();
        customData = param.getCustomData();
        onlyCalApplyTime = param.isOnlyCalApplyTime();
        // Only the flag matching the source type becomes true; a source of IMPORT, for example,
        // gives isFromImport true and the other three false.
        if (applyAttr != null) {
            this.isFromSDK = applyAttr.getSourceType() == BillSourceTypeEnum.SDK;
            this.isFromImport = applyAttr.getSourceType() == BillSourceTypeEnum.IMPORT;
            this.isFromOPENAPI = applyAttr.getSourceType() == BillSourceTypeEnum.OPENAPI;
            this.isFromBatch = applyAttr.getSourceType() == BillSourceTypeEnum.BATCH;
        }
        return doValidate();
    }

    /**
     * Runs after all fields are filled and returns the combined result; implementations iterate
     * dyList.
     */
    protected abstract BillResponse doValidate();

    /**
     * 将不变化的参数重置
     *
     * @param attFileBoId 当事人ID
     * @param billDy      单据
     * @param entryDy     分录
     * @param rowIndex    分录行号
     */
    protected void resetEntryParams(long attFileBoId, DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        // The context is set on the shared applyAttr object and replaces the previous row's; it
        // always names the "entryentity" collection.
        UnifyBillEntityCheckContext unifyBillEntityCheckContext = new UnifyBillEntityCheckContext(billDy, entryDy, rowIndex, "entryentity");
        applyAttr.setBillEntityCheckContext(unifyBillEntityCheckContext);
        // Stored on param so that a service constructed afterwards from param reads this bill, row
        // and applicant.
        BillEntryValidationParams entryValidationParams = new BillEntryValidationParams(attFileBoId, billDy, entryDy, rowIndex);
        this.param.setEntryValidationParams(entryValidationParams);
    }

    /**
     * 参数有效性校验
     *
     * @param param 入参
     * @return 校验结果
     */
    private BillResponse checkParams(BillValidationParams param) {
        String failTips;
        // A null request, a missing operator, or an operator without info context or apply
        // attributes each produce a localized message wrapped by BillResponse.emptyIsSuccess;
        // validate returns any response whose isSuccess is false.
        if (param == null) {
            failTips = ResManager.loadKDString("校验参数初始化不完整，请检查。", "AbstractBillService_0", "wtc-wtabm-business");
            return BillResponse.emptyIsSuccess(failTips);
        }
        if (param.getCheck() == null) {
            failTips = ResManager.loadKDString("统一服务对象初始化不完整，请检查。", "AbstractBillService_2", "wtc-wtabm-business");
            return BillResponse.emptyIsSuccess(failTips);
        }
        // Both the info context and its apply attributes are needed, because validate dereferences
        // check.getInfoContext().getApplyAttr().
        if (param.getCheck().getInfoContext() != null && param.getCheck().getInfoContext().getApplyAttr() != null) {
            return BillResponse.success();
        }
        failTips = ResManager.loadKDString("单据校验上下文参数不完整，请检查。", "AbstractBillValidation_0", "wtc-wtabm-business");
        // The debug log shows whether the context itself was missing or only its apply attributes.
        if (LOG.isDebugEnabled()) {
            LOG.debug("AbstractBillValidation.checkParams,param.getCheck().getInfoContext() == null?{}", param.getCheck().getInfoContext() == null);
        }
        return BillResponse.emptyIsSuccess(failTips);
    }
}
