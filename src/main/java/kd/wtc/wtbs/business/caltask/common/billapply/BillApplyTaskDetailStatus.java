/*
 * State of one bill-apply task detail of its own, beside the generic detail state.
 */
package kd.wtc.wtbs.business.caltask.common.billapply;

public enum BillApplyTaskDetailStatus {

    FAIL
}
