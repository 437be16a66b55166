/*
 * Collects the criteria for an assignment query on a set of employee BO ids, plus select fields, a
 * combined QFilter, an ordering and a grouping field name. Instances come only from of; the three
 * fluent methods and the plain setters can then be mixed in any order. Every field except
 * groupFieldName stays null until set.
 */
package kd.wtc.wtbs.business.person;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AssignmentMagQuery {

    /**
     * 员工boId集合
     */
    private Set<Long> employeeBoIds;
    /**
     * 任职兼职id，pernerJobId
     */
    private Set<Long> assignmentIds;
    /**
     * 组织类型
     */
    private Long orgTypeId;
    /**
     * 是否主任职
     */
    private Boolean primary;
    /**
     * 查询的任职兼职数据状态
     */
    private Set<String> assignmentStatus;
    /**
     * 查询字段
     */
    private String selectFields;

    private QFilter filter;

    private String orderBy;

    //分组字段，默认值employee.id
    private String groupFieldName = "employee.id";

    private AssignmentMagQuery(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance; the
     * passed set is stored by reference.
     */
    public static AssignmentMagQuery of(Set<Long> employeeBoIds) {
        return new AssignmentMagQuery(employeeBoIds);
    }

    public AssignmentMagQuery employeeBoIds(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
        return this;
    }

    public AssignmentMagQuery primary(Boolean primary) {
        this.primary = primary;
        return this;
    }

    public AssignmentMagQuery selectFields(String selectFields) {
        this.selectFields = selectFields;
        return this;
    }

    public Set<Long> getEmployeeBoIds() {
        return employeeBoIds;
    }

    public void setEmployeeBoIds(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
    }

    public Set<Long> getAssignmentIds() {
        return assignmentIds;
    }

    public void setAssignmentIds(Set<Long> assignmentIds) {
        this.assignmentIds = assignmentIds;
    }

    public Long getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }

    public Boolean getPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /**
     * The first filter passed is stored by reference, and each later one is added onto that same
     * object with and. The caller's first QFilter instance therefore accumulates every later
     * condition too, and a setFilter call replaces the whole chain.
     */
    public void andQFilter(QFilter filter) {
        if (this.filter == null) {
            this.filter = filter;
        } else {
            this.filter.and(filter);
        }
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getGroupFieldName() {
        return groupFieldName;
    }

    public void setGroupFieldName(String groupFieldName) {
        this.groupFieldName = groupFieldName;
    }

    public Set<String> getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(Set<String> assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    @Override
    public String toString() {
        // Prints only orgTypeId, primary and selectFields, so ids, statuses, filter and ordering
        // never show in log output built from it.
        return "AssignmentQuery{" +
                ", orgType='" + orgTypeId + '\'' +
                ", primary=" + primary +
                ", selectFields='" + selectFields + '\'' +
                '}';
    }
}
