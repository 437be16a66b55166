/*
 * A calculation (or match) sub-task: the sub-task row plus its attendance file and person
 * counters, and the task details (one per attendance file) made for it when the task is sharded.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;

/**
 * Plain value holder: it adds only the counters and the detail list; the id, task id and status
 * come from the superclass, and no method here derives one counter from another or from the
 * details.
 */
public class WTCCalSubTaskEntity extends WTCSubTaskEntity {

    /**
     * Fixes the serialized form of this class; changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 6620954818937120552L;

    /**
     * Attendance-file counters start at zero and each setter stores the value as given, so any
     * relation between the total and the other four counts is up to the caller.
     */
    private int totalAttFile;
    private int runAttFile;
    private int succeedAttFile;
    private int failedAttFile;
    private int notRunAttFile;
    /**
     * Person counters, set the same unchecked way as the file counters and printed after them by
     * toString.
     */
    private int totalAttPerson;
    private int runAttPerson;
    private int succeedAttPerson;
    private int failedAttPerson;
    private int notRunAttPerson;
    /**
     * Starts as an empty list, so a new entity returns an empty list rather than null until
     * setTaskDetails replaces it.
     */
    private List<WTCCalTaskDetailEntity> taskDetails = new ArrayList<>();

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

    /**
     * Returns the live list, so a caller that adds details changes this entity directly.
     */
    public List<WTCCalTaskDetailEntity> getTaskDetails() {
        return taskDetails;
    }

    /**
     * Stores the given list itself, null included, in place of the default empty list.
     */
    public void setTaskDetails(List<WTCCalTaskDetailEntity> taskDetails) {
        this.taskDetails = taskDetails;
    }

    @Override
    public String toString() {
        // Leaves out taskDetails, so printing never walks the details; counters print in slash
        // order, e.g. 10 files with 8 run, 7 succeeded, 1 failed and 2 not run give
        // attFile(total/run/succeed/failed/notRun)=10/8/7/1/2.
        return "WTCCalSubTaskEntity{id=" + getId() + ", taskId=" + getTaskId() + ", subTaskStatus=" + getSubTaskStatus()
                + ", attFile(total/run/succeed/failed/notRun)=" + totalAttFile + '/' + runAttFile + '/'
                + succeedAttFile + '/' + failedAttFile + '/' + notRunAttFile
                + ", attPerson(total/run/succeed/failed/notRun)=" + totalAttPerson + '/' + runAttPerson + '/'
                + succeedAttPerson + '/' + failedAttPerson + '/' + notRunAttPerson + '}';
    }
}
