/*
 * The wtc copy of commons-lang3's DateUtils: each method hands its arguments to
 * org.apache.commons.lang3.time.DateUtils unchanged.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date addDays(Date date, int amount) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, amount);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
    }
}
