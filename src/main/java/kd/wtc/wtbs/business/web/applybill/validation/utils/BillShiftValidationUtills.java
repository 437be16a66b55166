/*
 * Compares an original start or end time with a new one after shifting each by a number of seconds
 * taken from the first-day or last-day shift. Start times use the first shift's start or its
 * middle point, and end times use the middle point or the last shift's end. A NEXTDAY reference
 * adds 86400 seconds, one full day. Without shifts, fixed second offsets are used instead.
 */
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import java.util.Date;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;

import org.apache.commons.lang3.time.DateUtils;

public class BillShiftValidationUtills {

    private Shift firstDateShift;

    private Shift lastDateShift;

    public BillShiftValidationUtills(Shift firstDateShift, Shift lastDateShift) {
        this.firstDateShift = firstDateShift;
        this.lastDateShift = lastDateShift;
    }

    public boolean checkStartNotBefore(Date startDate, String startMethod, Date newStart, String newStartMethod) {
        Date oldstart = getRelativeTime4Start(startDate, startMethod);
        Date newstart = getRelativeTime4Start(newStart, newStartMethod);
        // True only when the adjusted original start is strictly later than the adjusted new
        // start; equal times give false.
        return oldstart.compareTo(newstart) > 0;
    }

    public boolean checkEndNotAfter(Date endDate, String endMethod, Date newEnd, String newEndMethod) {
        Date oldend = getRelativeTime4End(endDate, endMethod);
        Date newend = getRelativeTime4End(newEnd, newEndMethod);
        // True only when the adjusted original end is strictly earlier than the adjusted new end;
        // equal times give false.
        return oldend.compareTo(newend) < 0;
    }

    private Date getRelativeTime4Start(Date date, String dateMethod) {
        // "3": exact time, "0"/"1": half-day methods, otherwise whole day
        if (HRStringUtils.equals(dateMethod, "3")) {
            return date;
        } else if (HRStringUtils.equals(dateMethod, "0")) {
            // Method "0" and any unlisted method both add the first shift's start offset; only "1"
            // uses the middle point.
            return DateUtils.addSeconds(date, getFirstSecond());
        } else if (HRStringUtils.equals(dateMethod, "1")) {
            return DateUtils.addSeconds(date, getMiddleSecond());
        } else {
            return DateUtils.addSeconds(date, getFirstSecond());
        }
    }

    private int getFirstSecond() {
        if (firstDateShift != null) {
            return firstDateShift.getLastShiftStartDate();
        }
        return 0;
    }

    private int getMiddleSecond() {
        if (firstDateShift != null) {
            // The value is in seconds from the date, for example a middle point of 43200 with
            // NEXTDAY gives 43200 + 86400 = 129600.
            int middlepoint = firstDateShift.getShiftMiddleRule().getMiddlepoint();
            // The middle rule always comes from the first-day shift, even when an end time with
            // method "0" is adjusted.
            if (RefDateType.NEXTDAY == firstDateShift.getShiftMiddleRule().getMiddleRefDate()) {
                middlepoint += 86400;
            }
            return middlepoint;
        }
        return 18;
    }

    private Date getRelativeTime4End(Date date, String dateMethod) {
        if (HRStringUtils.equals(dateMethod, "3")) {
            return date;
        } else if (HRStringUtils.equals(dateMethod, "0")) {
            return DateUtils.addSeconds(date, getMiddleSecond());
        } else if (HRStringUtils.equals(dateMethod, "1")) {
            return DateUtils.addSeconds(date, getLastSecond());
        } else {
            return DateUtils.addSeconds(date, getLastSecond());
        }
    }

    private int getLastSecond() {
        if (lastDateShift != null) {
            int lastShiftEndDate = lastDateShift.getLastShiftEndDate();
            // Here the reference day is compared through its code, unlike the enum comparison in
            // getMiddleSecond.
            if (RefDateType.NEXTDAY.code.equals(lastDateShift.getLastRefEndDay())) {
                lastShiftEndDate += 86400;
            }
            return lastShiftEndDate;
        }
        return 12;
    }
}
