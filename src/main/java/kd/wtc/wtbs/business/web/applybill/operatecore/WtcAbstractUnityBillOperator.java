/*
 * Acts as the base for the unified attendance bill operators: it holds one shared
 * UnifyBillInfoContext, and at construction it maps each UnifyCallChainEnum step to a method.
 * invokeEvent then runs the requested steps in list order. Each match method builds a fresh
 * service, hands it this operator and calls startMatch for the whole batch. Each get method builds
 * the same kind of service and asks it for one person's result over a date range, or for one bill
 * entry. init should come first, because it turns the context's init infos into the per-bill
 * result skeleton and widens the common min/max query dates. Global settings such as the scale,
 * rounding mode, cross-24-hour flags and current employee are read once per instance, when fields
 * are initialized.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileAllVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileHisAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileJobDetailService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFilePlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileTypeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.ArchiveControlDataService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.applybill.matchcore.other.UnifyAttachmentFileService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.bizrule.BillBizRuleConfig;
import kd.wtc.wtbs.common.bill.BillCross24HourParams;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 考勤单据抽象类，提供抽象方法，定义具体单据必须实现
 */
public abstract class WtcAbstractUnityBillOperator {

    /**
     * 单据配置 true-从开始时间和结束时间取值；false-从日期和时分上取值;
     */
    private boolean useStartOrEnd = BillEntityCheckService.getCheckStartOrEnd();

    /**
     * Shared logger. Most lookups log only at debug level behind isDebugEnabled, so the argument
     * list is built only when debug output is on.
     */
    private static final Log LOG = LogFactory.getLog(WtcAbstractUnityBillOperator.class);

    /**
     * The state shared with every service built from this operator. The non-deprecated
     * constructors write the bill type, and optionally the bill data, into it before register
     * runs; runRegister tolerates null, but init and most getters dereference it.
     */
    private UnifyBillInfoContext infoContext;

    /**
     * Filled by register during construction. invokeEvent looks steps up here, and the public
     * getter hands out this same map, so callers can replace or add steps after construction.
     */
    private Map<UnifyCallChainEnum, Runnable> callEnumAndMatchMap = new EnumMap<>(UnifyCallChainEnum.class);

    /**
     * Read once per instance from BillCommonService when the field is initialized, before any
     * constructor body runs.
     */
    private boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();

    /**
     * The current employee id, taken once from BillUnifyService at construction. It is a boxed
     * Long, so callers should allow for null.
     */
    private Long curAttEmployeeId = BillUnifyService.getEmployeeBoId();

    /**
     * Stays null when the context or its apply attributes are null; getBizRuleConfig then
     * substitutes a default instance.
     */
    private BillBizRuleConfig bizRuleConfig;

    /**
     * 关联单据处理器
     */
    private WtcAbstractUnityBillOperator changeBillOperator;

    /**
     * 分录缓存
     * key-分录id
     * value-数据实体
     */
    private final Map<Long, DynamicObject> entryMap = new ConcurrentHashMap<>(16);
    /**
     * 参数保留范围
     */
    private final int wtcAccuracy = VaScaleUtils.getScale();

    /**
     * 取值方式
     */
    private final RoundingMode roundingMode = VaScaleUtils.getRoundingMode();

    /**
     * 跨天参数
     */
    private BillCross24HourParams billCross24HourParams = BillCustomCross24HourService.getBillCross24HourParams();

    /**
     * The bill type of the concrete operator. isAllowCross24Hour branches on it.
     */
    public abstract UnifyBillEnum getUnifyBillEnum();

    /**
     * Picks the cross-24-hour flag for this operator's bill type from the parameters loaded at
     * construction. For example, an OT operator returns isAllowCross24HourOt. Any type other than
     * VA, TP or OT returns false.
     */
    public boolean isAllowCross24Hour(){
        if(this.getUnifyBillEnum() == UnifyBillEnum.VA){
            return this.billCross24HourParams.isAllowCross24HourVa();
        }else if(this.getUnifyBillEnum() == UnifyBillEnum.TP){
            return this.billCross24HourParams.isAllowCross24HourTp();
        }else if(this.getUnifyBillEnum() == UnifyBillEnum.OT){
            return this.billCross24HourParams.isAllowCross24HourOt();
        }
        return false;
    }

    /**
     * 初始化的时候注册所有单据事件方法
     *
     * @param infoContext 请求
     * @deprecated 后续废弃，请使用下面的
     */
    @Deprecated
    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext) {
        // Leaves the context exactly as passed in, so the bill type and bill data stay at whatever
        // the caller set earlier.
        this.infoContext = infoContext;
        runRegister();
    }

    /**
     * 初始化的时候注册所有单据事件方法
     *
     * @param infoContext 请求
     * @param billLists   单据数据包
     * @param billType    单据类型
     */
    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext, List<DynamicObject> billLists, UnifyBillEnum billType) {
        // Writes the bill list and bill type into the shared context before runRegister, so the
        // biz-rule lookup and any overriding register already see them. Field initializers have
        // run by now, but the fields of a subclass are not yet set while an overriding register
        // executes.
        this.infoContext = infoContext;
        this.infoContext.setBillDys(billLists);
        this.infoContext.setBillType(billType);
        runRegister();
    }

    /**
     * 初始化的时候注册所有单据事件方法
     *
     * @param infoContext 请求
     * @param billType    单据类型
     */
    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext, UnifyBillEnum billType) {
        // Same as the constructor above, but it leaves the bill data already in the context
        // untouched.
        this.infoContext = infoContext;
        this.infoContext.setBillType(billType);
        runRegister();
    }

    public boolean isUseStartOrEnd() {
        return this.useStartOrEnd;
    }

    /**
     * 处理一些参数
     */
    private void runRegister() {
        // Resolves the biz-rule config only when both the context and its apply attributes exist;
        // otherwise the field stays null.
        if (infoContext != null) {
            UnifyBillApplyAttr applyAttr = infoContext.getApplyAttr();
            if (applyAttr != null) {
                // The config is keyed by the entity number and the operation key of the request.
                bizRuleConfig = BillBizRuleConfig.getInstance(applyAttr.getEntityNumber(), applyAttr.getOpKey());
            }
        }
        // register runs whether or not a config was found, so every instance has its call map
        // filled.
        register();
    }


    /**
     * 注册所有主实体、分录方法
     */
    protected void register() {
        // Some keys differ from their method names: matchAttFileAuthDy runs matchAttFileHisAuth,
        // matchInWorkExp runs matchJobDetailByAttFileBoId, and archiveControlData runs
        // matchArchivieControl. A subclass that overrides register keeps these defaults only if it
        // calls super.register.
        callEnumAndMatchMap.put(UnifyCallChainEnum.init, this::init);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAuth, this::matchAttFileAuth);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAuthDy, this::matchAttFileHisAuth);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAllVersion, this::matchAttFileAllVersion);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAllPlan, this::matchAllPlan);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAllRule, this::matchAllRule);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAllType, this::matchAllType);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyShiftsRange, this::matchDutyShiftsRange);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchEachDateWithNoShift, this::matchEachDateWithNoShift);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyDate, this::matchDutyDate);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileVersion, this::matchAttFileVersion);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchInWorkExp, this::matchJobDetailByAttFileBoId);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchShift, this::matchShift);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchPlanInfo, this::matchPlanInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleInfo, this::matchRuleInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleCalInfo, this::matchRuleCalInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchBaseSetInfo, this::matchBaseSetInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchChangeSetInfo, this::matchChangeSetInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchFrozenInfo, this::matchFrozenInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchSuspendInfo, this::matchSuspendInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAdvanceAndAfter, this::matchAdvanceAndAfter);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyAuth, this::matchDutyAuth);
        callEnumAndMatchMap.put(UnifyCallChainEnum.archiveControlData, this::matchArchivieControl);
        //调休额度
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchPreHoliday, this::matchPreHolidayQuota);
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect later invokeEvent calls.
     */
    public Map<UnifyCallChainEnum, Runnable> getCallEnumAndMatchMap() {
        return callEnumAndMatchMap;
    }

    /**
     * 按需注册后调用这个方法，依次执行事件
     *
     * @param unifyCallChainEnums 需要处理的事件
     */
    public void invokeEvent(List<UnifyCallChainEnum> unifyCallChainEnums) {

	    // Steps run strictly in the order of the list, and a later step can rely on what an
	    // earlier one stored in the context. A duplicated enum runs its step again; only init
	    // guards itself against a repeat.
	    for (UnifyCallChainEnum unifyCallChainEnum : unifyCallChainEnums) {
            // 2、Get function
            // 3、Run
            try {
                // An enum with no registered Runnable is skipped silently rather than treated as
                // an error.
                Runnable runnable = callEnumAndMatchMap.get(unifyCallChainEnum);
                if (runnable != null) {
                    runnable.run();
                }
            } catch (Exception e) {
                // Any exception from a step, including a KDBizException, is logged with its cause
                // and replaced by one generic localized KDBizException. The remaining steps in the
                // list do not run.
                LOG.warn("WtcAbstractUnityBillOperator invokeEvent error", e);
                throw new KDBizException(ResManager.loadKDString("单据统一服务调用事件时出现错误。", "WtcAbstractUnityBillOperator_1", "wtc-wtbs-business", new Object[0]));
            }
        }
    }

    /**
     * 初始化信息
     */
    public void init() {
        // 如果已经初始化过了，那么就不执行了
        if (getInfoContext().getInvokeStatusInfo().containsKey(UnifyCallChainEnum.init)) {
            // The marker lives in the context's invoke-status map, not in this operator, so a
            // second operator sharing the same context skips init too.
            return;
        }
        // The marker is written before any work is done. If the loop below throws, later calls
        // still find the marker and return without rebuilding the results.
        getInfoContext().getInvokeStatusInfo().put(UnifyCallChainEnum.init, this);
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.init.初始化信息:{}", this.infoContext.getInitInfos());
        }
        // Builds one UnifyBillResult per init info and one UnifyBillEntryResult per entry init
        // info, in the same order as the inputs.
        List<UnifyBillResult> resultInfos = Lists.newArrayListWithExpectedSize(10);
        for (UnifyBillApplyInitInfo billApplyServiceInitInfo : this.infoContext.getInitInfos()) {
            List<UnifyBillEntryResult> entryResults = Lists.newArrayListWithExpectedSize(billApplyServiceInitInfo.getEntryInitInfoList().size());
            //初始化分录信息
            for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : billApplyServiceInitInfo.getEntryInitInfoList()) {
                //分录最小的时间
                Date entryStartDate = entryInitInfo.getDutyDateQueryStartTime();
                // Pads the entry's start outward to midnight three days earlier. For example, a
                // query start at 14:30 on day D becomes 00:00 on day D-3.
                if (entryStartDate != null) {
                    entryStartDate = WTCDateUtils.getDayStartTime(entryStartDate);
                    //往前偏移三天
                    entryStartDate = HRDateTimeUtils.addDay(entryStartDate, -3);
                }
                //分录最大的时间
                Date entryEndDate = entryInitInfo.getDutyDateQueryEndTime();
                // Pads the end to midnight three days later. For example, an end at 18:00 on day D
                // becomes 00:00 on day D+3.
                if (entryEndDate != null) {
                    entryEndDate = WTCDateUtils.getDayStartTime(entryEndDate);
                    //往后偏移三天
                    entryEndDate = HRDateTimeUtils.addDay(entryEndDate, 3);
                }
                //覆盖unifyCommonInfo中的minDate
                if (entryStartDate != null && entryStartDate.before(this.infoContext.getUnifyBillCommonInfo().getMinDate())) {
                    // The shared min date only ever moves earlier across all entries of all bills.
                    // The comparison needs the common info's min date to be set already, since
                    // Date.before rejects a null argument.
                    this.infoContext.getUnifyBillCommonInfo().setMinDate(entryStartDate);
                }
                //覆盖unifyCommonInfo中的maxDate
                if (entryEndDate != null && entryEndDate.after(this.infoContext.getUnifyBillCommonInfo().getMaxDate())) {
                    // The shared max date only ever moves later, and the same non-null
                    // precondition applies to getMaxDate.
                    this.infoContext.getUnifyBillCommonInfo().setMaxDate(entryEndDate);
                }
                //构造并返回分录
                UnifyBillEntryResult billServiceEntryResult = new UnifyBillEntryResult(entryInitInfo);
                // The entry result shares the entry data and the expand info objects from the init
                // info.
                billServiceEntryResult.setBillEntryDy(entryInitInfo.getBillEntryDy());
                billServiceEntryResult.setExpandInfo(entryInitInfo.getExpandInfo());
                entryResults.add(billServiceEntryResult);
            }
            //创建临时的主单pkId
            long billPkId = billApplyServiceInitInfo.getBillId();
            // The id comes from the init info by default. Only a bill data package whose own id is
            // 0 gets a new generated id.
            DynamicObject billDy = billApplyServiceInitInfo.getBillDy();
            // A bill with id 0 gets a fresh id, which is written back into the package so the
            // result and the package carry the same key. A bill whose id is already non-zero keeps
            // the init info's getBillId, even if the two differ.
            if (billDy != null && billDy.getLong("id") == 0) {
                billPkId = ID.genLongId();
                billDy.set("id", billPkId);
            }
            // Each result records its person's attendance file id. getAppFileBoIds later collects
            // these ids from the result list.
            UnifyBillResult billServiceResult = new UnifyBillResult(billPkId, billApplyServiceInitInfo.getAttFileBoId(), entryResults);
            billServiceResult.setBillDy(billDy);
            billServiceResult.setExpandInfo(billApplyServiceInitInfo.getExpandInfo());
            resultInfos.add(billServiceResult);
        }
        // Replaces any result list that was stored in the context before.
        this.infoContext.setBillResult(resultInfos);
    }

    /**
     * 获取infoContext
     *
     * @return
     */
    @SdkDeprecated
    public UnifyBillInfoContext getInfoContext() {
        // Every service built here receives this operator, and this getter is the route through
        // which the shared context is reachable.
        return infoContext;
    }

    /**
     * 匹配出勤档案的权限
     */
    protected void matchAttFileAuth() {
        // A new service instance is created on every call. startMatch is the batch form run from
        // invokeEvent, while haveAttFileAuth asks another new instance for a single person.
        UnifyAttFileAuthService attFileAuthService = new UnifyAttFileAuthService(this);
        attFileAuthService.startMatch();
    }

    /**
     * 判断是否有出勤档案的权限
     *
     * @param attFileBoId 人员业务id
     * @return
     */
    @SdkDeprecated
    public Boolean haveAttFileAuth(long attFileBoId) {
        // Unlike getEmployeeIdByAttFileBoId, this does not run the batch step itself. The matching
        // batch step is registered as matchAttFileAuth.
        UnifyAttFileAuthService attFileAuthService = new UnifyAttFileAuthService(this);
        return attFileAuthService.getUnifyResult(attFileBoId, this);
    }

    public List<BillAttFileAndJobDetail> getJobDetailByAttFileBoId(long attFileBoId) {
        // A per-person lookup. Its batch counterpart is matchJobDetailByAttFileBoId, registered
        // under matchInWorkExp.
        UnifyAttFileJobDetailService workExpService = new UnifyAttFileJobDetailService(this);
        return workExpService.getUnifyResult(attFileBoId, this);
    }

    /**
     * 根据人员获取档案控制数据
     * @param attFileBoId 人员档案id
     * @param checkIndex 单据角标
     * @return 档案控制校验结果
     */
    public List<ArchiveControlValidateResult> getArchiveControlValidateResult(long attFileBoId, int checkIndex){
        // checkIndex is forwarded unchanged to the service together with the person id. The batch
        // form is matchArchivieControl.
        ArchiveControlDataService service=new ArchiveControlDataService(this);
        return service.getUnifyResult(attFileBoId, checkIndex, this);
    }

    protected void matchJobDetailByAttFileBoId() {
        // The batch step behind matchInWorkExp.
        UnifyAttFileJobDetailService workExpService = new UnifyAttFileJobDetailService(this);
        workExpService.startMatch();
    }

    protected void matchAttFileAllVersion() {
        // The batch form of getAttFileAllVersion. getEmployeeIdByAttFileBoId runs this step on
        // every call.
        UnifyAttFileAllVersionService service = new UnifyAttFileAllVersionService(this);
        service.startMatch();
    }

    /**
     * 匹配出勤档案所有版本
     *
     * @param attFileBoId 人员业务对象ID
     * @return list
     */
    public List<DynamicObject> getAttFileAllVersion(long attFileBoId) {
        // Returns the service's list for one person. getEmployeeIdByAttFileBoId treats the first
        // element as the version to read the employee from.
        UnifyAttFileAllVersionService service = new UnifyAttFileAllVersionService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    /**
     * 获取所有考勤方案的匹配结果
     *
     * @param attFileBoId
     * @return
     */
    @SdkDeprecated
    public List<DynamicObject> getAllPlan(long attFileBoId) {
        // A per-person lookup. Its batch form, matchAllPlan, is registered under the enum of the
        // same name.
        UnifyAttFilePlanService service = new UnifyAttFilePlanService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    /**
     * 获取所有考勤方案的匹配结果
     */
    protected void matchAllPlan() {
        // A new plan service is run over the whole context. It takes no person or date arguments.
        UnifyAttFilePlanService service = new UnifyAttFilePlanService(this);
        service.startMatch();
    }

    /**
     * 获取所有考勤规则的匹配结果
     *
     * @param attFileBoId
     * @return
     */
    public List<DynamicObject> getAllRule(long attFileBoId) {
        // A per-person lookup. Its batch form is matchAllRule.
        UnifyAttFileRuleService service = new UnifyAttFileRuleService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    /**
     * 获取所有考勤规则的匹配结果
     */
    protected void matchAllRule() {
        // A new rule service is run over the whole context.
        UnifyAttFileRuleService service = new UnifyAttFileRuleService(this);
        service.startMatch();
    }

    /**
     * 获取所有考勤类别的匹配结果
     *
     * @param attFileBoId
     * @return
     */
    @SdkDeprecated
    public List<DynamicObject> getAllType(long attFileBoId) {
        // A per-person lookup. Its batch form is matchAllType.
        UnifyAttFileTypeService service = new UnifyAttFileTypeService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    /**
     * 获取所有考勤类别的匹配结果
     */
    protected void matchAllType() {
        // A new type service is run over the whole context.
        UnifyAttFileTypeService service = new UnifyAttFileTypeService(this);
        service.startMatch();
    }


    /**
     * 获取出勤档案在日期范围内的排班班次数据
     *
     * @param attFileBoId            人员id
     * @param dutyDateQueryStartTime 查询开始日期
     * @param dutyDateQueryEndTime   查询结束日期
     * @return <排班，班次> 列表 :  班次可能为null
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // The debug line is built only when debug logging is enabled.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getDutyShiftsRange,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Per the contract above, the shift half of a tuple may be null, so callers must check it
        // before use.
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        return service.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 获取时间范围内的排班班次
     */
    protected void matchDutyShiftsRange() {
        // The batch form of getDutyShiftsRange, registered under matchDutyShiftsRange.
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        service.startMatch();
    }

    /**
     * 刷新没有班次的分录为有效
     */
    protected void matchEachDateWithNoShift() {
        // Registered under matchEachDateWithNoShift. It has no per-person counterpart here.
        UnifyEntryEachDateShiftService eachDateShiftService = new UnifyEntryEachDateShiftService(this);
        eachDateShiftService.startMatch();
    }

    /**
     * 获取有效的排班日期
     *
     * @param attFileBoId
     * @param dutyDateQueryStartTime
     * @param dutyDateQueryEndTime
     * @return
     */
    public Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getDutyDate(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // The result pairs the list of dates with an ApplyBillDutyDateErrorEnum value, so a caller
        // checks both halves.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getDutyDate,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Person id and both range ends are passed through to the service unchanged.
        UnifyEntryDutyDateService dutyDateService = new UnifyEntryDutyDateService(this);
        return dutyDateService.getUnifyResult(attFileBoId,
                dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 获取排班日期
     */
    protected void matchDutyDate() {
        // The batch form of getDutyDate.
        UnifyEntryDutyDateService dutyDateService = new UnifyEntryDutyDateService(this);
        dutyDateService.startMatch();
    }

    /**
     * 获取班次
     *
     * @param attFileBoId            人员ID
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return map:key-日期，value-班次
     */
    public Map<Date, Shift> getShift(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // The service returns a map from date to shift.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getShift,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // A new service is asked for this person's shifts over the given range.
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        return shiftService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 获取班次
     */
    protected void matchShift() {
        // The batch form of getShift.
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        shiftService.startMatch();
    }

    /**
     * 获取出勤档案
     *
     * @param attFileBoId            人员id
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return map
     */
    public Map<Date, DynamicObject> getAttFileVersion(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // The service returns a map from date to attendance file version.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getAttFileVersion,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Person id and range are forwarded unchanged.
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);
        return attFileVersionService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);

    }

    /**
     * 出勤档案
     */
    protected void matchAttFileVersion() {
        // The batch form of getAttFileVersion.
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);
        attFileVersionService.startMatch();
    }

    /**
     * 获取考勤方案
     *
     * @param attFileBoId            人员ID
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return map
     */
    public Map<Date, DynamicObject> getPlanDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Returns a map from date to plan data for the given person and range.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getPlanDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // A new plan service is queried for this person.
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        return planService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 匹配考勤方案
     */
    protected void matchPlanInfo() {
        // The batch form of getPlanDy.
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        planService.startMatch();
    }


    /**
     * 获取考勤规则
     */
    protected void matchRuleInfo() {
        // The batch form of getRuleDy.
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        ruleService.startMatch();
    }

    /**
     * 获取考勤规则
     * @param attFileBoId           人员ID
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return 考勤规则
     */
    public Map<Date, DynamicObject> getRuleDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Unlike its neighbours, this lookup writes no debug line before querying.
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        return ruleService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }


    /**
     * 获取考勤算法
     */
    protected void matchRuleCalInfo() {
        // Registered under matchRuleCalInfo. Its per-person form takes an attendance type id.
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        ruleCalService.startMatch();
    }

    /**
     * 获取时长算法
     *
     * @param attFileBoId             人员ID
     * @param dutyDateQueryStartTime  查询开始时间
     * @param dutyDateQueryEndTime    查询结束时间
     * @param needMatchTypeId         需要匹配的考勤类别
     * @return <排班日期，算法>
     */
    public Map<Date, DynamicObject> getRuleCalDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        // needMatchTypeId narrows the lookup to one attendance type and appears in the debug line
        // as needMatchId.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getRuleCalDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={},needMatchId={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
        }
        // The type id is forwarded together with the range.
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        return ruleCalService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }


    /**
     * 获取时长算法设置
     *
     * @param attFileBoId             人员ID
     * @param dutyDateQueryStartTime  查询开始时间
     * @param dutyDateQueryEndTime    查询结束时间
     * @param needMatchTypeId         需要匹配的考勤类别
     * @return <排班日期，算法设置>
     */
    public Map<Date, DynamicObject> getBaseSetDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getBaseSetDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={},needMatchId={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
        }
        // Forwards person, range and type id to a new base-set service.
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        return baseSetService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    /**
     * This overload addresses a bill and an entry index instead of a person and date range. It
     * logs at info level on every call.
     */
    public Map<Date, DynamicObject> getBaseSetDy(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getBaseSetDy,billId={},entryIndex={}", billId, entryIndex);
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        // The bill id and entry index go to the service unchanged.
        return baseSetService.getUnifyResult(billId, entryIndex, this);
    }
    /**
     * 获取时长算法设置
     */
    protected void matchBaseSetInfo() {
        // The batch form of both getBaseSetDy overloads.
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        baseSetService.startMatch();
    }


    /**
     * 获取班制算法设置
     *
     * @param attFileBoId             人员ID
     * @param dutyDateQueryStartTime  查询开始时间
     * @param dutyDateQueryEndTime    查询结束时间
     * @param needMatchTypeId         需要匹配的考勤类别
     * @return <排班日期，算法设置>
     */
    public Map<Date, DynamicObject> getChangeSetDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        // The debug line omits needMatchTypeId, even though it is forwarded below.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getChangeSetDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Forwards person, range and type id to a new change-set service.
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        return changeSetService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    /**
     * 获取班制算法设置
     */
    protected void matchChangeSetInfo() {
        // The batch form of getChangeSetDy.
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        changeSetService.startMatch();
    }

    /**
     * 获取冻结日期信息
     *
     * @param attFileBoId            人员ID
     * @param dutyDateQueryStartTime 排班日期-开始时间
     * @param dutyDateQueryEndTime   排班日期-结束时间
     * @return 日期冻结设置
     */
    public Map<Date, Tuple<Date, Date>> getBillFrozenInfo(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // The service returns, for each date, a tuple of two dates.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getBillFrozenInfo,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Person and range are forwarded unchanged.
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        return frozenService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * The batch form of getBillFrozenInfo, registered under matchFrozenInfo.
     */
    protected void matchFrozenInfo() {
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        frozenService.startMatch();
    }

    /**
     * 获取暂停信息
     *
     * @param attFileBoId            人员ID
     * @param dutyDateQueryStartTime 排班日期-开始时间
     * @param dutyDateQueryEndTime   排班日期-结束时间
     * @return 日期是否不在暂停中
     */
    public Map<Date, Boolean> verifyNotInSuspend(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Per the return contract, a true value for a date means that date is not in a suspension.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.verifyNotInSuspend,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Person and range are forwarded unchanged.
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        return suspendService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * The batch form of verifyNotInSuspend.
     */
    protected void matchSuspendInfo() {
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        suspendService.startMatch();
    }


    /**
     * 获取提前&延后信息
     *
     * @param attFileBoId            人员ID
     * @param dutyDateQueryStartTime 排班日期-开始时间
     * @param dutyDateQueryEndTime   排班日期-结束时间
     * @param needMatchTypeId        需要匹配的考勤类别
     * @return 日期消息
     */
    public Map<Date, UnifyBillAdvanceAfterInfo> getAdvanceAndAfterInfo(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        // The service returns, for each date, an advance-and-after info object.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getAdvanceAndAfterInfo,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Forwards person, range and type id to a new service.
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        return advanceAndAfterService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    /**
     * The batch form of getAdvanceAndAfterInfo.
     */
    protected void matchAdvanceAndAfter() {
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        advanceAndAfterService.startMatch();
    }

    /**
     * 获取本人权限
     *
     * @param attFileBoId            人员ID
     * @param dutyDateQueryStartTime 排班日期-开始时间
     * @param dutyDateQueryEndTime   排班日期-结束时间
     * @param needMatchTypeId        需要匹配的考勤类别
     * @return map
     */
    public Map<Date, Boolean> getDutyAuth(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        // The service returns a map from date to Boolean.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getDutyAuth,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}",
                    attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        // Only the person and range are passed on to the service.
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        return dutyAuthService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 匹配档案控制数据
     */
    public void matchArchivieControl(){
        // Public, unlike the other match steps. It is registered under archiveControlData.
        ArchiveControlDataService archiveControlService = new ArchiveControlDataService(this);
        archiveControlService.startMatch();
    }

    /**
     * 获取本人权限
     */
    protected void matchDutyAuth() {
        // The batch form of both getDutyAuth overloads.
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        dutyAuthService.startMatch();
    }

    /**
     * 匹配附件信息并判断容量是否合理
     *
     * @param attachmentInfoCapacity 附件对应信息容量
     */
    @SdkDeprecated
    public UnifyBillAttachmentInfo matchAttachmentInfo(List<BigDecimal> attachmentInfoCapacity, Long billPkId) {
        // The list's size is read only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.matchAttachmentInfo，attachmentInfoCapacity.size={}",
                    attachmentInfoCapacity.size());
        }
        // Unlike the other lookups, the batch match and the result come from the same service
        // instance, so startMatch must run before getResult. This step has no entry in the
        // call-chain map.
        UnifyAttachmentFileService attachmentFileService = new UnifyAttachmentFileService(this);
        attachmentFileService.startMatch();
        return attachmentFileService.getResult(attachmentInfoCapacity,billPkId);
    }

    /**
     * 获取考勤档案id
     */
    public Set<Long> getAppFileBoIds(){
        //进行初始化
        init();
        // Calls init first, so the result list exists whether or not invokeEvent has run. A repeat
        // call hits init's guard and reads the existing results.
        return UnifyBillCommonHelper.getContextAppFileBoIds(getInfoContext().getBillResult());
    }

    /**
     * 获取出勤档案历史版本权限
     */
    protected void matchAttFileHisAuth() {
        // Registered under matchAttFileAuthDy rather than under an enum of its own name.
        UnifyAttFileHisAuthService service = new UnifyAttFileHisAuthService(this);
        service.startMatch();
    }

    /**
     * 获取出勤档案历史版本权限
     *
     * @param attFileBoId
     * @return 出勤档案历史版本权限的集合
     */
    public List<DynamicObject> getAttFileHisAuth(long attFileBoId) {
        // A per-person lookup over a new service instance.
        UnifyAttFileHisAuthService service = new UnifyAttFileHisAuthService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    /**
     * 根据人员档案id获取人员id
     *  @param attFileBoId 人员档案id
     * @return 人员id
     */
    public long getEmployeeIdByAttFileBoId(long attFileBoId) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getAttFileHisAuth.attFileBoId:{}", attFileBoId);
        }
        // Reruns the whole all-version batch match on each call before the single-person lookup,
        // so each call pays for a full batch.
        matchAttFileAllVersion();
        List<DynamicObject> attFileAllVersion = getAttFileAllVersion(attFileBoId);
        if (WTCCollections.isEmpty(attFileAllVersion)) {
            // Returns 0 as the "not found" value when the person has no versions.
            return 0L;
        }

        // Reads employee.id from the first version in the list's order.
        return WTCDynamicObjectUtils.getBaseDataId(attFileAllVersion.get(0), "employee.id");
    }

    /**
     * 获取本人权限
     *
     * @param billId
     * @param entryIndex
     * @return
     */
    @SdkDeprecated
    public Map<Date, Boolean> getDutyAuth(long billId, int entryIndex) {
        // The by-bill-and-entry form of getDutyAuth; it takes no date range.
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getDutyAuth,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        // Bill id and entry index are forwarded unchanged to a new service.
        return dutyAuthService.getUnifyResult(billId, entryIndex, this);
    }

    public boolean isCheckBillBusTypeOnOp() {
        return this.checkBillBusTypeOnOp;
    }

    public Long getCurAttEmployeeId() {
        return curAttEmployeeId;
    }

    public BillBizRuleConfig getBizRuleConfig() {
        // When the constructor found no apply attributes, this falls back to the instance for an
        // empty entity number and an empty operation key.
        return bizRuleConfig == null ? BillBizRuleConfig.getInstance("", "") : bizRuleConfig;
    }

    public WtcAbstractUnityBillOperator getChangeBillOperator() {
        // Null until setChangeBillOperator is called. Nothing in this class assigns it otherwise.
        return changeBillOperator;
    }

    public void setChangeBillOperator(WtcAbstractUnityBillOperator changeBillOperator) {
        // Replaces any linked operator set before.
        this.changeBillOperator = changeBillOperator;
    }


    /**
     * 将单据分录按分录id放入缓存
     *
     * @param billDy 单据实体数据包
     */
    public void billEntryToMap(List<DynamicObject> billDy) {
        // Returns at once on an empty list, leaving the cache as it was.
        if (WTCCollections.isEmpty(billDy)) {
            return;
        }
        billDy.forEach(bill -> {
            // Reads the "entryentity" collection of each bill and keys the entries by id. On a
            // duplicate id the later entry wins, both within one bill (through the merge function)
            // and across bills (through putAll). The cache is never cleared here, so repeated
            // calls add to it. Two unsaved entries that both have id 0 leave only the last one.
            DynamicObjectCollection entryColl = bill.getDynamicObjectCollection("entryentity");
            entryMap.putAll(
                    entryColl.stream()
                            .collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (existing, replacement) -> replacement)));
        });
    }

    /**
     * Returns the live concurrent map, not a copy.
     */
    public Map<Long, DynamicObject> getEntryMap() {
        return entryMap;
    }

    /**
     * The scale is fetched once from VaScaleUtils when the instance is created.
     */
    public int getWtcAccuracy() {
        return wtcAccuracy;
    }

    /**
     * The rounding mode is fetched once from VaScaleUtils when the instance is created.
     */
    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    /**
     * The parameter object read at construction. isAllowCross24Hour reads from it as well.
     */
    public BillCross24HourParams getBillCross24HourParams() {
        return billCross24HourParams;
    }

    /**
     * Registered under matchPreHoliday but empty here, so that step does nothing unless a subclass
     * overrides it.
     */
    protected void matchPreHolidayQuota() {
    }
}
