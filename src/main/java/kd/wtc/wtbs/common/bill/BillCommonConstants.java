/*
 * Constants shared by the bill services; the bill unify service implements it.
 */
package kd.wtc.wtbs.common.bill;

public interface BillCommonConstants {
}
