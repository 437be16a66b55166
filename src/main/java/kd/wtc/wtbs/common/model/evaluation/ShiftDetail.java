/*
 * One time segment of a shift: start and end as seconds from the start of their reference day
 * ("0" the roster day, "1" the next day, "-1" the day before), the work time, the work-start and
 * work-end flags and the out-work type. Once anchored to a roster day with setCheckDate, it gives
 * the segment's absolute start and end.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class ShiftDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean workTimeStart;
    private boolean workTimeEnd;
    private String refStartDay;
    private String refEndDay;
    private String outWorkType;
    private int shiftStartDate;
    private int shiftEndDate;
    private String shiftStartDateStr;
    private String shiftEndDateStr;
    private BigDecimal workTime;
    private Date checkDate;

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public void setWorkTimeStart(boolean workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

    public void setWorkTimeEnd(boolean workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public void setRefStartDay(String refStartDay) {
        this.refStartDay = refStartDay;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public void setRefEndDay(String refEndDay) {
        this.refEndDay = refEndDay;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(int shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(int shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }

    public String getShiftStartDateStr() {
        return shiftStartDateStr;
    }

    public void setShiftStartDateStr(String shiftStartDateStr) {
        this.shiftStartDateStr = shiftStartDateStr;
    }

    public String getShiftEndDateStr() {
        return shiftEndDateStr;
    }

    public void setShiftEndDateStr(String shiftEndDateStr) {
        this.shiftEndDateStr = shiftEndDateStr;
    }

    /** The segment's work time in seconds. */
    public BigDecimal getWorkTime() {
        return workTime;
    }

    public void setWorkTime(BigDecimal workTime) {
        this.workTime = workTime;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    /** Anchors the segment to a roster day (its time of day is dropped). */
    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public Date getAbsoluteShiftStartDate() {
        return absolute(refStartDay, shiftStartDate);
    }

    public Date getAbsoluteShiftEndDate() {
        return absolute(refEndDay, shiftEndDate);
    }

    /** Start of the check day, moved by the reference day, plus the seconds; null before setCheckDate. */
    private Date absolute(String refDay, int seconds) {
        if (checkDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(checkDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (refDay != null && refDay.trim().matches("-?\\d+")) {
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(refDay.trim()));
        }
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }
}
