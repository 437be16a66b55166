/*
 * Holds one timeline entry of seniority dates for an employee, namely first and current company
 * join dates and the date work began, tied to an assignment id and to its own start and end dates.
 * The timeline info that AbstractTimeLineInfo needs is passed in through withTimeSeq, which
 * returns a single-use Builder. The builder sets no fields, so every value here is filled through
 * setters after build.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

/**
 * 司龄信息
 */
public class Perserlen extends AbstractTimeLineInfo implements Serializable {
    private static final long serialVersionUID = -6359206436720402132L;
    /**
     * 雇员
     */
    private Long employee;

    /**
     * 最初入司时间
     */
    private Date firstJoinComDate;

    /**
     * 入司时间
     */
    private Date joinComDate;

    /**
     * 参加工作时间
     */
    private Date joinWorkTime;

    /**
     * 任职id
     */
    private Long assignment;

    /**
     * 有效开始时间
     */
    private Date startDate;

    /**
     * 有效结束时间
     */
    private Date endDate;

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Date getFirstJoinComDate() {
        return firstJoinComDate;
    }

    public void setFirstJoinComDate(Date firstJoinComDate) {
        this.firstJoinComDate = firstJoinComDate;
    }

    public Date getJoinComDate() {
        return joinComDate;
    }

    public void setJoinComDate(Date joinComDate) {
        this.joinComDate = joinComDate;
    }

    public Date getJoinWorkTime() {
        return joinWorkTime;
    }

    public void setJoinWorkTime(Date joinWorkTime) {
        this.joinWorkTime = joinWorkTime;
    }

    public Long getAssignment() {
        return assignment;
    }

    public void setAssignment(Long assignment) {
        this.assignment = assignment;
    }

    /**
     * startDate and endDate are fields of this class, and nothing here links them to the
     * TimeLineInfo passed to the constructor, so they have to be set separately.
     */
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


    /**
     * There is no no-arg constructor, so every instance carries timeline info from creation.
     */
    protected Perserlen(TimeLineInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Wraps a new instance in a Builder, which keeps the instance until build is called.
     */
    public static Builder withTimeSeq(TimeLineInfo timeSeqEntity) {
        return new Builder(new Perserlen(timeSeqEntity));
    }

    public static class Builder {
        private Perserlen perserlen;

        protected Builder(Perserlen perserlen) {
            this.perserlen = perserlen;
        }

        /**
         * Returns the instance and clears the builder's reference, so a second build returns null.
         */
        public Perserlen build() {
            Perserlen tmp = this.perserlen;
            this.perserlen = null;
            return tmp;
        }
    }
}
