/*
 * The framework's record of one run of a business task (wtbs_maintask): the business task id and
 * category, the serialized request it was started with, its shard counts, status and timing.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class MainTask {

    /**
     * The main task id, the key MainTaskDetector methods take and MainTaskRunLog.mainTaskId points
     * back to.
     */
    private long id;
    /**
     * Together with category, the pair MainTaskDetectorImpl.existSameTask looks a stored main task
     * up by.
     */
    private long bizTaskId;
    private String category;
    private String taskReqStr;
    private int timeoutInSecond;
    private boolean hasShardingTask;
    private int totalShardingTask;
    private int finishedShardingTask;
    private long creatorId;
    /**
     * All times here are LocalDateTime and carry no zone, so they compare correctly only with
     * times taken in the same zone.
     */
    private LocalDateTime createTime;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private long timeCost;
    /**
     * Read by MainTaskDetectorImpl: isEnd calls this status's isEnd directly, so a stored task
     * needs a status set; isStop is true for TERMINATING or TERMINATED, and isTerminated only for
     * TERMINATED.
     */
    private WTCTaskStatus taskStatus;
    private LocalDateTime updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBizTaskId() {
        return bizTaskId;
    }

    public void setBizTaskId(long bizTaskId) {
        this.bizTaskId = bizTaskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTaskReqStr() {
        return taskReqStr;
    }

    public void setTaskReqStr(String taskReqStr) {
        this.taskReqStr = taskReqStr;
    }

    public int getTimeoutInSecond() {
        return timeoutInSecond;
    }

    public void setTimeoutInSecond(int timeoutInSecond) {
        this.timeoutInSecond = timeoutInSecond;
    }

    public boolean isHasShardingTask() {
        return hasShardingTask;
    }

    public void setHasShardingTask(boolean hasShardingTask) {
        this.hasShardingTask = hasShardingTask;
    }

    public int getTotalShardingTask() {
        return totalShardingTask;
    }

    public void setTotalShardingTask(int totalShardingTask) {
        this.totalShardingTask = totalShardingTask;
    }

    public int getFinishedShardingTask() {
        return finishedShardingTask;
    }

    public void setFinishedShardingTask(int finishedShardingTask) {
        this.finishedShardingTask = finishedShardingTask;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public WTCTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(WTCTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Prints only the id, business task id, category, status and the total and finished shard
     * counts; the serialized request, creator, timeout and times are left out, so logging a task
     * does not print its request.
     */
    @Override
    public String toString() {
        return "MainTask{id=" + id + ", bizTaskId=" + bizTaskId + ", category='" + category + "', taskStatus="
                + taskStatus + ", totalShardingTask=" + totalShardingTask + ", finishedShardingTask="
                + finishedShardingTask + '}';
    }
}
