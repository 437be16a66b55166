/*
 * Static helpers shared by bill rule-condition matching. Some build string keys that identify a
 * bill entry (bill id, entry key, row index, optionally a date) or a condition parameter. Others
 * load HR person data in bulk (employment relations, employee master data, trial periods, job
 * level and grade, service years) and reduce each id's list of records to one. configItemRetrieval
 * writes a pass or fail per condition into a map owned by the caller, using the match function for
 * the parameter type. No state is kept between calls, apart from the id that getBillEntrySeqKey
 * may write into the bill object.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class RuleConditionCommonService {
    private static final Log LOG = LogFactory.getLog(RuleConditionCommonService.class);

    /**
     * 获取单据分录序号字符串，单据无主键时先生成主键
     */
    public static String getBillEntrySeqKey(DynamicObject billDy, String entryKey, int seq) {
        if (billDy == null) {
            return "";
        }
        long pkId = billDy.getLong("id");
        // An id of 0 means the bill has no key yet, so one is generated and written back; later
        // calls on the same object then yield the same key. For example, id 5, entry "entry" and
        // seq 2 give "5_entry_2".
        if (pkId == 0) {
            pkId = ID.genLongId();
            billDy.set("id", pkId);
        }
        return pkId + "_" + entryKey + "_" + seq;
    }

    /**
     * 获取参数主键
     */
    public static String getConditionParamUniqueKey(ConditionDto conditionDto) {
        if (conditionDto != null) {
            // Joins name and param with an underscore, for example name "c1" with param "p" gives
            // "c1_p"; a null dto gives "".
            return conditionDto.getName() + "_" + conditionDto.getParam();
        }
        return "";
    }

    /**
     * 参数前缀处理
     */
    public static String getParamNoPrefix(String param) {
        String noPrefixParam = "";
        if (HRStringUtils.isNotEmpty(param)) {
            int firstDotIndex = param.indexOf(".");
            // Cuts everything up to and including the second dot: "a.b.c.d" gives "c.d". With only
            // one dot the second indexOf returns -1, so substring(0) keeps the whole string, and
            // "a.b" stays "a.b".
            if (firstDotIndex != -1) {
                noPrefixParam = param.substring(param.indexOf(".", firstDotIndex + 1) + 1);
            } else {
                noPrefixParam = param;
            }
        }
        return noPrefixParam;
    }

    /**
     * 数据提取后按维度分组
     */
    public static Map<String, List<RuleConditionRetrieval>> groupByRetrievalResult(List<RuleConditionRetrieval> retrievals) {
        if (WTCCollections.isNotEmpty(retrievals)) {
            return retrievals.stream().collect(Collectors.groupingBy(RuleConditionRetrieval::getDimensionKey));
        }
        // Null or empty input gives an immutable empty map, so callers must not add to the result.
        return Collections.emptyMap();
    }

    /**
     * 配置Retrieval
     *
     * @param dto                 数据实体
     * @param map                 返回的值
     * @param retrievalDimension  维度数据
     * @see RuleConditionResultMatchService#getParamMatchFunc(java.lang.String)
     */
    public static void configItemRetrieval(ConditionDto dto, Map<String, Boolean> map, RuleConditionValues retrievalDimension) {
        // With no retrieved values the condition is recorded as passed (true) and no match is
        // attempted.
        if (retrievalDimension == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("AttfileLimitScopeServiceImpl.configItemRetrieval,参数名称：{}，参数标识：{}，itemUnicodeValues is empty", dto.getDisplayParam(), dto.getParam());
            }
            map.put(dto.getName(), true);
            return;
        }

        String uniqueCode = dto.getUniqueCode();
        Object uniqueCodeValue = null;
        // A missing value is not a failure here: uniqueCodeValue stays null and is still handed to
        // the match function, which decides the outcome.
        if (!retrievalDimension.isValueExist(uniqueCode)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("AttfileLimitScopeServiceImpl.configItemRetrieval,参数名称：{}，参数标识：{}，itemUnicodeValues not containsKey", dto.getDisplayParam(), dto.getParam());
            }
        } else {
            uniqueCodeValue = retrievalDimension.getValue(uniqueCode);
        }

        String paramType = dto.getParamType();
        ThreeFunction<ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(paramType);
        if (paramMatchFunc != null) {
            // 按参数类型匹配并写入结果
            paramMatchFunc.apply(dto, uniqueCodeValue, map);
            if (LOG.isInfoEnabled()) {
                LOG.info("AttfileLimitScopeServiceImpl.configItemRetrieval,参数名称：{}，参数标识：{}，参数值：{}", dto.getDisplayParam(), dto.getParam(), uniqueCodeValue);
            }
        } else {
            // An unknown parameter type has no match function, so the condition counts as passed.
            map.put(dto.getName(), true);
        }
    }

    /**
     * 获取单据分录序号字符串
     */
    public static String getBillEntrySeqKey(Long billDyId, String entryKey, int entryIndex, Date date) {
        // Same key as the three-part overload plus the date as yyyy-MM-dd, so one entry gets a
        // separate key per day.
        return billDyId + "_" + entryKey + "_" + entryIndex + "_" + WTCDateUtils.date2Str(date, "yyyy-MM-dd");
    }

    /**
     * 获取单据分录序号字符串
     */
    public static String getBillEntrySeqKey(Long billDyId, String entryKey, int entryIndex) {
        return billDyId + "_" + entryKey + "_" + entryIndex;
    }

    /**
     * 获取日期范围内的人员雇佣关系，无日期时取当天
     */
    public static Map<Long, List<DynamicObject>> getEmployee(List<Date> dates, Set<Long> employeeIdSet) {
        if (WTCCollections.isEmpty(employeeIdSet)) {
            return WTCCollections.modifiableEmptyMap();
        }
        Date beginDate;
        Date endDate;
        // dates itself must be non-null; only its null elements are dropped. The query range runs
        // from the earliest to the latest date, and with no dates it falls back to today for both
        // ends.
        List<Date> filter = dates.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (WTCCollections.isEmpty(filter)) {
            beginDate = WTCDateUtils.toDate(LocalDate.now());
            endDate = beginDate;
        } else {
            final List<Date> sorted = filter.stream().sorted().collect(Collectors.toList());
            beginDate = sorted.get(0);
            endDate = sorted.get(sorted.size() - 1);
        }
        Map<Long, List<DynamicObject>> empentRelMulMap = WTCAssignmentQuerySupport.queryEmpentRelByEmployeeBoIds(
                Sets.newHashSet(employeeIdSet), "id,entrydate,laborrelstatus.id,startdate,enddate,employee.id");
        Map<Long, List<DynamicObject>> dateEmpentRelMulMap = new HashMap<>(empentRelMulMap.size());
        empentRelMulMap.forEach((key, value) -> {
            if (WTCCollections.isEmpty(value)) {
                return;
            }
            // Keeps relations that overlap the range: start on or before endDate and end on or
            // after beginDate. For a range of 1 to 5 March, a relation from 1 February to 2 March
            // is kept. Records missing either date are dropped.
            List<DynamicObject> filteredMulDys = value.stream().filter(dy -> beginDate != null
                    && endDate != null
                    && dy.getDate("startdate") != null
                    && dy.getDate("enddate") != null
                    && dy.getDate("startdate").compareTo(endDate) <= 0
                    && dy.getDate("enddate").compareTo(beginDate) >= 0).collect(Collectors.toList());
            // Employees with no overlapping relation get no entry in the result at all, rather
            // than an empty list.
            if (WTCCollections.isEmpty(filteredMulDys)) {
                return;
            }
            dateEmpentRelMulMap.put(key, filteredMulDys);
        });
        return dateEmpentRelMulMap;
    }

    /**
     * 获取人员信息主表
     */
    public static Map<Long, DynamicObject> getPernontsprop(Set<Long> employeeIds) {
        if (WTCCollections.isEmpty(employeeIds)) {
            return Collections.emptyMap();
        }
        return WTCEmployeeQuerySupport.queryEmployeeByIds(employeeIds, "id,age,gender.id");
    }

    /**
     * 获取每个任职的第一条试用期信息
     */
    public static Map<Long, DynamicObject> getTrialPeriod(Set<Long> assignmentIds) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> trialPeriodMulMap = WTCAssignmentQuerySupport.queryTrialPeriodMapByAssignmentIds(
                assignmentIds, "id,realendate,startdate,enddate,assignment");
        Map<Long, DynamicObject> oneTrialPeriodMulMap = Maps.newHashMapWithExpectedSize(trialPeriodMulMap.size());
        trialPeriodMulMap.forEach((key, value) -> {
            if (WTCCollections.isNotEmpty(value)) {
                // Takes the first record in the order the query returns, with no sorting by date.
                oneTrialPeriodMulMap.put(key, value.get(0));
            }
        });
        return oneTrialPeriodMulMap;
    }

    /**
     * 获取职级职等信息
     */
    public static Map<Long, DynamicObject> getEmpJobRel(Set<Long> assignmentIds) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> empJobRelMulMap = WTCAssignmentQuerySupport.queryJobLevelGradeMapByAssignmentIds(
                assignmentIds, "id,joblevel.id,jobgrade.id,jobseq.id,startdate,enddate,assignment.id");
        return getTheNewestAssignmentOrEmployeeInfo(empJobRelMulMap);
    }

    /**
     * 获取人员雇佣关系
     */
    public static Map<Long, DynamicObject> getEmpentRel(Set<Long> employeeIds) {
        if (WTCCollections.isEmpty(employeeIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> empentRelMulMap = WTCAssignmentQuerySupport.queryEmpentRelByEmployeeBoIds(employeeIds,
                "id,entrydate,laborrelstatus.id,startdate,enddate,employee.id");
        return getTheNewestAssignmentOrEmployeeInfo(empentRelMulMap);
    }

    /**
     * 获取人员司龄信息
     */
    public static Map<Long, DynamicObject> getPerSerlenMap(Set<Long> assignmentIds) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> perSerlenMulMap = WTCAssignmentQuerySupport.queryServiceYearsMapByAssignmentIds(assignmentIds,
                "id,joinworktime,startdate,enddate,assignment.id");
        return getTheNewestAssignmentOrEmployeeInfo(perSerlenMulMap);
    }

    // 按开始日期排序后取每组最后一条
    private static Map<Long, DynamicObject> getTheNewestAssignmentOrEmployeeInfo(Map<Long, List<DynamicObject>> assignmentOrEmployeeMulMap) {
        Map<Long, DynamicObject> assignmentOrEmployeeMap = new HashMap<>(assignmentOrEmployeeMulMap.size());
        assignmentOrEmployeeMulMap.forEach((key, value) -> {
            if (WTCCollections.isEmpty(value)) {
                return;
            }
            // Records with a null startdate sort before dated ones. The last element is therefore
            // the dated record with the latest start, or a null-dated one only when no dated
            // record exists.
            final List<DynamicObject> sortedMulDys = value.stream().sorted((itemX, itemY) -> {
                final Date startDateX = itemX.getDate("startdate");
                final Date startDateY = itemY.getDate("startdate");
                if (null != startDateX && null != startDateY) {
                    return startDateX.compareTo(startDateY);
                } else {
                    return null == startDateX ? -1 : 1;
                }
            }).collect(Collectors.toList());
            // sortedMulDys has the same size as value, so this index is its last element.
            assignmentOrEmployeeMap.put(key, sortedMulDys.get(value.size() - 1));
        });
        return assignmentOrEmployeeMap;
    }

    public static Integer getIntegerDefaultValue(Object obj) {
        // Treats null and 0 as "no value" and returns null for both. A non-Integer argument throws
        // ClassCastException.
        return obj == null || (Integer) obj == 0 ? null : (Integer) obj;
    }

    public static Long getLongDefaultValue(Object obj) {
        // Same rule as getIntegerDefaultValue for Long: null and 0L both become null, and a
        // non-Long argument fails on the cast.
        return obj == null || (Long) obj == 0L ? null : (Long) obj;
    }

    /**
     * hr对象转为wtbs对象
     */
    public static ConditionDto hrDtoToWtbsDto(ConditionInfo dto){
        // Copies nine fields one by one from the rule-engine ConditionInfo into a new
        // ConditionDto. Any ConditionDto field not set here keeps its default value.
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.setParamType(dto.getParamType());
        conditionDto.setParam(dto.getParam());
        conditionDto.setName(dto.getName());
        conditionDto.setDisplayParam(dto.getDisplayParam());
        conditionDto.setDisplayValue(dto.getDisplayValue());
        conditionDto.setOperators(dto.getOperators());
        conditionDto.setValueType(dto.getValueType());
        conditionDto.setIndex(dto.getIndex());
        conditionDto.setValue(dto.getValue());
        return conditionDto;
    }
}
