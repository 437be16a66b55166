/*
 * A business task as its category's repository stores it: the task row whose id is the business
 * task id, with its request identity, status, timing and sub-task count.
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A serializable holder with no checks in its setters. Calculation tasks are built as the subclass
 * WTCCalTaskEntity, which adds the calculation range, the finished sub-task count and the
 * attendance file and person counts on top of these fields. Primitive fields read 0 and object
 * fields read null until they are set.
 */
public class WTCTaskEntity implements Serializable {

    private static final long serialVersionUID = 2740190826314251103L;

    /**
     * This is the business task id. transferTaskInfoAttribute writes it as the row's ID field, so
     * the row's primary key and this value are the same number.
     */
    private long taskId;
    private String category;
    private String version;
    private String source;
    private String desc;
    private long creatorId;
    /**
     * This is null when a stored code matches no constant, because WTCTaskStatus.from returns null
     * for an unknown code. Callers that ask isEnd() on it must handle that case.
     */
    private WTCTaskStatus taskStatus;
    private Date startDate;
    /**
     * The end date stays null after convert2Task(request), which sets only the start and refresh
     * times, and it is copied unchanged to and from END_DATE.
     */
    private Date endDate;
    private Date refreshTime;
    private long timeCost;
    /**
     * Building a task from a request leaves this at 0; only reading a stored row sets it. Callers
     * must fill it in before saving if the row should show the shard count.
     */
    private int totalSubTask;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public WTCTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(WTCTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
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

    public long getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public int getTotalSubTask() {
        return totalSubTask;
    }

    public void setTotalSubTask(int totalSubTask) {
        this.totalSubTask = totalSubTask;
    }

    @Override
    public String toString() {
        // The dates, version, source, description and time cost are left out of the text.
        return "WTCTaskEntity{taskId=" + taskId + ", category='" + category + "', taskStatus=" + taskStatus
                + ", totalSubTask=" + totalSubTask + '}';
    }
}
