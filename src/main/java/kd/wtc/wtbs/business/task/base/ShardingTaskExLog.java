/*
 * An error met while running a shard (wtbs_shardingtaskexlog): the shard, the run log it belongs
 * to (0 when none) and the error text.
 */
package kd.wtc.wtbs.business.task.base;

public class ShardingTaskExLog {

    private long id;
    private long shardingTaskId;
    private long stRunLogId;
    private String exStr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShardingTaskId() {
        return shardingTaskId;
    }

    public void setShardingTaskId(long shardingTaskId) {
        this.shardingTaskId = shardingTaskId;
    }

    public long getStRunLogId() {
        return stRunLogId;
    }

    public void setStRunLogId(long stRunLogId) {
        this.stRunLogId = stRunLogId;
    }

    public String getExStr() {
        return exStr;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }
}
