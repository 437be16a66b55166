/*
 * Answers questions about a main task's state and its executor.
 */
package kd.wtc.wtbs.business.task.base;

public interface MainTaskDetector {

    /** Whether a main task of this business task and category is stored already. */
    boolean existSameTask(long bizTaskId, String category);

    boolean isEnd(long mainTaskId);

    /** Whether a stop was asked for: the task is terminating or terminated. */
    boolean isStop(long mainTaskId);

    boolean isTerminated(long mainTaskId);

    boolean isExecutorAlive(long mainTaskId);

    boolean isExecutorAlive(MainTaskRunLog runLog);
}
