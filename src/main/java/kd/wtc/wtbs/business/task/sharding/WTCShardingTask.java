/*
 * One shard made by a sharding service: the business task it belongs to, the sub-task id reserved
 * for it, its 1-based index and the shard details (one per task detail row) it carries.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.io.Serializable;
import java.util.List;

public class WTCShardingTask implements Serializable {

    private static final long serialVersionUID = -2081739416655124063L;

    private long taskId;
    private long subTaskId;
    private int index;
    private List<Object> taskShardingDetails;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }

    @Override
    public String toString() {
        return "WTCShardingTask{taskId=" + taskId + ", subTaskId=" + subTaskId + ", index=" + index
                + ", details=" + (taskShardingDetails == null ? 0 : taskShardingDetails.size()) + '}';
    }
}
