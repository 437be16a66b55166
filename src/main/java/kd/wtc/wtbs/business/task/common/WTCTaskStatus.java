/*
 * Status of a main task (framework record and business task row). The code stored in a row is the
 * constant's name. Terminated and the three finished statuses are end statuses.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {

    NEW,
    RUNNING,
    TERMINATING,
    TERMINATED,
    ALL_FINISHED,
    PARTIALLY_FINISHED,
    ALL_ERROR;

    public String getCode() {
        return name();
    }

    public boolean isEnd() {
        return this == TERMINATED || this == ALL_FINISHED || this == PARTIALLY_FINISHED || this == ALL_ERROR;
    }

    public static WTCTaskStatus from(String code) {
        for (WTCTaskStatus status : values()) {
            if (status.name().equals(code)) {
                return status;
            }
        }
        return null;
    }
}
