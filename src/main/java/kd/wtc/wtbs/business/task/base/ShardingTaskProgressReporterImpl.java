/*
 * Records a shard's reports in the repository: progress updates its run log, an error is saved as
 * an error log.
 */
package kd.wtc.wtbs.business.task.base;

public class ShardingTaskProgressReporterImpl implements ShardingTaskProgressReporter {

    private final TaskRepository taskRepository;

    public ShardingTaskProgressReporterImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public void reportProgress(ShardingTaskRunLog runLog) {
        taskRepository.updateSTRL(runLog);
    }

    @Override
    public void reportError(ShardingTaskExLog exLog) {
        taskRepository.saveSTEL(exLog);
    }

    @Override
    public int countExLog(long shardingTaskId) {
        return taskRepository.countSTEL(shardingTaskId);
    }
}
