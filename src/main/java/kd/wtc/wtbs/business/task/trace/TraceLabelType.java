/*
 * How a label's value was recorded: as plain text or as JSON.
 */
package kd.wtc.wtbs.business.task.trace;

public enum TraceLabelType {

    PLAIN,
    JSON
}
