/*
 * Records what a shard's executor reports: run log progress and errors.
 */
package kd.wtc.wtbs.business.task.base;

public interface ShardingTaskProgressReporter {

    void reportProgress(ShardingTaskRunLog runLog);

    void reportError(ShardingTaskExLog exLog);

    /** How many errors a shard has reported. */
    int countExLog(long shardingTaskId);
}
