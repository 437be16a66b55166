// Stand-in for the platform: the base of a scheduled task. The scheduler creates the task class a
// job names, gives it the task id and calls execute with the job's parameters.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {

    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /** Feeds the task's progress back to the scheduler. */
    protected void feedbackProgress(int progress) {
        TaskHelper.getTaskInfo(taskId).setProgress(progress);
    }

    protected void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        TaskInfo taskInfo = TaskHelper.getTaskInfo(taskId);
        taskInfo.setProgress(progress);
        taskInfo.setDesc(desc);
        if (customData != null) {
            taskInfo.setCustomData(customData);
        }
    }

    protected void feedbackCustomdata(Map<String, Object> customData) {
        TaskHelper.getTaskInfo(taskId).setCustomData(customData);
    }

    /** Whether the scheduler was asked to stop this task. */
    protected boolean isStop() throws KDException {
        return TaskHelper.isStop(taskId);
    }
}
