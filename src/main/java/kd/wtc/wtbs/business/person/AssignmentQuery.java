/*
 * Holds the criteria for an assignment lookup by employee BO ids: org type, primary flag, select
 * fields, and filters supplied as a single QFilter, a list or an array. Creation goes through of,
 * and every field has both a fluent method returning this and a plain setter, so calls chain in
 * any order. Unset fields stay null.
 */
package kd.wtc.wtbs.business.person;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AssignmentQuery {

    private Set<Long> employeeBoIds;

    /**
     * 组织类型
     */
    private Long orgTypeId;
    /**
     * 是否主任职
     */
    private Boolean primary;
    /**
     * 查询字段
     */
    private String selectFields;

    /**
     * The three filter fields are independent slots and nothing here merges them; each setter
     * replaces only its own slot and stores the given object by reference.
     */
    private QFilter filter;
    private List<QFilter> filterList;
    private QFilter[] filterArray;

    private AssignmentQuery(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
    }

    /**
     * The private constructor makes this factory the single entry point, and the id set is kept by
     * reference.
     */
    public static AssignmentQuery of(Set<Long> employeeBoIds) {
        return new AssignmentQuery(employeeBoIds);
    }

    public AssignmentQuery employeeBoIds(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
        return this;
    }

    public AssignmentQuery orgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
        return this;
    }

    public AssignmentQuery primary(Boolean primary) {
        this.primary = primary;
        return this;
    }

    public AssignmentQuery selectFields(String selectFields) {
        this.selectFields = selectFields;
        return this;
    }

    public AssignmentQuery filter(QFilter filter) {
        this.filter = filter;
        return this;
    }

    public AssignmentQuery filterList(List<QFilter> filterList) {
        this.filterList = filterList;
        return this;
    }

    /**
     * The caller's array itself is stored, so later changes to its elements show through
     * getFilterArray.
     */
    public AssignmentQuery filterArray(QFilter[] filterArray) {
        this.filterArray = filterArray;
        return this;
    }

    public Set<Long> getEmployeeBoIds() {
        return employeeBoIds;
    }

    public void setEmployeeBoIds(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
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

    public List<QFilter> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<QFilter> filterList) {
        this.filterList = filterList;
    }

    public QFilter[] getFilterArray() {
        return filterArray;
    }

    public void setFilterArray(QFilter[] filterArray) {
        this.filterArray = filterArray;
    }

    @Override
    public String toString() {
        // Covers orgTypeId, primary and selectFields only, so employee ids and filters never
        // appear in logs that print it.
        return "AssignmentQuery{" +
                ", orgType='" + orgTypeId + '\'' +
                ", primary=" + primary +
                ", selectFields='" + selectFields + '\'' +
                '}';
    }
}
