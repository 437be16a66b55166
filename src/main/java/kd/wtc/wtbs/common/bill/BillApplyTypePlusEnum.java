/*
 * Who applied a bill for whom, seen from the current user: for himself, for another person, by
 * another person for him, by another person for a third, or by another person for herself.
 */
package kd.wtc.wtbs.common.bill;

public enum BillApplyTypePlusEnum {
    ME_FOR_SELF,
    ME_FOR_OTHER,
    OTHER_FOR_ME,
    OTHER_FOR_OTHER,
    OTHER_FOR_HERSELF
}
