/*
 * What a dispatch service needs to send one shard: the shard, the task request it came from and
 * the shard's own parameters (sharding flag, shard count, sharding task id, category ...).
 * removeParams hands the parameters over and leaves an empty set behind.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

public class WTCTaskDispatchRequest implements Serializable {

    private static final long serialVersionUID = 5291736504921864105L;

    private WTCShardingTask shardingTask;
    private WTCTaskRequest taskRequest;
    private Map<String, Object> params = new HashMap<>(8);

    public WTCShardingTask getShardingTask() {
        return shardingTask;
    }

    public void setShardingTask(WTCShardingTask shardingTask) {
        this.shardingTask = shardingTask;
    }

    public WTCTaskRequest getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> removeParams() {
        Map<String, Object> removed = params;
        params = new HashMap<>(8);
        return removed;
    }

    @Override
    public String toString() {
        return "WTCTaskDispatchRequest{shardingTask=" + shardingTask + ", params=" + params + '}';
    }
}
