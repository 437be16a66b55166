/*
 * Holds the criteria for a job-detail lookup: employee BO ids, one assignment id, org type, two
 * separate primary flags, select fields, and filters as a single QFilter, a list or an array. An
 * instance is made only through of. Fluent methods returning this exist for every field, so calls
 * chain in any order, and fields not set stay null.
 */
package kd.wtc.wtbs.business.person;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 职务信息查询
 */
public class JobDetailsQuery {

    /**
     * The only criterion set at creation; it is stored by reference from of or employeeBoIds.
     */
    private Set<Long> employeeBoIds;
    /**
     * （任职兼职id， pernerJobId）
     */
    private Long assignmentId;
    /**
     * 组织类型
     */
    private Long orgTypeId;
    /**
     * 是否主任职兼职
     */
    private Boolean primaryAssignment;
    /**
     * 任职兼职的主任职
     */
    private Boolean primaryJob;
    /**
     * 查询字段
     */
    private String selectFields;

    /**
     * The three filter slots are separate and nothing here merges them; each method overwrites
     * only its own slot, keeping the given object by reference.
     */
    private QFilter filter;
    private List<QFilter> filterList;
    private QFilter[] filterArray;

    private JobDetailsQuery(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
    }

    public static JobDetailsQuery of(Set<Long> employeeBoIds) {
        return new JobDetailsQuery(employeeBoIds);
    }

    public JobDetailsQuery orgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
        return this;
    }

    /**
     * primaryAssignment and primaryJob are independent flags, so a query may set both, either or
     * neither, and null means not set.
     */
    public JobDetailsQuery primaryAssignment(Boolean primaryAssignment) {
        this.primaryAssignment = primaryAssignment;
        return this;
    }

    public JobDetailsQuery primaryJob(Boolean primaryJob) {
        this.primaryJob = primaryJob;
        return this;
    }

    /**
     * Takes a single id, unlike the id set of AssignmentMagQuery. There is no plain setter for it,
     * so this fluent method is the only way to set it after creation.
     */
    public JobDetailsQuery assignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
        return this;
    }

    public JobDetailsQuery selectFields(String selectFields) {
        this.selectFields = selectFields;
        return this;
    }

    public JobDetailsQuery employeeBoIds(Set<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
        return this;
    }

    public JobDetailsQuery filter(QFilter filter) {
        this.filter = filter;
        return this;
    }

    public JobDetailsQuery filterList(List<QFilter> filterList) {
        this.filterList = filterList;
        return this;
    }

    public JobDetailsQuery filterArray(QFilter[] filterArray) {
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

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setOrgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }

    public Boolean getPrimaryAssignment() {
        return primaryAssignment;
    }

    public void setPrimaryAssignment(Boolean primaryAssignment) {
        this.primaryAssignment = primaryAssignment;
    }

    public Boolean getPrimaryJob() {
        return primaryJob;
    }

    public void setPrimaryJob(Boolean primaryJob) {
        this.primaryJob = primaryJob;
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
        // Prints the org type, both primary flags and the select fields, omitting employee ids,
        // the assignment id and all filters.
        return "JobDetailsQuery{" +
                "orgTypeId=" + orgTypeId +
                ", primaryAssignment=" + primaryAssignment +
                ", primaryJob=" + primaryJob +
                ", selectFields='" + selectFields + '\'' +
                '}';
    }

}
