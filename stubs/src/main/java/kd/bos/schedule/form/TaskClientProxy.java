// Stand-in for the platform: the client side's list of tasks shown with a progress display, by
// schedule task id. There is no client here, so fed progress is shown nowhere.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

public final class TaskClientProxy {

    private static final Map<String, JobFormInfo> TASKS = new ConcurrentHashMap<>();

    private TaskClientProxy() {
    }

    public static void addTask(JobFormInfo jobFormInfo, TaskInfo taskInfo, String pageId) {
        TASKS.put(taskInfo.getId(), jobFormInfo);
    }

    public static boolean isExistTask(String taskId) {
        return TASKS.containsKey(taskId);
    }

    public static void feedbackProgress(String taskId, int progress) {
        // no client shows it here
    }

    /** Forgets every client task (Host.reset). */
    public static void reset() {
        TASKS.clear();
    }
}
