/*
 * Status of a base data row; its code is the value stored in the row's status field.
 */
package kd.wtc.wtbs.common.enums;

public enum DataStatus {
    AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
