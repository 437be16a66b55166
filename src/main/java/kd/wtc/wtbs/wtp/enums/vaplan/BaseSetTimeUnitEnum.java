/*
 * The unit a leave plan's base setting counts time in; code is the value of the bills' "unit"
 * fields.
 */
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeUnitEnum {

    /** Days. */
    DATE("A");

    public final String code;

    BaseSetTimeUnitEnum(String code) {
        this.code = code;
    }
}
