/*
 * A shift as attendance evaluation uses it: its version id and bo id, name, whether it is a day
 * off, whether a day off counts as non-plan time, its clock rule, its time segments in order and
 * its middle point. The shift's own start is the first segment's start, its end the last
 * segment's end (seconds from the day each refers to); its standard time is the sum of its
 * segments' work time.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Shift implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id of the shift version (wtbd_shift row). */
    private long id;
    /** The bo id shared by all versions of the shift. */
    private long boId;
    private String name;
    /** A day off (休息班). */
    private boolean off;
    /** On a day off, the whole day counts as non-plan time. */
    private boolean offNonPlan;
    private long clockRuleId;
    private List<ShiftDetail> shiftDetailList = new ArrayList<>();
    private ShiftMiddleRule shiftMiddleRule;

    public Shift() {
    }

    public Shift(long id, long boId, String name) {
        this.id = id;
        this.boId = boId;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public long getClockRuleId() {
        return clockRuleId;
    }

    public void setClockRuleId(long clockRuleId) {
        this.clockRuleId = clockRuleId;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    /** The shift's standard work time: its segments' work time in seconds, summed. */
    public long getStandardTime() {
        return shiftDetailList.stream().map(ShiftDetail::getWorkTime).filter(java.util.Objects::nonNull)
                .mapToLong(BigDecimal::longValue).sum();
    }

    /** Seconds of the first segment's start; 0 without segments. */
    public int getLastShiftStartDate() {
        return shiftDetailList.isEmpty() ? 0 : shiftDetailList.get(0).getShiftStartDate();
    }

    /** Seconds of the last segment's end; 0 without segments. */
    public int getLastShiftEndDate() {
        return shiftDetailList.isEmpty() ? 0 : shiftDetailList.get(shiftDetailList.size() - 1).getShiftEndDate();
    }

    /** The day the last segment's end refers to; null without segments. */
    public String getLastRefEndDay() {
        return shiftDetailList.isEmpty() ? null : shiftDetailList.get(shiftDetailList.size() - 1).getRefEndDay();
    }

    @Override
    public String toString() {
        return "Shift{id=" + id + ", boId=" + boId + ", name=" + name + ", off=" + off + '}';
    }
}
