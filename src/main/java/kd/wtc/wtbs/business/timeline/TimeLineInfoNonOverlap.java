/*
 * Entity that may be backed by a dated TimeLineInfo. hasTimeLineInfo reports whether it is.
 */
package kd.wtc.wtbs.business.timeline;

import kd.wtc.wtbs.business.IEntity;

public interface TimeLineInfoNonOverlap extends IEntity {

    TimeLineInfo getTimeLineInfo();

    default boolean hasTimeLineInfo() {
        return getTimeLineInfo() != null;
    }
}
