/*
 * The kinds of apply-period limit a base setting can hold: applying in advance, applying after the
 * fact, and the latest a bill may be applied in advance.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterEnum {
    ADVANCE,
    AFTER,
    MAX_ADVANCE
}
