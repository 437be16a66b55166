/*
 * Concrete timeline version adapter; all of its behaviour, including id, number and info wrapping,
 * comes from the parent class.
 */
package kd.wtc.wtbs.business.timeline.ext;

import kd.wtc.wtbs.business.timeline.TimeLineInfo;

public class TimelineVersionImplExt extends AbstractTimelineVersionExt {
    public TimelineVersionImplExt(TimeLineInfo timeLineInfo) {
        super(timeLineInfo);
    }
}
