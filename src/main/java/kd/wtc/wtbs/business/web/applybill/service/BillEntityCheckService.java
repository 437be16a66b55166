/*
 * Validates a single entry of a unified application bill. It holds the entry, the attendance file
 * id, the field-mapping enum and an auto operator, and hands each check to a validation service
 * built from a fresh BillValidationParams. Subclasses supply initContext and generateApplyTime,
 * and may override hooks that succeed by default (checkBeforeGenerateApplyTime, checkApplyTime,
 * checkChangeSet, checkPreHolidayQuota, genVaSubEntity). initBean must run first, because almost
 * every check goes through getBillValidationParams, which dereferences billApplyAttr and uses the
 * operator. checkBaseSet chains base info, pre/post checks, the pre-duration hook, the duration
 * calculation and the duration check, and stops at the first failure.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.BillPlanFrontValidation;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillAdviceAndAfterCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillBaseSetCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpApplyTimeCalculateService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillShiftValidationUtills;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 *  分录规则校验基类
 *
 */
public abstract class BillEntityCheckService {

    /**
     * Used in the code shown only to debug-log the computed duration in checkApplyTime.
     */
    private static final Log LOG = LogFactory.getLog(BillEntityCheckService.class);
    /**
     * 是否执行完init
     */
    protected boolean init = false;
    /**
     * 是否执行完checkStartDateAndEndDate
     */
    protected boolean checkStartAndEndSuccess = false;
    /**
     * 是否执行完checkBaseSet
     */
    protected boolean checkBaseSetSuccess = false;

    /**
     * Starts as Boolean.FALSE and changes only through setNeedCheckAttFileAuth.
     */
    protected Boolean needCheckAttFileAuth = Boolean.FALSE;


    /**
     * This class never assigns firstDateShift or lastDateShift; checkEndNotAfter passes whatever
     * they hold into BillShiftValidationUtills.
     */
    protected Shift firstDateShift;
    protected Shift lastDateShift;

    public void setNeedCheckAttFileAuth(final Boolean needCheckAttFileAuth) {
        this.needCheckAttFileAuth = needCheckAttFileAuth;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return this.billApplyAttr;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public BillEntityCheckService setBillApplyAttr(final UnifyBillApplyAttr billApplyAttr) {
        this.billApplyAttr = billApplyAttr;
        return this;
    }

    /**
     * 对应的申请单。
     */
    private UnifyBillApplyAttr billApplyAttr;

    /**
     * Either built by initContext or taken from the caller in the private initBean;
     * getBillValidationParams, getDutyShiftsRange and getUseStartOrEnd all dereference it.
     */
    protected WtcAbstractUnityBillAutoOperator billAutoOperator;
    protected Long attfileBo;

    /**
     * Set apart from initBean, so billDy stays null unless this is called; getBillValidationParams
     * passes it into the entry params as it is.
     */
    public void setBillDy(final DynamicObject billDy) {
        this.billDy = billDy;
    }

    /**
     * 当前申请单信息。
     */
    protected DynamicObject billDy;
    /**
     * 分录信息。
     */
    protected DynamicObject dyObject;
    
    /**
     * Maps the logical fields (start date, end date, type, start and end method) to property names
     * on the entry; createUnifyBillApplyInfo and getDutyShiftsRange read the entry through it.
     */
    protected ApplyBillCheckEnum checkEnum;

    protected UnifyBillEnum unifyBillEnum;

    /**
     * 是否只计算时长（仅计算时不会校验基础设置）
     */
    protected boolean onlyCalVaApplyTime = false;


    /**
     * Also sets checkBaseSetSuccess. Turning calculation-only mode on marks the base-set check as
     * passed without running checkBaseSet; turning it off resets the flag to false, even after a
     * successful checkBaseSet.
     */
    public void setOnlyCalVaApplyTime(final boolean onlyCalVaApplyTime) {
        this.onlyCalVaApplyTime = onlyCalVaApplyTime;
        this.checkBaseSetSuccess = onlyCalVaApplyTime;
    }

    protected void fillBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum,
                                              ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                              UnifyBillApplyAttr applyAttr, WtcAbstractUnityBillOperator operator) {
        // The caller's operator is reused when given; otherwise initContext builds one.
        initBean(attfileBo,unifyBillEnum,checkEnum,dyObject,applyAttr,operator);
    }

    /**
     * 初始化上下文
     *
     * @param attfileBo     人员任职信息id
     * @param unifyBillEnum bos统一申请单编码
     * @param checkEnum     统一申请单enum
     * @param dyObject      当前修改分录内容
     */
    public void initBean(Long attfileBo, UnifyBillEnum unifyBillEnum,
                         ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
        this.attfileBo = attfileBo;
        this.unifyBillEnum = unifyBillEnum;
        this.checkEnum = checkEnum;
        this.dyObject = dyObject;
        // initContext gets applyAttr as an argument, but the billApplyAttr field is assigned only
        // on the next line, so during initContext getBillApplyAttr still returns the previous
        // value. Unlike the operator-taking overload, this path leaves init to whatever
        // initContext does.
        this.billAutoOperator = initContext(dyObject,applyAttr);
        this.billApplyAttr = applyAttr;
    }

    /**
     * 初始化上下文，已有运算器时直接使用
     *
     * @param attfileBo     人员任职信息id
     * @param unifyBillEnum bos统一申请单编码
     * @param checkEnum     统一申请单enum
     * @param dyObject      当前修改分录内容
     */
    private void initBean(Long attfileBo, UnifyBillEnum unifyBillEnum,
                         ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr, WtcAbstractUnityBillOperator operator) {
        this.attfileBo = attfileBo;
        this.unifyBillEnum = unifyBillEnum;
        this.checkEnum = checkEnum;
        this.dyObject = dyObject;
        // A supplied operator must be a WtcAbstractUnityBillAutoOperator, or the cast throws
        // ClassCastException. It is treated as already initialised, so init becomes true and
        // checkEverDayHasPlan and checkAdviceAndAfter run their real checks.
        if(operator == null){
            this.billAutoOperator = initContext(dyObject,applyAttr);
        }else {
            this.billAutoOperator = (WtcAbstractUnityBillAutoOperator) operator;
            this.init = true;
        }
        this.billApplyAttr = applyAttr;
    }

    /**
     * Builds the operator for the current entry. In the code shown, init becomes true from
     * createUnifyBillApplyInfo with a non-null entry or from a supplied operator.
     */
    protected abstract WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject,UnifyBillApplyAttr applyAttr);

    /**
     * 生成符合规则的虚拟子分录
     * 例如：校验补卡日期、时段时需要重新生成子分录供后续自动运算
     *
     * @return 虚拟子分录
     */
    protected BillResponse genVaSubEntity(boolean needReGenTime,DynamicObjectCollection detailColl) {
        // Default: success with an empty list, so no virtual sub-entries are produced unless a
        // subclass overrides this.
        return BillResponse.success(new ArrayList(4));
    }

    /**
     * 自动运算时需要知道attfileBo、bussyDate、Shift、Rule等信息
     *
     * @param dyObject 当前分录
     * @return 信息对象
     */
    protected List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(DynamicObject dyObject) {
        // Always returns a one-element list. A non-null entry gives a single service entry
        // carrying start and end dates, the type id and both methods. A null entry gives an init
        // info with an empty entry list. billApplyAttr must already be set.
        UnifyBillApplyInitInfo initInfo;
        if (Objects.nonNull(dyObject)) {
            Date startDate = dyObject.getDate(checkEnum.getStartDate());
            Date endDate = dyObject.getDate(checkEnum.getEndDate());

            // 在BOS中，这些DATE类型的字段实际类型是Timestamp，需要转换为java.util.Date，否则会无法比较
            startDate = getDate(startDate);
            endDate = getDate(endDate);
            // Reads the id of the referenced type through the type property name with ".id"
            // appended.
            long type = dyObject.getLong(checkEnum.getType() + ".id");
            String startMethod = dyObject.getString(checkEnum.getStartMethod());
            String endMethod = dyObject.getString(checkEnum.getEndMethod());
            UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo =
                    new UnifyBillApplyServiceEntryInitInfo(startDate, endDate, type);
            unifyBillApplyServiceEntryInitInfo.setExpandInfo(new UnifyBillExpandInfo(startMethod, endMethod));
            UnifyBillEntityCheckContext billEntityCheckContext = this.billApplyAttr.getBillEntityCheckContext();
            // The row index is copied only when a check context exists; otherwise the entry index
            // keeps its default.
            if (billEntityCheckContext != null) {
            	unifyBillApplyServiceEntryInitInfo.setEntryIndex(billEntityCheckContext.getRowIndex());
            }
            initInfo = new UnifyBillApplyInitInfo(null, attfileBo,
                    Lists.newArrayList(unifyBillApplyServiceEntryInitInfo));
            // init flips to true only on this non-null branch and is never reset here.
            init = true;
        } else {
            initInfo = new UnifyBillApplyInitInfo(null, attfileBo, Collections.emptyList());
        }
        return Collections.singletonList(initInfo);
    }


    /**
     * 校验人员档案
     *
     * @return 校验结果
     */
    public BillResponse checkAttfile() {
        // Parameters are rebuilt from the current fields on every call, so values changed through
        // the setters apply to the next check.
        BillValidationParams billValidationParams = getBillValidationParams();
        return BillPlanFrontValidation.newInstance().validate(billValidationParams);
    }

    /**
     * 校验起止日期
     *
     * @return 校验结果
     */
    public BillResponse checkStartDateAndEndDate() {
        BillValidationParams billValidationParams = getBillValidationParams();
        BillBaseSetCheckService baseSetCheckService = new BillBaseSetCheckService(billValidationParams);
        // The flag is read after the service's checkStartDateAndEndDate runs. It records what the
        // service reports for the response returned below.
        BillResponse response = baseSetCheckService.checkStartDateAndEndDate();
        this.checkStartAndEndSuccess = baseSetCheckService.isCheckStartAndEndSuccess();
        return response;
    }

    /**
     * 基础校验、前后置校验、计算申请时长前校验和时长计算及校验
     * 用来校验失败提示和前端提供基础设置和申请时长的数据。
     * @return 校验结果
     */
    public BillResponse checkBaseSet() {

        // 第一步，基础校验，时间校验
        BillResponse billResponse = checkBaseSetBaseInfo();
        // Each step returns its failing response at once, so later steps, including the duration
        // calculation, are skipped.
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // Only the base-info messages reach the final success response; messages from the later
        // steps are dropped.
        List<String> messages = billResponse.getMessage();
        // 第二步，计算申请时长前动作
        billResponse = checkBeforeGenerateApplyTime();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 第三步，计算并校验时长
        BillApplyTimeResult applyTime = generateApplyTime();
        BillResponse checkApplyTimeRes = checkApplyTime(applyTime);

        // On a failed duration check the computed duration is attached to the failure so the
        // caller can still show it. checkBaseSetSuccess is left untouched.
        if (!checkApplyTimeRes.isSuccess()) {
            checkApplyTimeRes.setData(applyTime);
            return checkApplyTimeRes;
        }
        // Set only when every step passes and never reset on failure here, so a true from an
        // earlier call survives a later failure.
        this.checkBaseSetSuccess = true;
        return BillResponse.success(applyTime, messages);
    }

    /**
     * 基础设置基础信息校验，之后校验前后置
     *
     * @return 校验结果
     */
    public BillResponse checkBaseSetBaseInfo() {
        BillValidationParams billValidationParams = getBillValidationParams();
        BillBaseSetCheckService baseSetCheckService = new BillBaseSetCheckService(billValidationParams);
        BillResponse billResponse = baseSetCheckService.checkBaseSetBaseInfo();
        // A base-info failure skips the pre/post check entirely.
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        List<String> message = billResponse.getMessage();
        // 校验前后置
        BillAdviceAndAfterCheckService billAdviceAndAfterCheckService = new BillAdviceAndAfterCheckService(billValidationParams);
        billResponse = billAdviceAndAfterCheckService.checkAdviceAndAfter();
        // On success the pre/post-check messages are replaced by the base-info messages; a failure
        // is returned with its own messages.
        if (billResponse.isSuccess()) {
            billResponse.setMessage(message);
        }
        return billResponse;
    }

    /**
     * 校验起止日期后获取基础设置
     *
     * @return 响应，成功时包含基础设置数据
     */
    public BillResponse checkAndGetBaseSetDy() {
        // 先执行起止日期校验
        BillResponse billResponse = checkStartDateAndEndDate();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // The base-set lookup happens only after the date check passes. Its custom data is the
        // base-set object, which getBaseSetDy casts to DynamicObject.
        BillValidationResult baseSetResult = getBaseSetResult();
        if (baseSetResult.isSuccess()) {
            return BillResponse.success(baseSetResult.getCustomData());
        } else {
            return BillResponse.of(baseSetResult);
        }
    }

    /**
     * 校验每天均需要排班，未初始化时直接通过
     *
     * @return 校验结果
     */
    protected BillResponse checkEverDayHasPlan() {
        // Without init the per-day schedule check is skipped and reported as passed.
        if (!init) {
            return BillResponse.success();
        }
        BillPlanRuleCheckService billPlanRuleCheckService = new BillPlanRuleCheckService(getBillValidationParams());
        BillValidationResult billValidationResult = billPlanRuleCheckService.checkEverDayHasPlan();
        return BillResponse.of(billValidationResult);
    }

    /**
     * 获取必填字段
     *
     * @return 必填字段
     */
    public List<String> getMustInput() {
        // Each getter here builds a new BillPlanRuleBaseService from fresh params; nothing is
        // cached in this class between calls.
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(getBillValidationParams());
        return billPlanRuleBaseService.getMustInput();
    }

    /**
     * 获取匹配的变动集
     *
     * @return 变动集
     */
    public DynamicObject getMatchChangeSet() {
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(getBillValidationParams());
        return billPlanRuleBaseService.getMatchChangeSet();
    }

    /**
     * 获取匹配的规则
     *
     * @return 规则
     */
    public DynamicObject getMatchRule() {
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(getBillValidationParams());
        return billPlanRuleBaseService.getMatchRule();
    }

    /**
     * 获取匹配的规则结果
     *
     * @return 规则
     */
    public BillValidationResult getMatchRuleResult() {
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(getBillValidationParams());
        return billPlanRuleBaseService.getMatchRuleResult();
    }

    /**
     * 计算申请时长前的动作
     * @return 校验结果
     */
    protected BillResponse checkBeforeGenerateApplyTime() {
        // Default hook: nothing to do before the duration is calculated.
        return BillResponse.success();
    }

    /**
     * 计算申请时长
     * @return 时长结果
     */
    protected abstract BillApplyTimeResult generateApplyTime();

    /**
     * 获取出差单的基础设置
     */
    protected DynamicObject getBustripBaseSetDy() {
        // Delegates to getBaseSetDy.
        return getBaseSetDy();
    }

    /**
     * 获取基础设置
     *
     * @return 基础设置，无符合时返回null
     */
    public DynamicObject getBaseSetDy() {
        BillValidationResult baseSetResult = getBaseSetResult();
        // On failure this returns null and the failure message is lost; use getBaseSetResult when
        // the reason matters.
        if (baseSetResult.isSuccess()) {
            return (DynamicObject) baseSetResult.getCustomData();
        }
        return null;
    }

    /**
     * 获取基础设置结果
     */
	public BillValidationResult getBaseSetResult() {
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(getBillValidationParams());
        return billPlanRuleBaseService.getBaseSetDy();
    }

    /**
     * 生成出差申请时长
     *
     * @return 申请时长结果
     */
    protected BillApplyTimeResult generateBustripApplyTime(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date,
                                                           DynamicObject baseSetDyn) {
        // The duration helpers all delegate to TpApplyTimeCalculateService, built from fresh
        // params on each call.
        TpApplyTimeCalculateService tpApplyTimeCalculateService = new TpApplyTimeCalculateService(getBillValidationParams());
        return tpApplyTimeCalculateService.generateBustripApplyTime(dutyShiftsRange, date, baseSetDyn);
    }

    /**
     * 计算整天的时长
     *
     * @param dutyShifts 排班日期集合
     * @param startDate  开始时间
     * @param endDate    结束时间
     * @param baseSetDyn 基础设置
     * @return 申请时长结果
     */
    protected BillApplyTimeResult calWholeDayHours(List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate, Date endDate,
                                                   DynamicObject baseSetDyn, boolean containBreak) {
        TpApplyTimeCalculateService tpApplyTimeCalculateService = new TpApplyTimeCalculateService(getBillValidationParams());
        return tpApplyTimeCalculateService.calWholeDayHours(dutyShifts, startDate, endDate, baseSetDyn, containBreak);
    }

    /**
     * 计算半天时长
     *
     * @param dutyShiftsRange 排班日期集合
     * @param date            日期
     * @param baseSetDyn      基础设置
     * @param isHalfUp        是否上午（true为上午，false为下午）
     * @return 申请时长结果
     */
    protected BillApplyTimeResult calHalfDayHours(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date,
                                                  DynamicObject baseSetDyn, boolean isHalfUp, boolean containBreak) {
        TpApplyTimeCalculateService tpApplyTimeCalculateService = new TpApplyTimeCalculateService(getBillValidationParams());
        return tpApplyTimeCalculateService.calHalfDayHours(dutyShiftsRange, date, baseSetDyn, isHalfUp, containBreak);
    }

    protected boolean beginDayIsHoleDay(String startMethod, String endMethod, Date startDate, Date endDate){
        // && binds tighter than ||, so this is true when the start method is DAY, or HALF_UP over
        // different days, or HALF_UP with a HALF_DOWN end. For example, HALF_UP start and
        // HALF_DOWN end on the same day gives true through the third clause. HALF_UP on both ends
        // on the same day gives false. A HALF_DOWN start always gives false.
        boolean result = HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value)
                || HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) && !DateUtils.isSameDay(startDate,endDate)
                || HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) && HRStringUtils.equals(endMethod,WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        return result;
    }

    /**
     * 校验前后置
     *
     * @return 校验结果
     */
    protected BillResponse checkAdviceAndAfter() {
        // Same guard as checkEverDayHasPlan: without init the pre/post check is skipped and
        // reported as passed.
        if (!init) {
            return BillResponse.success();
        }
        BillAdviceAndAfterCheckService billAdviceAndAfterCheckService = new BillAdviceAndAfterCheckService(getBillValidationParams());
        return billAdviceAndAfterCheckService.checkAdviceAndAfter();
    }

    /**
     * 校验申请时长
     *
     * @param applyTimeResult 生成的时长结果
     * @return 校验结果
     */
    protected BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        // applyTimeResult must be non-null; its unit-based time is what the BigDecimal overload
        // receives.
        BigDecimal applyTime = applyTimeResult.getTimeByUnit();
        if (LOG.isDebugEnabled()) {
            LOG.debug("获取申请时长：{}", applyTime);
        }
        return checkApplyTime(applyTime);
    }

    /**
     * Default accepts any duration, including zero or null; subclasses override it to enforce
     * limits.
     */
    protected BillResponse checkApplyTime(BigDecimal applyTime) {
        return BillResponse.success();
    }

    /**
     * 校验变更集内容 各单据重写该方法校验变更集和单据内容是否符合变动要求
     *
     * @param newEntryDy 修改后的分录内容
     * @return 校验结果
     */
    protected BillResponse checkChangeSet(DynamicObject newEntryDy) {
        // Default: every change-set modification is accepted.
        return BillResponse.success();
    }

    /**
     * 获取最后时段
     *
     * @param shiftMap 日期与时段的Map
     * @return 最后时段
     */
    protected Shift getlastShift(Map<Date, Shift> shiftMap) {
        // Pure delegation to BillValidationUtils; which shift counts as last is decided there.
        return BillValidationUtils.getlastShift(shiftMap);
    }

    /**
     * 获取第一个时段
     *
     * @param shiftMap 日期与时段的Map
     * @return 第一个时段
     */
    protected Shift getfirstShift(Map<Date, Shift> shiftMap) {
        return BillValidationUtils.getfirstShift(shiftMap);
    }

    /**
     * 判断新的结束时间是否不晚于老的结束时间
     *
     * @param endDate   老结束日期
     * @param endMethod 老结束日款按钮
     * @param newEnd    新结束日期
     * @param newEndMethod 新结束日款按钮
     * @return 校验结果
     */
    protected boolean checkEndNotAfter(Date endDate, String endMethod, Date newEnd, String newEndMethod) {
        // The utility is rebuilt on each call with the current firstDateShift and lastDateShift.
        BillShiftValidationUtills billShiftUtills = new BillShiftValidationUtills(firstDateShift,lastDateShift);
        return billShiftUtills.checkEndNotAfter(endDate, endMethod, newEnd, newEndMethod);
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public WtcAbstractUnityBillAutoOperator getBillAutoOperator() {
        return billAutoOperator;
    }

    public Long getAttfileBo() {
        return attfileBo;
    }

    public DynamicObject getDyObject() {
        return dyObject;
    }

    protected UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    protected boolean isInit() {
        return init;
    }

    /**是否使用起止班次*/
    public boolean getUseStartOrEnd(){
        // Throws NullPointerException if called before an operator is set.
        return billAutoOperator.isUseStartOrEnd();
    }

    protected void setBillAutoOperator(WtcAbstractUnityBillAutoOperator billAutoOperator) {
        this.billAutoOperator = billAutoOperator;
    }

    protected void setAttfileBo(Long attfileBo) {
        this.attfileBo = attfileBo;
    }

    protected void setDyObject(DynamicObject dyObject) {
        this.dyObject = dyObject;
    }

    protected void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }

    protected void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange() {
        // Both dates are copied into plain java.util.Date values before the lookup. If either date
        // field is null, getTime throws.
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        return billAutoOperator.getDutyShiftsRange(attfileBo, startDate, endDate);
    }

    /**
     * 是否严格校验时段（参数billcheckrule为"0"）
     *
     * @return true/false
     */
    public static boolean getCheckStartOrEnd() {
        // Reads the cached parameter billcheckrule of app "wtp" for the WTC root org. The result
        // is true only when the value is exactly "0"; null or any other value gives false.
        long orgId = SystemParamQueryUtil.getWTCRootOrg();
        String appId = AppMetadataCache.getAppInfo("wtp").getId();
        AppParam appParam = new AppParam(appId, orgId);
        String billcheckrule = (String) SystemParamServiceHelper.loadAppParameterFromCache(appParam, "billcheckrule");
        return StringUtils.equals("0", billcheckrule);
    }

    protected static Date getDate(Date date) {
        // BOS date fields come back as Timestamp; this converts them so they compare correctly
        // with java.util.Date.
        return BillValidationUtils.timestampToDate(date);
    }
    
    /**
     * 判断当前日期是否符合申请单分录的时间要求
     *
     * @return <code>true</code> 符合时间要求
     */
    protected static boolean isSatisfyDateRange(WtcAbstractUnityBillAutoOperator autoOperator,
                                                UnifyBillEntityCheckContext checkContext, Date checkDate) {
        // Delegates to BillValidationService; this class adds no logic of its own.
        return BillValidationService.isSatisfyDateRange(autoOperator,checkContext,checkDate);
    }


    public BillValidationParams getBillValidationParams() {
        // billApplyAttr must be set, or this throws. The entry params always use index 0 and the
        // current billDy, which may be null.
        BillValidationParams billValidationParams = new BillValidationParams(this.billAutoOperator, this.billApplyAttr.getBillDys(), this.checkEnum);
        BillEntryValidationParams entryValidationParams = new BillEntryValidationParams(this.attfileBo, this.billDy, this.dyObject,0);
        billValidationParams.setEntryValidationParams(entryValidationParams);
        return billValidationParams;
    }

    /**
     * 校验请假额度
     */
    protected BillResponse checkPreHolidayQuota() {
        // Default: the quota check passes; subclasses with quota rules override it.
        return BillResponse.success();
    }

}
