/*
 * A leave bill as it is published for incremental calculation: the bill head (its attendance file
 * version as attFileVId, its employee as employeeBoId), the org, the task that asked for the
 * calculation and the entries.
 */
package kd.wtc.wtbs.common.deduction;

import kd.wtc.wtbs.common.model.bill.BillHeadVo;

public class BillApply extends BillHeadVo<BillApplyEntry> {

    private static final long serialVersionUID = 1L;

    private long orgId;
    private Long taskId;

    public long getAttFileVId() {
        return getAttFileVid();
    }

    public void setAttFileVId(long attFileVId) {
        setAttFileVid(attFileVId);
    }

    public long getEmployeeBoId() {
        return getEmployeeId();
    }

    public void setEmployeeBoId(long employeeBoId) {
        setEmployeeId(employeeBoId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return super.toString() + "{parentId=" + getParentId() + ", taskId=" + taskId + '}';
    }
}
