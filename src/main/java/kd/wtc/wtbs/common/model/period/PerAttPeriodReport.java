/*
 * A person's attendance period as the report shows it: the period with the names of the person,
 * file, organisations, job and position, the period's display fields, its day count and the storage
 * markers.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

/**
 * Adds display data on top of the inherited period record, so one object carries both the ids and
 * dates from PerAttPeriod and the names the report shows. Every added field has a plain getter and
 * setter; nothing is looked up, computed or checked, so the names match the ids only as far as the
 * code that fills them keeps them so.
 */
public class PerAttPeriodReport extends PerAttPeriod {

    /**
     * The only boxed id here: it reads null when unset, where the long ids read 0, so it must be
     * checked for null before unboxing into a long.
     */
    private Long primaryId;
    /**
     * Together with maybeCultByParam, lastStoragePeriod and earliestNoStoragePeriod below, the
     * same four markers PerAttPeriodGenParam carries; they are separate fields, so a report built
     * from a parameter gets them only if copied.
     */
    private boolean changeTime;
    /**
     * Kept apart from the inherited fileId and fileBoId; setting one never sets the others.
     */
    private long attFileId;
    /**
     * The file's own range, distinct from the inherited entry dates and the person's dates; all
     * three pairs are null until set.
     */
    private Date fileStartDate;
    private Date fileEndDate;
    /**
     * The name fields are display strings that default to null; a missing name stays null, not an
     * empty string, unless the filling code sets one.
     */
    private String personNumber;
    private String personName;
    private String empgroupName;
    private String dependencyName;
    private String agreedlocationName;
    private String workplaceName;
    private String companyName;
    /**
     * Where a name has an id (company, admin org, affiliate admin org, job, position), the id is a
     * primitive long, 0 when unset, and setting the name never touches the id.
     */
    private long companyId;
    /**
     * orgName and departmentName carry no id field of their own here, unlike companyName.
     */
    private String orgName;
    private String departmentName;
    private long adminOrgId;
    /**
     * A String paired with the long affiliateAdminOrgId below; neither setter updates the other.
     */
    private String affiliateAdminOrg;
    private long affiliateAdminOrgId;
    private String jobName;
    private long jobId;
    private String positionName;
    private long positionId;
    private boolean maybeCultByParam;
    /**
     * A free-form string; nothing here limits loopType to a set of values.
     */
    private String loopType;
    private String periodName;
    /**
     * The getter and setter keep this spelling, so the bean property is periodCreatTime.
     */
    private Date periodCreatTime;
    /**
     * Code and name of the person's period, kept separate from periodName, which names the period
     * itself.
     */
    private String perAttPeriodCode;
    private String perAttPeriodName;
    /**
     * A stored count, not worked out from any dates here; changing the begin or end dates leaves
     * it as it was.
     */
    private long dayNumber;
    /**
     * Display name kept apart from the inherited mhsa value; nothing ties the two.
     */
    private String mhsaName;
    /**
     * Held as a string; the class neither formats nor parses it.
     */
    private String ascriptionYearMonth;
    /**
     * Storage markers as strings; nothing here orders or compares them.
     */
    private String lastStoragePeriod;
    private String earliestNoStoragePeriod;

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public boolean isChangeTime() {
        return changeTime;
    }

    public void setChangeTime(boolean changeTime) {
        this.changeTime = changeTime;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public Date getFileStartDate() {
        return fileStartDate;
    }

    public void setFileStartDate(Date fileStartDate) {
        this.fileStartDate = fileStartDate;
    }

    public Date getFileEndDate() {
        return fileEndDate;
    }

    public void setFileEndDate(Date fileEndDate) {
        this.fileEndDate = fileEndDate;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getEmpgroupName() {
        return empgroupName;
    }

    public void setEmpgroupName(String empgroupName) {
        this.empgroupName = empgroupName;
    }

    public String getDependencyName() {
        return dependencyName;
    }

    public void setDependencyName(String dependencyName) {
        this.dependencyName = dependencyName;
    }

    public String getAgreedlocationName() {
        return agreedlocationName;
    }

    public void setAgreedlocationName(String agreedlocationName) {
        this.agreedlocationName = agreedlocationName;
    }

    public String getWorkplaceName() {
        return workplaceName;
    }

    public void setWorkplaceName(String workplaceName) {
        this.workplaceName = workplaceName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(String affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public boolean isMaybeCultByParam() {
        return maybeCultByParam;
    }

    public void setMaybeCultByParam(boolean maybeCultByParam) {
        this.maybeCultByParam = maybeCultByParam;
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public Date getPeriodCreatTime() {
        return periodCreatTime;
    }

    public void setPeriodCreatTime(Date periodCreatTime) {
        this.periodCreatTime = periodCreatTime;
    }

    public String getPerAttPeriodCode() {
        return perAttPeriodCode;
    }

    public void setPerAttPeriodCode(String perAttPeriodCode) {
        this.perAttPeriodCode = perAttPeriodCode;
    }

    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }

    public long getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(long dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getMhsaName() {
        return mhsaName;
    }

    public void setMhsaName(String mhsaName) {
        this.mhsaName = mhsaName;
    }

    public String getAscriptionYearMonth() {
        return ascriptionYearMonth;
    }

    public void setAscriptionYearMonth(String ascriptionYearMonth) {
        this.ascriptionYearMonth = ascriptionYearMonth;
    }

    public String getLastStoragePeriod() {
        return lastStoragePeriod;
    }

    public void setLastStoragePeriod(String lastStoragePeriod) {
        this.lastStoragePeriod = lastStoragePeriod;
    }

    public String getEarliestNoStoragePeriod() {
        return earliestNoStoragePeriod;
    }

    public void setEarliestNoStoragePeriod(String earliestNoStoragePeriod) {
        this.earliestNoStoragePeriod = earliestNoStoragePeriod;
    }
}
