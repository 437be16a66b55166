/*
 * Static lookups for HR person data, built from three kinds of data access. Some queries read
 * entities such as hrpi_employee, hrpi_empentrel and hrpi_assignment directly through
 * QueryServiceHelper or HRBaseServiceHelper. Others call remote hrpi services, for user links,
 * direct superiors, org main-charge people and service length. Most batch methods return an empty
 * map or list at once when the id set is empty, add the key field to the select list, and index
 * the rows by employee id. Each single-id method wraps its batch twin with a singleton set and
 * reads its own key back, so both forms share the same filtering and duplicate rules. The class
 * holds no state apart from the logger.
 */
package kd.wtc.wtbs.business.person;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sdk.hr.hrpi.common.entity.CalcServiceYearPeriodParam;
import kd.sdk.hr.hrpi.common.entity.PeriodDateServiceYearCalcResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 人员信息服务类-提供人员信息查询。
 */
public class WTCEmployeeQuerySupport {

    /**
     * Shared logger for this class: it records debug traces of remote responses, failed user
     * lookups, employees with more than one matching employment row, and DTO fields that came back
     * null.
     */
    private static final Log LOG = LogFactory.getLog(WTCEmployeeQuerySupport.class);

    /**
     * 根据人员id查询人员
     *
     * @param employeeIds  人员id
     * @param selectFields 查询字段
     * @return 返回以人员内码为key的动态对象map
     */
    public static Map<Long, DynamicObject> queryEmployeeByIds(Set<Long> employeeIds, String selectFields) {
        // Returning early skips a query whose "in" filter would have an empty value list.
        if (WTCCollections.isEmpty(employeeIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeIdFilter = new QFilter("id", "in", employeeIds);
        QFilter[] filters = new QFilter[]{employeeIdFilter};
        // The map key is read from "id", so "id" goes through appendIfNoContains before the query
        // to make sure the row carries its key.
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "id");
        DynamicObjectCollection collection =
                QueryServiceHelper.query("hrpi_employee", selectFields, filters);
        // If two rows share an id, the merge function keeps the later one, so no duplicate-key
        // exception is thrown.
        return collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (o1, o2) -> o2));

    }

    /**
     * 根据人员bo id查询人员
     *
     * @param employeeBids 人员主数据id
     * @param selectFields 查询字段
     * @param qFilters     过滤条件，为null时按人员主数据id过滤
     * @return 人员动态对象列表
     */
    public static List<DynamicObject> queryEmployeeByIds(Set<Long> employeeBids, String selectFields, QFilter[] qFilters) {
        // The id set is still checked for emptiness when custom filters are given, although in
        // that case it plays no part in the query.
        if (WTCCollections.isEmpty(employeeBids)) {
            return Collections.emptyList();
        }
        QFilter[] filters;
        // A null qFilters falls back to matching the boid field against the given ids; non-null
        // filters replace that match entirely rather than being added to it.
        if (null == qFilters) {
            QFilter employeeIdFilter = new QFilter("boid", "in", employeeBids);
             filters = new QFilter[]{employeeIdFilter};
        }else {
            filters = qFilters;
        }

        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "id");
        DynamicObjectCollection collection =
                QueryServiceHelper.query("hrpi_employee", selectFields, filters);



        // Rows are copied into a plain list in query order, with no grouping or de-duplication.
        return collection.stream().collect(Collectors.toList());
    }
    /**
     * 根据人员id查询人员
     *
     * @param employeeId   人员id
     * @param selectFields 查询字段
     * @return 返回人员动态对象
     */
    @Nullable
    public static DynamicObject queryEmployeeById(long employeeId, String selectFields) {
        // Matches the "id" field only; the select list is passed through unchanged, and the caller
        // must handle a null result when nothing matches.
        QFilter employeeIdFilter = new QFilter("id", "=", employeeId);
        QFilter[] filters = new QFilter[]{employeeIdFilter};
        //取值后考虑空值问题
        return QueryServiceHelper.queryOne("hrpi_employee", selectFields, filters);
    }

    /**
     * 根据员工的主数据id获取关联的用户id
     *
     * @param employeeBoId 人员bo id
     * @return 用户id
     */
    @Nullable
    public static Long queryUserIdByEmployeeBoId(long employeeBoId) {
        // Delegates to the batch lookup; if the employee has no linked user, get returns null,
        // hence the Nullable return.
        Map<Long, Long> employeeBoId2UserId = queryUserIdMapByEmployeeBoIds(Collections.singleton(employeeBoId));
        return employeeBoId2UserId.get(employeeBoId);
    }

    /**
     * 批量根据员工的主数据ids获取人员与用户ids的关联信息
     *
     * @param employeeBoIds 登陆人员主数据id集合
     * @return 人员与用户的关联信息map
     */
    public static Map<Long, Long> queryUserIdMapByEmployeeBoIds(Collection<Long> employeeBoIds) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        // The collection is copied into an ArrayList because the private remote wrapper takes a
        // List.
        List<DynamicObject> userRelDys = queryUsersByEmployeeIds(new ArrayList<>(employeeBoIds));
        // A null remote result is turned into an empty map, so callers never have to check for
        // null.
        if (userRelDys != null) {
            // Each returned record maps its "employee" field to its "user" field; if one employee
            // appears twice, the later user id wins.
            return userRelDys.stream().collect(Collectors
                    .toMap(dy -> dy.getLong("employee"), dy -> dy.getLong("user"), (o1, o2) -> o2));
        }
        return Collections.emptyMap();
    }


    /**
     * 根据用户id查询人员
     *
     * @param userId 用户id
     * @return 返回员工主数据id
     * 若员工id为null，则返回null
     */
    @Nullable
    public static Long queryEmployeeBoIdByUserId(long userId) {
        // A user with no linked employee, or one whose employee value is not a Long, produces null
        // here.
        Map<Long, Long> userId2EmployeeBoIdMap = queryEmployeeBoIdMapByUserIds(Collections.singleton(userId));
        return userId2EmployeeBoIdMap.get(userId);
    }

    /**
     * 根据用户ids查询人员ids
     *
     * @param userIds 用户ids
     * @return 返回用户与员工主数据的map
     */
    public static Map<Long, Long> queryEmployeeBoIdMapByUserIds(Collection<Long> userIds) {
        if (WTCCollections.isEmpty(userIds)) {
            return new HashMap<>(0);
        }
        // The remote result maps each user id to a field map; a null means the call failed or
        // returned data that was not a map.
        Map<Long, Map<String, Object>> userInfoMap = queryEmployeeByUserIds(new ArrayList<>(userIds));
        if (userInfoMap == null) {
            return new HashMap<>(0);
        }
        Map<Long, Long> retMap = Maps.newHashMapWithExpectedSize(userInfoMap.size());
        for (Map.Entry<Long, Map<String, Object>> entry : userInfoMap.entrySet()) {
            // Only entries with a non-null field map whose "employee" value is a Long are copied;
            // anything else is skipped silently rather than failing the batch.
            if (entry.getValue() != null) {
                Object employee = entry.getValue().get("employee");
                if (employee instanceof Long) {
                    retMap.put(entry.getKey(), (Long) employee);
                }
            }
        }
        return retMap;
    }

    /**
     * Remote call to the hrpi IHRPIEmployeeService; the result is cast straight to a list of
     * dynamic objects.
     */
    private static List<DynamicObject> queryUsersByEmployeeIds(List<Long> employeeIds) {
        return (List<DynamicObject>) WTCServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "queryUsersByEmployeeIds", employeeIds, null);
    }

    private static Map<Long, Map<String, Object>> queryEmployeeByUserIds(List<Long> userIds) {
        // The extra "0" argument is passed through to the remote queryEmployeeByUserIds call as
        // given.
        HrApiResponse response =
                (HrApiResponse) WTCServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIEmployeeService", "queryEmployeeByUserIds", userIds, null, "0");
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryEmployeeByUserIds.response:{},{}", userIds, response);
        }
        // Data is returned only when the response reports success and its payload is a Map; any
        // other case is logged at info level and yields null, which queryEmployeeBoIdMapByUserIds
        // treats as empty.
        if (response.isSuccess() && response.getData() instanceof Map) {
            return (Map<Long, Map<String, Object>>) response.getData();
        }
        LOG.info("queryEmployeeByUserIds.fail:{}", response);
        return null;
    }

    /**
     * 根据多个员工主数据id查询任职经历列表
     *
     * @param employeeBoIds 员工bo集合
     * @param selectFields  查询字段
     * @return 任职经历map
     */
    public static Map<Long, List<DynamicObject>> queryEmploymentsMapByEmployeeBoIds(Set<Long>
            employeeBoIds, String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeIdFilter = new QFilter("employee", "in", employeeBoIds);
        QFilter[] filters = new QFilter[]{employeeIdFilter};
        // With no select list, full hrpi_empentrel objects are loaded instead of projected rows;
        // either way the rows are grouped by "employee.id", so one employee can map to several
        // employment records.
        if (WTCStringUtils.isEmpty(selectFields)) {
            DynamicObject[] dynamicObjects =
                    HRBaseServiceHelper.create("hrpi_empentrel").loadDynamicObjectArray(filters);
            return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dyn -> dyn.getLong("employee" + ".id")));
        }
        // grouping reads "employee.id", so that field is added to a custom select list before
        // querying.
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection assignments =
                QueryServiceHelper.query("hrpi_empentrel", selectFields, filters);
        return assignments.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee" + ".id")));
    }

    /**
     * 根据多个员工主数据id查询任职经历列表
     *
     * @param employeeBoIds 员工bo集合
     * @param selectFields  查询字段
     * @param startDate     开始日期
     * @param endDate       截止日期
     * @return 任职经历map
     */
    public static Map<Long, List<DynamicObject>> queryEmploymentsMapByEmployeeBoIds(Set<Long> employeeBoIds,
        String selectFields, Date startDate, Date endDate) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeIdFilter = new QFilter("employee", "in", employeeBoIds);
        // Overlap test: a record qualifies when it starts on or before the range end and ends on
        // or after the range start. For a range of 10 to 20 January, a record from 1 to 15 January
        // matches and one from 21 to 31 January does not.
        QFilter startDateFilter = new QFilter("startDate","<=", endDate);
        QFilter endDateFilter = new QFilter("endDate",">=", startDate);
        QFilter[] filters = new QFilter[]{employeeIdFilter,startDateFilter,endDateFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection assignments =
                QueryServiceHelper.query("hrpi_empentrel", selectFields, filters);
        return assignments.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee" + ".id")));
    }

    /**
     * 根据多个员工主数据id查询当前任职经历
     *
     * @param employeeBoIds 员工bo集合
     * @param selectFields  查询字段
     * @return 当前任职经历map，其中key为员工id，value为当前任职经历
     */
    public static Map<Long, DynamicObject> queryCurrentEmploymentByEmployeeBoIds(Set<Long>
                                                                                         employeeBoIds, String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }

        // Reads hrpi_assignment, not hrpi_empentrel, and keeps only rows flagged iscurrentdata.
        QFilter employeeIdFilter = new QFilter("employee", "in", employeeBoIds);
        QFilter currentFilter = new QFilter("iscurrentdata", "=", Boolean.TRUE);

        QFilter[] filters = new QFilter[]{employeeIdFilter, currentFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection assignments =
                QueryServiceHelper.query("hrpi_assignment", selectFields, filters);
        // When an employee has several current assignments, the merge keeps the first row
        // returned.
        return assignments.stream().collect(Collectors.toMap(dyn -> dyn.getLong("employee" + ".id"), dyn -> dyn, (v1, v2) -> v1));
    }

    /**
     * 获取指定日期的员工任职经历map
     *
     * @param employeeBoIds 员工 ids
     * @param inDate 指定任职经历生效的日期
     * @param selectFields 查询字段
     * @return 员工 bo id 和任职经历的 map
     */
    public static Map<Long, DynamicObject> queryEmploymentMapByEmployeeBoIdsAndDate(Set<Long> employeeBoIds, Date inDate,
        String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        // Checked after the empty-set return, so an empty id set with a null date still returns an
        // empty map without failing.
        WTCAssert.nonNull(inDate, "inDate could not be null.");

        QFilter employeeIdFilter = new QFilter("employee", "in", employeeBoIds);
        // Both bounds are inclusive: a record from 1 to 31 March matches an inDate of 1 March and
        // also one of 31 March.
        QFilter startDateFilter = new QFilter("startdate","<=", inDate);
        QFilter endDateFilter = new QFilter("enddate",">=", inDate);
        QFilter[] filters = new QFilter[]{employeeIdFilter,startDateFilter,endDateFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection assignments =
                QueryServiceHelper.query("hrpi_empentrel", selectFields, filters);
        if(assignments.isEmpty()){
            return Collections.emptyMap();
        }

        // Collects employees that have more than one record covering the date; they are logged
        // once after the map is built.
        Set<Long> duplicatedEmployeeBoIds = new HashSet<>(2);
        Map<Long, DynamicObject> resultMap = assignments.stream()
                .collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn, (dyn1, dyn2) -> {
                    duplicatedEmployeeBoIds.add(dyn1.getLong("employee.id"));
                    return dyn1;
                }));

        if (!duplicatedEmployeeBoIds.isEmpty()) {
            LOG.warn("duplicated employment occur in those employees: {}", duplicatedEmployeeBoIds);
        }

        return resultMap;
    }

    /**
     * 获取指定日期的员工任职经历
     *
     * @param employeeBoId 员工 id
     * @param inDate 指定任职经历生效的日期
     * @param selectFields 查询字段
     * @return 任职经历信息
     */
    @Nullable
    public static DynamicObject queryEmploymentByEmployeeBoIdAndDate(long employeeBoId, Date inDate,
        String selectFields) {
        Map<Long, DynamicObject> result = queryEmploymentMapByEmployeeBoIdsAndDate(Collections.singleton(employeeBoId),
                inDate, selectFields);

        // Returns null when no employment record covers inDate for this employee.
        return result.get(employeeBoId);
    }

    /**
     * 获取员工所有的任职经历
     *
     * @param employeeBoId 员工Id
     * @param selectFields 查询字段
     * @return 员工任职经历列表
     */
    public static List<DynamicObject> queryEmploymentsByEmployeeBoId(long employeeBoId, String selectFields) {
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeBoId);
        QFilter[] filters = new QFilter[]{employeeIdFilter};
        // Returns every row for the employee with no date or current-data filter, and the select
        // list is used exactly as given.
        return QueryServiceHelper.query("hrpi_empentrel", selectFields, filters);
    }

    /**
     * 获取员工当前的任职经历
     *
     * @param employeeBoIds 员工 ids
     * @param selectFields  查询字段
     * @return 员工 id 和任职经历的 map
     */
    public static Map<Long, DynamicObject> queryLastEmploymentMapByEmployeeBoIds(Set<Long> employeeBoIds,
        String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }

        QFilter employeeIdFilter = new QFilter("employee", "in", employeeBoIds);
        // Current rows are chosen by iscurrentdata equal to "1", on hrpi_empentrel.
        QFilter isCurrentDataFilter = new QFilter("iscurrentdata", "=", "1");
        QFilter[] filters = new QFilter[]{employeeIdFilter, isCurrentDataFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection assignments =
                QueryServiceHelper.query("hrpi_empentrel", selectFields, filters);
        if(assignments.isEmpty()){
            return Collections.emptyMap();
        }

        // Same rule as the date lookup: duplicates keep the first row and are reported in a single
        // warning.
        Set<Long> duplicatedEmployeeBoIds = new HashSet<>(2);
        Map<Long, DynamicObject> resultMap = assignments.stream()
                .collect(Collectors.toMap(dyn -> dyn.getLong("employee" + ".id"), dyn -> dyn, (dyn1, dyn2) -> {
                    duplicatedEmployeeBoIds.add(dyn1.getLong("employee" + ".id"));
                    return dyn1;
                }));

        if (!duplicatedEmployeeBoIds.isEmpty()) {
            LOG.warn("duplicated employment occur in those employees: {}", duplicatedEmployeeBoIds);
        }

        return resultMap;
    }

    /**
     * 获取员工当前的任职经历
     *
     * @param employeeBoId 员工 id
     * @param selectFields 查询字段
     * @return 员工任职经历
     */
    @Nullable
    public static DynamicObject queryLastEmploymentMapByEmployeeBoId(long employeeBoId, String selectFields) {
        // Returns null when the employee has no current employment row.
        return queryLastEmploymentMapByEmployeeBoIds(Collections.singleton(employeeBoId), selectFields).get(employeeBoId);
    }

    /**
     * @param employeeBoId 员工主数据id
     * @param inDate 任职经历生效日期
     * @return 用户日期是否在职
     */
    public static boolean isHired(long employeeBoId, Date inDate) {
        // Only "ishired" is read here; "employee.id" is listed because the batch lookup keys its
        // map on it.
        DynamicObject employment = WTCEmployeeQuerySupport.queryEmploymentByEmployeeBoIdAndDate(employeeBoId,
                inDate, "id,employee.id,ishired");
        if (employment != null) {
            return employment.getBoolean("ishired");
        }

        // No employment record covering the date counts as not hired.
        return false;
    }

    /**
     * @param employeeBoIds 员工主数据 ids
     * @param inDate 员工任职发生时间
     * @return 员工 ids 在指定日期是否在职
     */
    public static Map<Long, Boolean> isHiredMap(Set<Long> employeeBoIds, Date inDate) {
        Map<Long, DynamicObject> employmentMap =
                queryEmploymentMapByEmployeeBoIdsAndDate(employeeBoIds, inDate, "id,employee.id,ishired");
        // Employees with no record covering the date are absent from the result, not mapped to
        // false; callers must treat a missing key as not hired to match isHired.
        if (employmentMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(employmentMap.size());
        employmentMap.forEach((employeeBoId, employment) -> {
            resultMap.put(employeeBoId, employment.getBoolean("ishired"));
        });

        return resultMap;
    }

    public static Map<Long, List<DynamicObject>> queryFertilityMapByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        // There is no empty-set check before building the "in" filter, unlike most batch methods
        // here.
        QFilter employeeIdFilter = new QFilter("employee", "in", employeeBoIds);
        QFilter[] filters = new QFilter[]{employeeIdFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection assignments =
            QueryServiceHelper.query("hrpi_fertilityinfo", selectFields, filters);
        if (assignments.isEmpty()) {
            return Collections.emptyMap();
        }

        // Fertility rows are grouped per employee, so one employee can have several records.
        return assignments.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    public static List<DynamicObject> queryFertilityMapByEmployeeBoId(long employeeBoId, String selectFields) {
        Map<Long, List<DynamicObject>> employeeBoId2FertilityMap =
            queryFertilityMapByEmployeeBoIds(Collections.singleton(employeeBoId), selectFields);
        // An employee with no fertility records gets an empty list rather than null.
        return employeeBoId2FertilityMap.getOrDefault(employeeBoId, Collections.emptyList());
    }

    public static Map<Long, DynamicObject> queryLastFertilityMapByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        // birthday drives the latest-record choice below, so it is added to the select list if
        // missing.
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "birthday");
        Map<Long, List<DynamicObject>> employeeBoId2FertilityMap = queryFertilityMapByEmployeeBoIds(employeeBoIds, selectFields);
        if (employeeBoId2FertilityMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(employeeBoId2FertilityMap.size());
        // For each employee, rows without a birthday are dropped and the row with the latest
        // birthday is kept; if every row lacks a birthday, the employee gets no entry at all.
        employeeBoId2FertilityMap.forEach((employeeBoId, fertilityList) -> fertilityList.stream()
            .filter(dyn -> dyn.getDate("birthday")!= null).max(Comparator.comparing(dyn -> dyn.getDate("birthday")))
            .ifPresent(dyn -> {
                resultMap.put(employeeBoId, dyn);
            }));

        return resultMap;
    }

    @Nullable
    public static DynamicObject queryLastFertilityMapByEmployeeBoId(long employeeBoId, String selectFields) {
        Map<Long, DynamicObject> employeeBoId2Fertility = queryLastFertilityMapByEmployeeBoIds(Collections.singleton(employeeBoId),
            selectFields);
        // Null when the employee has no fertility row with a birthday.
        return employeeBoId2Fertility.get(employeeBoId);
    }

    public static Map<Long, Long> queryEmployeeByGlobalIds(Set<Long> globalIds) {
        if (WTCCollections.isEmpty(globalIds)) {
            return Collections.emptyMap();
        }
        // Only the current version of each employee row is matched, so each global person id
        // should resolve to its current employee id.
        QFilter globalIdFilter = new QFilter("globalperson", "in", globalIds);
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", true);
        QFilter[] filters = new QFilter[]{globalIdFilter, isCurrentFilter};
        DynamicObjectCollection collection =
            QueryServiceHelper.query("hrpi_employee", "id,globalperson.id", filters);
        // The result maps globalperson.id to the employee id; if several current rows share a
        // global person, the later one wins.
        return  collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("globalperson.id"), dyn -> dyn.getLong("id"), (value1, value2) -> value2));
    }

    /**
     * 获取员工服务年限信息
     */
    public static DynamicObject[] queryPerserlens(String selectProps, Set<Long> employeeIds, QFilter dataRuleQFilter) {
        // The caller's data-rule filter is placed next to the employee filter, and rows come back
        // ordered by startdate.
        return queryData(selectProps, new QFilter[]{new QFilter("employee", "in", employeeIds), dataRuleQFilter}, "startdate", "hrpi_perserlen");
    }

    /**
     * 获取员工离职信息
     */
    public static DynamicObject[] queryTerminationinfos(String selectProps, long employeeId, QFilter dataRuleQFilter) {
        // Single-employee version of the same pattern: termination rows ordered by startdate.
        return queryData(selectProps, new QFilter[]{new QFilter("employee", "=", employeeId), dataRuleQFilter}, "startdate", "hrpi_terminationinfo");
    }

    /**
     * 获取员工信息
     */
    public static DynamicObject[] queryEmployeeDys(String selectProps, QFilter[] qFilters, String orderBy){
        return queryData(selectProps, qFilters, orderBy, "hrpi_employee");
    }

    /**
     * Shared loader for the three methods above. With a select list it returns projected rows;
     * without one it runs two steps, described below.
     */
    private static DynamicObject[] queryData(String selectProps, QFilter[] qFilters, String orderBy,String entityNumber) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityNumber);
        if (StringUtils.isEmpty(selectProps)) {
            // 未指定查询字段时按id加载完整对象
            DynamicObject[] ids = helper.queryOriginalArray("id", qFilters, orderBy);
            Object[] pks = Arrays.stream(ids).map(dy -> dy.get("id")).toArray();
            return helper.loadDynamicObjectArray(pks);
        }
        return helper.queryOriginalArray(selectProps, qFilters, orderBy);

    }

    /**
     * Private constructor; every member is static, so the class is never instantiated.
     */
    private WTCEmployeeQuerySupport() {
    }

    /**
     * 获取人力开发配置表对象
     * @return hrpi_devconfig
     */
    public static DynamicObject queryDevConfig() {
        // Loads the single hrpi_devconfig record whose businesskey is the fixed key
        // "effectivedate_new_calcservicelength"; the caller gets whatever loadDynamicObject
        // returns for that filter.
        QFilter qFilters = new QFilter("businesskey", "=", "effectivedate_new_calcservicelength");
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hrpi_devconfig");
        return helper.loadDynamicObject(new QFilter[]{qFilters});
    }

    /**
     * 根据组织id查询组织负责人信息
     */
    public static List<MainChargeDto> queryMainChargeByOrgs(Set<Long> orgIds, Date queryDate) {
        if (WTCCollections.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        // A null date means now, and either value is then normalised through getZeroDate before it
        // is sent to the remote service.
        if (queryDate == null) {
            queryDate = new Date();
        }
        queryDate = WTCDateUtils.getZeroDate(queryDate);

        // The org ids are copied into a list and sent to queryMainChargeInfoByOrg together with
        // the date, inside one Object array.
        List<Map<String, Object>> invokeResult = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmpSupRelService",
                "queryMainChargeInfoByOrg",
                new Object[]{Lists.newArrayList(orgIds), queryDate});
        if (WTCCollections.isEmpty(invokeResult)) {
            return Collections.emptyList();
        }
        // Conversion runs on a parallel stream; each map is converted on its own, and toList keeps
        // the order of the remote result.
        return invokeResult.parallelStream().map(WTCEmployeeQuerySupport::convertToMainChargeDto).collect(Collectors.toList());
    }

    /**
     * Copies the remote map's fields into a MainChargeDto by fixed key names, with direct casts,
     * so a value of an unexpected type raises ClassCastException.
     */
    private static MainChargeDto convertToMainChargeDto(Map<String, Object> map) {
        MainChargeDto dto = new MainChargeDto();
        dto.setName((String) map.get("name"));
        dto.setNumber((String) map.get("number"));
        dto.setHeadSculpture((String) map.get("headsculpture"));
        dto.setLaborRelType((String) map.get("laborreltype"));
        dto.setLaborRelStatus((String) map.get("laborrelstatus"));
        dto.setPostType((String) map.get("postype"));
        // isprimary is set only when present; when it is absent the DTO keeps its default value
        // and a warning names the orgId from the map.
        Boolean isPrimary = (Boolean) map.get("isprimary");
        if (isPrimary != null) {
            dto.setPrimary(isPrimary);
        } else {
            LOG.warn("WTCEmployeeQuerySupport.queryEmployeePersonCharge isprimary is null for orgId: {}", map.get("orgId"));
        }
        dto.setPosition((String) map.get("position"));
        dto.setStartDate((Date) map.get("startdate"));
        dto.setEndDate((Date) map.get("enddate"));
        dto.setBusinessStatus((String) map.get("businessstatus"));
        dto.setAdminOrg((Long)map.get("adminorg"));

        Long id = (Long)map.get("id");
        // A missing id becomes 0; a warning is logged, so 0 in the DTO marks a row that had no id.
        id = Optional.ofNullable(id).orElse(0L);
        dto.setId(id);

        if (id == 0L){
            LOG.warn("WTCEmployeeQuerySupport.queryEmployeePersonCharge id is null for orgId: {}", map.get("orgId"));
        }


        return dto;
    }

    public static Map<Long, List<DirectSuperiorDto>> queryDirectSuperior(Set<Long> employeeIds, Date queryDate) {
        if (WTCCollections.isEmpty(employeeIds)) {
            return Collections.emptyMap();
        }
        if (queryDate == null) {
            queryDate = new Date();
        }
        queryDate = WTCDateUtils.getZeroDate(queryDate);


        // The remote result maps each employee id to that employee's list of superior records.
        Map<Long, List<Map<String, Object>>> invokeResult = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmpSupRelService",
                "queryDirectSuperior",
                new Object[]{Lists.newArrayList(employeeIds), queryDate});
        Map<Long, List<DirectSuperiorDto>> result = Maps.newHashMapWithExpectedSize(employeeIds.size());
        if (!WTCCollections.isEmpty(invokeResult)) {
            for (Map.Entry<Long, List<Map<String, Object>>> employeeIdAndData : invokeResult.entrySet()) {
                // Each superior record map is turned into a DTO, keeping the order of the remote
                // list.
                List<DirectSuperiorDto> directSuperiorDtos = employeeIdAndData.getValue().stream().map(
                        WTCEmployeeQuerySupport::convertToDirectSuperiorDto
                ).collect(Collectors.toList());
                result.put(employeeIdAndData.getKey(), directSuperiorDtos);
            }
        }
        // Every requested employee gets an entry, and those the service did not return get an
        // empty list, so callers can look up any id without a null check.
        for (Long employeeId : employeeIds) {
            if (!result.containsKey(employeeId)) {
                result.put(employeeId, Collections.emptyList());
            }
        }
        return result;
    }

    private static DirectSuperiorDto convertToDirectSuperiorDto(Map<String, Object> map) {
        DirectSuperiorDto dto = new DirectSuperiorDto();
        // A missing superior employee id becomes 0 and is logged; the other fields are copied as
        // they are and may be null.
        Long superEmployeeId = (Long) map.get("employee" + ".id");
        if (superEmployeeId == null) {
            superEmployeeId = 0L;
            LOG.warn("superioremployee.id is null");
        }
        dto.setEmployeeId(superEmployeeId);
        dto.setEmployeeNumber((String) map.get("employee.number"));
        dto.setEmployeeName((String) map.get("employee.name"));
        dto.setEmployeeHeadSculpture((String) map.get("employee.headsculpture"));
        dto.setAdminOrgId((Long) map.get("superioradminorg.id"));
        dto.setAdminOrgName((String) map.get("superioradminorg.name"));
        dto.setAdminOrgNumber((String) map.get("superioradminorg.number"));
        return dto;
    }

    /**
     * 根据员工id查询hrpi_perserlen本地数据
     */
    @Deprecated
    public static Map<Long, Map<String, BigDecimal>> queryServiceLenByDate(List<Long> employeeIds, Date date, BigDecimal precision) {
        if (WTCCollections.isEmpty(employeeIds)) {
            return new HashMap<>(0);
        }
        // Reads the local service-length table, limited to rows on a primary assignment that are
        // flagged current.
        DynamicObjectCollection perserlenDys = QueryServiceHelper.query("hrpi_perserlen",
                "employee,comsercount,comserviceyear,socialworkage",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("assignment.isprimary", "=", "1"),
                        new QFilter("iscurrentdata", "=", "1")});
        Map<Long, Map<String, BigDecimal>> retMap = Maps.newHashMapWithExpectedSize(employeeIds.size());
        // One row per employee is expected; if several match, the last row put for that employee
        // replaces the earlier ones.
        for (DynamicObject perserlenDy : perserlenDys) {
            Map<String, BigDecimal> dataMap = Maps.newHashMapWithExpectedSize(3);
            // The three values are stored under fixed keys comSerCalResult,
            // companyWorkAgeCalResult and socialWorkAgeCalResult, which callers read.
            dataMap.put("comSerCalResult", perserlenDy.getBigDecimal("comsercount"));
            dataMap.put("companyWorkAgeCalResult", perserlenDy.getBigDecimal("comserviceyear"));
            dataMap.put("socialWorkAgeCalResult", perserlenDy.getBigDecimal("socialworkage"));
            retMap.put(perserlenDy.getLong("employee"), dataMap);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTCEmployeeQuerySupport.queryServiceLenByDate serviceLenByDateRangeMap: {}", retMap);
        }
        return retMap;
    }

    /**
     * 根据员工id和起止日期查远程服务工龄信息
     */
    @Deprecated
    public static Map<Long, Map<String, Map<String, Double>>> queryServiceLen(List<Long> employeeIds,
                                                                             Date startDate,
                                                                             Date endDate, BigDecimal precision) {
        // Passes its arguments straight to the remote queryServiceLenByDateRange and casts the
        // result to a nested map of employee, then key, then Double values.
        return (Map<Long, Map<String, Map<String, Double>>>) WTCServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService",
                "queryServiceLenByDateRange",
                employeeIds, startDate,endDate,precision);
    }

    /**
     * 根据员工id和起止日期，计算期间有效服务年限
     */
    public static PeriodDateServiceYearCalcResult queryServiceLenByDateRange(CalcServiceYearPeriodParam param){

        // Same remote method name as queryServiceLen, but called through HRMServiceHelper with a
        // single parameter object, and the result is cast to the SDK result type.
        PeriodDateServiceYearCalcResult result = (PeriodDateServiceYearCalcResult) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIEmployeeService",
                        "queryServiceLenByDateRange", new Object[] {param});

        return result;
    }

    /**
     * 获取员工时间轴信息
     * @param employeeIds 员工ID集合
     * @param selectFields 查询字段
     * @return 员工时间轴数据
     */
    public static Map<Long,List<DynamicObject>> queryEmpStage(Collection<Long> employeeIds,String selectFields){
        // The select list must contain "employee" because the grouping below reads it as a long.
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee");
        DynamicObjectCollection empStageDys = QueryServiceHelper.query(
                "hrpi_empstage",selectFields,new QFilter[]{new QFilter("employee","in",employeeIds)});
        // Stages are grouped per employee; getEmpStageDy then searches these lists.
        return empStageDys.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee")));
    }

    public static Map<Long,List<DynamicObject>> queryEmpStage(Collection<Long> employeeIds){
        // The default fields include entrydate and enddate, which getEmpStageDy needs in order to
        // match a date.
        String selectFields = "id,employee,entrydate,enddate,departdate";
        return queryEmpStage(employeeIds, selectFields);
    }

    /**
     * 获取员工时间轴中日期所在的时间区间信息
     * @param empStageDyMap 员工时间轴数据
     * @param employeeId 员工ID
     * @param date 日期
     * @return 日期所在时间区间信息
     */
    public static DynamicObject getEmpStageDy(Map<Long,List<DynamicObject>> empStageDyMap, Long employeeId, Date date){
        // Returns null when the map is empty, the date is null, or the employee has no stages.
        if(WTCCollections.isEmpty(empStageDyMap) || date == null){
            return null;
        }else{
            List<DynamicObject> empStageDys = empStageDyMap.get(employeeId);
            if(WTCCollections.isEmpty(empStageDys)){
                return null;
            }else{
                // Checks stages in list order and returns the first whose entrydate to enddate
                // range contains the date under WTCDateUtils.betweenDate; stages missing either
                // date are skipped.
                for(DynamicObject empStageDy : empStageDys){
                    Date entryDate = empStageDy.getDate("entrydate");
                    Date endDate = empStageDy.getDate("enddate");
                    if(entryDate != null && endDate != null){
                        if(WTCDateUtils.betweenDate(date,entryDate,endDate)){
                            return empStageDy;
                        }
                    }
                }
                return null;
            }
        }
    }

    /**
     * 获取有效区间的过滤器
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 有效区间过滤器
     */
    public static QFilter getTimeLineDateQFilter(Date startDate,Date endDate){
        // Builds an overlap filter on startdate and enddate. With both dates null there is no
        // filter, so the method returns null and callers must handle that.
        if(startDate == null && endDate == null){
            return null;
        }
        // Open start: only records starting on or before endDate are matched. For endDate 31 May,
        // a record starting 1 June is excluded.
        if(startDate == null){
            return new QFilter("startdate", "<=", endDate);
        }
        // Open end: only records ending on or after startDate are matched.
        if(endDate == null){
            return new QFilter("enddate", ">=", startDate);
        }
        // Both bounds given: a record matches when it starts on or before endDate and ends on or
        // after startDate. For 1 to 31 May, a record from 15 April to 3 May matches.
        QFilter dateFilter = new QFilter("startdate", "<=", endDate);
        dateFilter.and(new QFilter("enddate", ">=", startDate));
        return dateFilter;
    }

}
