/*
 * One attendance file version: version id and business id, number, version dates, and the referenced
 * org, affiliate admin org, dependency, assignment, employee group, workplace, tag and employee.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;
import java.util.Date;

/**
 * A Serializable holder; every nested type (AttFileAuthBase, AttTagBase, Employee) and Date is
 * Serializable too, so a whole file version can be serialized in one piece.
 */
public class AttFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The version's own id, kept apart from boid so that a single version can be told apart from
     * the business record it belongs to.
     */
    private Long vid;
    private Long boid;
    private String number;
    /**
     * The three dates mirror the firstbsed, bsed and bsled fields that AttFileQueryParam reads;
     * the holder does not check their order or whether they are set.
     */
    private Date firstBsed;
    private Date bsed;
    private Date bsled;
    private AttFileAuthBase affiliateAdminOrg;
    private AttFileAuthBase dependency;
    /**
     * Only the id, name and number of the assignment; the full assignment details are held by the
     * Assign object beside this one in AttFileAuth and AttFileInfo.
     */
    private AttFileAuthBase empPosOrgRel;
    private AttFileAuthBase empGroup;
    private AttFileAuthBase workPlace;
    private AttFileAuthBase org;
    /**
     * AttTagBase adds the attendance status code to the base fields, which lets readers test the
     * tag's status without another lookup.
     */
    private AttTagBase attTag;
    /**
     * Employee adds nothing to AttFileAuthBase, so only its boid, name and number are available
     * here.
     */
    private Employee employee;

    public Long getVid() {
        return vid;
    }

    public void setVid(Long vid) {
        this.vid = vid;
    }

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getFirstBsed() {
        return firstBsed;
    }

    public void setFirstBsed(Date firstBsed) {
        this.firstBsed = firstBsed;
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

    public AttFileAuthBase getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(AttFileAuthBase affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public AttFileAuthBase getDependency() {
        return dependency;
    }

    public void setDependency(AttFileAuthBase dependency) {
        this.dependency = dependency;
    }

    public AttFileAuthBase getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(AttFileAuthBase empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    public AttFileAuthBase getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(AttFileAuthBase empGroup) {
        this.empGroup = empGroup;
    }

    public AttFileAuthBase getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(AttFileAuthBase workPlace) {
        this.workPlace = workPlace;
    }

    public AttFileAuthBase getOrg() {
        return org;
    }

    public void setOrg(AttFileAuthBase org) {
        this.org = org;
    }

    public AttTagBase getAttTag() {
        return attTag;
    }

    public void setAttTag(AttTagBase attTag) {
        this.attTag = attTag;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }
}
