/*
 * Plain mutable carrier for a record id plus the Long ids of the position, organisation, group,
 * dependency and location references that authorization works from; each field has a direct getter
 * and setter with no conversion or checks.
 */
package kd.wtc.wtbs.business.auth;

public class AuthFieldDTO {
    /**
     * All fields are boxed Long, so an unset reference stays null rather than 0 and its getter
     * returns null until a setter runs; callers that unbox to long must check for null first.
     */
    private Long id;
    /**
     *上岗/任职经历岗位
     */
    private Long position;
    /**
     *上岗/任职经历职位
     */
    private Long job;
    /**
     *上岗/任职经历公司
     */
    private Long company;
    /**
     *上岗/任职经历行政组织
     */
    private Long adminorg;
    /**
     *同意工作地点
     */
    private Long agreedlocation;
    /**
     *组织
     */
    private Long org;
    /**
     *附属行政组织
     */
    private Long affiliateadminorg;
    /**
     *人员-人员组
     */
    private Long empgroup;
    /**
     *人员-dependency
     */
    private Long dependency;
    /**
     *人员-工作地点
     */
    private Long workplace;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getAdminorg() {
        return adminorg;
    }

    public void setAdminorg(Long adminorg) {
        this.adminorg = adminorg;
    }

    public Long getAgreedlocation() {
        return agreedlocation;
    }

    public void setAgreedlocation(Long agreedlocation) {
        this.agreedlocation = agreedlocation;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getAffiliateadminorg() {
        return affiliateadminorg;
    }

    public void setAffiliateadminorg(Long affiliateadminorg) {
        this.affiliateadminorg = affiliateadminorg;
    }

    public Long getEmpgroup() {
        return empgroup;
    }

    public void setEmpgroup(Long empgroup) {
        this.empgroup = empgroup;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }
}
