/*
 * Holds one timeline entry of an employee's departure, with the depart date and the last working
 * date. Instances come from withTimeSeq, whose single-use Builder sets no fields, so the employee
 * id and the dates are filled through setters after build.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

/**
 * 离职信息
 */
public class Termination extends AbstractTimeLineInfo implements Serializable {
    /**
     * This matches Perserlen's value. Java compares serialVersionUID only within the same class,
     * so the two values never interfere.
     */
    private static final long serialVersionUID = -6359206436720402132L;
    /**
     * 雇员
     */
    private Long employee;

    /**
     * 离职日期departdate
     */
    private Date departdate;

    /**
     * 最后工作日期
     */
    private Date lastworkdate;

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Date getDepartdate() {
        return departdate;
    }

    public void setDepartdate(Date departdate) {
        this.departdate = departdate;
    }

    public Date getLastworkdate() {
        return lastworkdate;
    }

    public void setLastworkdate(Date lastworkdate) {
        this.lastworkdate = lastworkdate;
    }

    protected Termination(TimeLineInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Passes the timeline info into the protected constructor, so no instance exists without it.
     */
    public static Builder withTimeSeq(TimeLineInfo timeSeqEntity) {
        return new Builder(new Termination(timeSeqEntity));
    }

    public static class Builder {
        private Termination termination;

        protected Builder(Termination termination) {
            this.termination = termination;
        }

        /**
         * Returns the instance and clears the builder's reference, so a second build returns null.
         */
        public Termination build() {
            Termination tmp = this.termination;
            this.termination = null;
            return tmp;
        }
    }
}
