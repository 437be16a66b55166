/*
 * Specialises the generic bill entity check for business-trip (TP) bills. The factory methods take
 * a bean from the application context and give it the attendance file, check kind, entry row,
 * apply attributes and an operator, with the unify bill kind always set to TP. The overridden
 * hooks hand each check to a TP validation service built from the current validation params. The
 * operator comes either from the caller or from initContext, which builds a TpAutoOperator over a
 * context seeded from the entry row. The only state this class adds is isFlagByBusTrip, which is
 * passed on to the apply-time check.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.tp.TpAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpApplyTimeCalculateService;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpApplyTimeCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpChangeCheckService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * @Description 出差申请单校验服务类
 */
public class BustripEntityCheckService extends BillEntityCheckService {

    public BustripEntityCheckService() {
    }

    public boolean isFlagByBusTrip() {
        return isFlagByBusTrip;
    }

    public void setFlagByBusTrip(boolean flagByBusTrip) {
        isFlagByBusTrip = flagByBusTrip;
    }

    /**
     * Defaults to false. It must be set before checkApplyTime runs for TpApplyTimeCheckService to
     * see it.
     */
    public boolean isFlagByBusTrip = Boolean.FALSE;
    /**
     * The logger is registered under the parent class, so these entries appear under
     * BillEntityCheckService's name.
     */
    private final static Log LOG = LogFactory.getLog(BillEntityCheckService.class);


    /**
     * Used by callers that already hold a TpAutoOperator. The operator is taken as is and init is
     * set to true directly instead of going through initContext, so checkChangeSet will still
     * validate.
     */
    public static BustripEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, boolean needCheckAttFileAuth, TpAutoOperator operator, UnifyBillApplyAttr applyAttr) {
        BustripEntityCheckService bustripEntityCheckService = WTCAppContextHelper.getBean(BustripEntityCheckService.class);
        bustripEntityCheckService.setAttfileBo(attfileBo);
        bustripEntityCheckService.setUnifyBillEnum(UnifyBillEnum.TP);
        bustripEntityCheckService.setCheckEnum(checkEnum);
        bustripEntityCheckService.setDyObject(dyObject);
        bustripEntityCheckService.setBillAutoOperator(operator);
        bustripEntityCheckService.init = true;
        bustripEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        bustripEntityCheckService.setBillApplyAttr(applyAttr);
        return bustripEntityCheckService;
    }

    /**
     * Used by callers without an operator. initContext builds the operator from the entry row and
     * the apply attributes, and it also sets init to true.
     */
    public static BustripEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, boolean needCheckAttFileAuth, UnifyBillApplyAttr applyAttr) {
        LOG.info("获取BustripEntityCheckService,attfileBo:{}, checkEnum{}, needCheckAttFileAuth{}", attfileBo, checkEnum, needCheckAttFileAuth);
        BustripEntityCheckService tpEntityCheckService = WTCAppContextHelper.getBean(BustripEntityCheckService.class);
        tpEntityCheckService.setBillApplyAttr(applyAttr);
        tpEntityCheckService.setAttfileBo(attfileBo);
        tpEntityCheckService.setUnifyBillEnum(UnifyBillEnum.TP);
        tpEntityCheckService.setCheckEnum(checkEnum);
        tpEntityCheckService.setDyObject(dyObject);
        tpEntityCheckService.setBillAutoOperator(tpEntityCheckService.initContext(dyObject, applyAttr));
        tpEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        return tpEntityCheckService;
    }

    /**
     * Unlike the factories, the caller supplies the unify bill kind and the operator, and the
     * parent's fill helper stores them.
     */
    public BustripEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr,
                                     WtcAbstractUnityBillOperator operator) {
        fillBillEntityCheckService(attfileBo, unifyBillEnum, checkEnum, dyObject, applyAttr, operator);
    }

    /**
     * Builds init infos from the row. When the apply attributes carry bill objects, every init
     * info gets the first one: with bills [a, b], each info gets a. The context is then wrapped in
     * a new TpAutoOperator, and the service is marked initialised.
     */
    @Override
    protected WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
        this.setBillApplyAttr(applyAttr);
        List<UnifyBillApplyInitInfo> initInfos = createUnifyBillApplyInfo(dyObject);
        List<DynamicObject> billDys = applyAttr.getBillDys();
        if (WTCCollections.isNotEmpty(billDys)) {
            initInfos.forEach(billApplyInitInfo -> billApplyInitInfo.setBillDy(applyAttr.getBillDys().get(0)));
        }
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(initInfos, applyAttr);
        init = true;
        return new TpAutoOperator(unifyBillInfoContext);
    }

    @Override
    public BillResponse checkChangeSet(DynamicObject newEntryDy) {
        // When init is false the change set is not validated at all and success is returned, so a
        // service that skipped both the factories and initContext accepts any change.
        if (!isInit()) {
            return BillResponse.success();
        }
        TpChangeCheckService tpChangeCheckService = new TpChangeCheckService(getBillValidationParams());
        BillValidationResult billValidationResult = tpChangeCheckService.checkChangeSet(newEntryDy);
        return BillResponse.of(billValidationResult);
    }

    @Override
    protected BillResponse checkApplyTime(BigDecimal applyTime) {
        TpApplyTimeCheckService tpApplyTimeCheckService = new TpApplyTimeCheckService(getBillValidationParams());
        // The TP check receives the bus-trip flag along with the apply time; the parent's version
        // is not used.
        BillValidationResult billValidationResult = tpApplyTimeCheckService.checkApplyTime(applyTime, isFlagByBusTrip);
        return BillResponse.of(billValidationResult);
    }

    @Override
    public BillApplyTimeResult generateApplyTime() {
        // A new calculation service is built on every call from the current validation params, so
        // it reflects whatever the setters last stored.
        TpApplyTimeCalculateService tpApplyTimeCalculateService = new TpApplyTimeCalculateService(getBillValidationParams());
        return tpApplyTimeCalculateService.generateApplyTime();
    }

    @Override
    protected BillResponse checkAdviceAndAfter() {
        // Returns the parent's result unchanged and adds no TP-specific rule.
        return super.checkAdviceAndAfter();
    }
}
