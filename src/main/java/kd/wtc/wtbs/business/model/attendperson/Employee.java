/*
 * Holds one time-sequenced version of an employee's basic record, including identity numbers,
 * name, personal attributes and the bsed/bsled validity dates, on top of the time-sequence info
 * that AbstractTimeSeqVersion receives. Outside code cannot call a constructor directly. It goes
 * through withTimeSeq, which wraps a new Employee in a Builder, sets the employee number there,
 * and then calls build; the remaining fields are filled through setters afterwards. Fields marked
 * @JSONField(serialize = false) are left out of fastjson output, and those also marked @JsonIgnore
 * are left out of Jackson output too, so marriageStatus is dropped only by fastjson.
 */
package kd.wtc.wtbs.business.model.attendperson;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 雇员基础信息
 */
public class Employee extends AbstractTimeSeqVersion implements Serializable {
    private static final Log LOG = LogFactory.getLog(Employee .class);
    /**
     * A fixed value, so serialized instances stay readable after the class is recompiled, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = -2474807716710909036L;
    /**
     *  【雇员】人员编号
     */
    private String empNumber;
    /**
     *  【雇员】姓名
     */
    private String name;
    /**
     *  【雇员】婚姻状况
     */
    @JSONField(serialize = false)
    private Long marriageStatus;
    /**
     *  【雇员】国籍/地区
     */
    private Long nationality;

    /**
     * 【雇员】性别
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Long gender;

    /**
     * 【雇员】结婚日期
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Date marryDate;
    /**
     *  【雇员】头像
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private String headSculpture;

    /**
     *  【雇员】有效开始时间
     */
    private Date bsed;
    /**
     *  【雇员】有效结束时间
     */
    private Date bsled;
    /**
     *  【雇员】是主要人员
     */
    private String isPrimary;
    /**
     *  【雇员】出生日期
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Date birthDay;
    /**
     *  【雇员】旧人员编号
     */
    private String oldEmpNumber;

    /**
     * extAttribute is an open map of extra values. It is excluded from both Jackson and fastjson
     * output and is also absent from toString, so it shows up in no text form of the object.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Map<String, Object> extAttribute;

    /**
     * Being private, this constructor stops outside code from creating an Employee without
     * time-sequence info.
     */
    private Employee() {
    }

    /**
     * Hands the time-sequence info to the superclass. Subclasses can chain to it, while outside
     * code uses withTimeSeq.
     */
    protected Employee(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Accepts only the concrete TimeSeqInfoImpl, which is narrower than the TimeSeqInfo the
     * constructor takes, and returns a Builder that owns the new instance until build is called.
     */
    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new Builder(new Employee(timeSeqEntity));
    }

    public static class Builder {
        private Employee employee;

        protected Builder(Employee employee) {
            this.employee = employee;
        }

        /**
         * The employee number is the only field the builder can set; every other field has to be
         * set on the built object.
         */
        public Builder empNumber(String empnumber) {
            this.employee.empNumber = empnumber;
            return this;
        }

        /**
         * Hands the instance over and clears the builder's reference, so a builder yields its
         * Employee once. A second build returns null, and calling empNumber after build throws
         * NullPointerException because this.employee is null.
         */
        public Employee build() {
            Employee tmp = this.employee;
            this.employee = null;
            return tmp;
        }
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMarriageStatus() {
        return marriageStatus;
    }

    public void setMarriageStatus(Long marriageStatus) {
        this.marriageStatus = marriageStatus;
    }

    public Long getNationality() {
        return nationality;
    }

    public void setNationality(Long nationality) {
        this.nationality = nationality;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public Date getMarryDate() {
        return marryDate;
    }

    public void setMarryDate(Date marryDate) {
        this.marryDate = marryDate;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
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

    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getOldEmpNumber() {
        return oldEmpNumber;
    }

    public void setOldEmpNumber(String oldEmpNumber) {
        this.oldEmpNumber = oldEmpNumber;
    }


    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }

    /**
     * Covers every instance field except extAttribute. Null values print as the text null, for
     * example name null gives name='null', and Date fields use Date.toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Employee{");
        sb.append("empNumber='").append(empNumber).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", marriageStatus=").append(marriageStatus);
        sb.append(", nationality=").append(nationality);
        sb.append(", gender=").append(gender);
        sb.append(", marryDate=").append(marryDate);
        sb.append(", headSculpture='").append(headSculpture).append('\'');
        sb.append(", bsed=").append(bsed);
        sb.append(", bsled=").append(bsled);
        sb.append(", isPrimary='").append(isPrimary).append('\'');
        sb.append(", birthDay=").append(birthDay);
        sb.append(", oldEmpNumber='").append(oldEmpNumber).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
