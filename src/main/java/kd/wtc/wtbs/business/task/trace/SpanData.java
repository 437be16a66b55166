/*
 * What a span recorded: its ids and place in the tree, the trace id of the request, its timing and
 * its labels.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.lang.WTCException;

class SpanData implements Cloneable {

    long spanId;
    long parentSpanId;
    String name;
    int depth;
    String kdTraceId;
    LocalDateTime startTime;
    long durationInMillis;
    List<TraceLabel> labels = new ArrayList<>();

    void addLabel(TraceLabel label) {
        labels.add(label);
    }

    /** A copy of the fields; it shares the label list until the caller gives it its own. */
    SpanData copy() {
        try {
            return (SpanData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WTCException(e);
        }
    }
}
