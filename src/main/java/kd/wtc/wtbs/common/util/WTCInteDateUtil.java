/*
 * Formats dates for messages the way the user reads them: in the system time zone with the
 * user's date (yyyy-MM-dd) and date-time (yyyy-MM-dd HH:mm) formats, or in the user's own time
 * zone (the same as the system's on this host).
 */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.service.KDDateUtils;

public final class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String USER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private WTCInteDateUtil() {
    }

    /** The system time zone. */
    public static SysTimeZone getSysTimeZone() {
        return new SysTimeZone(KDDateUtils.getSysTimeZone());
    }

    /** A new date format of the user, in the system time zone. */
    public static SimpleDateFormat getUserSimpleDateFormat() {
        return format(USER_DATE_FORMAT);
    }

    /** A new date-time format of the user, in the system time zone. */
    public static SimpleDateFormat getUserDateTimeFormat() {
        return format(USER_DATE_TIME_FORMAT);
    }

    /** The date and time; empty for null. */
    public static String formatBySysTzAndUserFmt(Date date) {
        return date == null ? "" : getUserDateTimeFormat().format(date);
    }

    /** The date and time in the user's time zone; empty for null. */
    public static String formatByUserTzAndFmt(Date date) {
        return formatBySysTzAndUserFmt(date);
    }

    /** The date only; empty for null. */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? "" : getUserSimpleDateFormat().format(date);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(KDDateUtils.getSysTimeZone());
        return format;
    }

    /** A time zone setting of the system. */
    public static final class SysTimeZone {

        private final TimeZone timeZone;

        private SysTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
