// Stand-in for the platform: the SDK's span of days (start and end day, both included).
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;

public class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date startDate;
    private final Date endDate;

    private DateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public static DateRange of(Date startDate, Date endDate) {
        return new DateRange(startDate, endDate);
    }

    /** Spans that overlap or follow each other day by day become one, in start order. */
    public static List<DateRange> mergeDateRanges(List<DateRange> ranges) {
        List<DateRange> sorted = new ArrayList<>(ranges);
        sorted.sort(Comparator.comparing(DateRange::getStartDate));
        List<DateRange> merged = new ArrayList<>(sorted.size());
        for (DateRange range : sorted) {
            DateRange last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && !range.startDate.after(DateUtils.addDays(last.endDate, 1))) {
                Date end = range.endDate.after(last.endDate) ? range.endDate : last.endDate;
                merged.set(merged.size() - 1, of(last.startDate, end));
            } else {
                merged.add(range);
            }
        }
        return merged;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isInRange(Date date) {
        return !date.before(startDate) && !date.after(endDate);
    }

    public boolean isOneDay() {
        return DateUtils.isSameDay(startDate, endDate);
    }

    /** The days both spans hold, or null when they share none. */
    public DateRange crossDateRange(DateRange other) {
        Date start = startDate.after(other.startDate) ? startDate : other.startDate;
        Date end = endDate.before(other.endDate) ? endDate : other.endDate;
        return start.after(end) ? null : of(start, end);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateRange)) {
            return false;
        }
        DateRange other = (DateRange) o;
        return Objects.equals(startDate, other.startDate) && Objects.equals(endDate, other.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate);
    }

    @Override
    public String toString() {
        return "DateRange{" + startDate + " - " + endDate + '}';
    }
}
