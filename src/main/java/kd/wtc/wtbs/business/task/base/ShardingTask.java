/*
 * The framework's record of one shard of a main task (wtbs_shardingtask): the business sub-task it
 * runs, its index, the serialized dispatch request it is sent with, its status and timing.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;

import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

/**
 * Mutable holder for one row of wtbs_shardingtask. TaskRepositoryImpl copies it field by field in
 * toST and fromST, so a new field must be added in both places or it is never stored or never read
 * back.
 */
public class ShardingTask {

    /**
     * Stays 0 until TaskRepositoryImpl.saveST copies the generated id back after the batch save.
     * updateST and loadST look the row up by this value.
     */
    private long id;
    private long mainTaskId;
    private long bizSubTaskId;
    /**
     * Position of the shard within its main task; queryST sorts its rows by this column in
     * ascending order.
     */
    private int index;
    /**
     * Stored in the long text field dispatchreqstr_tag, so it can hold a whole serialized request.
     */
    private String dispatchReqStr;
    /**
     * Stored by its code and read back through WTCSubTaskStatus.from. countNotEndST, countErrorST
     * and ShardingTaskDetectorImpl.isEnd all decide from this value alone.
     */
    private WTCSubTaskStatus subTaskStatus;
    private LocalDateTime createTime;
    private LocalDateTime endDate;
    private LocalDateTime updateTime;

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

    public long getBizSubTaskId() {
        return bizSubTaskId;
    }

    public void setBizSubTaskId(long bizSubTaskId) {
        this.bizSubTaskId = bizSubTaskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDispatchReqStr() {
        return dispatchReqStr;
    }

    public void setDispatchReqStr(String dispatchReqStr) {
        this.dispatchReqStr = dispatchReqStr;
    }

    public WTCSubTaskStatus getSubTaskStatus() {
        return subTaskStatus;
    }

    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) {
        this.subTaskStatus = subTaskStatus;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Shows only the ids, index and status; the request text and the times are left out.
        return "ShardingTask{id=" + id + ", mainTaskId=" + mainTaskId + ", bizSubTaskId=" + bizSubTaskId
                + ", index=" + index + ", subTaskStatus=" + subTaskStatus + '}';
    }
}
