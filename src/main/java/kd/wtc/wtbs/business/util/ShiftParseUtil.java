/*
 * Works out the absolute times of a rostered shift's segments: a shift detail's offsets (seconds
 * from the start of its reference day) anchored to the roster day.
 */
package kd.wtc.wtbs.business.util;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;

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
}
