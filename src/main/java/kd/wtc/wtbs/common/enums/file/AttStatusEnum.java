/*
 * Attendance status of an attendance file's tag (atttag.attendstatus): "1" attends normally, "0"
 * has attendance stopped.
 */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {

    ATT_NORMAL("1"),
    ATT_STOP("0");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
