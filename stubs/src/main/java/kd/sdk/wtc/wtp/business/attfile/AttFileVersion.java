// Stand-in for app wtp: one version of an attendance file as the wtp SDK hands it to extensions:
// its ids, number and name, referenced base data ids, data status and dates.
package kd.sdk.wtc.wtp.business.attfile;

import java.io.Serializable;
import java.util.Date;

public class AttFileVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long boId;
    private String number;
    private String name;
    private Long employeeId;
    private Long attTag;
    private Long org;
    private Long adminOrg;
    private Long affiliateAdminOrg;
    private Long agreedLocation;
    private Long company;
    private Long position;
    private Long job;
    private Long workplace;
    private Long dependency;
    private Long empPosOrgRel;
    private Long empGroup;
    private String dataStatus;
    private Date bsed;
    private Date bsled;
    private Date startDate;
    private Date endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAttTag() {
        return attTag;
    }

    public void setAttTag(Long attTag) {
        this.attTag = attTag;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(Long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public Long getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(Long affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public Long getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(Long agreedLocation) {
        this.agreedLocation = agreedLocation;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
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

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(Long empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    public Long getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(Long empGroup) {
        this.empGroup = empGroup;
    }

    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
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
}
