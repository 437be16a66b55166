/*
 * A calculation (or match) business task: the task row plus its calculation range, the attendance
 * file and person counters rolled up from its sub-tasks, and the count of finished sub-tasks.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

/**
 * Holds values only: nothing here sums sub-task counters, each field keeps whatever its setter was
 * last given, and the task id and status come from the superclass.
 */
public class WTCCalTaskEntity extends WTCTaskEntity {

    /**
     * Fixes the serialized form of this class; changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = -4213964093011271386L;

    /**
     * The range bounds are mutable Date objects kept by reference, so changing a Date after
     * passing it in changes this task's range, and the getters hand out those same objects.
     */
    private Date calStartDate;
    private Date calEndDate;
    /**
     * Count of finished sub-tasks, with no check against any sub-task total.
     */
    private int finishedSubTask;
    /**
     * Attendance-file counters start at zero and are stored unchecked, as in the sub-task entity.
     */
    private int totalAttFile;
    private int runAttFile;
    private int succeedAttFile;
    private int failedAttFile;
    private int notRunAttFile;
    /**
     * Person counters, stored the same unchecked way and printed after the file counters.
     */
    private int totalAttPerson;
    private int runAttPerson;
    private int succeedAttPerson;
    private int failedAttPerson;
    private int notRunAttPerson;

    public Date getCalStartDate() {
        return calStartDate;
    }

    /**
     * No check against calEndDate, so a start after the end is stored as given.
     */
    public void setCalStartDate(Date calStartDate) {
        this.calStartDate = calStartDate;
    }

    public Date getCalEndDate() {
        return calEndDate;
    }

    public void setCalEndDate(Date calEndDate) {
        this.calEndDate = calEndDate;
    }

    public int getFinishedSubTask() {
        return finishedSubTask;
    }

    public void setFinishedSubTask(int finishedSubTask) {
        this.finishedSubTask = finishedSubTask;
    }

    public int getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(int totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public int getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(int runAttFile) {
        this.runAttFile = runAttFile;
    }

    public int getSucceedAttFile() {
        return succeedAttFile;
    }

    public void setSucceedAttFile(int succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public int getFailedAttFile() {
        return failedAttFile;
    }

    public void setFailedAttFile(int failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public int getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(int notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    public int getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(int totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public int getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(int runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public int getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public void setSucceedAttPerson(int succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public int getFailedAttPerson() {
        return failedAttPerson;
    }

    public void setFailedAttPerson(int failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public int getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(int notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }

    @Override
    public String toString() {
        // Prints taskId and taskStatus but neither range bound, so the range must be logged on its
        // own; e.g. 3 finished sub-tasks and 20 files of which 20 ran, 18 succeeded and 2 failed
        // print finishedSubTask=3 and attFile(...)=20/20/18/2/0.
        return "WTCCalTaskEntity{taskId=" + getTaskId() + ", taskStatus=" + getTaskStatus()
                + ", finishedSubTask=" + finishedSubTask
                + ", attFile(total/run/succeed/failed/notRun)=" + totalAttFile + '/' + runAttFile + '/'
                + succeedAttFile + '/' + failedAttFile + '/' + notRunAttFile
                + ", attPerson(total/run/succeed/failed/notRun)=" + totalAttPerson + '/' + runAttPerson + '/'
                + succeedAttPerson + '/' + failedAttPerson + '/' + notRunAttPerson + '}';
    }
}
