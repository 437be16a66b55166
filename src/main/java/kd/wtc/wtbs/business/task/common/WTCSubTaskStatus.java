/*
 * Status of a sub-task and of the framework's sharding task that runs it. The code stored in a row
 * is the constant's name. Finished, error, terminated and dispatch-failed are end statuses.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {

    NEW,
    RUNNING,
    FINISHED,
    ERROR,
    TERMINATED,
    DISPATCH_FAILED;

    public String getCode() {
        return name();
    }

    public boolean isEnd() {
        return this == FINISHED || this == ERROR || this == TERMINATED || this == DISPATCH_FAILED;
    }

    public static WTCSubTaskStatus from(String code) {
        for (WTCSubTaskStatus status : values()) {
            if (status.name().equals(code)) {
                return status;
            }
        }
        return null;
    }
}
