/*
 * Static helpers for attendance applications. They fetch roster shifts for attendance-file BOIDs
 * over a date window padded by one day on each side. They turn roster and shift pairs into
 * ShiftDateVo records grouped by file BOID and roster date, and test time intervals. They also
 * resolve the rule calculation rows that apply to one file. That resolution chains
 * getAttFileScheduleDy, getPlanDy, a query for the current file, getRuleDy (plan rules merged with
 * rule-engine output) and getRuleCalDy, then keys rows by type id. Plan and rule versions are
 * loaded by BOID and ordered by firstbsed before use.
 */
package kd.wtc.wtbs.business.util;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.takecardrule.TakeCardRuleService;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Holds no state other than the logger, so every method can be called from any thread without
 * setup.
 */
public class ApplyUtil {
    private static final Log LOG = LogFactory.getLog(ApplyUtil.class);

    /**
     * 单天时间长度（秒）
     */
    public final static int DAY_SECOND = 86400;

    /**
     * Throwing here also stops instantiation through reflection, not only through normal code.
     */
    private ApplyUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根据档案ID、开始结束日期，获取排班命中的班次
     *
     * @param attFileBoIdList 人员档案BOID
     * @param startDate       开始日期
     * @param endDate         结束日期
     * @return 排班结果，入参不全时为null
     */
    @SdkDeprecated
    public static DutyShiftResponse getShift(List<Long> attFileBoIdList, Date startDate, Date endDate) {
        // Any missing input gives null rather than an empty response, so callers must null-check
        // the result.
        if (CollectionUtils.isEmpty(attFileBoIdList) || startDate == null || endDate == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("排班接口入参 attFileBoIdList = {}，startDate= {}，endDate= {}", JSON.toJSON(attFileBoIdList), startDate, endDate);
            }
            return null;
        }

        // 上一天，下一天的排班班次
        Date preDate = HRDateTimeUtils.addDay(startDate, -1L);
        // The window is widened by one day on each side. A request for days D to E queries from
        // the start of D-1 to the end of E+1, so shifts on the neighbouring days that cross
        // midnight into the range are also returned.
        Date nextEndDate = HRDateTimeUtils.addDay(endDate, 1L);
        Date otStartDateTime = WTCDateUtils.getDayStart(preDate);
        Date otEndDateTime = WTCDateUtils.getDayEnd(nextEndDate);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ApplyUtil.DutyShiftResponse invoke attFileBoIdList = {}，startDate= {}，endDate= {}", JSON.toJSON(attFileBoIdList), otStartDateTime, otEndDateTime);
        }

        return EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBoIdList, otStartDateTime, otEndDateTime);
    }

    /**
     * 获取用户排班和班次数据
     *
     * @param dutyShiftRangeList
     * @return
     */
    private static List<ShiftDateVo> getShiftDateVos(List<Tuple<DutyShift, Shift>> dutyShiftRangeList) {
        // Empty or null input gives an immutable empty list, and the take-card scope step is never
        // called.
        if (WTCCollections.isEmpty(dutyShiftRangeList)) {
            return Collections.emptyList();
        }
        List<ShiftDateVo> shiftDateVoList = Lists.newArrayListWithExpectedSize(dutyShiftRangeList.size());
        dutyShiftRangeList.forEach(dutyShiftRange -> {
            // item1 is the roster entry and item2 its shift; a pair whose shift is null produces
            // no ShiftDateVo at all.
            Shift shift = dutyShiftRange.item2;
            DutyShift dutyShift = dutyShiftRange.item1;
            // 单个考勤档案维度，覆盖日期不会重复
            if (shift != null) {
                ShiftDateVo shiftDateVo = new ShiftDateVo();
                // 考勤档案boid
                shiftDateVo.setAttFileBoId(dutyShift.getAttFileBaseBoId());
                Long takeCardRulesId = shift.getClockRuleId();
                // A null or zero clock rule id is only logged; the value is still stored on the
                // record as the rule BOID.
                if (takeCardRulesId == null || takeCardRulesId.longValue() == 0L) {
                    LOG.warn("ApplyUtil_getTackCardRangeMap ,shift.id = {},shift={}", shift.getId(), shift);
                }
                // 考勤规则ID
                shiftDateVo.setRuleBid(takeCardRulesId);
                // Off-plan shifts get the string flag "true" and never receive work start or end
                // dates; timeInShiftRange compares against this exact string to treat them as
                // having no work span.
                if (shift.getOffNonPlan()) {
                    shiftDateVo.setOffNonPlan("true");
                } else {
                    shiftDateVo.setOffNonPlan("false");
                    List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                    // An empty detail list leaves both work dates unset without an error; only the
                    // first and last segments matter, so a three-segment shift spans from segment
                    // one's start to segment three's end.
                    if (!CollectionUtils.isEmpty(shiftDetailList)) {
                        //第一段
                        ShiftDetail firstShiftDetail = shiftDetailList.get(0);
                        // 末尾一段
                        ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);

                        // The roster date is set on the detail object before its absolute start is
                        // read from that same object, and the same order is kept for the last
                        // segment below.
                        firstShiftDetail.setCheckDate(dutyShift.getRosterDate());
                        // 计算班次中第一段的上班时间绝对日期，例：当天二点 明天五点，即为当天，二点
                        Date absoluteShiftStartDate = firstShiftDetail.getAbsoluteShiftStartDate();
                        // 上班起：班次中第一段的上班时间绝对日期
                        shiftDateVo.setWorkStartDate(absoluteShiftStartDate);

                        lastShiftDetail.setCheckDate(dutyShift.getRosterDate());
                        // 计算班次中末尾一段的下班班时间绝对日期，例，当天二点 明天五点，即为明天，五点
                        Date absoluteShiftEndDate = lastShiftDetail.getAbsoluteShiftEndDate();
                        // 下班：班次中末尾一段的下班时间绝对日期
                        shiftDateVo.setWorkEndDate(absoluteShiftEndDate);
                        // One bad shift aborts the whole batch with a business exception naming
                        // the shift; its record is never added to the list.
                        if (absoluteShiftStartDate == null || absoluteShiftEndDate == null) {
                            LOG.warn("ApplyUtil.DutyShiftResponse absoluteShiftStartDate or absoluteShiftEndDate is null。id = {}", shift.getId());
                            final String tip = ResManager.loadKDString(
                                    "排班数据班次定义数据问题,班次日期为：{0}", "ApplyUtil_2",
                                    "wtc-wtbs-business", new Object[0]);
                            throw new KDBizException(MessageFormat.format(tip, shift.getName()));
                        }
                    }
                }
                // 属于某天的班次
                shiftDateVo.setBelongDate(dutyShift.getRosterDate());
                // 拆分到第几天
                shiftDateVo.setSplitDate(dutyShift.getRosterDate());
                shiftDateVoList.add(shiftDateVo);
            }
        });

        // Runs once over the finished list, after every record has its rule id and work span.
        TakeCardRuleService.setTakeCardScope(shiftDateVoList);

        return shiftDateVoList;
    }

    /**
     * 拆分前的班次
     *
     * @param dutyShiftRangeList
     * @return 人员档案BOID-> 班次日期-> 班次详情
     */
    public static Map<Long, Map<Date, ShiftDateVo>> getTackCardRangeMapGroupByAttFileBoId(List<Tuple<DutyShift, Shift>> dutyShiftRangeList) {
        if (CollectionUtils.isEmpty(dutyShiftRangeList)) {
            return Collections.emptyMap();
        }

        // The records are built and scoped first, then grouped as file BOID to roster date to
        // record.
        List<ShiftDateVo> shiftDateVoList = getShiftDateVos(dutyShiftRangeList);
        Map<Long, Map<Date, ShiftDateVo>> attFileBoIdAndShiftInfo = new HashMap<>(16);
        for (ShiftDateVo shiftDateVo : shiftDateVoList) {
            long attFileBoId = shiftDateVo.getAttFileBoId();
            Map<Date, ShiftDateVo> dateShiftDateVoMap = attFileBoIdAndShiftInfo.computeIfAbsent(attFileBoId, k -> new HashMap<>(16));
            Date rosterDate = shiftDateVo.getBelongDate();
            // 排班日期为空时使用最大日期
            rosterDate = rosterDate == null ? WTCDateUtils.getMaxEndDate() : rosterDate;
            dateShiftDateVoMap.put(rosterDate, shiftDateVo);
        }

        return attFileBoIdAndShiftInfo;
    }

    /**
     * 判断time是否在[startTime,endTime)区间，是则返回true，否则返回false
     *
     * @param currTime  当前时间
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     */
    @SdkDeprecated
    public static boolean timeInRange(Date currTime, Date startTime, Date endTime) {
        // Half-open test: with start 08:00 and end 17:00, a time of 08:00 gives true and 17:00
        // gives false. Any null argument gives false.
        return (currTime != null && startTime != null && endTime != null
                && currTime.getTime() >= startTime.getTime() && currTime.getTime() < endTime.getTime());
    }

    /**
     * 判断startTime,endTime时间区间 和shiftDateVo 的上下班时间二个是否有交集
     *
     * @param startTime
     * @param endTime
     * @param shiftDateVo 班次的上下班层叠时间范围 与 startTime,endTime时间区间 是否有交集
     * @return
     */
    @SdkDeprecated
    public static boolean timeInShiftRange(Date startTime, Date endTime, ShiftDateVo shiftDateVo) {
        // Strict overlap: for a shift from 09:00 to 18:00, the range 18:00 to 20:00 gives false
        // because touching ends do not count, while 17:59 to 20:00 gives true. A null record or an
        // off-plan record gives false.
        return shiftDateVo != null &&
                (!HRStringUtils.equals(shiftDateVo.getOffNonPlan(), "true") &&
                        startTime.getTime() < shiftDateVo.getWorkEndDate().getTime() &&
                        endTime.getTime() > shiftDateVo.getWorkStartDate().getTime());
    }

    /**
     * 方法描述：获取单据的及相关信息
     * 参照异动方案中取规则，和类型
     *
     * @param attFileBoId 档案的boid
     * @return 类型ID -> 规则下的类型行
     */
    @SdkDeprecated
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(long attFileBoId, UnifyBillEnum unifyBillEnum) {
        // 查询异动方案行
        List<DynamicObject> attFileScheduleDyList = getAttFileScheduleDy(attFileBoId, unifyBillEnum);
        // With no schedule rows the method returns an empty map before querying the attendance
        // file.
        if (CollectionUtils.isEmpty(attFileScheduleDyList)) {
            return Collections.emptyMap();
        }

        List<DynamicObject> planDys = getPlanDy(attFileScheduleDyList, unifyBillEnum);
        // 查询最新考勤档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBoId(attFileBoId);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setqFilter(new QFilter("id", "=", attFileBoId));
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (CollectionUtils.isEmpty(attFiles)) {
            LOG.warn("ApplyUtil.getLatestTypeAndRuleCalDy can not find attFileDy , boid :{}", attFileBoId);
            return Collections.emptyMap();
        }

        // Only the first returned file is used to drive the rule engine.
        List<DynamicObject> ruleDys = getRuleDy(attFiles.get(0), planDys, unifyBillEnum);
        List<DynamicObject> ruleCalDys = getRuleCalDy(ruleDys, unifyBillEnum);

        Map<Long, DynamicObject> result = new HashMap<>(16);
        // The type field name comes from the enum chain. Rows are keyed by their type base-data
        // id, so if two rules carry the same type, the row appearing later wins. Order follows
        // plan order, then firstbsed ascending within each rule.
        String type = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getType();
        for (DynamicObject ruleCalDy : ruleCalDys) {
            long typeId = WTCDynamicObjectUtils.getBaseDataId(ruleCalDy, type);
            result.put(typeId, ruleCalDy);
        }
        return result;
    }

    /**
     * 获取规则下的类型行
     *
     * @param ruleDyList
     * @param unifyBillEnum
     * @return
     */
    private static List<DynamicObject> getRuleCalDy(List<DynamicObject> ruleDyList, UnifyBillEnum unifyBillEnum) {
        // Flattens each rule's calculation entry collection into one list, keeping rule order and
        // then entry order.
        String calEntry = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry();
        List<DynamicObject> result = new ArrayList<>(10);
        for (DynamicObject ruleDy : ruleDyList) {
            result.addAll(ruleDy.getDynamicObjectCollection(calEntry));
        }
        return result;
    }

    /**
     * 获取方案下的所有规则
     * @param attFileBoDy
     * @param planDyList
     * @param unifyBillEnum
     */
    private static List<DynamicObject> getRuleDy(DynamicObject attFileBoDy, List<DynamicObject> planDyList, UnifyBillEnum unifyBillEnum) {
        // Starts with the rule set directly on each plan; BOIDs from engine results are added
        // later so that all rules load in one query.
        Set<Long> ruleBoIds = planDyList.stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, unifyBillEnum.getUnifyPlanEnum().getFieldRuleInPlan()))
                .collect(Collectors.toSet());
        //调用规则引擎得到规则id
        BillPlanService planService = new BillPlanService();
        Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap = new HashMap<>(1);
        Map<Long, List<DynamicObject>> attFileBoIdAndDy = new HashMap<>(1);
        Map<Long, List<LocalDate>> attFileBoIdAndQueryEngineDate = new HashMap<>(1);
        // The engine gets one file keyed by its boid, that file's plans and today's date from the
        // server's default time zone as the only query date.
        attFileBoIdAndPlanDyMap.put(attFileBoDy.getLong("boid"), planDyList);
        attFileBoIdAndDy.put(attFileBoDy.getLong("boid"), Lists.newArrayList(attFileBoDy));
        attFileBoIdAndQueryEngineDate.put(attFileBoDy.getLong("boid"), Lists.newArrayList(LocalDate.now()));
        List<PlanRuleEngineOutParam> ruleDyInEngine = planService.getRuleDyInEngine(attFileBoIdAndPlanDyMap, attFileBoIdAndDy, attFileBoIdAndQueryEngineDate, unifyBillEnum.getPlanSceneEnum());
        //取出规则引擎的规则放入计算规则的集合中
        List<DynamicObject> engineRuleDyList = new ArrayList<>(10);
        ruleDyInEngine.forEach(re -> {
            if (re.getRule() != null) {
                engineRuleDyList.add(re.getRule());
            }
        });
        if (!CollectionUtils.isEmpty(engineRuleDyList)) {
            engineRuleDyList.forEach(el -> ruleBoIds.add(el.getLong("boid")));
        }
        //按规则boid查出规则并排序
        Map<Long, List<DynamicObject>> andSortByBoId = getAndSortByBoId(ruleBoIds, unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getEntityNumber());
        List<DynamicObject> result = new ArrayList<>(10);
        // Collects the ids of plans that have a rule-engine policy, read from each returned
        // policy's planid field.
        Set<Long> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planDyList.stream().map(pd -> pd.getLong("id")).collect(Collectors.toList())).stream().map(dynamicObject -> dynamicObject.getLong("planid")).collect(Collectors.toSet());
        for (DynamicObject planDy : planDyList) {
            // Stays 0L when a policy plan has no non-null engine rule, so the later lookup uses
            // key 0 and the plan normally contributes nothing.
            Long ruleBoId = 0L;
            //方案配置了规则引擎策略时取引擎结果中的规则，否则取方案上的规则
            if (policyByPlanIds.contains(planDy.getLong("id"))) {
                for (PlanRuleEngineOutParam planRuleEngineOutParam : ruleDyInEngine) {
                    // Matches engine output to the plan by plan id; the first entry with a
                    // non-null rule wins and the search stops.
                    if (planRuleEngineOutParam != null && planDy.getLong("id") == planRuleEngineOutParam.getPlan().getLong("id")) {
                        DynamicObject rule = planRuleEngineOutParam.getRule();
                        if (rule != null) {
                            ruleBoId = rule.getLong("boid");
                            break;
                        }
                    }
                }
            }
            else {
                ruleBoId = WTCDynamicObjectUtils.getBaseDataId(planDy, unifyBillEnum.getUnifyPlanEnum().getFieldRuleInPlan());
            }
            // A missing BOID gives null from the map and is skipped. The same rule reached from
            // two plans is added twice.
            List<DynamicObject> ruleDys = andSortByBoId.get(ruleBoId);
            if (!CollectionUtils.isEmpty(ruleDys)) {
                result.addAll(ruleDys);
            }
        }
        return result;
    }

    /**
     * 获取异动方案行对应的方案
     * @param attFileScheduleDyList
     * @param unifyBillEnum
     */
    private static List<DynamicObject> getPlanDy(List<DynamicObject> attFileScheduleDyList, UnifyBillEnum unifyBillEnum) {
        Set<Long> planBoIds = Sets.newHashSetWithExpectedSize(attFileScheduleDyList.size());
        // 收集方案的boid
        for (DynamicObject filePlanDy : attFileScheduleDyList) {
            // The plan BOID is read from the schedule row as the nested id of the field named by
            // the schedule enum key.
            Long boIdObj = filePlanDy.getLong(WTCStringUtils.joinStr(unifyBillEnum.getAttFileScheduleEnum().getKey(), ".", "id"));
            planBoIds.add(boIdObj);
        }
        List<DynamicObject> result = new ArrayList<>(10);
        Map<Long, List<DynamicObject>> andSortByBoId = getAndSortByBoId(planBoIds, unifyBillEnum.getUnifyPlanEnum().getEntityNumber());
        // Results follow the schedule rows' startdate order, with each plan's versions in
        // firstbsed order. A plan used on several rows appears once per row.
        for (DynamicObject attFileScheduleDy : attFileScheduleDyList) {
            Long boIdObj = attFileScheduleDy.getLong(WTCStringUtils.joinStr(unifyBillEnum.getAttFileScheduleEnum().getKey(), ".", "id"));
            List<DynamicObject> planDys = andSortByBoId.get(boIdObj);
            if (!CollectionUtils.isEmpty(planDys)) {
                result.addAll(planDys);
            }
        }
        return result;
    }

    /**
     * 获取hr_base下单据，并分类用boId
     * @param boIds
     * @param entity
     */
    private static Map<Long, List<DynamicObject>> getAndSortByBoId(Set<Long> boIds, String entity) {
        // Loads every version for the BOIDs in one query, then sorts each BOID's list in place.
        Map<Long, List<DynamicObject>> boIdAndDys = getDyGroupByBoId(boIds, entity);

        boIdAndDys.forEach((boId, billDys) -> sortByDy(billDys));
        return boIdAndDys;
    }

    /**
     * baseService获取单据
     * @param boIds
     * @param entity
     */
    private static Map<Long, List<DynamicObject>> getDyGroupByBoId(Set<Long> boIds, String entity) {
        HRBaseServiceHelper service = new HRBaseServiceHelper(entity);
        // Combines three filters: iscurrentversion equal to false, boid in the given set, and the
        // effect filter from WTCCommonHisService.
        QFilter planEffect = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        QFilter pkEffect = new QFilter("boid", "in", boIds);
        DynamicObject[] plans = service.loadDynamicObjectArray(new QFilter[]{planEffect, pkEffect, WTCCommonHisService.getEffectQFilter()});
        // Only BOIDs that returned rows get a key, so callers must expect get to return null.
        Map<Long, List<DynamicObject>> boIdAndDys = Maps.newHashMapWithExpectedSize(boIds.size());
        for (DynamicObject plan : plans) {
            // Rows are grouped by the base-data id of their boid field, which is the same key that
            // callers look up.
            Long planBoId = WTCDynamicObjectUtils.getBaseDataId(plan, "boid");
            List<DynamicObject> planDys = boIdAndDys.computeIfAbsent(planBoId, k -> new ArrayList<>(10));
            planDys.add(plan);
        }
        return boIdAndDys;
    }

    /**
     * 对单据按firstbsed升序排序
     * @param billDys
     */
    private static void sortByDy(List<DynamicObject> billDys) {
        Date minDate;
        try {
            // A null firstbsed is treated as 1900-01-01 so those rows sort first; a parse failure
            // becomes a business exception.
            minDate = HRDateTimeUtils.parseDate("1900-01-01", "yyyy-MM-dd");
        } catch (Exception e) {
            LOG.error("ApplyUtil.getPlanDy parse date error", e);
            throw new KDBizException(ResManager.loadKDString("日期转换错误", "ApplyUtil_0", "wtc-wtbs-business", new Object[0]));
        }
        Date finalMinDate = minDate;
        // List.sort is stable, so rows with equal firstbsed keep the order they were loaded in.
        billDys.sort((o1, o2) -> {
            Date date1 = o1.getDate("firstbsed");
            Date date2 = o2.getDate("firstbsed");
            date1 = date1 == null ? finalMinDate : date1;
            date2 = date2 == null ? finalMinDate : date2;
            return date1.compareTo(date2);
        });
    }

    /**
     * 获取档案的异动方案行，按开始日期升序排序
     * @param attFileBoId
     * @param unifyBillEnum
     */
    private static List<DynamicObject> getAttFileScheduleDy(long attFileBoId, UnifyBillEnum unifyBillEnum) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setBoId(attFileBoId); // 设置档案boid
        AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
        // The service returns a map keyed by file BOID; a missing key gives an empty list below.
        Map<Long, List<DynamicObject>> attFilePlanDysMap = attFileImpl.queryAttFileSchedule(unifyBillEnum.getAttFileScheduleEnum(), queryParam);
        List<DynamicObject> dynamicObjects = attFilePlanDysMap.get(attFileBoId);
        if (dynamicObjects == null) {
            return Collections.emptyList();
        }
        // 按开始日期升序排序
        Date minDate = null;
        try {
            minDate = HRDateTimeUtils.parseDate("1900-01-01", "yyyy-MM-dd");
        } catch (Exception e) {
            LOG.error("ApplyUtil.getAttFileScheduleDy parse date error", e);
            throw new KDBizException(ResManager.loadKDString("日期转换错误", "ApplyUtil_1", "wtc-wtbs-business", new Object[0]));
        }
        Date finalMinDate = minDate;
        // Sorts the service's list in place by startdate ascending, with a null startdate ordered
        // as 1900-01-01 so it comes first.
        dynamicObjects.sort(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date date1 = o1.getDate("startdate");
                Date date2 = o2.getDate("startdate");
                date1 = date1 == null ? finalMinDate : date1;
                date2 = date2 == null ? finalMinDate : date2;
                return date1.compareTo(date2);
            }
        });
        return dynamicObjects;
    }

    /**
     * 根据排班及班次计算出班次详情中的绝对时间。
     *
     * @param dutyShift
     * @param shift
     * @return
     */
    public static List<Tuples.Tuple3<String, Date, Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        // A null roster entry or shift gives an immutable empty list instead of an exception.
        if (dutyShift == null || shift == null) {
            LOG.warn("ApplyUtil_getShiftDetailAbsoluteTime 排班或班次为空");
            return Collections.emptyList();
        }
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        // All offsets are added to the start of the roster day, so any time-of-day part of the
        // roster date is dropped.
        Date dutyDate = WTCDateUtils.getDayStartTime(dutyShift.getRosterDate());
        List<Tuples.Tuple3<String, Date, Date>> timeDetail =
                Lists.newArrayListWithExpectedSize(shiftDetailList.size());
        for (ShiftDetail shiftDetail : shiftDetailList) {
            // The offset is in seconds. With refStartDay TODAY and 28800 the start is 08:00 on the
            // roster day; with refEndDay NEXTDAY and 7200 the end is 02:00 on the following day.
            int shiftStartDate = shiftDetail.getShiftStartDate();
            Date startTime = null;
            // The start reference code is compared ignoring case, while the end reference code
            // below must match exactly.
            if (HRStringUtils.equalsIgnoreCase(RefDateType.TODAY.code, shiftDetail.getRefStartDay())) {
                startTime = HRDateTimeUtils.addSecond(dutyDate, shiftStartDate);
            } else if (HRStringUtils.equalsIgnoreCase(RefDateType.NEXTDAY.code, shiftDetail.getRefStartDay())) {
                startTime = HRDateTimeUtils.addSecond(HRDateTimeUtils.addDay(dutyDate, 1L), shiftStartDate);
            } else {
                // Any reference code other than today or next day aborts the whole computation,
                // not only this segment.
                throw new KDBizException(ResManager.loadKDString("班次参考日期匹配错误。", "ApplyUtil_3", "wtc-wtbs-business", new Object[0]));
            }
            Date endTime = null;
            int shiftEndDate = shiftDetail.getShiftEndDate();
            if (HRStringUtils.equals(RefDateType.TODAY.code, shiftDetail.getRefEndDay())) {
                endTime = HRDateTimeUtils.addSecond(dutyDate, shiftEndDate);
            } else if (HRStringUtils.equals(RefDateType.NEXTDAY.code, shiftDetail.getRefEndDay())) {
                endTime = HRDateTimeUtils.addSecond(HRDateTimeUtils.addDay(dutyDate, 1L), shiftEndDate);
            } else {
                throw new KDBizException(ResManager.loadKDString("班次参考日期匹配错误。", "ApplyUtil_3", "wtc-wtbs-business", new Object[0]));
            }
            // Each tuple holds the segment's out-work type with its absolute start and end, in the
            // same order as the shift's details.
            timeDetail.add(new Tuples.Tuple3<>(shiftDetail.getOutWorkType(), startTime, endTime));
        }
        return timeDetail;
    }
}
