/*
 * The inputs of generating one person attendance period: the attendance file, the period and the
 * period entry, the person's own begin and end dates in that entry, and the markers the report
 * carries.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A holder with no logic: each input has its own getter and setter, and nothing checks that the
 * entry belongs to the period or that the begin date comes before the end date.
 */
public class PerAttPeriodGenParam {

    /**
     * The DynamicObjects are kept by reference and returned as the same objects, so later edits to
     * them by the caller show through these getters.
     */
    private DynamicObject fileDy;
    private DynamicObject periodDy;
    private DynamicObject periodEntry;
    /**
     * Both dates are null until set; nothing here bounds them by the entry's own range.
     */
    private Date perAttPeriodStartDate;
    private Date perAttPeriodEndDate;
    /**
     * The same four markers PerAttPeriodReport holds under the same names; the booleans default to
     * false and the strings to null, and a report gets them only when a caller copies them across.
     */
    private boolean changeTime;
    private boolean maybeCultByParam;
    /**
     * Held as plain strings; nothing here parses, orders or compares them.
     */
    private String lastStoragePeriod;
    private String earliestNoStoragePeriod;

    public DynamicObject getFileDy() {
        return fileDy;
    }

    public void setFileDy(DynamicObject fileDy) {
        this.fileDy = fileDy;
    }

    public DynamicObject getPeriodDy() {
        return periodDy;
    }

    public void setPeriodDy(DynamicObject periodDy) {
        this.periodDy = periodDy;
    }

    public DynamicObject getPeriodEntry() {
        return periodEntry;
    }

    public void setPeriodEntry(DynamicObject periodEntry) {
        this.periodEntry = periodEntry;
    }

    public Date getPerAttPeriodStartDate() {
        return perAttPeriodStartDate;
    }

    public void setPerAttPeriodStartDate(Date perAttPeriodStartDate) {
        this.perAttPeriodStartDate = perAttPeriodStartDate;
    }

    public Date getPerAttPeriodEndDate() {
        return perAttPeriodEndDate;
    }

    public void setPerAttPeriodEndDate(Date perAttPeriodEndDate) {
        this.perAttPeriodEndDate = perAttPeriodEndDate;
    }

    public boolean isChangeTime() {
        return changeTime;
    }

    public void setChangeTime(boolean changeTime) {
        this.changeTime = changeTime;
    }

    public boolean isMaybeCultByParam() {
        return maybeCultByParam;
    }

    public void setMaybeCultByParam(boolean maybeCultByParam) {
        this.maybeCultByParam = maybeCultByParam;
    }

    public String getLastStoragePeriod() {
        return lastStoragePeriod;
    }

    public void setLastStoragePeriod(String lastStoragePeriod) {
        this.lastStoragePeriod = lastStoragePeriod;
    }

    public String getEarliestNoStoragePeriod() {
        return earliestNoStoragePeriod;
    }

    public void setEarliestNoStoragePeriod(String earliestNoStoragePeriod) {
        this.earliestNoStoragePeriod = earliestNoStoragePeriod;
    }
}
