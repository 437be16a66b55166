/*
 * Represents one time-line slice of a person's employment relation with an enterprise: start,
 * entry and end dates, labor relation status and type, hiring flag, candidate, employee and
 * enterprise. Only startDate, laborRelStatus and oldEmpNumber can be set through the Builder
 * returned by withTimeSeq. Every other field is set through plain setters after build, and
 * startDate and laborRelStatus have setters too. The extAttribute map carries extra values that
 * both Jackson and fastjson skip when writing JSON.
 */
package kd.wtc.wtbs.business.model.attendperson;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

/**
 * <h1>人员人事关系对象</h1>
 */
public class EmpEntRel extends AbstractTimeLineInfo implements Serializable {

    private static final long serialVersionUID = 1130931278214641751L;

    private Date              startDate;

    private Long              laborRelStatus;

    private String            oldEmpNumber;

    private Date              enddate;

    private Long              laborreltype;

    private Date              entrydate;

    private Long              candidate;

    private String            ishired;

    private Long              employee;

    private Long              enterprise;

    /**
     * Excluded from JSON output by both libraries' annotations. It still takes part in Java
     * serialization because it is not transient.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Map<String,Object> extAttribute;


    /**
     * Protected, so creation from outside the package goes through withTimeSeq. The time-line data
     * is passed unchanged to AbstractTimeLineInfo.
     */
    protected EmpEntRel(TimeLineInfo timeLineInfo) {
        super(timeLineInfo);
    }

    public static Builder withTimeSeq(TimeLineInfo timeSeqEntity) {
        return new Builder(new EmpEntRel(timeSeqEntity));
    }

    public String getOldEmpNumber() {
        return oldEmpNumber;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getLaborRelStatus() {
        return laborRelStatus;
    }

    /**
     * Prints only the three builder-set fields; the other relation fields and extAttribute do not
     * appear.
     */
    @Override
    public String toString() {
        return "EmpEntRel{" +
                ", startDate=" + startDate +
                ", laborRelStatus=" + laborRelStatus +
                ", oldEmpNumber=" + oldEmpNumber +
                '}';
    }

    public static class Builder {

        private EmpEntRel empEntRel;

        protected Builder(EmpEntRel empEntRel) {
            this.empEntRel = empEntRel;
        }

        public Builder startDate(Date startDate) {
            this.empEntRel.startDate = startDate;
            return this;
        }
        public Builder laborRelStatus(Long laborRelStatus) {
            this.empEntRel.laborRelStatus = laborRelStatus;
            return this;
        }
        public Builder oldEmpNumber(String oldEmpNumber) {
            this.empEntRel.oldEmpNumber = oldEmpNumber;
            return this;
        }

        public EmpEntRel build() {
            // Nulling the reference ends the builder's use: a later build returns null and setter
            // calls throw NullPointerException. The returned object can still change through its
            // own setters.
            EmpEntRel tmp = empEntRel;
            empEntRel = null;
            return tmp;
        }

    }

    /**
     * Unlike AssignmentMag, this type has public setters, so a built instance can still be changed
     * after build, including the two fields the builder already wrote.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setLaborRelStatus(Long laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Long getLaborreltype() {
        return laborreltype;
    }

    public void setLaborreltype(Long laborreltype) {
        this.laborreltype = laborreltype;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    public Long getCandidate() {
        return candidate;
    }

    public void setCandidate(Long candidate) {
        this.candidate = candidate;
    }

    public String getIshired() {
        return ishired;
    }

    public void setIshired(String ishired) {
        this.ishired = ishired;
    }

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Long getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Long enterprise) {
        this.enterprise = enterprise;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }
}
