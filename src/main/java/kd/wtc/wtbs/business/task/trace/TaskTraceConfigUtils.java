/*
 * The trace settings of a task type, for callers outside the tracer.
 */
package kd.wtc.wtbs.business.task.trace;

public final class TaskTraceConfigUtils {

    private TaskTraceConfigUtils() {
    }

    public static TaskTraceConfig getTaskTraceConfig(String taskType) {
        return TaskTraceSupport.getTaskTraceConfig(taskType);
    }
}
