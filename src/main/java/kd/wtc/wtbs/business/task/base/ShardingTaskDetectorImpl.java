/*
 * Reads a sharding task's state from the repository. A run log's executor has crashed when it no
 * longer holds the executor lease (see MainTaskDetectorImpl).
 */
package kd.wtc.wtbs.business.task.base;

public class ShardingTaskDetectorImpl implements ShardingTaskDetector {

    private final TaskRepository taskRepository;

    public ShardingTaskDetectorImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public boolean isEnd(long shardingTaskId) {
        return isEnd(taskRepository.loadST(shardingTaskId));
    }

    @Override
    public boolean isEnd(ShardingTask shardingTask) {
        return shardingTask != null && shardingTask.getSubTaskStatus().isEnd();
    }

    @Override
    public boolean isCrash(ShardingTaskRunLog runLog) {
        return !MainTaskDetectorImpl.isLeaseHeld(runLog.isCurrent(), runLog.getExecutorId(), runLog.getUpdateTime());
    }
}
