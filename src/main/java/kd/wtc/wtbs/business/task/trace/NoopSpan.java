/*
 * The span of a tracer whose tracing is off: it records nothing.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;

/**
 * Every label and timing method ignores its arguments and returns this, so chains such as
 * span.info(k, v).warn(k, v) still work. Since it holds no fields, nothing is recorded, timed or
 * kept.
 */
class NoopSpan implements Span {

    @Override
    public Span debug(String key, Object value) {
        return this;
    }

    @Override
    public Span info(String key, Object value) {
        return this;
    }

    @Override
    public Span warn(String key, Object value) {
        return this;
    }

    @Override
    public Span error(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInDebug(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInInfo(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInWarn(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInError(String key, Object value) {
        return this;
    }

    @Override
    public Span startTime(LocalDateTime startTime) {
        return this;
    }

    @Override
    public Span durationInMills(long durationInMills) {
        return this;
    }

    /**
     * Empty, so a try-with-resources block around this span ends no timing and adds no span data
     * to any report.
     */
    @Override
    public void close() {
    }
}
