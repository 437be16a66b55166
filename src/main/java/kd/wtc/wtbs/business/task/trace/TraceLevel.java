/*
 * Levels of trace labels, from the most detailed to the most important.
 */
package kd.wtc.wtbs.business.task.trace;

public enum TraceLevel {

    DEBUG,
    INFO,
    WARN,
    ERROR;

    /** Whether this level is at or above the given one (DEBUG is not before DEBUG only). */
    public boolean isNotBefore(TraceLevel level) {
        return compareTo(level) >= 0;
    }
}
