/*
 * Splits the request it was given into shards.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

public interface WTCTaskShardingService {

    void setTaskRequest(WTCTaskRequest taskRequest);

    List<WTCShardingTask> shard();

    boolean isShardingNecessary();
}
