// Stand-in for app wtes (attendance evaluation): splits a roster day's interval by its shift. The
// shift is the wtbd_shift row of the interval's shift id in the stand-in's store, whose entry
// "shiftentry" holds the shift's time segments: startday / endday (day offset from the roster
// day: -1, 0, 1), start / end (seconds after that day's midnight) and property (the
// ShiftTimeBucketPropertyEnum code, "1" work time when missing).
package stubs.apps.wtes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtbs.common.enums.TimeBucketPositionEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import stubs.apps.AppRows;

public class IShiftSplitService {

    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The interval [start, end) cut into time buckets: the part before the shift, each shift
     * segment (and each gap between segments, as rest time) and the part after the shift; only
     * the parts inside the interval are given. A day-off shift gives the whole interval as
     * non-plan time; a shift that is not stored gives no buckets.
     */
    public List<TimeIntervalResult> shiftSplitSimple(TimeInterval interval) {
        List<TimeIntervalResult> buckets = new ArrayList<>();
        Shift shift = interval.getShiftSpec();
        Date start = interval.getStartDate();
        Date end = interval.getEndDate();
        if (shift == null || start == null || end == null || !start.before(end)) {
            return buckets;
        }
        if (shift.isOff()) {
            add(buckets, interval, start.getTime(), end.getTime(), TimeBucketPositionEnum.NON_PLAN_TIME,
                    ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
            return buckets;
        }
        DynamicObject shiftRow = AppRows.loadOne("wtbd_shift", shift.getId());
        if (shiftRow == null || interval.getRosterDate() == null) {
            return buckets;
        }
        long day = interval.getRosterDate().getTime();
        List<long[]> segments = new ArrayList<>();
        List<String> properties = new ArrayList<>();
        List<DynamicObject> entries = new ArrayList<>(shiftRow.getDynamicObjectCollection("shiftentry"));
        entries.sort((a, b) -> Long.compare(instant(day, a, "startday", "start"), instant(day, b, "startday", "start")));
        for (DynamicObject entry : entries) {
            segments.add(new long[]{instant(day, entry, "startday", "start"), instant(day, entry, "endday", "end")});
            String property = entry.getString("property");
            properties.add(property == null || property.isEmpty() ? ShiftTimeBucketPropertyEnum.WORK_TIME.getCode() : property);
        }
        if (segments.isEmpty()) {
            add(buckets, interval, start.getTime(), end.getTime(), TimeBucketPositionEnum.NON_PLAN_TIME,
                    ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
            return buckets;
        }
        long shiftStart = segments.get(0)[0];
        long shiftEnd = segments.get(segments.size() - 1)[1];
        add(buckets, interval, start.getTime(), Math.min(end.getTime(), shiftStart), TimeBucketPositionEnum.BEFORE_SHIFT,
                ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
        for (int i = 0; i < segments.size(); i++) {
            long[] segment = segments.get(i);
            if (i > 0) {
                add(buckets, interval, segments.get(i - 1)[1], segment[0], TimeBucketPositionEnum.IN_SHIFT,
                        ShiftTimeBucketPropertyEnum.REST_TIME.getCode());
            }
            add(buckets, interval, segment[0], segment[1], TimeBucketPositionEnum.IN_SHIFT, properties.get(i));
        }
        add(buckets, interval, Math.max(start.getTime(), shiftEnd), end.getTime(), TimeBucketPositionEnum.AFTER_SHIFT,
                ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
        return buckets;
    }

    private static long instant(long day, DynamicObject entry, String dayField, String secondsField) {
        return day + entry.getInt(dayField) * DAY + entry.getInt(secondsField) * 1000L;
    }

    /** Adds the part of [from, to) that lies inside the interval, when there is one. */
    private static void add(List<TimeIntervalResult> buckets, TimeInterval interval, long from, long to,
                            TimeBucketPositionEnum position, String property) {
        long overlapStart = Math.max(from, interval.getStartDate().getTime());
        long overlapEnd = Math.min(to, interval.getEndDate().getTime());
        if (overlapStart >= overlapEnd) {
            return;
        }
        TimeIntervalResult bucket = new TimeIntervalResult();
        bucket.setIntervalStartDate(new Date(overlapStart));
        bucket.setIntervalEndDate(new Date(overlapEnd));
        bucket.setTimeBucketPosition(position.getCode());
        bucket.setShiftTimeBucketProperty(property);
        bucket.setDateType(interval.getDateType());
        bucket.setDateAttribute(interval.getDateAttribute());
        bucket.setShiftSpec(interval.getShiftSpec());
        buckets.add(bucket);
    }
}
