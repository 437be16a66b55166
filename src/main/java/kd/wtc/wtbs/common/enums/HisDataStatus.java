/*
 * Data status of a history-model version record.
 */
package kd.wtc.wtbs.common.enums;

public enum HisDataStatus {

    EFFECTIVE
}
