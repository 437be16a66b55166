/*
 * The kinds of non-working segment of a shift; code is the value of a shift detail's out-work
 * type.
 */
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {

    /** A break inside the shift. */
    BREAK("2"),
    /** Overtime inside the shift. */
    OT("3");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
