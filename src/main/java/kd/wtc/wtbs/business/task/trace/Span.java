/*
 * One timed step of a traced task. Labels of four levels are added as plain text (debug ... error)
 * or as data turned into JSON (dataInDebug ... dataInError); closing the span ends its timing and
 * hands it to the thread's tracer.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;

public interface Span extends AutoCloseable {

    Span debug(String key, Object value);

    Span info(String key, Object value);

    Span warn(String key, Object value);

    Span error(String key, Object value);

    Span dataInDebug(String key, Object value);

    Span dataInInfo(String key, Object value);

    Span dataInWarn(String key, Object value);

    Span dataInError(String key, Object value);

    Span startTime(LocalDateTime startTime);

    Span durationInMills(long durationInMills);

    @Override
    void close();
}
