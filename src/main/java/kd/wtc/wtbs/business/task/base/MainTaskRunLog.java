/*
 * One boot of a main task by an executor (wtbs_maintaskrunlog): the executor instance and schedule
 * task, the progress measured and the data the end callback returned. Only the newest log of a
 * main task is current.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;

public class MainTaskRunLog {

    private long id;
    /**
     * MainTaskDetectorImpl.isExecutorAlive(long) finds the log of a main task by this id through
     * loadEffectiveMTRL.
     */
    private long mainTaskId;
    /**
     * MainTaskDetectorImpl.isLeaseHeld needs this to be non-empty; a log with no executor id never
     * counts as alive.
     */
    private String executorId;
    private String scheduleTaskId;
    /**
     * Only a current log can hold the executor lease; once this is false the executor counts as
     * gone whatever its update time.
     */
    private boolean current;
    private int progress;
    private String reportData;
    private LocalDateTime startTime;
    /**
     * The executor counts as alive while this plus the lease is after now, e.g. with the default
     * 600 seconds a log updated at 10:00:00 is alive until just before 10:10:00, not at it; a null
     * time is never alive.
     */
    private LocalDateTime updateTime;

    /** A new current log of an executor that starts now. */
    public static MainTaskRunLog newLog(long mainTaskId, String executorId, String scheduleTaskId) {
        // One instant for both start and update, so a new log holds the lease for a full lease
        // span; id stays 0 until set.
        LocalDateTime now = LocalDateTime.now();
        MainTaskRunLog log = new MainTaskRunLog();
        log.mainTaskId = mainTaskId;
        log.executorId = executorId;
        log.scheduleTaskId = scheduleTaskId;
        log.current = true;
        log.startTime = now;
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

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public String getScheduleTaskId() {
        return scheduleTaskId;
    }

    public void setScheduleTaskId(String scheduleTaskId) {
        this.scheduleTaskId = scheduleTaskId;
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

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Leaves out the schedule task, report data and times.
     */
    @Override
    public String toString() {
        return "MainTaskRunLog{id=" + id + ", mainTaskId=" + mainTaskId + ", executorId='" + executorId
                + "', current=" + current + ", progress=" + progress + '}';
    }
}
