/*
 * Answers questions about a sharding task's state and the executor of its run log.
 */
package kd.wtc.wtbs.business.task.base;

public interface ShardingTaskDetector {

    boolean isEnd(long shardingTaskId);

    boolean isEnd(ShardingTask shardingTask);

    /** Whether the executor that claimed the run log is gone. */
    boolean isCrash(ShardingTaskRunLog runLog);
}
