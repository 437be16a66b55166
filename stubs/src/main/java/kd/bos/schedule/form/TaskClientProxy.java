// Stand-in for the platform: the client side's list of tasks shown with a progress display, by
// schedule task id, with the progress last fed to each.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

public final class TaskClientProxy {

    private static final Map<String, JobFormInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<>();

    private TaskClientProxy() {
    }

    public static void addTask(JobFormInfo jobFormInfo, TaskInfo taskInfo, String pageId) {
        TASKS.put(taskInfo.getId(), jobFormInfo);
        PROGRESS.put(taskInfo.getId(), taskInfo.getProgress());
    }

    public static boolean isExistTask(String taskId) {
        return TASKS.containsKey(taskId);
    }

    public static void feedbackProgress(String taskId, int progress) {
        PROGRESS.put(taskId, progress);
    }

    public static Integer getProgress(String taskId) {
        return PROGRESS.get(taskId);
    }

    /** Forgets every client task (Host.reset). */
    public static void reset() {
        TASKS.clear();
        PROGRESS.clear();
    }
}
