/*
 * Resolves, for attendance files and query dates, which schedule plan applies and which rules the
 * rule engine assigns to each plan. fillPlanByAttFileAndDate reads each file's schedule side-table
 * rows, loads every historical version of the referenced plans in one query, and stores on each
 * BillDutyDatePlanInfo the side row covering its date and the plan version valid then.
 * getRuleDyInEngine builds one engine request per distinct plan, date and file version, calls the
 * engine in batch, and pads the answer so every request has an entry. matchEngineRuleBoId later
 * finds that entry by the same plan_date_version key that getEngineSign builds.
 */
package kd.wtc.wtbs.business.web.billservice.plan;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.constants.engine.EngineRuleSetEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 排班组件匹配规则引擎服务
 */
@SdkDeprecated
public class BillPlanService {

    private static final Log LOG = LogFactory.getLog(BillPlanService.class);
    /**
     * Shared instance looked up from the application context once, when the class is initialised;
     * callers get it through getInstance and methods here also reach it that way.
     */
    private static final BillPlanService INS = WTCAppContextHelper.getBean(BillPlanService.class);

    public static BillPlanService getInstance() {
        return INS;
    }

    /**
     * Fills each info in place with its side-table row and the matching plan version; nothing is
     * returned. An empty info list or a blank plan entity name throws KDBizException before any
     * query runs.
     */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> dutyDatePlanInfos, AttFileScheduleConfig scheduleEnum, String planEntityName) {
        if (CollectionUtils.isEmpty(dutyDatePlanInfos) || HRStringUtils.isEmpty(planEntityName)) {
            throw new KDBizException(ResManager.loadKDString("参数错误。", "BillPlanService_0", "wtc-wtbs-business", new Object[0]));
        }
        // 查询附表的排班
        Set<Long> attFileBoIds = dutyDatePlanInfos.stream().map(BillDutyDatePlanInfo::getAttFileBoId)
                .collect(Collectors.toSet());
        // Side-table rows are fetched for all files in one call and kept keyed by attendance file
        // boId, so the per-info loop below does no further queries.
        Map<Long, List<DynamicObject>> attFileBoIdAndSideTablePlanDy = this.getAttFileBoIdAndSideTablePlanDy(attFileBoIds, scheduleEnum);
        // Despite its name this map is keyed by attendance file boId, the same key as the
        // side-table map, which is why both are read with attFileBoId below.
        Map<Long, List<DynamicObject>> attFileVidAndPlanVersion = getPlanDyByAttFilePlan(attFileBoIdAndSideTablePlanDy, scheduleEnum, planEntityName);
        for (BillDutyDatePlanInfo dutyDatePlanInfo : dutyDatePlanInfos) {
            long attFileBoId = dutyDatePlanInfo.getAttFileBoId();
            Date queryDate = dutyDatePlanInfo.getQueryDate();
            List<DynamicObject> hisPlanDys = attFileVidAndPlanVersion.get(attFileBoId);
            List<DynamicObject> sideTablePlanDys = attFileBoIdAndSideTablePlanDy.get(attFileBoId);
            // A file with no side rows or no plan history gets empty lists, so the loops run zero
            // times and planBoId stays 0.
            sideTablePlanDys = sideTablePlanDys == null ? Collections.emptyList() : sideTablePlanDys;
            hisPlanDys = hisPlanDys == null ? Collections.emptyList() : hisPlanDys;

            // 找到排班
            long planBoId = 0L;
            // The loop does not stop at the first hit: when several side rows cover the query
            // date, the last one in list order sets both sidePlanDy and planBoId.
            for (DynamicObject sideTablePlanDy : sideTablePlanDys) {
                if (WTCDateUtils.betweenDay(queryDate, sideTablePlanDy.getDate("startdate"), sideTablePlanDy.getDate("enddate"))) {
                    dutyDatePlanInfo.setSidePlanDy(sideTablePlanDy);
                    // The plan reference column is read as "<schedule key>.id", the same path
                    // requested in getAttFileBoIdAndSideTablePlanDy, so both must use the same
                    // scheduleEnum key.
                    planBoId = sideTablePlanDy.getLong(WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id"));
                }
            }
            // 按查询日期找到当时版本
            DynamicObject planDy = UnifyBillCommonHelper.getSeqHisDyByDate(planBoId, queryDate, hisPlanDys);
            dutyDatePlanInfo.setPlanDy(planDy);
        }
    }

    /**
     * Queries the schedule side table for the given files, asking only for the plan id, file id,
     * start date and end date columns, and turns a null result into an empty map so callers can
     * call get without a null check on the map.
     */
    private Map<Long, List<DynamicObject>> getAttFileBoIdAndSideTablePlanDy(Set<Long> attFileBoIds, AttFileScheduleConfig scheduleEnum) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attFileBoIds);
        String planId = WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id");
        // These four properties are all that fillPlanByAttFileAndDate and getPlanDyByAttFilePlan
        // read from a side row; a new field read there must also be added here.
        queryParam.setProperties(WTCStringUtils.joinOnComma(planId, "attfileid.id", "startdate", "enddate"));
        AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
        Map<Long, List<DynamicObject>> longListMap = attFileImpl.queryAttFileSchedule(scheduleEnum, queryParam);
        if (longListMap == null) {
            return Collections.emptyMap();
        }
        return longListMap;
    }

    /**
     * Two passes: first it gathers, per file, the plan boIds named in its side rows plus the union
     * of all of them; then it loads history for the union once and gives each file only the
     * version rows whose boid is one of its own plans.
     */
    private static Map<Long, List<DynamicObject>> getPlanDyByAttFilePlan(Map<Long, List<DynamicObject>> attFileBoIdAndSideTablePlanDy,
                                                                         AttFileScheduleConfig scheduleEnum,
                                                                         String planEntityName) {

        // Every file present in the side-table map gets an entry in the result, even one whose
        // plans have no history, in which case its list is empty.
        Map<Long, List<Long>> attFileIdAndPlanBoIds = Maps.newHashMapWithExpectedSize(attFileBoIdAndSideTablePlanDy.size());
        Set<Long> planBoIds = Sets.newHashSetWithExpectedSize(attFileBoIdAndSideTablePlanDy.size());
        // 人员 -> 排班 避免查询多次排班的缓存
        attFileBoIdAndSideTablePlanDy.forEach((key, attFilePlanDyLists) -> {
            // Kept as a list, so a plan named in several side rows of one file appears here
            // several times; the later contains check is unaffected.
            List<Long> planBoIdsInOneAttFile = Lists.newArrayListWithExpectedSize(attFilePlanDyLists.size());
            for (DynamicObject attFilePlanDy : attFilePlanDyLists) {
                long boId = attFilePlanDy.getLong(WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id"));
                planBoIdsInOneAttFile.add(boId);
                planBoIds.add(boId);
            }
            attFileIdAndPlanBoIds.put(key, planBoIdsInOneAttFile);
        });

        // 一次性查询出来当时的历史排班序时数据
        DynamicObject[] allSeqHisDys = UnifyBillCommonHelper.getAllSeqHisDys(planEntityName,
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), planBoIds);

        // 将排班序时数据给人员
        Map<Long, List<DynamicObject>> attFileIdAndPlanDy = Maps.newHashMapWithExpectedSize(allSeqHisDys.length);
        // Each file scans the whole version array, so the cost is files times versions. Example:
        // files A with plans {1,2} and B with {2}, versions 1a,2a,2b give A [1a,2a,2b] and B
        // [2a,2b]; a version can be shared by several files' lists.
        for (Map.Entry<Long, List<Long>> attFileAndPlanBoIds : attFileIdAndPlanBoIds.entrySet()) {
            List<DynamicObject> planDys = Lists.newArrayListWithExpectedSize(planBoIds.size());

            Long attFileBoId = attFileAndPlanBoIds.getKey();
            List<Long> planBoIdsInAttFile = attFileAndPlanBoIds.getValue();
            for (DynamicObject planHisDy : allSeqHisDys) {
                // Versions are matched on their "boid" base-data id, not on "id", because several
                // versions share one boid.
                if (planBoIdsInAttFile.contains(WTCDynamicObjectUtils.getBaseDataId(planHisDy, "boid"))) {
                    planDys.add(planHisDy);
                }
            }
            attFileIdAndPlanDy.put(attFileBoId, planDys);
        }
        return attFileIdAndPlanDy;
    }

    /**
     * @param attFileBoIdAndPlanDyMap    通过考勤档案boId 获取的排班数据
     * @param attFileBoIdAndVersionDy    通过考勤档案boId获取的档案数据
     * @param attFileBoIdAndQueryDateMap 需要查询的日期
     */
    @SdkDeprecated
    public List<PlanRuleEngineOutParam> getRuleDyInEngine(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap,
                                                          Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy,
                                                          Map<Long, List<LocalDate>> attFileBoIdAndQueryDateMap, PlanSceneEnum planSceneEnum) {
        // Null or empty input returns an empty immutable list with no engine call and no policy
        // query.
        if (attFileBoIdAndPlanDyMap == null || attFileBoIdAndPlanDyMap.size() == 0) {
            return Collections.emptyList();
        }
        // Plan ids are read from "id", so the values of attFileBoIdAndPlanDyMap are expected to
        // hold plan rows whose id the policy query understands.
        Set<Long> planIds = new HashSet<>(16);
        for (Map.Entry<Long, List<DynamicObject>> attFileBoIdAndPlan : attFileBoIdAndPlanDyMap.entrySet()) {
            Set<Long> collect = attFileBoIdAndPlan.getValue().stream().map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toSet());
            planIds.addAll(collect);
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("BillPlanService_getRuleDyInEngine planIds.size = {}", planIds.size());
        }
        // Only plans whose policy row's ruleset equals EngineRuleSetEnum.ENGINE are collected, by
        // their "planid" column; requests are built only for these plans.
        List<DynamicObject> ruleAssociationDyList = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        Set<Long> needQueryEngine = Sets.newHashSetWithExpectedSize(ruleAssociationDyList.size());
        for (DynamicObject ruleAssociationDy : ruleAssociationDyList) {
            String ruleSet = ruleAssociationDy.getString("ruleset");
            if (HRStringUtils.equals(ruleSet, EngineRuleSetEnum.ENGINE.getVal())) {
                needQueryEngine.add(ruleAssociationDy.getLong("planid"));
            }
        }
        // 获取规则策略参数
        List<PlanRuleEngineInParam> planIdAndRuleEnginePolicyOri = this.getPlanIdAndRuleEnginePolicy(attFileBoIdAndPlanDyMap,
                attFileBoIdAndVersionDy, needQueryEngine, attFileBoIdAndQueryDateMap);
        // The engine call works on a copy because invalid entries are removed from it, while the
        // unfiltered list is still needed later to add placeholders for those removed entries.
        List<PlanRuleEngineInParam> planIdAndRuleEnginePolicy = new ArrayList<>(planIdAndRuleEnginePolicyOri.size());
        planIdAndRuleEnginePolicy.addAll(planIdAndRuleEnginePolicyOri);
        LOG.info("BillPlanService.getRuleDyInEngine planSceneEnum = {},planIdAndRuleEnginePolicy.size = {}",
                planSceneEnum, planIdAndRuleEnginePolicy.size());
        Iterator<PlanRuleEngineInParam> iterator = planIdAndRuleEnginePolicy.iterator();
        while (iterator.hasNext()) {
            PlanRuleEngineInParam planRuleEngineInParam = iterator.next();
            DynamicObject attFile = planRuleEngineInParam.getAttFile();
            Date date = planRuleEngineInParam.getDate();
            DynamicObject plan = planRuleEngineInParam.getPlan();
            // A request missing its file version, date or plan is dropped before the engine call;
            // getPlanIdAndRuleEnginePolicy can yield a null file version when no version covers
            // the date.
            boolean paramCheck = true;
            if (attFile == null) {
                paramCheck = false;
            }
            if (date == null) {
                paramCheck = false;
            }
            if (plan == null) {
                paramCheck = false;
            }
            if (!paramCheck) {
                // 进行过滤
                iterator.remove();
            }
        }
        LOG.info("BillPlanService.getRuleDyInEngine after filter planSceneEnum = {},planIdAndRuleEnginePolicy.size = {}",
                planSceneEnum, planIdAndRuleEnginePolicy.size());
        List<PlanRuleEngineOutParam> planRuleEngineOutParams = PlanRuleEngineService.getInstance()
                .batchCallRuleEngine(planSceneEnum, planIdAndRuleEnginePolicy);
        // A null engine reply is treated as no results, so every request then gets a placeholder
        // below.
        planRuleEngineOutParams = planRuleEngineOutParams == null ? Collections.emptyList() : planRuleEngineOutParams;

        // Debug output lists plan id, date, file id and rule ids per engine result, using 0 for a
        // missing plan or file; it only builds this when debug logging is on.
        if (LOG.isDebugEnabled()) {
            List<Map<String, Object>> engineInfos = new ArrayList<>(10);
            for (PlanRuleEngineOutParam planRuleEngineOutParam : planRuleEngineOutParams) {
                if (planRuleEngineOutParam != null) {
                    Map<String, Object> engineInfo = new HashMap<>(16);
                    long planId = planRuleEngineOutParam.getPlan() == null ? 0L : planRuleEngineOutParam.getPlan().getLong("id");
                    engineInfo.put("planId", planId);
                    Date date = planRuleEngineOutParam.getDate();
                    engineInfo.put("queryDate", date);
                    long attFileId = planRuleEngineOutParam.getAttFileDy() == null ? 0L : planRuleEngineOutParam.getAttFileDy().getLong("id");
                    engineInfo.put("attFileId", attFileId);
                    List<Long> ruleIds = new ArrayList<>(10);
                    List<DynamicObject> rules = planRuleEngineOutParam.getRules();
                    if (WTCCollections.isNotEmpty(rules)) {
                        for (DynamicObject rule : rules) {
                            if (rule != null) {
                                ruleIds.add(rule.getLong("id"));
                            }
                        }
                    }
                    engineInfo.put("ruleIds", ruleIds);
                    engineInfos.add(engineInfo);
                }
            }
            LOG.debug("bill engine out param = {}", JSON.toJSONString(engineInfos));
        }
        LOG.info("BillPlanService.getRuleDyInEngine planRuleEngineOutParams.size = {}", planRuleEngineOutParams.size());
        // 如果没有规则 避免后面出现 NULL问题
        for (PlanRuleEngineOutParam planRuleEngineOutParam : planRuleEngineOutParams) {
            // Results with null or empty rules are normalised to an empty list, so later readers
            // such as matchEngineRuleBoId can call getRules without a null check.
            if (CollectionUtils.isEmpty(planRuleEngineOutParam.getRules())) {
                planRuleEngineOutParam.setRules(Collections.emptyList());
            }
        }


        List<PlanRuleEngineOutParam> planRuleEngineOutParamsResult = new ArrayList<>(10);
        // 重要 因为可能在一个排班，没有规则的情况下会走不到引擎，导致规则为空，所以人和方案必须要把无法调用引擎的加入，这样到后面才能找到规则

        for (PlanRuleEngineInParam planRuleEngineInParam : planIdAndRuleEnginePolicyOri) {
            String engineSign = getEngineSign(planRuleEngineInParam.getPlan(),
                    WTCDateUtils.toLocalDate(planRuleEngineInParam.getDate()), planRuleEngineInParam.getAttFile());
            boolean match = false;
            // Match is by getEngineSign text, the same key matchEngineRuleBoId uses; this pass is
            // quadratic in the number of requests and results.
            for (PlanRuleEngineOutParam planRuleEngineOutParam : planRuleEngineOutParams) {
                String outSign = getEngineSign(planRuleEngineOutParam.getPlan(),
                        WTCDateUtils.toLocalDate(planRuleEngineOutParam.getDate()), planRuleEngineOutParam.getAttFileDy());
                planRuleEngineOutParam.getPlan().getPkValue();
                if (HRStringUtils.equals(engineSign, outSign)) {
                    match = true;
                    break;
                }
            }
            // A placeholder is added only for requests with no engine result, so no key appears
            // twice between placeholders and engine results.
            if (!match) {
                // 没有匹配上就增加空对象
                if (LOG.isDebugEnabled()) {
                    LOG.debug("BillPlanService.getRuleDyInEngine do new planRuleEngineOutParam self planPkId = {}", engineSign);
                }
                // Placeholder carries the request's plan, date and file version with no rule and
                // an empty rule list, so a later lookup finds the key and reports a match with no
                // rules.
                PlanRuleEngineOutParam outParam = new PlanRuleEngineOutParam();
                outParam.setRule(null);
                outParam.setDate(planRuleEngineInParam.getDate());
                outParam.setRules(Collections.emptyList());
                outParam.setPlan(planRuleEngineInParam.getPlan());
                outParam.setAttFileDy(planRuleEngineInParam.getAttFile());
                planRuleEngineOutParamsResult.add(outParam);
            }
        }

        LOG.info("BillPlanService.getRuleDyInEngine planRuleEngineOutParamsSelf.size={}", planRuleEngineOutParamsResult.size());
        // Placeholders come first and engine results follow; since keys do not overlap, the order
        // does not change what matchEngineRuleBoId returns.
        planRuleEngineOutParamsResult.addAll(planRuleEngineOutParams);
        return planRuleEngineOutParamsResult;
    }

    /**
     * 获得每个人排班都要调用规则引擎的策略
     */
    private List<PlanRuleEngineInParam> getPlanIdAndRuleEnginePolicy(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap,
                                                                     Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy,
                                                                     Set<Long> needQueryEngine,
                                                                     Map<Long, List<LocalDate>> attFileBoIdAndQueryDateMap) {

        // Builds one engine request for each engine-enabled plan, query date and file version
        // valid on that date, skipping any combination already produced for an earlier file.
        List<PlanRuleEngineInParam> result = Lists.newArrayListWithExpectedSize(10);

        BillAttFileService attFileService = BillAttFileService.getInstance();
        // Holds the keys already emitted; because the key uses the file version id, two files
        // resolving to the same version, plan and date yield one request.
        Set<String> signSet = new HashSet<>(16);
        for (Map.Entry<Long, List<DynamicObject>> attFileBoIdAndPlanDy : attFileBoIdAndPlanDyMap.entrySet()) {
            Long attFileBoId = attFileBoIdAndPlanDy.getKey();
            List<DynamicObject> planDyList = attFileBoIdAndPlanDy.getValue();
            for (DynamicObject planDy : planDyList) {
                if (!needQueryEngine.contains(planDy.getLong("id"))) {
                    continue;
                }
                // Every file key in the plan map is expected to have a date list in
                // attFileBoIdAndQueryDateMap; the list is iterated directly.
                List<LocalDate> localDates = attFileBoIdAndQueryDateMap.get(attFileBoId);
                for (LocalDate localDate : localDates) {
                    // The version is picked from this file's own version rows for the exact date,
                    // so one file can produce different versions, and different keys, across its
                    // dates.
                    DynamicObject attFileVersionByDate = attFileService.getAttFileVersionByDate(attFileBoIdAndVersionDy.get(attFileBoId), WTCDateUtils.toDate(localDate));
                    String sign = getEngineSign(planDy, localDate, attFileVersionByDate);
                    // Set.add returns false for a repeated key, which is how duplicates are
                    // skipped while first-seen order is kept in the result.
                    if (signSet.add(sign)) {
                        PlanRuleEngineInParam planRuleEngineInParam = new PlanRuleEngineInParam();
                        planRuleEngineInParam.setAttFile(attFileVersionByDate);
                        planRuleEngineInParam.setPlan(planDy);
                        planRuleEngineInParam.setDate(WTCDateUtils.toDate(localDate));
                        result.add(planRuleEngineInParam);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the key that links engine requests, results and lookups: plan id, ISO date and file
     * version id joined by underscores. Example: plan 101, version 7 give "101_yyyy-MM-dd_7"; a
     * null plan or version becomes 0.
     */
    public String getEngineSign(DynamicObject planDy, LocalDate date, DynamicObject attFileVersionDy) {
        long planId = planDy == null ? 0L : planDy.getLong("id");
        // A null date is replaced by the date of WTCDateUtils.getMinEndDate(), so the key never
        // contains "null" and all null-date callers share one key.
        LocalDate queryDate = date == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate()) : date;
        long attFileVersionId = attFileVersionDy == null ? 0L : attFileVersionDy.getLong("id");
        return planId + "_" + queryDate.toString() + "_" + attFileVersionId;
    }

    /**
     * Returns whether the plan, date and file version have an entry in the engine results, and if
     * so the distinct rule boIds found for it. TRUE with an empty list means the key is known but
     * no rule applies; FALSE means no entry exists.
     */
    public Tuple<Boolean, List<Long>> matchEngineRuleBoId(DynamicObject needMatchPlan, LocalDate queryDate, DynamicObject matchEngineAttFileDy,
                                                          List<PlanRuleEngineOutParam> planRuleEngineOutParamList) {
        // An empty result list or a null plan returns FALSE with no rules; a null date or file
        // version still proceeds, using the substitutes in getEngineSign.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(planRuleEngineOutParamList) || needMatchPlan == null) {
            if (LOG.isDebugEnabled()) {
                long number = matchEngineAttFileDy == null ? 0L : matchEngineAttFileDy.getLong("id");
                LOG.debug("not match ,matchEngineAttFileDy.id = {},queryDate = {}", number, queryDate);
            }
            return new Tuple(Boolean.FALSE, Collections.emptyList());
        }
        BillPlanService planService = BillPlanService.getInstance();
        String engineSign = planService.getEngineSign(needMatchPlan, queryDate, matchEngineAttFileDy);
        for (PlanRuleEngineOutParam ruleEngineOutParam : planRuleEngineOutParamList) {
            String engineSignResult = planService.getEngineSign(ruleEngineOutParam.getPlan(),
                    WTCDateUtils.toLocalDate(ruleEngineOutParam.getDate()), ruleEngineOutParam.getAttFileDy());

            if (LOG.isDebugEnabled()) {
                String number = matchEngineAttFileDy != null && matchEngineAttFileDy.containsProperty("number")
                        ? matchEngineAttFileDy.getString("number") : "";
                LOG.debug("BillPlanService_matchEngineRuleBoId engineSign = {},engineSignResult = {},attFileNumber = {}",
                        engineSign, engineSignResult, number);
            }
            // The first result with an equal key decides the answer; later results are not
            // examined.
            if (HRStringUtils.equals(engineSign, engineSignResult)) {
                List<DynamicObject> rules = ruleEngineOutParam.getRules();

                if (kd.bos.orm.util.CollectionUtils.isEmpty(rules)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("is match but rule is empty,engineSign = {},engineSignResult = {}",
                                engineSign, engineSignResult);
                    }
                    return new Tuple(Boolean.TRUE, Collections.emptyList());
                }
                // Rules are reduced to their "boid" values with duplicates removed in first-seen
                // order, so several versions of one rule yield one boId.
                List<Long> boIds = rules.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "boid"))
                        .distinct().collect(Collectors.toList());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("is match but rule is not empty,engineSign = {},engineSignResult = {},ruleBoIds = {}",
                            engineSign, engineSignResult, JSON.toJSON(boIds));
                }
                return new Tuple(Boolean.TRUE, boIds);
            }
        }
        if (LOG.isDebugEnabled()) {
            Long number = matchEngineAttFileDy == null ? 0L : matchEngineAttFileDy.getLong("id");
            LOG.debug("not match ,matchEngineAttFileDy.id = {},queryDate = {}", number, queryDate);
        }
        return new Tuple(Boolean.FALSE, Collections.emptyList());
    }

    /**
     * Finds the info for the given file boId and the same calendar day, comparing day starts so
     * the time of day is ignored; a null date or an empty list gives empty.
     */
    public Optional<DynamicObject> getSideDy(List<BillDutyDatePlanInfo> allData, long queryAttFileBoId, Date queryDate) {
        if (queryDate == null || WTCCollections.isEmpty(allData)) {
            return Optional.empty();
        }
        for (BillDutyDatePlanInfo allDatum : allData) {
            if (allDatum == null) {
                continue;
            }
            boolean attFileBoIdEquals = queryAttFileBoId == allDatum.getAttFileBoId();
            boolean dateEquals = allDatum.getQueryDate() != null &&
                    WTCDateUtils.getDayStart(allDatum.getQueryDate()).equals(WTCDateUtils.getDayStart(queryDate));
            if (attFileBoIdEquals &&
                    dateEquals) {
                // The first info matching file and day decides the answer: if it has no side row
                // the result is empty, even when a later info for the same key has one.
                if (allDatum.getSidePlanDy() == null) {
                    return Optional.empty();
                }
                return Optional.of(allDatum.getSidePlanDy());
            }
        }

        return Optional.empty();
    }

    /**
     * Maps each plan row's "id" to whether a policy row whose "planid" equals it came back from
     * PlanRuleEngineHelper.getPolicyByPlanIds; null rows are skipped and an empty input gives an
     * empty immutable map.
     */
    public Map<Long, Boolean> usePlanEngine(List<DynamicObject> planVersionDys) {
        if (WTCCollections.isEmpty(planVersionDys)) {
            return Collections.emptyMap();
        }
        Set<Long> planIds = new HashSet<>(16);
        for (DynamicObject planDy : planVersionDys) {
            if (planDy == null) {
                continue;
            }
            long planVersionId = planDy.getLong("id");
            planIds.add(planVersionId);
        }

        List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        // This set is built from the policy rows' "planid" values, and no ruleset check is applied
        // here, unlike getRuleDyInEngine.
        Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());

        Map<Long, Boolean> result = new HashMap<>(16);
        for (DynamicObject planVersionDy : planVersionDys) {
            if (planVersionDy == null) {
                continue;
            }
            long aLong = planVersionDy.getLong("id");
            // Duplicate plan rows with the same id write the same value, so the map holds one
            // entry per id.
            result.put(aLong, engineIdSet.contains(aLong));
        }
        return result;
    }
}
