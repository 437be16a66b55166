/*
 * Read-only adapter that exposes a timeline record through the SDK timeline info interface. Every
 * getter forwards to the wrapped record at call time and nothing is cached. The adapter therefore
 * reports whatever the record returns when asked, including its id, number, business key, date
 * range and current-data flag.
 */
package kd.wtc.wtbs.business.timeline.ext;

import java.time.LocalDate;

import kd.sdk.wtc.wtbs.common.timeline.TimeLineInfoExt;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

public class TimeLineInfoImplExt implements TimeLineInfoExt {

    private TimeLineInfo timeLineInfo;

    public TimeLineInfoImplExt(TimeLineInfo timeLineInfo) {
        this.timeLineInfo = timeLineInfo;
    }

    @Override
    public long getId() {
        return this.timeLineInfo.getId();
    }

    @Override
    public String getNumber() {
        return this.timeLineInfo.getNumber();
    }

    @Override
    public String getBizKey() {
        return this.timeLineInfo.getBizKey();
    }

    @Override
    public LocalDate getStartDate() {
        return this.timeLineInfo.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return this.timeLineInfo.getEndDate();
    }

    @Override
    public boolean isCurrentData() {
        return this.timeLineInfo.isCurrentData();
    }
}
