/*
 * Conditions of an attendance file query (wtp_attfilebase): which files (employees, business ids,
 * numbers, orgs, groups, with exclusions), which versions (current or history, data and usable
 * status, a date range or a day), attendance status, permission check, and the fields and order to
 * read. The query service builds its filter from these and stores it back in qFilter.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Fields of a file version for lists and pages. */
    public static final String baseProperties = "id,boid,number,name,textname,org.id,affiliateadminorg.id,atttag.id,"
            + "atttag.attendstatus,empposorgrel.id,startdate,enddate,bsed,bsled,firstbsed,iscurrentversion,datastatus,"
            + "sourcevid";

    /** Fields attendance calculation reads: the base fields, the employee and the calculation state. */
    public static final String attCalProperties = baseProperties + ",employee.id,employee.number,usablestatus,"
            + "empgroup.id,dependency.id,workplace.id,agreedlocation.id,wtteinfo,wtteinfo.accountto,wtteinfo.lockto,"
            + "wtteinfo.storageto,wtteinfo.allowreaccounttime";

    /** Fields quota calculation reads. */
    public static final String QT_CAL_PROPERTIES = "id,boid,number,employee.id,org.id,atttag.id,atttag.attendstatus,"
            + "empgroup.id,startdate,enddate,bsed,bsled,usablestatus";

    /** The query's own condition; the query service folds its other conditions into it. */
    private QFilter qFilter;
    /** Fields to read; empty loads whole rows. */
    private String properties;
    private String orderBy;
    /** App whose data rule the permission check uses (empty: wtam). */
    private String appId;
    /** Data-rule permission check on (default) or off. */
    private Boolean authCheck = Boolean.TRUE;
    /** Current rows only (true), history versions only (false), both (null, default). */
    private Boolean beCurrent;
    /** Attendance status of the file's tag (default normal); null skips it. */
    private AttStatusEnum attStatus = AttStatusEnum.ATT_NORMAL;
    /** Data statuses; empty means the valid ones. */
    private Set<String> hisStatus;
    /** Usable statuses; empty means usable ("0"). */
    private Set<String> usableStatus;
    /** A day the file and version must cover. */
    private Date queryDate;
    private Date startDate;
    private Date endDate;
    private Set<Long> employeeSetIds;
    private long employeeId;
    private Set<Long> employeeDelSetIds;
    private Set<Long> setBoIds;
    private long boId;
    private Set<Long> boDelSetIds;
    private Set<Long> delSetIds;
    private Set<String> setFileNumber;
    private Set<Long> affiliateAdminOrgSetIds;
    private long affiliateAdminOrgId;
    private Set<Long> orgSetIds;
    private long orgId;
    private Set<Long> empGroupSetIds;
    private long empGroupId;
    private Boolean managed;
    private String fuzzyQueryValue;
    private String[] fuzzyQueryProperties;

    public AttFileQueryParam() {
    }

    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public AttFileQueryParam(String properties) {
        this.properties = properties;
    }

    public AttFileQueryParam(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** Adds a condition to the param's own filter (it becomes the filter when there is none). */
    public void andQFilter(QFilter filter) {
        if (qFilter == null) {
            qFilter = filter;
        } else {
            qFilter.and(filter);
        }
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Set<Long> getEmployeeSetIds() {
        return employeeSetIds;
    }

    public void setEmployeeSetIds(Set<Long> employeeSetIds) {
        this.employeeSetIds = employeeSetIds;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public Set<Long> getEmployeeDelSetIds() {
        return employeeDelSetIds;
    }

    public void setEmployeeDelSetIds(Set<Long> employeeDelSetIds) {
        this.employeeDelSetIds = employeeDelSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public Set<Long> getDelSetIds() {
        return delSetIds;
    }

    public void setDelSetIds(Set<Long> delSetIds) {
        this.delSetIds = delSetIds;
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public Set<Long> getOrgSetIds() {
        return orgSetIds;
    }

    public void setOrgSetIds(Set<Long> orgSetIds) {
        this.orgSetIds = orgSetIds;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Set<Long> getEmpGroupSetIds() {
        return empGroupSetIds;
    }

    public void setEmpGroupSetIds(Set<Long> empGroupSetIds) {
        this.empGroupSetIds = empGroupSetIds;
    }

    public long getEmpGroupId() {
        return empGroupId;
    }

    public void setEmpGroupId(long empGroupId) {
        this.empGroupId = empGroupId;
    }

    public Boolean getManaged() {
        return managed;
    }

    public void setManaged(Boolean managed) {
        this.managed = managed;
    }

    public String getFuzzyQueryValue() {
        return fuzzyQueryValue;
    }

    public void setFuzzyQueryValue(String fuzzyQueryValue) {
        this.fuzzyQueryValue = fuzzyQueryValue;
    }

    public String[] getFuzzyQueryProperties() {
        return fuzzyQueryProperties;
    }

    public void setFuzzyQueryProperties(String[] fuzzyQueryProperties) {
        this.fuzzyQueryProperties = fuzzyQueryProperties;
    }

}
