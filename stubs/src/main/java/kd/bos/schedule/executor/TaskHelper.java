// Stand-in for the platform: the scheduler's record of its dispatched tasks: the progress each fed
// back, and the ones asked to stop.
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

public final class TaskHelper {

    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Set<String> STOPS = ConcurrentHashMap.newKeySet();

    private TaskHelper() {
    }

    /** The task of this id (a new record when the scheduler has none yet). */
    public static TaskInfo getTaskInfo(String taskId) {
        return TASKS.computeIfAbsent(taskId, TaskInfo::new);
    }

    /** Asks a dispatched task to stop. */
    public static void stop(String taskId) {
        STOPS.add(taskId);
    }

    public static boolean isStop(String taskId) {
        return taskId != null && STOPS.contains(taskId);
    }

    /** Forgets every task (Host.reset). */
    public static void reset() {
        TASKS.clear();
        STOPS.clear();
    }
}
