/*
 * The kinds of attendance bill the unified bill services handle: leave (VA), business trip (TP)
 * and overtime (OT).
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {

    VA,
    TP,
    OT
}
