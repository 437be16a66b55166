/*
 * How a bill form opens; the code is the value of the bill's "billstyle" field and of the
 * default bill type system parameter.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {

    /** Opened inside the single bill container. */
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
