/*
 * The unit of a base setting's limit on how far ahead or back a bill may be submitted: natural
 * days, months, attendance periods or working days.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {

    DAY("A"),
    MONTH("B"),
    PERIOD("C"),
    WEEKDAY("D");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
