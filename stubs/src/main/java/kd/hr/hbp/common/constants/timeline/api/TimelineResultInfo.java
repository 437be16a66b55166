// Stand-in for the platform: what a timeline save answers, the ids it wrote.
package kd.hr.hbp.common.constants.timeline.api;

import java.util.List;

public class TimelineResultInfo {

    private final List<Object> ids;

    public TimelineResultInfo(List<Object> ids) {
        this.ids = ids;
    }
}
