/*
 * Static helpers that read person-related HR tables and return the rows as maps keyed by employee
 * id, assignment id, record id or a caller-chosen field. Each method builds QFilter conditions
 * from its arguments or a query object and makes sure the key field is in the select list through
 * PersonQueryUtil.appendIfNoContains. It then runs one QueryServiceHelper query and groups the
 * rows in memory. Most methods return an empty map without querying when the id set is empty.
 * Methods that keep one row per key resolve duplicates with an explicit merge rule instead of
 * throwing.
 */
package kd.wtc.wtbs.business.person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 任职信息查询工具类
 */
public class WTCAssignmentQuerySupport {
    /**
     * 根据对象id集合查询任职信息(hrpi_assignment)并以对象id分组
     *
     * @param query {@link AssignmentQuery}
     * @return 以对象id为key, 任职信息集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryAssignmentsMapByEmployeeBoIds(AssignmentQuery query) {
        Set<Long> employeeBoIds = query.getEmployeeBoIds();
        // With no employee ids there is nothing to match, so the call returns the shared immutable
        // empty map and skips the query. Callers must not try to add entries to it.
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        // The employee condition is always first; every optional criterion after it further
        // narrows the same query, since all collected filters go to the query together as one
        // array.
        List<QFilter> filterList = new ArrayList<>(3);
        filterList.add(new QFilter("employee", QCP.in, employeeBoIds));
        if (query.getOrgTypeId() != null) {
            filterList.add(new QFilter("orgtype", QCP.equals, query.getOrgTypeId()));
        }
        if (query.getPrimary() != null) {
            // isprimary is matched as the string "1" or "0". A null Boolean means both primary and
            // non-primary rows are returned.
            filterList.add(new QFilter("isprimary", QCP.equals, query.getPrimary() ? "1" : "0"));
        }
        if (query.getFilter() != null) {
            filterList.add(query.getFilter());
        }
        // Extra conditions can come from a single filter, an array or a list, and all of them are
        // used. Null entries inside the array or list are skipped so they never reach the filter
        // array.
        if (query.getFilterArray() != null) {
            for (QFilter qFilter : query.getFilterArray()) {
                if (qFilter != null) {
                    filterList.add(qFilter);
                }
            }
        }
        if (WTCCollections.isNotEmpty(query.getFilterList())) {
            for (QFilter qFilter : query.getFilterList()) {
                if (qFilter != null) {
                    filterList.add(qFilter);
                }
            }
        }
        QFilter[] filters = filterList.toArray(new QFilter[0]);
        // employee.id must be in the result to serve as the grouping key. If the caller's fields
        // are "id,orgtype", the query uses "id,orgtype,employee.id". If the caller passes an empty
        // string, nothing is appended.
        String selectFields = PersonQueryUtil.appendIfNoContains(query.getSelectFields(), "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_assignment", selectFields, filters);
        // groupingBy keeps the query's row order inside each list. Employees with no matching rows
        // are absent from the map rather than mapped to an empty list.
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    /**
     * Queries hrpi_assignmentmag and groups the rows by the field named in getGroupFieldName,
     * which is also added to the select list. There is no early return: every criterion is
     * optional, and with all of them null the query runs without any filter. The order-by clause
     * is passed to the query, so each grouped list keeps that order.
     */
    public static Map<Long, List<DynamicObject>> queryAssignmentMagMapByEmployeeBoIds(AssignmentMagQuery assignmentMagQuery) {
        List<QFilter> filterList = new ArrayList<>(5);
        if (assignmentMagQuery.getEmployeeBoIds() != null) {
            filterList.add(new QFilter("employee", QCP.in, assignmentMagQuery.getEmployeeBoIds()));
        }
        if (assignmentMagQuery.getPrimary() != null) {
            filterList.add(new QFilter("isprimary", QCP.equals, assignmentMagQuery.getPrimary() ? "1" : "0"));
        }
        if (assignmentMagQuery.getOrgTypeId() != null) {
            filterList.add(new QFilter("orgtype", QCP.equals, assignmentMagQuery.getOrgTypeId()));
        }
        // employeeBoIds and assignmentIds are added whenever they are non-null, even if they are
        // empty. Assignment status below is added only when it is non-empty.
        if (assignmentMagQuery.getAssignmentIds() != null) {
            filterList.add(new QFilter("assignment", QCP.in, assignmentMagQuery.getAssignmentIds()));
        }
        if (assignmentMagQuery.getFilter() != null) {
            filterList.add(assignmentMagQuery.getFilter());
        }
        if (WTCCollections.isNotEmpty(assignmentMagQuery.getAssignmentStatus())) {
            filterList.add(new QFilter("assignmentstatus", QCP.in, assignmentMagQuery.getAssignmentStatus()));
        }
        String selectFields = PersonQueryUtil.appendIfNoContains(assignmentMagQuery.getSelectFields(), assignmentMagQuery.getGroupFieldName());
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_assignmentmag", selectFields, filterList.toArray(new QFilter[0]), assignmentMagQuery.getOrderBy());
        // The group field's value is read with getLong, so the named field must hold a numeric id.
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong(assignmentMagQuery.getGroupFieldName())));
    }

    /**
     * 根据id查询任职经历(hrpi_assignment)
     *
     * @param assignmentId 有效的任职经历的主键
     * @param selectFields 查询字段
     * @return 查到到任职经历信息, 若未查到则返回null
     */
    @Nullable
    public static DynamicObject queryAssignmentById(long assignmentId, String selectFields) {
        // The id is a primitive long, so the filter always has a value. queryOne gives null when
        // no row matches, as the @Nullable return states.
        QFilter assignmentIdFilter = new QFilter("id", QCP.equals, assignmentId);

        QFilter[] filters = {assignmentIdFilter};
        return QueryServiceHelper.queryOne("hrpi_assignment", selectFields, filters);
    }


    /**
     * 根据任职id集合查询服务年限(hrpi_perserlen)并以任职id分组
     *
     * @param assignmentIds 有效的任职经历的主键集合
     * @param selectFields  查询字段
     * @return 以任职id为key, 服务年限信息集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryServiceYearsMapByAssignmentIds(Set<Long> assignmentIds, String selectFields) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        // This method and the ones below share one pattern: empty ids give an empty map, one IN
        // filter is built on the key reference, the key's ".id" is appended to the select fields,
        // and the rows are grouped by it.
        QFilter assignmentIdFilter = new QFilter("assignment", QCP.in, assignmentIds);
        QFilter[] filters = {assignmentIdFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "assignment.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_perserlen", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("assignment.id")));
    }

    /**
     * Same as the assignment-keyed service-years query, but it matches on employee and groups by
     * employee.id. This gives every service-length row of each employee across all of their
     * assignments.
     */
    public static Map<Long, List<DynamicObject>> queryServiceYearsMapByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeIdFilter = new QFilter("employee", QCP.in, employeeBoIds);
        QFilter[] filters = {employeeIdFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_perserlen", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    /**
     * 根据任职id集合查询离职记录(hrpi_terminationinfo)并以任职id分组
     *
     * @param assignmentIds 有效的任职经历的主键集合
     * @param selectFields  查询字段
     * @return 以任职id为key, 离职记录集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryTerminationMapByAssignmentIds(Set<Long> assignmentIds, String selectFields) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeIdFilter = new QFilter("assignment", QCP.in, assignmentIds);
        QFilter[] filters = {employeeIdFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "assignment.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_terminationinfo", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("assignment.id")));
    }
    /**
     * Returns all termination records of each employee, grouped by employee.id, with no status or
     * date restriction.
     */
    public static Map<Long, List<DynamicObject>> queryTerminationByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeBoIds);
        QFilter[] filters = {employeeFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_terminationinfo", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    /**
     * 根据任职id集合查询任职信息(hrpi_empposorgrel)并以任职id分组
     *
     * @param assignmentIds 有效的任职经历的主键集合
     * @param selectFields  查询字段
     * @return 以任职id为key, 任职信息集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryJobDetailsMapByAssignmentIds(Set<Long> assignmentIds, Boolean primary, String selectFields) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        // The initial capacity of 2 fits the assignment filter plus the optional isprimary filter.
        List<QFilter> filterList = new ArrayList<>(2);
        filterList.add(new QFilter("assignment", QCP.in, assignmentIds));
        // Here isprimary is the job record's own flag. A null value returns primary and
        // non-primary rows alike.
        if (primary != null) {
            filterList.add(new QFilter("isprimary", QCP.equals, primary ? "1" : "0"));
        }
        QFilter[] filters = filterList.toArray(new QFilter[0]);

        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "assignment.id");

        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empposorgrel", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("assignment.id")));
    }

    /**
     * 根据对象id集合查询任职信息(hrpi_empposorgrel)并以对象id分组
     *
     * @param query {@link JobDetailsQuery}
     * @return 以对象id为key, 任职信息集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryJobDetailsMapByEmployeeBoIds(JobDetailsQuery query) {
        if (WTCCollections.isEmpty(query.getEmployeeBoIds())) {
            return Collections.emptyMap();
        }
        List<QFilter> filterList = new ArrayList<>(5);
        filterList.add(new QFilter("employee", QCP.in, query.getEmployeeBoIds()));
        // getPrimaryJob tests the job row's isprimary, while getPrimaryAssignment tests the linked
        // assignment's isprimary. Both can be set at once; for example, true and true keeps only
        // primary jobs on primary assignments.
        if (query.getPrimaryJob() != null) {
            filterList.add(new QFilter("isprimary", QCP.equals, query.getPrimaryJob() ? "1" : "0"));
        }
        if (query.getPrimaryAssignment() != null) {
            filterList.add(new QFilter("assignment.isprimary", QCP.equals, query.getPrimaryAssignment() ? "1" : "0"));
        }
        if (query.getOrgTypeId() != null) {
            filterList.add(new QFilter("assignment.orgtype", QCP.equals, query.getOrgTypeId()));
        }
        if (query.getAssignmentId() != null) {
            filterList.add(new QFilter("assignment.id", QCP.equals, query.getAssignmentId()));
        }
        if (query.getFilter() != null) {
            filterList.add(query.getFilter());
        }
        if (query.getFilterArray() != null) {
            for (QFilter qFilter : query.getFilterArray()) {
                if (qFilter != null) {
                    filterList.add(qFilter);
                }
            }
        }
        if (WTCCollections.isNotEmpty(query.getFilterList())) {
            for (QFilter qFilter : query.getFilterList()) {
                if (qFilter != null) {
                    filterList.add(qFilter);
                }
            }
        }
        QFilter[] filters = filterList.toArray(new QFilter[0]);

        // With no select fields the method loads full entity objects through HRBaseServiceHelper
        // instead of a field query. The grouping key is then read through the employee reference,
        // so nothing needs to be appended.
        if (WTCStringUtils.isEmpty(query.getSelectFields())) {
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("hrpi_empposorgrel").loadDynamicObjectArray(filters);
            return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
        } else {
            String selectFields = PersonQueryUtil.appendIfNoContains(query.getSelectFields(), "employee.id");
            DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empposorgrel", selectFields, filters);
            return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
        }
    }

    /**
     * 根据对象id集合查询当期任职信息(hrpi_empposorgrel)，每个对象id保留一条
     *
     * @param query {@link JobDetailsQuery}
     * @return 以对象id为key, 任职信息为value的Map
     */
    public static Map<Long, DynamicObject> queryCurrentJobDetailsMapByEmployeeBoIds(JobDetailsQuery query) {
        if (WTCCollections.isEmpty(query.getEmployeeBoIds())) {
            return Collections.emptyMap();
        }
        List<QFilter> filterList = new ArrayList<>(5);
        filterList.add(new QFilter("employee", QCP.in, query.getEmployeeBoIds()));
        if (query.getPrimaryJob() != null) {
            filterList.add(new QFilter("isprimary", QCP.equals, query.getPrimaryJob() ? "1" : "0"));
        }
        if (query.getPrimaryAssignment() != null) {
            filterList.add(new QFilter("assignment.isprimary", QCP.equals, query.getPrimaryAssignment() ? "1" : "0"));
        }
        if (query.getOrgTypeId() != null) {
            filterList.add(new QFilter("assignment.orgtype", QCP.equals, query.getOrgTypeId()));
        }
        // Only current rows are kept. Unlike the method above, this one ignores the query's
        // assignmentId, filter, filterArray and filterList and uses only employee, the two primary
        // flags and org type.
        filterList.add(new QFilter("iscurrentdata", QCP.equals, true));

        QFilter[] filters = filterList.toArray(new QFilter[0]);
        String selectFields = PersonQueryUtil.appendIfNoContains(query.getSelectFields(), "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empposorgrel", selectFields, filters);
        // When an employee still has several current rows, the merge keeps the first one the query
        // returned. For example, rows A then B for employee 7 give 7 mapped to A. Without the
        // merge function, toMap would throw on the duplicate key.
        return collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn, (v1, v2) -> v1));
    }

    /**
     * Looks up job detail rows by their own primary keys and maps each id to its row. The select
     * list always gains "id" when it is non-empty, because that field is the map key.
     */
    public static Map<Long, DynamicObject> queryJobDetailsMapByIds(Set<Long> jobDetailsIds, String selectFields) {
        if (WTCCollections.isEmpty(jobDetailsIds)) {
            return Collections.emptyMap();
        }
        QFilter idFilter = new QFilter("id", QCP.in, jobDetailsIds);
        QFilter[] filters = {idFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "id");

        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empposorgrel", selectFields, filters);
        // Ids are unique under an IN filter on id, so the merge normally never runs. If it does,
        // it keeps the later row instead of throwing.
        return collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (existing, replacement) -> replacement));
    }

    /**
     * 根据任职id集合查询任职级列表(hrpi_empjobrel)并以任职id分组
     *
     * @param assignmentIds 有效的任职经历的主键集合
     * @param selectFields  查询字段
     * @return 以任职id为key, 任职级集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryJobLevelGradeMapByAssignmentIds(Set<Long> assignmentIds, String selectFields) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        QFilter assignmentFilter = new QFilter("assignment", QCP.in, assignmentIds);
        QFilter[] filters = {assignmentFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "assignment.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empjobrel", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("assignment.id")));
    }

    /**
     * 根据员工Id集合查询任职级列表(hrpi_empjobrel)并以员工id分组
     *
     * @param employeeBoIds 有效的任职经历的员工id
     * @param selectFields  查询字段
     * @return 以员工id为key, 任职级集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryJobLevelGradeMapByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        // Gives every job-level record of each employee across all assignments, grouped by
        // employee.id.
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeBoIds);
        QFilter[] filters = {employeeFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empjobrel", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    /**
     * Returns all trial-period records per employee, not only the current one; see the next method
     * for the single current row.
     */
    public static Map<Long, List<DynamicObject>> queryTrialPeriodByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeBoIds);
        QFilter[] filters = {employeeFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_trialperiod", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    public static Map<Long, DynamicObject> queryCurrentTrialPeriodByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeBoIds);
        // Current rows only. As in the current job-details query, the first row for an employee
        // wins if several are returned.
        QFilter currentFilter = new QFilter("iscurrentdata", QCP.equals, true);
        QFilter[] filters = {employeeFilter, currentFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_trialperiod", selectFields, filters);
        return collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn, (v1, v2) -> v1));
    }

    /**
     * Groups trial periods by assignment.id, so one employee with two assignments gets two
     * separate entries.
     */
    public static Map<Long, List<DynamicObject>> queryTrialPeriodMapByAssignmentIds(Set<Long> assignmentIds, String selectFields) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeIdFilter = new QFilter("assignment", QCP.in, assignmentIds);
        QFilter[] filters = {employeeIdFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "assignment.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_trialperiod", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("assignment.id")));
    }


    /**
     * 根据员工id集合查询(hrpi_empentrel)并以员工id分组
     *
     * @param employeeBoIds 有效的任职经历的员工ids
     * @param selectFields  查询字段
     * @return 以员工BOID为key, 记录集合为value的Map
     */
    public static Map<Long, List<DynamicObject>> queryEmpentRelByEmployeeBoIds(Set<Long> employeeBoIds, String selectFields) {
        // Empty input returns the shared empty map without a query. Otherwise every hrpi_empentrel
        // row of the listed employees is returned, grouped by employee.id.
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeBoIds);
        QFilter[] filters = {employeeFilter};
        selectFields = PersonQueryUtil.appendIfNoContains(selectFields, "employee.id");
        DynamicObjectCollection collection = QueryServiceHelper.query("hrpi_empentrel", selectFields, filters);
        return collection.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
    }

    /**
     * The private constructor stops instantiation, because every member is static.
     */
    private WTCAssignmentQuerySupport() {

    }
}
