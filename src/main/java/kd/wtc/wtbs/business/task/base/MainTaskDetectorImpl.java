/*
 * Reads a main task's state from the repository. An executor counts as alive while its run log is
 * current, names the executor and was updated within the executor lease (system property
 * wtc.task.executor.lease.seconds, 600 by default); an executor that stops updating its log past the
 * lease is taken as gone.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class MainTaskDetectorImpl implements MainTaskDetector {

    static final long EXECUTOR_LEASE_SECONDS = Long.parseLong(System.getProperty("wtc.task.executor.lease.seconds", "600"));

    private final TaskRepository taskRepository;

    public MainTaskDetectorImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public boolean existSameTask(long bizTaskId, String category) {
        return taskRepository.loadMT(bizTaskId, category) != null;
    }

    @Override
    public boolean isEnd(long mainTaskId) {
        MainTask mainTask = taskRepository.loadMT(mainTaskId);
        return mainTask != null && mainTask.getTaskStatus().isEnd();
    }

    @Override
    public boolean isStop(long mainTaskId) {
        MainTask mainTask = taskRepository.loadMT(mainTaskId);
        return mainTask != null && (mainTask.getTaskStatus() == WTCTaskStatus.TERMINATING
                || mainTask.getTaskStatus() == WTCTaskStatus.TERMINATED);
    }

    @Override
    public boolean isTerminated(long mainTaskId) {
        MainTask mainTask = taskRepository.loadMT(mainTaskId);
        return mainTask != null && mainTask.getTaskStatus() == WTCTaskStatus.TERMINATED;
    }

    @Override
    public boolean isExecutorAlive(long mainTaskId) {
        MainTaskRunLog runLog = taskRepository.loadEffectiveMTRL(mainTaskId);
        return runLog != null && isExecutorAlive(runLog);
    }

    @Override
    public boolean isExecutorAlive(MainTaskRunLog runLog) {
        return isLeaseHeld(runLog.isCurrent(), runLog.getExecutorId(), runLog.getUpdateTime());
    }

    static boolean isLeaseHeld(boolean current, String executorId, LocalDateTime updateTime) {
        return current && WTCStringUtils.isNotEmpty(executorId) && updateTime != null
                && updateTime.plusSeconds(EXECUTOR_LEASE_SECONDS).isAfter(LocalDateTime.now());
    }
}
