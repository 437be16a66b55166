/*
 * Wraps an internal timeline record so it can be used through the SDK timeline version interface.
 * The id and number are read straight from the wrapped record on each call.
 */
package kd.wtc.wtbs.business.timeline.ext;

import kd.sdk.wtc.wtbs.common.timeline.TimeLineInfoExt;
import kd.sdk.wtc.wtbs.common.timeline.TimeLineVersionExt;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

public abstract class AbstractTimelineVersionExt implements TimeLineVersionExt {
    private TimeLineInfo timeLineInfo;

    public AbstractTimelineVersionExt(TimeLineInfo timeLineInfo) {
        this.timeLineInfo = timeLineInfo;
    }

    @Override
    public TimeLineInfoExt getTimeLineInfo() {
        // A new adapter is created on every call, so callers get separate wrapper objects over the
        // same record.
        return new TimeLineInfoImplExt(this.timeLineInfo);
    }

    @Override
    public long getId() {
        return this.timeLineInfo.getId();
    }

    @Override
    public String getNumber() {
        return this.timeLineInfo.getNumber();
    }
}
