/*
 * Whether leave, trip and overtime bills may cross 24 hours (and whether the leave flag came from
 * the app's custom parameter rather than the system parameters), and the time window used on days
 * without a plan: start and end as seconds of the day, the end on the duty date or the next day.
 */
package kd.wtc.wtbs.common.bill;

public class BillCross24HourParams {

    private boolean allowCross24HourVa;
    private boolean allowCross24HourTp;
    private boolean allowCross24HourOt;
    private boolean defByCustomParamsVa;
    private int timeRangeStart;
    private int timeRangeEnd;
    private String referenceEndDay;

    public boolean isAllowCross24HourVa() {
        return allowCross24HourVa;
    }

    public BillCross24HourParams setAllowCross24HourVa(boolean allowCross24HourVa) {
        this.allowCross24HourVa = allowCross24HourVa;
        return this;
    }

    public boolean isAllowCross24HourTp() {
        return allowCross24HourTp;
    }

    public BillCross24HourParams setAllowCross24HourTp(boolean allowCross24HourTp) {
        this.allowCross24HourTp = allowCross24HourTp;
        return this;
    }

    public boolean isAllowCross24HourOt() {
        return allowCross24HourOt;
    }

    public BillCross24HourParams setAllowCross24HourOt(boolean allowCross24HourOt) {
        this.allowCross24HourOt = allowCross24HourOt;
        return this;
    }

    public boolean isDefByCustomParamsVa() {
        return defByCustomParamsVa;
    }

    public BillCross24HourParams setDefByCustomParamsVa(boolean defByCustomParamsVa) {
        this.defByCustomParamsVa = defByCustomParamsVa;
        return this;
    }

    public int getTimeRangeStart() {
        return timeRangeStart;
    }

    public BillCross24HourParams setTimeRangeStart(int timeRangeStart) {
        this.timeRangeStart = timeRangeStart;
        return this;
    }

    public int getTimeRangeEnd() {
        return timeRangeEnd;
    }

    public BillCross24HourParams setTimeRangeEnd(int timeRangeEnd) {
        this.timeRangeEnd = timeRangeEnd;
        return this;
    }

    public String getReferenceEndDay() {
        return referenceEndDay;
    }

    public BillCross24HourParams setReferenceEndDay(String referenceEndDay) {
        this.referenceEndDay = referenceEndDay;
        return this;
    }

    /** The window ends on the duty date itself (reference day "0", the default). */
    public boolean isReferenceCurrentDay() {
        return referenceEndDay == null || "0".equals(referenceEndDay);
    }
}
