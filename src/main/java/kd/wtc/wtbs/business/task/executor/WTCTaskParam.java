/*
 * What the executor of one shard gets: the business task and sub-task ids, the category and the
 * request's identity, the shard's index and count, its shard details and the rest of the message's
 * parameters.
 */
package kd.wtc.wtbs.business.task.executor;

import java.util.List;
import java.util.Map;

import kd.bos.schedule.api.ShardingParam;

/**
 * A plain mutable holder: each setter stores its value with no check, so until the builder of the
 * parameter fills them, numbers stay 0, flags false and references null. Nothing ties the fields
 * together: numOfSharding is not checked against shardingIndex or against the size of
 * taskShardingDetails.
 */
public class WTCTaskParam {

    private long mainTaskId;
    private long taskId;
    private long creatorId;
    private String taskCategory;
    private String taskVersion;
    private String taskSource;
    private boolean trialTask;
    private boolean sharding;
    private int shardingIndex;
    private int numOfSharding;
    private ShardingParam shardingParam;
    /**
     * Elements are typed Object, matching what WTCCalTaskConverter.convert2ShardingDetail returns,
     * so a reader must cast each one to the type its category's converter produces.
     */
    private List<Object> taskShardingDetails;
    /**
     * The map given to setParams is kept as is, not copied, so later changes by the caller show up
     * here and in toString.
     */
    private Map<String, Object> params;

    /** The business task id. */
    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    /** The business sub-task id. */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public String getTaskSource() {
        return taskSource;
    }

    public void setTaskSource(String taskSource) {
        this.taskSource = taskSource;
    }

    public boolean isTrialTask() {
        return trialTask;
    }

    public void setTrialTask(boolean trialTask) {
        this.trialTask = trialTask;
    }

    public boolean isSharding() {
        return sharding;
    }

    public void setSharding(boolean sharding) {
        this.sharding = sharding;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public int getNumOfSharding() {
        return numOfSharding;
    }

    public void setNumOfSharding(int numOfSharding) {
        this.numOfSharding = numOfSharding;
    }

    public ShardingParam getShardingParam() {
        return shardingParam;
    }

    public void setShardingParam(ShardingParam shardingParam) {
        this.shardingParam = shardingParam;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    /**
     * Stores the caller's list itself, not a copy; toString only reads its size and treats a null
     * list as 0 details.
     */
    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Prints the number of shard details, not the details themselves, with 0 when the list is
        // null. It leaves out creatorId, version, source and the trial and sharding flags, so two
        // params that differ only there print alike.
        return "WTCTaskParam{mainTaskId=" + mainTaskId + ", taskId=" + taskId + ", taskCategory='" + taskCategory
                + "', shardingIndex=" + shardingIndex + ", numOfSharding=" + numOfSharding + ", details="
                + (taskShardingDetails == null ? 0 : taskShardingDetails.size()) + ", params=" + params + '}';
    }
}
