/*
 * Carries per-request data used when splitting archive-control checks by shift: each file's
 * minimum bizdate per date range, each file's first-shift start and last-shift end per day, the
 * duty shift response, and a flag for schedules longer than 24 hours. It only stores what callers
 * set. Its lookups return an empty map, null, or the given date when a file or day has no data.
 * Both maps must be set before their lookups are used, because those lookups read the fields
 * without a null check.
 */
package kd.wtc.wtbs.business.archctrl.model;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.util.Tuple;

public class ArchiveControlSplitDataContext {

    /**
     * Map<考勤档案ID, Map<时间区间, 最小bizdate>>
     */
    private Map<Long, Map<DateRange, Date>> minBizDateMap;

    /**
     * Map<考勤档案ID, Map<日期, Tuple<首班开始时间, 末班结束时间>>>
     */
    private Map<Long, Map<Date, Tuple<Date, Date>>> shiftFirstAndLastDateMap;

    /**
     * 排班列表
     */
    private DutyShiftResponse shiftResponse;

    /**
     * 是否超过24h排班
     */
    private boolean crossOver24h;

    public Map<Long, Map<DateRange, Date>> getMinBizDateMap() {
        return minBizDateMap;
    }

    public void setMinBizDateMap(Map<Long, Map<DateRange, Date>> minBizDateMap) {
        this.minBizDateMap = minBizDateMap;
    }

    public Map<Long, Map<Date, Tuple<Date, Date>>> getShiftFirstAndLastDateMap() {
        return shiftFirstAndLastDateMap;
    }

    public void setShiftFirstAndLastDateMap(Map<Long, Map<Date, Tuple<Date, Date>>> shiftFirstAndLastDateMap) {
        this.shiftFirstAndLastDateMap = shiftFirstAndLastDateMap;
    }

    public DutyShiftResponse getShiftResponse() {
        return shiftResponse;
    }

    public void setShiftResponse(DutyShiftResponse shiftResponse) {
        this.shiftResponse = shiftResponse;
    }

    public boolean isCrossOver24h() {
        return crossOver24h;
    }

    public void setCrossOver24h(boolean crossOver24h) {
        this.crossOver24h = crossOver24h;
    }

    /**
     * Gives callers an empty map instead of null for a file that has no entry, so they can iterate
     * without a null check.
     */
    public Map<DateRange, Date> getPeriodSchMap(long attFileBoId) {
        Map<DateRange, Date> map = this.minBizDateMap.get(attFileBoId);
        return null == map ? Collections.emptyMap() : map;
    }

    /**
     * Returns null when either the file or the day is missing. The Date key must equal the stored
     * day exactly, including its time part.
     */
    public Tuple<Date, Date> getShiftFirstAndLastDateTuple(long attFileBoId, Date date) {
        Map<Date, Tuple<Date, Date>> map = this.shiftFirstAndLastDateMap.get(attFileBoId);
        return null != map ? map.get(date) : null;
    }

    // 找到首末班时间区间包含bizDate的排班日期，找不到则返回bizDate本身
    public Date getShiftDate(long attFileBoId, Date bizDate) {
        Map<Date, Tuple<Date, Date>> map = this.shiftFirstAndLastDateMap.get(attFileBoId);
        if (null == map) {
            return bizDate;
        }
        for (Map.Entry<Date, Tuple<Date, Date>> entry : map.entrySet()) {
            Tuple<Date, Date> value = entry.getValue();
            if (null == value) {
                continue;
            }
            Date startDate = value.getKey();
            Date endDate = value.getValue();
            // Both comparisons are strict, so a bizDate equal to a first-shift start or a
            // last-shift end does not match. With a span of 08:00 to 17:00 on day D, 09:00 maps to
            // D, but 08:00 returns itself. If spans overlap, the map's iteration order decides
            // which day is returned.
            if (startDate != null && endDate != null && bizDate != null &&
                startDate.before(bizDate) && endDate.after(bizDate)) {
                return entry.getKey();
            }
        }
        return bizDate;
    }
}
