/*
 * The three settings of one apply-period limit on a base setting: whether it is controlled, the
 * unit of the offset, and the offset.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterFieldEnum {
    CTRL,
    UNIT,
    OFFSET
}
