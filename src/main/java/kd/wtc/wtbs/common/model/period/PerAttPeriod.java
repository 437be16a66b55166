/*
 * A person's attendance period: the employee and attendance file, the period and its entry with the
 * entry's dates, the person's own begin and end dates in it, and the entry's mhsa.
 * Its id joins employee, entry, begin and end dates.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

/**
 * A plain bean with no logic: every field has its own getter and setter, nothing is checked or
 * derived, and no setter touches another field.
 */
public class PerAttPeriod {

    /**
     * Held as given and never rebuilt: changing the employee, entry or dates leaves the id as it
     * was until setId is called again.
     */
    private String id;
    /**
     * The ids and mhsa are primitive longs, so a field never set reads as 0, not null, and an
     * unset id cannot be told apart from a zero one.
     */
    private long employeeId;
    private long fileId;
    private long fileBoId;
    private long attPeriodId;
    private long periodId;
    /**
     * The entry's range; the person's own dates follow. All four Dates are null until set, and
     * each getter returns the stored object itself, so changing a returned Date changes this
     * record.
     */
    private Date attPeriodStartDate;
    private Date attPeriodEndDate;
    private Date perAttBeginDate;
    private Date perAttEndDate;
    private long mhsa;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public Date getAttPeriodStartDate() {
        return attPeriodStartDate;
    }

    public void setAttPeriodStartDate(Date attPeriodStartDate) {
        this.attPeriodStartDate = attPeriodStartDate;
    }

    public Date getAttPeriodEndDate() {
        return attPeriodEndDate;
    }

    public void setAttPeriodEndDate(Date attPeriodEndDate) {
        this.attPeriodEndDate = attPeriodEndDate;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public long getMhsa() {
        return mhsa;
    }

    public void setMhsa(long mhsa) {
        this.mhsa = mhsa;
    }
}
