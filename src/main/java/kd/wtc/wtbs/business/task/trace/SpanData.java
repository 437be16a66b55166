/*
 * What a span recorded: its ids and place in the tree, the trace id of the request, its timing and
 * its labels.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class SpanData {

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
}
