/*
 * A task detail of a bill-apply task: a calculation task detail that also carries the bill-apply
 * state.
 */
package kd.wtc.wtbs.business.caltask.common.billapply;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public class BillApplyTaskDetail extends WTCCalTaskDetailEntity {

    private static final long serialVersionUID = -1857339029671120863L;

    private BillApplyTaskDetailStatus status;

    public BillApplyTaskDetailStatus getStatus() {
        return status;
    }

    public void setStatus(BillApplyTaskDetailStatus status) {
        this.status = status;
    }
}
