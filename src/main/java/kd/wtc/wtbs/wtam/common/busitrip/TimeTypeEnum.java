/*
 * The time unit of a business trip base setting: "A" days (the unit any other code is read as
 * hours against).
 */
package kd.wtc.wtbs.wtam.common.busitrip;

public enum TimeTypeEnum {

    DAY("A");

    private final String code;

    TimeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
