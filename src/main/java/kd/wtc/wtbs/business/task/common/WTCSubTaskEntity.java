/*
 * A sub-task as its category's repository stores it: one shard of a business task, with its status
 * and timing.
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A serializable holder with no checks in its setters: the id fields are primitives and read 0
 * until set, while the status and the three dates stay null. Calculation sub-tasks are built as
 * the subclass WTCCalSubTaskEntity, which adds per-shard counts and the task details.
 */
public class WTCSubTaskEntity implements Serializable {

    private static final long serialVersionUID = -3180453927645103478L;

    private long id;
    private long taskId;
    /**
     * Position of the shard within its business task. convert2SubTask copies it from the sharding
     * task, and the row keeps it under the literal key "index".
     */
    private int index;
    /**
     * This is null when a stored code matches no constant, because WTCSubTaskStatus.from returns
     * null for an unknown code. The converter writes a null code back in that case.
     */
    private WTCSubTaskStatus subTaskStatus;
    private Date startDate;
    private Date endDate;
    private Date refreshTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public WTCSubTaskStatus getSubTaskStatus() {
        return subTaskStatus;
    }

    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) {
        this.subTaskStatus = subTaskStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    @Override
    public String toString() {
        // The dates are left out, so a log line shows only identity, shard position and status.
        return "WTCSubTaskEntity{id=" + id + ", taskId=" + taskId + ", index=" + index + ", subTaskStatus="
                + subTaskStatus + '}';
    }
}
