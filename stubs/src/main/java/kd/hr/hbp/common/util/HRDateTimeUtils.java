// Stand-in for the platform: date and time helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** The platform's latest date, 2999-12-31 00:00 (open-ended versions end there). */
    public static Date getSysMaxDate() {
        return Date.from(java.time.LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date addDay(Date date, long days) {
        return date == null ? null : Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant());
    }

    public static Date addMinute(Date date, long minutes) {
        return date == null ? null : new Date(date.getTime() + minutes * 60_000L);
    }

    public static Date addSecond(Date date, long seconds) {
        return date == null ? null : new Date(date.getTime() + seconds * 1000L);
    }

    /** The difference from start to end in the given unit ("d": whole calendar days). */
    public static long dateDiff(String interval, Date start, Date end) {
        if (!"d".equalsIgnoreCase(interval)) {
            throw new IllegalArgumentException("unsupported interval " + interval);
        }
        ZoneId zone = ZoneId.systemDefault();
        return ChronoUnit.DAYS.between(start.toInstant().atZone(zone).toLocalDate(),
                end.toInstant().atZone(zone).toLocalDate());
    }
}
