/*
 * The person attributes of one attendance file version that bill limit conditions are checked
 * against: file org, affiliate admin org and workplace, and the employee's gender, age, entry,
 * regular and service-begin dates, labor relation status, job level, grade and sequence.
 */
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds values only: each setter stores its argument as given and each getter returns it, with no
 * check, conversion or derivation between fields. Every attribute is a boxed Long, Integer or
 * Date, so one that was never set reads as null rather than 0, and a reader can tell an unset
 * attribute from a zero one.
 */
public class AttfileLimitScope implements Serializable {

    /**
     * Declared explicitly so that Java serialization does not compute an id from the class shape;
     * if a field is added later, scopes serialized earlier stay readable and the new field comes
     * back null.
     */
    private static final long serialVersionUID = 1L;

    private Long org;
    private Long affiliateadminorg;
    private Long workplace;
    private Long gender;
    /**
     * Age is stored as it was set, not worked out from any of the dates here, so it does not
     * change as time passes after the scope is filled.
     */
    private Integer age;
    private Date entrydate;
    private Date regulardate;
    private Date beginservicedate;
    private Long laborrelstatus;
    private Long joblevel;
    private Long jobgrade;
    private Long obseq;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show
     * through getEmployeeDys; this is the only field that holds a collection rather than a single
     * value.
     */
    private List<DynamicObject> employeeDys;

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

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    public Date getRegulardate() {
        return regulardate;
    }

    public void setRegulardate(Date regulardate) {
        this.regulardate = regulardate;
    }

    public Date getBeginservicedate() {
        return beginservicedate;
    }

    public void setBeginservicedate(Date beginservicedate) {
        this.beginservicedate = beginservicedate;
    }

    public Long getLaborrelstatus() {
        return laborrelstatus;
    }

    public void setLaborrelstatus(Long laborrelstatus) {
        this.laborrelstatus = laborrelstatus;
    }

    public Long getJoblevel() {
        return joblevel;
    }

    public void setJoblevel(Long joblevel) {
        this.joblevel = joblevel;
    }

    public Long getJobgrade() {
        return jobgrade;
    }

    public void setJobgrade(Long jobgrade) {
        this.jobgrade = jobgrade;
    }

    public Long getObseq() {
        return obseq;
    }

    public void setObseq(Long obseq) {
        this.obseq = obseq;
    }

    public List<DynamicObject> getEmployeeDys() {
        return employeeDys;
    }

    public void setEmployeeDys(List<DynamicObject> employeeDys) {
        this.employeeDys = employeeDys;
    }
}
