/*
 * One time bucket of a split interval: its start and end, where it lies against the shift
 * (TimeBucketPositionEnum code) and what the shift makes of it (ShiftTimeBucketPropertyEnum
 * code), with the day's date type, date attribute and shift.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * A plain mutable bean. Every field stays null until its setter runs, and no setter checks its
 * value or any other field.
 */
public class TimeIntervalResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here checks that the start lies before the end.
     */
    private Date intervalStartDate;
    private Date intervalEndDate;
    /**
     * Kept as a plain code string, so any text is accepted; nothing here matches it against
     * TimeBucketPositionEnum.
     */
    private String timeBucketPosition;
    /**
     * Likewise a free string, and nothing here matches it against ShiftTimeBucketPropertyEnum.
     */
    private String shiftTimeBucketProperty;
    /**
     * A Long that stays null when the day's date type was never set.
     */
    private Long dateType;
    private String dateAttribute;
    /**
     * Held by reference. Serializing this result also writes the Shift, which works only if that
     * Shift instance is serializable.
     */
    private Shift shiftSpec;

    public Date getIntervalStartDate() {
        return intervalStartDate;
    }

    public void setIntervalStartDate(Date intervalStartDate) {
        this.intervalStartDate = intervalStartDate;
    }

    public Date getIntervalEndDate() {
        return intervalEndDate;
    }

    public void setIntervalEndDate(Date intervalEndDate) {
        this.intervalEndDate = intervalEndDate;
    }

    public String getTimeBucketPosition() {
        return timeBucketPosition;
    }

    public void setTimeBucketPosition(String timeBucketPosition) {
        this.timeBucketPosition = timeBucketPosition;
    }

    public String getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    public void setShiftTimeBucketProperty(String shiftTimeBucketProperty) {
        this.shiftTimeBucketProperty = shiftTimeBucketProperty;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public Shift getShiftSpec() {
        return shiftSpec;
    }

    public void setShiftSpec(Shift shiftSpec) {
        this.shiftSpec = shiftSpec;
    }

    @Override
    public String toString() {
        // The date type, date attribute and shift are left out of the text. Two buckets that
        // differ only in those fields print the same.
        return "TimeIntervalResult{" + intervalStartDate + " - " + intervalEndDate + ", position="
                + timeBucketPosition + ", property=" + shiftTimeBucketProperty + '}';
    }
}
