/*
 * How a history page's summary panel labels the record: with its audit status, or without it when
 * the entity is not audited.
 */
package kd.wtc.wtbs.common.enums;

public enum SummaryLabelType {

    DEFAULT,
    HIDE_STATUS
}
