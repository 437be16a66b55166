/*
 * Works out the absolute times of a rostered shift's segments: a shift detail's offsets (seconds
 * from the start of its reference day) anchored to the roster day. A whole shift runs from its
 * first segment's start to its last segment's end; each day owns its time from the previous
 * day's shift end on, so the previous end bounds a shift's start. An off-non-plan day, when it is
 * expanded, runs from that bound to the next midnight.
 */
package kd.wtc.wtbs.business.util;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class ShiftParseUtil {

    private ShiftParseUtil() {
    }

    /** The start of the detail on the roster day. */
    public static Date getRosterStartDate(ShiftDetail shiftDetail, Date rosterDate) {
        shiftDetail.setCheckDate(rosterDate);
        return shiftDetail.getAbsoluteShiftStartDate();
    }

    /** The end of the detail on the roster day. */
    public static Date getRosterDetailEndDate(ShiftDetail shiftDetail, Date rosterDate) {
        shiftDetail.setCheckDate(rosterDate);
        return shiftDetail.getAbsoluteShiftEndDate();
    }

    /**
     * The shift's start on the roster day, not before prevEndDate (the previous day's shift end,
     * or the roster date). An off-non-plan shift, or one without segments, starts at the roster
     * day's start.
     */
    public static Date getRosterStartDate(Shift shift, Date rosterDate, Date prevEndDate) {
        List<ShiftDetail> details = shift.getShiftDetailList();
        Date start = shift.getOffNonPlan() || details.isEmpty() ? WTCDateUtils.getDayStart(rosterDate)
                : getRosterStartDate(details.get(0), rosterDate);
        return WTCDateUtils.getMaxDate(start, prevEndDate);
    }

    /** The shift's end; an off-non-plan shift that is expanded ends at the next midnight. */
    public static Date getRosterEndDate(Shift shift, Date rosterDate, boolean expandOffNonPlan) {
        if (shift.getOffNonPlan() && expandOffNonPlan) {
            return WTCDateUtils.addDays(WTCDateUtils.getDayStart(rosterDate), 1);
        }
        return getRosterEndDate(shift, rosterDate);
    }

    /** The last segment's end on the roster day; the roster day's start without segments. */
    public static Date getRosterEndDate(Shift shift, Date rosterDate) {
        List<ShiftDetail> details = shift.getShiftDetailList();
        return details.isEmpty() ? WTCDateUtils.getDayStart(rosterDate)
                : getRosterDetailEndDate(details.get(details.size() - 1), rosterDate);
    }

    /** The middle point that splits the shift's first half from its second, on the roster day. */
    public static Date getMiddleDate(Shift shift, Date rosterDate) {
        ShiftMiddleRule middleRule = shift.getShiftMiddleRule();
        Date refDate = RefDateType.NEXTDAY == middleRule.getMiddleRefDate() ? WTCDateUtils.addDays(rosterDate, 1) : rosterDate;
        return WTCDateUtils.getDate(refDate, middleRule.getMiddlepoint());
    }
}
