/*
 * One attempt to run a shard (wtbs_shardingtaskrunlog): the executor that claimed it, its progress,
 * the data the business reported, and its timing. Only the newest log of a shard is current; a log
 * cleared after a failure is no longer current.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;

/**
 * Mapped to and from wtbs_shardingtaskrunlog by toSTRL and fromSTRL. The current flag decides
 * which query finds a log: loadEffectiveSTRL and loadAllEffectiveSTRL return only current logs,
 * and loadLastFailSTRL returns the newest log that is not current.
 */
public class ShardingTaskRunLog {

    /**
     * Stays 0 until saveSTRL copies the generated id back. updateSTRL reloads the row by this id,
     * and ShardingTaskExLog.stRunLogId refers to it.
     */
    private long id;
    private long mainTaskId;
    private long shardingTaskId;
    /**
     * Null in a log from newInstance. ShardingTaskDetectorImpl.isCrash passes it with current and
     * updateTime to the executor lease check.
     */
    private String executorId;
    /**
     * Cleared once a run fails. Only logs with this flag set count as effective, so at most one
     * log per shard is expected to have it.
     */
    private boolean current;
    private int progress;
    private String reportData;
    private LocalDateTime createTime;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /**
     * Used by the crash check as the time the lease was last renewed. updateSTRL stores whatever
     * value the caller sets here, and reportProgress does not change it.
     */
    private LocalDateTime updateTime;

    /** A new current, unclaimed log of a shard that starts from the given report data. */
    public static ShardingTaskRunLog newInstance(long mainTaskId, long shardingTaskId, String reportData) {
        // The same instant is used for createTime and updateTime, so the two are equal on a new
        // log. startTime, endTime and executorId stay null, progress stays 0 and id stays 0 until
        // saveSTRL.
        LocalDateTime now = LocalDateTime.now();
        ShardingTaskRunLog log = new ShardingTaskRunLog();
        log.mainTaskId = mainTaskId;
        log.shardingTaskId = shardingTaskId;
        log.reportData = reportData;
        log.current = true;
        log.createTime = now;
        log.updateTime = now;
        return log;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public long getShardingTaskId() {
        return shardingTaskId;
    }

    public void setShardingTaskId(long shardingTaskId) {
        this.shardingTaskId = shardingTaskId;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Shows the claim state and progress but leaves out the report data and the times.
        return "ShardingTaskRunLog{id=" + id + ", shardingTaskId=" + shardingTaskId + ", executorId='" + executorId
                + "', current=" + current + ", progress=" + progress + '}';
    }
}
