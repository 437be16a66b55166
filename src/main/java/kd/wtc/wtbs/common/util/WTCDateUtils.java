/*
 * Date helpers on java.util.Date and java.time in the default time zone: day bounds, shifting, ranges and overlap.
 */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

import kd.wtc.wtbs.common.util.Tuples.Tuple2;

public final class WTCDateUtils {

    /** Last second of a day: day ends are 23:59:59 (.000). */
    private static final LocalTime DAY_LAST_TIME = LocalTime.of(23, 59, 59);

    private WTCDateUtils() {
    }

    // ---- conversions

    public static Date toDate(LocalDate localDate) {
        return toDate(localDate, ZoneId.systemDefault());
    }

    public static Date toDate(LocalDate localDate, ZoneId zoneId) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(zoneId).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return toLocalDate(date, ZoneId.systemDefault());
    }

    public static LocalDate toLocalDate(Date date, ZoneId zoneId) {
        // getTime instead of toInstant, which java.sql.Date does not support.
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(zoneId).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    /** ISO text of the day, e.g. 2024-03-05. */
    public static String format(LocalDate localDate) {
        return localDate == null ? null : DateTimeFormatter.ISO_LOCAL_DATE.format(localDate);
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    public static String date2Str(Date date, String pattern) {
        return date2Str(date, getSimpleDateFormat(pattern));
    }

    public static String date2Str(Date date, SimpleDateFormat format) {
        return date == null ? null : format.format(date);
    }

    /** Parses the text with the pattern; null for null text or text that does not match. */
    public static Date str2Date(String str, String pattern) {
        if (str == null) {
            return null;
        }
        SimpleDateFormat format = getSimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Drops what the pattern does not show, e.g. yyyy-MM-dd cuts the time of day. */
    public static Date date2date(Date date, String pattern) {
        return str2Date(date2Str(date, pattern), pattern);
    }

    // ---- day bounds

    public static Date getDayStart(Date date) {
        return toDate(toLocalDate(date));
    }

    public static Date getDayStartTime(Date date) {
        return getDayStart(date);
    }

    public static Date getZeroDate(Date date) {
        return getDayStart(date);
    }

    public static Date getDayBegin(Date date) {
        return getDayStart(date);
    }

    /** Start of today. */
    public static Date getDayBegin() {
        return toDate(LocalDate.now());
    }

    /** 23:59:59 of the date's day. */
    public static Date getDayEnd(Date date) {
        return date == null ? null : toDate(toLocalDate(date).atTime(DAY_LAST_TIME));
    }

    public static Date getDayLastDate(Date date) {
        return getDayEnd(date);
    }

    /** The date's day start plus the given number of seconds. */
    public static Date getDate(Date date, int seconds) {
        return date == null ? null : DateUtils.addSeconds(getDayStart(date), seconds);
    }

    /** 2999-12-31 00:00, the open end of history records. */
    public static Date getMaxEndDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    /** 1900-01-01 00:00, the earliest date in use. */
    public static Date getMinEndDate() {
        return toDate(LocalDate.of(1900, 1, 1));
    }

    // ---- shifting

    public static Date add(Date date, int calendarField, int amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date getCustomDate(Date date, int days) {
        return addDays(date, days);
    }

    public static Date getCustomMouth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    public static int getNowYear() {
        return LocalDate.now().getYear();
    }

    /** Current month, 1 to 12. */
    public static int getNowMonth() {
        return LocalDate.now().getMonthValue();
    }

    // ---- week, month, quarter and year bounds (weeks run Monday to Sunday)

    public static Date getBeginDayOfWeek(Date date) {
        return toDate(toLocalDate(date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
    }

    public static Date getEndDayOfWeek(Date date) {
        return lastSecond(toLocalDate(date).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)));
    }

    public static Date getBeginDayOfMonth(Date date) {
        return toDate(toLocalDate(date).withDayOfMonth(1));
    }

    public static Date getEndDayOfMonth(Date date) {
        return lastSecond(toLocalDate(date).with(TemporalAdjusters.lastDayOfMonth()));
    }

    public static Date getStartDayOfQuarter(Date date) {
        return toDate(quarterStart(toLocalDate(date)));
    }

    public static Date getEndDayOfQuarter(Date date) {
        return lastSecond(quarterStart(toLocalDate(date)).plusMonths(3).minusDays(1));
    }

    public static Date getBeginDayOfYear(Date date) {
        return toDate(toLocalDate(date).withDayOfYear(1));
    }

    public static Date getEndDayOfYear(Date date) {
        return lastSecond(toLocalDate(date).with(TemporalAdjusters.lastDayOfYear()));
    }

    private static LocalDate quarterStart(LocalDate day) {
        int firstMonth = (day.getMonthValue() - 1) / 3 * 3 + 1;
        return LocalDate.of(day.getYear(), firstMonth, 1);
    }

    private static Date lastSecond(LocalDate day) {
        return toDate(day.atTime(DAY_LAST_TIME));
    }

    // ---- comparison

    /** Later of the dates, nulls skipped; null when none is given. */
    public static Date getMaxDate(Date... dates) {
        Date max = null;
        if (dates != null) {
            for (Date date : dates) {
                if (date != null && (max == null || date.after(max))) {
                    max = date;
                }
            }
        }
        return max;
    }

    /** Earlier of the dates, nulls skipped; null when none is given. */
    public static Date getMinDate(Date... dates) {
        Date min = null;
        if (dates != null) {
            for (Date date : dates) {
                if (date != null && (min == null || date.before(min))) {
                    min = date;
                }
            }
        }
        return min;
    }

    public static boolean isSameDate(Date date1, Date date2) {
        return date1 != null && date2 != null && toLocalDate(date1).equals(toLocalDate(date2));
    }

    /** Whole days from the day of start to the day of end; negative when end is earlier. */
    public static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    /** start <= date <= end by instant; false when any is null. */
    public static boolean betweenTimeEquals(Date date, Date start, Date end) {
        return date != null && start != null && end != null && !date.before(start) && !date.after(end);
    }

    /** start day <= date's day <= end day; false when any is null. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        return date != null && start != null && end != null
                && betweenDate(toLocalDate(date), toLocalDate(start), toLocalDate(end));
    }

    /** Same as betweenDay: the date's day lies in the start..end days, both inclusive. */
    public static boolean betweenDate(Date date, Date start, Date end) {
        return betweenDay(date, start, end);
    }

    /** start <= date <= end; false when any is null. */
    public static boolean betweenDate(LocalDate date, LocalDate start, LocalDate end) {
        return date != null && start != null && end != null && !date.isBefore(start) && !date.isAfter(end);
    }

    /** Whether [start1, end1) and [start2, end2) overlap (left closed, right open). */
    public static boolean hasIntersectionLCRO(Date start1, Date end1, Date start2, Date end2) {
        return start1 != null && end1 != null && start2 != null && end2 != null
                && start1.before(end2) && start2.before(end1);
    }

    /** Length of the overlap of [start1, end1] and [start2, end2] in seconds; 0 when they do not overlap. */
    public static long getDateInsectionTimes(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || end1 == null || start2 == null || end2 == null) {
            return 0L;
        }
        long millis = Math.min(end1.getTime(), end2.getTime()) - Math.max(start1.getTime(), start2.getTime());
        return millis > 0 ? millis / 1000 : 0L;
    }

    /** The common days of two inclusive day ranges, as a one-element list, or an empty list. */
    public static List<Tuple2<LocalDate, LocalDate>> getTimeCross(Tuple2<LocalDate, LocalDate> range1,
            Tuple2<LocalDate, LocalDate> range2) {
        if (range1 == null || range2 == null || range1.item1 == null || range1.item2 == null
                || range2.item1 == null || range2.item2 == null) {
            return new ArrayList<>();
        }
        LocalDate start = range1.item1.isAfter(range2.item1) ? range1.item1 : range2.item1;
        LocalDate end = range1.item2.isBefore(range2.item2) ? range1.item2 : range2.item2;
        return start.isAfter(end) ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(new Tuple2<>(start, end)));
    }

    // ---- day lists

    /** Day start of every day from start's day to end's day, inclusive; empty when end is earlier. */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> result = new ArrayList<>();
        for (LocalDate day : getLocalDateRange(start, end)) {
            result.add(toDate(day));
        }
        return result;
    }

    /** Every day from start's day to end's day, inclusive; empty when end is earlier. */
    public static List<LocalDate> getLocalDateRange(Date start, Date end) {
        List<LocalDate> result = new ArrayList<>();
        if (start == null || end == null) {
            return result;
        }
        LocalDate last = toLocalDate(end);
        for (LocalDate day = toLocalDate(start); !day.isAfter(last); day = day.plusDays(1)) {
            result.add(day);
        }
        return result;
    }
}
