/*
 * Runs a fixed chain of validations over a list of attendance bill records and reports the first
 * failure as a BillResponse. The constructor resolves the operator, either passed in or built by
 * the subclass's initContext. It then wraps that operator, the bill list and checkEnum in one
 * shared BillValidationParams, which every built-in validator reads. checkAll, refresh and
 * getApplyTime each run a different ordered subset of the same steps. Each stage returns early on
 * failure, and only date-range messages and data are carried through to the final response.
 * Subclasses supply context creation, repeat checks, entry checks and the protected hook methods,
 * whose defaults all succeed.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.BillArchiveControlValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillAttFileAttendStatusValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillAttFileEffectiveValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillAttFileVersionAuthValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillDateRangeMatchValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillDateTimeLegalValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillFrozenValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillPlanFrontValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillPlanRuleValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillPositionValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillShiftValidation;
import kd.wtc.wtbs.business.web.applybill.validation.BillWorkExperienceValidation;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * 描述：统一申请单校验类
 */
public abstract class BillCheckService {

    /**
     * Only used for the debug trace of the date-range stage in checkAll.
     */
    private static final Log LOG = LogFactory.getLog(BillCheckService.class);

    // 审批流中或暂存 状态
    protected static final Set<String> STATUS_LIST = WTCBillConstans.AUDIT_IN_WAY_STATUS;

    /**
     * Returns the operator resolved in the constructor, either the one the caller passed or the
     * one initContext built.
     */
    public WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    /**
     * Assigned once in the constructor; when the caller passes null, the value comes from
     * initContext.
     */
    private final WtcAbstractUnityBillOperator check;

    private final UnifyBillApplyAttr billApplyAttr;

    private final ApplyBillCheckEnum checkEnum;

    private final UnifyBillEnum unifyBillEnum;

    /**
     * Not final because ignoreTPLoseEfficacy swaps it for a filtered list and recoverDyList puts
     * the full list back. Only getDyList sees that swap: validationParams was built from the list
     * held at construction and is not rebuilt.
     */
    private List<DynamicObject> dyList;

    /*
        导入
     */
    protected boolean isImport = false;

    /**
     * False when the constructor copies it into validationParams; getApplyTime switches it and the
     * params flag to true for the rest of this instance's life.
     */
    protected boolean onlyCalApplyTime = false;

    // 公共的校验参数
    protected BillValidationParams validationParams;

    protected ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    protected UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    protected List<DynamicObject> getDyList() {
        return dyList;
    }

    /**
     * Private so the list is only swapped by the filter and restore pair around checkBaseSet.
     */
    private void setDyList(List<DynamicObject> dys) {
        this.dyList = dys;
    }

    protected UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    protected abstract HRBaseServiceHelper getBaseServiceHelper();

    /**
     * initContext is called from this constructor, so a subclass's own field initializers have not
     * run yet when it executes. billApplyAttr is also assigned only after that call, so
     * getBillApplyAttr() returns null inside initContext; use the method arguments there instead.
     */
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum,
                            List<DynamicObject> dyList, WtcAbstractUnityBillOperator check,
                            UnifyBillApplyAttr billApplyAttr) {
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.dyList = dyList;
        if (check == null) {
            check = startInitContext(dyList, billApplyAttr);
        }
        this.check = check;
        this.billApplyAttr = billApplyAttr;

        // Must come after check is resolved, because the params capture the final operator, the
        // bill list and checkEnum that every validator reads.
        this.validationParams = new BillValidationParams(this.check, this.dyList, this.checkEnum);
        // The field initializer has run by now, so this always copies false.
        this.validationParams.setOnlyCalApplyTime(onlyCalApplyTime);
    }

    /**
     * 初始化入口
     *
     * @param dyList       入参单据数据
     * @param billApplyAttr 入参单据属性
     * @return 初始化操作对象
     */
    private WtcAbstractUnityBillOperator startInitContext(List<DynamicObject> dyList, UnifyBillApplyAttr billApplyAttr) {
        // Thin wrapper so the constructor reaches the abstract initContext through a private
        // method.
        return initContext(dyList, billApplyAttr);
    }

    /**
     * 初始化上下文
     */
    protected abstract WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr billApplyAttr);

    /**
     * 单据重复性校验
     */
    protected abstract BillResponse checkBillRepeat();

    /**
     * 设置分录
     *
     * @param entry
     * @param timeResult
     */
    protected abstract void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult);

    /**
     * 单据分录校验
     *
     */
    protected BillEntityCheckService getBillEntityCheckService(
            DynamicObject entryPageDyn, UnifyBillEntityCheckContext context) {
        // Default returns null; subclasses that check entry pages override it.
        return null;
    }


    protected abstract BillEntityCheckService getBillEntityCheckService(Long attfileBo, DynamicObject entryPageDyn,
                                                                        UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, String attFileF7AuthEntity);

    /**
     * 单据分录关联单据校验
     *
     */
    protected BillResponse checkSubEntryInfo(DynamicObject billDyn, DynamicObject row,
                                             BillEntityCheckService entityCheckService) {
        // Default accepts every row; subclasses override it to check sub-entries linked to a row.
        return BillResponse.success();
    }

    /**
     * 初始化结构
     *
     * @param dyList
     * @param checkEnum
     * @return
     */
    public static List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(List<DynamicObject> dyList, ApplyBillCheckEnum checkEnum) {
        // Builds one init info per bill, in input order. An empty list gives an empty result, and
        // a null list throws NullPointerException on size().
        List<UnifyBillApplyInitInfo> list = new ArrayList<>(dyList.size());
        for (DynamicObject dy : dyList) {
            UnifyBillApplyInitInfo initInfo = transformOne(dy, checkEnum);
            list.add(initInfo);
        }
        return list;
    }

    /**
     * Builds the per-bill init info. The archive id is read through the field key that checkEnum
     * names, plus ".id", and the rows are read from the "entryentity" collection.
     */
    private static UnifyBillApplyInitInfo transformOne(DynamicObject dy, ApplyBillCheckEnum checkEnum) {
        Object pkValue = dy.getPkValue();
        // For a field key k, the id is read from the path "k.id", so checkEnum decides which
        // reference field holds the archive.
        long attfile = dy.getLong(checkEnum.getAttfile() + ".id");
        List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList =
                transformEntryRow(dy.getDynamicObjectCollection("entryentity"), checkEnum);
        UnifyBillApplyInitInfo initInfo = new UnifyBillApplyInitInfo(pkValue, attfile, entryInitInfoList);
        initInfo.setBillDy(dy);
        return initInfo;
    }

    private static List<UnifyBillApplyServiceEntryInitInfo> transformEntryRow(
            DynamicObjectCollection dynamicObjectCollection, ApplyBillCheckEnum checkEnum) {

        List<UnifyBillApplyServiceEntryInitInfo> list = new ArrayList<>(dynamicObjectCollection.size());
        // An index loop keeps each row's position in the original collection even when rows are
        // skipped. For example, rows 0, 1 and 2, with row 1 lacking query times, give results
        // carrying entry indexes 0 and 2.
        for (int entryIndex = 0; entryIndex < dynamicObjectCollection.size(); entryIndex++) {
            DynamicObject entry = dynamicObjectCollection.get(entryIndex);
            Object entryId = entry.getPkValue();
            Date startDate = entry.getDate(checkEnum.getStartDate());
            Date endDate = entry.getDate(checkEnum.getEndDate());
            long typeId = entry.getLong(checkEnum.getType() + ".id");
            String startMethod = entry.getString(checkEnum.getStartMethod());
            String endMethod = entry.getString(checkEnum.getEndMethod());
            UnifyBillApplyServiceEntryInitInfo billApplyServiceEntryInitInfo =
                    new UnifyBillApplyServiceEntryInitInfo(entryId, startDate, endDate, typeId);
            // 查询时间为空的分录不加入校验链
            if (billApplyServiceEntryInitInfo.getDutyDateQueryEndTime() == null
                    || billApplyServiceEntryInitInfo.getDutyDateQueryStartTime() == null) {
                // Skipped rows get no expand info and are absent from the result, so later checks
                // never see them.
                continue;
            }
            // 扩展信息
            UnifyBillExpandInfo billExpandInfo = new UnifyBillExpandInfo(startMethod, endMethod);
            billApplyServiceEntryInitInfo.setExpandInfo(billExpandInfo);
            // 设置分录信息
            // 分录标识
            billApplyServiceEntryInitInfo.setEntryKey("entryentity");
            // 分录序号
            billApplyServiceEntryInitInfo.setEntryIndex(entryIndex);
            list.add(billApplyServiceEntryInitInfo);
        }
        return list;
    }

    /**
     * 执行所有check操作，包含前台资源开始时间结束时间的check
     *
     * @return
     */
    protected BillResponse checkAll() {
        // Stage order: plan front check, then the date-range chain, then base checks with TP/VA
        // filtering, then checkChangeSet, checkVaBiz and the optional warnings. Any failure is
        // returned unchanged. Only the base stage's messages and data survive into the final
        // response.
        List<String> messages = new ArrayList<>(10);
        Object data = null;
        BillResponse billResponse = checkAttfile();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请时间范围相关校验
        billResponse = checkStartDateAndEndDate();
        if (LOG.isDebugEnabled()) {
            LOG.debug("checkStartDateAndEndDate:{}", billResponse.isSuccess());
        }
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 去掉已经失效的单据
        List<DynamicObject> dysCopy = ignoreTPLoseEfficacy();
        // 基础校验
        billResponse = checkBaseSet();
        // Runs before the result test so the full bill list is restored even when the base checks
        // fail.
        recoverDyList(dysCopy);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // Data is taken only when the base stage returned messages; otherwise data stays null and
        // is written as null at the end.
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            // 回传消息及数据
            messages.addAll(billResponse.getMessage());
            data = billResponse.getData();
        }
        // 校验申请范围
        billResponse = checkChangeSet();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 校验员工时间周期（假期额度）
        billResponse = checkVaBiz();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // Overwrites whatever message list the checkVaBiz response carried with the messages
        // collected from the base stage.
        billResponse.setMessage(messages);
        billResponse.setData(data);
        // 获取告警信息
        if (billApplyAttr != null && billApplyAttr.isCheckWarning() && billResponse.isSuccess()) {
            //校验岗位+管理范围规则校验
            BillResponse positionResult = checkWarnInfo();
            // Only the warning fields of the position result are copied; its own isSuccess is not,
            // so this stage cannot turn the response into a failure.
            billResponse.setWarningSuccess(positionResult.isWarningSuccess());
            billResponse.setWarningInfo(positionResult.getWarningInfo());
            billResponse.setWarnMessage(positionResult.getWarnMessage());
            billResponse.setBillValidationResult(positionResult.getBillValidationResult());
        }
        return billResponse;
    }

    /**
     * 假期余额校验
     *
     * @return
     */
    protected BillResponse checkVaBiz() {
        // Hook that subclasses override for leave-balance checks; the default passes every bill.
        return BillResponse.success();
    }

    protected BillResponse checkWarnInfo() {
        // Overridable; the default runs the position and management-scope validation over the
        // shared params.
        return BillPositionValidation.newInstance().validate(validationParams);
    }


    /**
     * 刷新核查点， 没有申请范围 & 暂存的核查点
     *
     * @return
     */
    public BillResponse refresh() {
        // Repeats the first three stages of checkAll, including the TP/VA filter and restore. It
        // skips checkChangeSet, checkVaBiz and the warning stage.
        List<String> messages = new ArrayList<>(10);
        Object data = null;
        BillResponse billResponse = checkAttfile();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请时间范围相关校验
        billResponse = checkStartDateAndEndDate();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        List<DynamicObject> dysCopy = ignoreTPLoseEfficacy();
        // 基础校验
        billResponse = checkBaseSet();
        recoverDyList(dysCopy);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            // 回传消息及数据
            messages.addAll(billResponse.getMessage());
            data = billResponse.getData();
        }
        billResponse.setMessage(messages);
        billResponse.setData(data);
        return billResponse;
    }


    /**
     * 计划前置 前置校验
     *
     * @return BillResponse
     **/
    private BillResponse havePlan() {
        // Fresh validator per call, reading the shared params.
        return BillPlanFrontValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请时间范围相关校验
     *
     * @return BillResponse
     */
    private BillResponse checkStartDateAndEndDate() {
        // 申请范围内校验有效期
        BillResponse billResponse = checkTimeLegal();
        // Each step returns the first failing response as-is, so later validators never run once
        // an earlier one fails. Reordering these calls changes which error the caller sees.
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请范围内 考勤档案
        billResponse = checkAttFile();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        //是否有对应版本的考勤档案
        billResponse = checkAttfileHisAuth();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请范围内必须有排班
        billResponse = checkRoster();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请范围内必须为未冻结
        billResponse = checkFrozenScope();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请范围内出勤状态不是停薪留职相关（已停薪留职）
        billResponse = checkNotInSuspend();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请范围内是否满足工龄
        billResponse = checkWorkExperience();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // API接口申请时的证明信息管控校验
        if (getBillApplyAttr() != null && getBillApplyAttr().getSourceType() == BillSourceTypeEnum.SDK) {
            // 申请范围内额外信息校验
            billResponse = checkArchiveControl();
            // When billApplyAttr is null, the bill is not treated as SDK-sourced and this check
            // is skipped.
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
        }
        // 申请范围内每天必须有计划规则/班次
        billResponse = checkEverDayHasPlanRule();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // Returns a fresh success, so any messages or data from the passing validators are
        // dropped.
        return BillResponse.success();
    }

    /**
     * 证明材料上传控制
     *
     * @return BillResponse
     */
    private BillResponse checkArchiveControl() {
        // Reached only for bills whose source type is SDK.
        return BillArchiveControlValidation.newInstance().validate(validationParams);
    }


    /**
     * 基础校验
     *
     * @return
     */
    private BillResponse checkBaseSet() {
        // Messages and data are kept only from checkEverDateRage; the other steps contribute just
        // pass or fail.
        List<String> messages = new ArrayList<>(10);
        Object data = null;
        //哺乳假 不能申请成 哺乳假 & 产假 同时存在
        BillResponse billResponse = checkLactation();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请时间是否在入职日期之后
        billResponse = checkEmployeeInfo();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 申请范围在多个日期范围内
        billResponse = checkEverDateRage();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // Reads the date-range response, which is known to have succeeded at this point.
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            // 回传消息及数据
            messages.addAll(billResponse.getMessage());
            data = billResponse.getData();
        }

        billResponse = checkAdviceAndAfter();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 校验最小申请时间
        billResponse = checkApplyTime();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        //必填校验
        billResponse = checkMustInput();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // Success built from the date-range step's data and messages, which checkAll and refresh
        // then carry forward.
        return BillResponse.success(data, messages);

    }


    /**
     * 哺乳假 不能申请成 哺乳假 & 产假 同时存在
     */
    protected BillResponse checkLactation() {
        // Hook run first in checkBaseSet; the default passes.
        return BillResponse.success();
    }

    /**
     * 前置校验（计划前置）
     *
     * @return
     */
    private BillResponse checkAttfile() {
        // Despite its name, this only wraps havePlan and replaces a passing response with a fresh
        // success, dropping its messages and data.
        BillResponse billResponse = havePlan();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success();
    }

    /**
     * 校验历史单据重复性
     *
     * @param dyList
     * @return
     */
    protected BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        // Default passes; subclasses override it to check earlier bills against the given list.
        return BillResponse.success();
    }

    /**
     * 校验暂存单据重复性
     *
     * @return
     */
    protected BillResponse checkStagingBillRepeat() {
        // Default passes; subclasses override it for bills held in staging.
        return BillResponse.success();
    }

    /**
     * 单据日期交叉性校验
     *
     * @param entityCollection
     * @param personId
     * @return
     */
    protected BillResponse docheckRepeat(List<DynamicObject> entityCollection, long personId) {
        // Default passes; subclasses override it to check date overlap for one person's rows.
        return BillResponse.success();
    }

    /**
     * 检查最小申请时间
     *
     * @return
     */
    protected BillResponse checkApplyTime() {
        // Hook shared by checkBaseSet and getApplyTime; in getApplyTime its response is returned
        // directly as the final result.
        return BillResponse.success();
    }

    /**
     * 申请范围内校验有效期
     *
     * @return BillResponse
     */
    private BillResponse checkTimeLegal() {
        // First validator in both the date-range chain and getApplyTime.
        return BillDateTimeLegalValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请范围内 考勤档案
     *
     * @return BillResponse
     */
    private BillResponse checkAttFile() {
        return BillAttFileEffectiveValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请范围内必须为未冻结
     *
     * @return BillResponse
     */
    private BillResponse checkFrozenScope() {
        return BillFrozenValidation.newInstance().validate(validationParams);
    }


    /**
     * 申请范围内必须有排班
     *
     * @return BillResponse
     */
    public BillResponse checkRoster() {
        // Public, unlike its neighbours, so callers can run the roster check on its own.
        return BillShiftValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请范围内出勤状态不是停薪留职相关（已停薪留职）
     *
     * @return BillResponse
     */
    private BillResponse checkNotInSuspend() {
        return BillAttFileAttendStatusValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请范围内是否满足工龄
     *
     * @return BillResponse
     */
    private BillResponse checkWorkExperience() {
        return BillWorkExperienceValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请范围内每天必须有计划规则/班次
     *
     * @return BillResponse
     */
    private BillResponse checkEverDayHasPlanRule() {
        // Last step of the date-range chain.
        return BillPlanRuleValidation.newInstance().validate(validationParams);
    }

    /**
     * 申请时间在多个日期范围内校验
     *
     * @return BillResponse
     */
    private BillResponse checkEverDateRage() {
        // The one step in checkBaseSet whose messages and data are kept.
        return BillDateRangeMatchValidation.newInstance().validate(validationParams);
    }

    /**
     * 核查是否存在对应有效期的考勤档案
     *
     * @return BillResponse
     */
    private BillResponse checkAttfileHisAuth() {
        // Runs after the archive-effective check in the date-range chain.
        return BillAttFileVersionAuthValidation.newInstance().validate(validationParams);
    }

    /**
     * 查询管理范围
     *
     * @param params 验证参数
     * @return BillResponse
     */
    protected BillResponse validateBatchAdminOrg(BillValidationParams params) {
        // Takes its params explicitly rather than reading the field; the default passes.
        return BillResponse.success();
    }

    /**
     * Hook run in checkBaseSet between the date-range and apply-time steps; the default passes.
     */
    protected BillResponse checkAdviceAndAfter() {
        return BillResponse.success();
    }

    /**
     * 申请时间在任职日期之后
     *
     * @return BillResponse
     */
    protected BillResponse checkEmployeeInfo() {
        // Hook run second in checkBaseSet; the default passes.
        return BillResponse.success();
    }

    /**
     * 申请范围内的剩余校验
     *
     * @return BillResponse
     */
    protected BillResponse checkChangeSet() {
        // Hook run after the base stage in checkAll only, with the full bill list restored; the
        // default passes.
        return BillResponse.success();
    }


    @Deprecated
    protected static List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subRowObjs) {
        // A null collection gives an empty immutable list rather than null.
        if (Objects.isNull(subRowObjs)) {
            return Collections.emptyList();
        }
        List<VaDetailPreviewVo> detailPreviewVos = new ArrayList<>(subRowObjs.size());
        // Groups rows by vaentrydate in first-seen order. Rows dated D1, D2, D1 give two previews:
        // D1 with two items and D2 with one. A null date is a valid HashMap key, so undated rows
        // share one group.
        Map<Date, VaDetailPreviewVo> cacheMap = new HashMap<>(16);
        for (DynamicObject rowObj : subRowObjs) {
            Date date = rowObj.getDate("vaentrydate");
            VaDetailPreviewVo vo = cacheMap.get(date);
            if (vo == null) {
                vo = new VaDetailPreviewVo();
                cacheMap.put(date, vo);
                detailPreviewVos.add(vo);
            }
            VaDetailItemPreviewVo itemPreviewVo = new VaDetailItemPreviewVo();
            itemPreviewVo.setDate(date)
                    .setStartTime(rowObj.getDate("vaentrystarttime"))
                    .setEndTime(rowObj.getDate("vaentryendtime"))
                    .setApplyTimeDay(rowObj.getBigDecimal("vaentryapplytimeday"))
                    .setApplyTimeHour(rowObj.getBigDecimal("vaentryapplytimehour"))
                    .setUnit(rowObj.getString("vaentryunit"))
                    .setRowSeq(rowObj.getInt("vaentryseq"));
            vo.getItemVos().add(itemPreviewVo);
            // Date and unit are rewritten on every row, so the last row of each group decides the
            // unit.
            vo.setDate(date);
            vo.setUnit(rowObj.getString("vaentryunit"));
            DynamicObject dateType = rowObj.getDynamicObject("vaentrydatetype");
            // When a later row has no date type, the value set by an earlier row in the same group
            // is kept.
            if (dateType != null) {
                vo.setDateType(dateType.getLong("id"));
            }
            // Recalculated after each added item, so the figures left after the group's last row
            // are the ones returned.
            vo.adjustApplyTime();
        }
        return detailPreviewVos;
    }

    protected BillResponse checkMustInput() {
        return BillResponse.success();
    }

    /**
     * Delegates with this instance's billApplyAttr so the message format follows the bill's
     * attributes.
     */
    protected String getMsg(int count, int curIndex, String msg) {
        return BillValidationUtils.getMsg(count, curIndex, msg, this.billApplyAttr);
    }

    /**
     * For bill types other than TP and VA, returns the current list and leaves it in place. For TP
     * and VA, it saves a copy, swaps the field for the filtered list and returns the copy, which
     * the caller must pass to recoverDyList.
     */
    private List<DynamicObject> ignoreTPLoseEfficacy() {
        if (UnifyBillEnum.TP != getUnifyBillEnum()
                && UnifyBillEnum.VA != getUnifyBillEnum()) {
            return getDyList();
        }
        // 只针对TP、VA失效的单据支持忽略
        List<DynamicObject> dysCopy = new ArrayList<>(getDyList());
        // 有效的
        setDyList(getDyList().stream().filter(e -> {
            // Keeps only the bills for which checkBillAllEfficacy returns false; the rest are
            // hidden from getDyList during the base checks.
            boolean efficacy = BillValidationUtils.checkBillAllEfficacy(e, getUnifyBillEnum());
            return !efficacy;
        }).collect(Collectors.toList()));
        return dysCopy;
    }

    private void recoverDyList(List<DynamicObject> dysCopy) {
        // Uses the same enum test as ignoreTPLoseEfficacy. For other types the argument is the
        // unchanged list, so skipping the reassignment loses nothing.
        if (UnifyBillEnum.TP != getUnifyBillEnum()
                && UnifyBillEnum.VA != getUnifyBillEnum()) {
            return;
        }
        setDyList(dysCopy);
    }

    @Deprecated
    protected List<ValidateErrorInfo> resetEntryIndex(List<ValidateErrorInfo> errInfos, int entryIndex) {
        // Delegates to the shared utility; kept only for callers that still use it.
        return BillValidationUtils.resetEntryIndex(errInfos, entryIndex);
    }

    /**
     * 计算申请时长
     *
     * @return BillResponse
     */
    public BillResponse getApplyTime() {
        // Runs a lighter chain than checkAll, with the plan check after the roster check. The flag
        // is never reset, so later checkAll or refresh calls on this instance also see
        // onlyCalApplyTime as true.
        this.onlyCalApplyTime = true;
        // validationParams is protected and could have been replaced by a subclass; the guard
        // skips the update when it is null.
        if (this.validationParams != null) {
            this.validationParams.setOnlyCalApplyTime(true);
        }
        // 申请范围内校验有效期
        BillResponse response = checkTimeLegal();
        if (!response.isSuccess()) {
            return response;
        }

        // 申请范围内必须有排班
        response = checkRoster();
        if (!response.isSuccess()) {
            return response;
        }

        // 计划前置校验
        response = havePlan();
        if (!response.isSuccess()) {
            return response;
        }

        // 申请范围内每天必须有计划规则/班次
        response = checkEverDayHasPlanRule();
        if (!response.isSuccess()) {
            return response;
        }

        // 申请范围内多个日期
        response = checkEverDateRage();
        if (!response.isSuccess()) {
            return response;
        }

        // 最小申请时长
        response = checkApplyTime();

        // Unlike the other chains, this returns the checkApplyTime response itself, with its own
        // data and messages.
        return response;
    }
}
