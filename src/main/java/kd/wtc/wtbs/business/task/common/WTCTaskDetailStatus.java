/*
 * State of one task detail (one person in a calculation task), stored by its code.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {

    NOT_ACCOUNT("0"),
    ACCOUNTING("1"),
    SUCCESS("2"),
    FAIL("3");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public static WTCTaskDetailStatus of(String code) {
        for (WTCTaskDetailStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
