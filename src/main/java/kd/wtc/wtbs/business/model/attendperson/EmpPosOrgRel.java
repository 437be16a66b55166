/*
 * Represents one time-line slice of an employee's assignment relation: number, primary flag,
 * company, admin organisation, position, job, status and relation type, workplace, dates, a
 * relation version number and a time-sequence number. Most fields are written once through the
 * Builder returned by withTimeSeq. assignment, contractworkplace and extAttribute have no builder
 * method and are filled with setters after build. The object therefore stays mutable for those
 * three fields only, while the builder-set fields have getters but no setters.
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
 * <h1/>
 * 员工任职经历关系对象
 */
public class EmpPosOrgRel extends AbstractTimeLineInfo implements Serializable {

    private static final long serialVersionUID = 7653742132460170390L;

    /**
     * 员工号
     */
    private String            number;

    /**
     * 是否主任职
     */
    private String            isPrimary;

    /**
     * 公司
     */
    private Long              company;

    /**
     * 行政组织
     */
    private Long              adminOrg;

    /**
     * 岗位
     */
    private Long              position;

    /**
     * 职务
     */
    private Long              job;

    /**
     * 任职经历开始日期
     */
    private Date              startDate;

    /**
     * 任职结束日期
     */
    private Date              endDate;

    /**
     * 人员状态
     */
    private Long              posStatus;

    /**
     * 关系类型
     */
    private Long              posType;

    /**
     * 工作地点
     */
    private Long              workplace;

    /**
     * 关联的任职经历信息
     */
    private Long              assignment;

    /**
     * 关联的合同工作地点
     */
    private Long              contractworkplace;

    /**
     * 人员信息
     */
    private Long              employee;

    /**
     * 任职经历关系版本号
     */
    private Integer              orgRelSeq;

    /**
     * 时序号
     */
    private Integer              timeSeq;

    /**
     * These annotations hide it from Jackson and fastjson JSON output, and it is also left out of
     * toString. It remains in Java serialization because it is not transient.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Map<String,Object> extAttribute;

    /**
     * Protected, so code outside the package and its subclasses goes through withTimeSeq. The
     * time-line data is handed unchanged to AbstractTimeLineInfo.
     */
    protected EmpPosOrgRel(TimeLineInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    public static Builder withTimeSeq(TimeLineInfo timeSeqEntity) {
        return new Builder(new EmpPosOrgRel(timeSeqEntity));
    }

    public static class Builder {

        private EmpPosOrgRel empPosOrgRel;

        protected Builder(EmpPosOrgRel empPosOrgRel) {
            this.empPosOrgRel = empPosOrgRel;
        }

        /**
         * orgRelSeq and timeSeq are boxed Integers, so an unset value reads back as null rather
         * than zero, and unboxing it into an int would throw NullPointerException.
         */
        public Builder orgRelSeq(Integer orgRelSeq) {
            this.empPosOrgRel.orgRelSeq = orgRelSeq;
            return this;
        }

        public Builder timeSeq(Integer timeSeq) {
            this.empPosOrgRel.timeSeq = timeSeq;
            return this;
        }
        
        public Builder number(String number) {
            this.empPosOrgRel.number = number;
            return this;
        }

        public Builder employee(Long employee) {
            this.empPosOrgRel.employee = employee;
            return this;
        }

        /**
         * The builder method is named primary but writes isPrimary, which getIsPrimary returns.
         * The value is a String, not a boolean, and is stored as given.
         */
        public Builder primary(String primary) {
            this.empPosOrgRel.isPrimary = primary;
            return this;
        }

        public Builder company(Long company) {
            this.empPosOrgRel.company = company;
            return this;
        }

        public Builder adminOrg(Long adminOrg) {
            this.empPosOrgRel.adminOrg = adminOrg;
            return this;
        }

        public Builder position(Long position) {
            this.empPosOrgRel.position = position;
            return this;
        }

        public Builder job(Long job) {
            this.empPosOrgRel.job = job;
            return this;
        }

        public Builder posStatus(Long posStatus) {
            this.empPosOrgRel.posStatus = posStatus;
            return this;
        }

        public Builder posType(Long posType) {
            this.empPosOrgRel.posType = posType;
            return this;
        }

        public Builder workplace(Long workplace) {
            this.empPosOrgRel.workplace = workplace;
            return this;
        }

        public Builder startDate(Date startDate) {
            this.empPosOrgRel.startDate = startDate;
            return this;
        }

        public Builder endDate(Date endDate) {
            this.empPosOrgRel.endDate = endDate;
            return this;
        }

        public EmpPosOrgRel build() {
            // Nulling the wrapped object makes the builder single-use: build again returns null,
            // and any field method afterwards throws NullPointerException.
            EmpPosOrgRel tmp = empPosOrgRel;
            empPosOrgRel = null;
            return tmp;
        }

    }

    public Long getAssignment() {
        return assignment;
    }

    /**
     * Set after build because the builder has no method for it; a relation built without this call
     * reports a null assignment.
     */
    public void setAssignment(Long assignment) {
        this.assignment = assignment;
    }

    public Long getContractworkplace() {
        return contractworkplace;
    }

    public void setContractworkplace(Long contractworkplace) {
        this.contractworkplace = contractworkplace;
    }

    /**
     * Overrides a getNumber declared in a supertype, so code that reads the number through that
     * supertype gets this class's number field.
     */
    @Override
    public String getNumber() {
        return number;
    }

    public String getIsPrimary() {
        return isPrimary;
    }

    public Long getCompany() {
        return company;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public Long getPosition() {
        return position;
    }

    public Long getJob() {
        return job;
    }

    /**
     * Dates are returned as the stored objects, not copies, so mutating them changes this
     * relation.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Long getPosStatus() {
        return posStatus;
    }

    public Long getPosType() {
        return posType;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getEmployee() {
        return employee;
    }

    public Integer getOrgRelSeq() {
        return orgRelSeq;
    }

    public Integer getTimeSeq() {
        return timeSeq;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }

    /**
     * Prints every declared field except extAttribute, quoting the two String fields; inherited
     * time-line data is not included.
     */
    @Override
    public String toString() {
        return "EmpPosOrgRel{" +
                "employee=" + employee +
                ", number='" + number + '\'' +
                ", isPrimary='" + isPrimary + '\'' +
                ", company=" + company +
                ", adminOrg=" + adminOrg +
                ", position=" + position +
                ", job=" + job +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", posStatus=" + posStatus +
                ", posType=" + posType +
                ", workplace=" + workplace +
                ", assignment=" + assignment +
                ", contractworkplace=" + contractworkplace +
                ", orgRelSeq=" + orgRelSeq +
                ", timeSeq=" + timeSeq +
                '}';
    }
}
