/*
 * A plain serializable record of one trial period, holding its start date, planned and actual end
 * dates, status, and the employee, assignment and employee-stage ids, along with a modification
 * time. Unlike the timeline models, it has no base class and no builder, so it is created with the
 * default constructor and filled through setters. id is a primitive long, so it reads 0 until it
 * is set, while every other field stays null.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

/**
 * 【试用期】
 */
public class TrialPeriod implements Serializable {
    private static final long serialVersionUID = 3374614542921166920L;
    /**
     * 【试用期】标识
     */
    private long id;
    /**
     * 【试用期】雇员任职
     */
    private Long assignment;
    /**
     *  【试用期】预计结束日期
     */
    private Date preenddate;
    /**
     *  【试用期】实际结束日期
     */
    private Date realendate;
    /**
     *  【试用期】试用期开始时间
     */
    private Date trialstartdate;
    /**
     * 【试用期】试用期状态
     */
    private Long trialstatus;
    /**
     * 【试用期】雇员标识
     */
    private Long employee;
    /**
     * 【试用期】雇员阶段标识
     */
    private Long empStage;

    /**
     * 【试用期】修改时间
     */
    private Date modifytime;

    /**
     * assignment and employee are boxed Long values and can be null, unlike id.
     */
    public Long getAssignment() {
        return assignment;
    }

    public void setAssignment(Long assignment) {
        this.assignment = assignment;
    }

    public Date getPreenddate() {
        return preenddate;
    }

    public void setPreenddate(Date preenddate) {
        this.preenddate = preenddate;
    }

    public Date getRealendate() {
        return realendate;
    }

    public void setRealendate(Date realendate) {
        this.realendate = realendate;
    }

    public Date getTrialstartdate() {
        return trialstartdate;
    }

    public void setTrialstartdate(Date trialstartdate) {
        this.trialstartdate = trialstartdate;
    }

    public Long getTrialstatus() {
        return trialstatus;
    }

    public void setTrialstatus(Long trialstatus) {
        this.trialstatus = trialstatus;
    }

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Long getEmpStage() {
        return empStage;
    }

    public void setEmpStage(Long empStage) {
        this.empStage = empStage;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * Returns 0 for an unset id, so 0 cannot be told apart from a missing value.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Leaves out modifytime. For example, a freshly created object prints as TrialPeriod{id=0,
     * assignment=null, preenddate=null, realendate=null, trialstartdate=null, trialstatus=null,
     * employee=null, empStage=null}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TrialPeriod{");
        sb.append("id=").append(id);
        sb.append(", assignment=").append(assignment);
        sb.append(", preenddate=").append(preenddate);
        sb.append(", realendate=").append(realendate);
        sb.append(", trialstartdate=").append(trialstartdate);
        sb.append(", trialstatus=").append(trialstatus);
        sb.append(", employee=").append(employee);
        sb.append(", empStage=").append(empStage);
        sb.append('}');
        return sb.toString();
    }
}
