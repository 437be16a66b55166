/*
 * How a bill entry's start or end is given; value is what the startmethod / endmethod fields
 * hold (code is the same as a number): the first half of the day (from the shift start to its
 * middle), the second half (from the middle to the shift end), the whole day, or a time of day.
 */
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {

    HALF_UP(0),
    HALF_DOWN(1),
    DAY(2),
    CUSTOM(3);

    public final int code;
    public final String value;

    WtcTimeRangeBtnTypeEnum(int code) {
        this.code = code;
        this.value = String.valueOf(code);
    }

    /** The constant of the code, or null. */
    public static WtcTimeRangeBtnTypeEnum getEnumByCode(Integer code) {
        for (WtcTimeRangeBtnTypeEnum type : values()) {
            if (code != null && type.code == code) {
                return type;
            }
        }
        return null;
    }
}
