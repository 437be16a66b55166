// Stand-in for the platform: the SDK's event of a task extension plug-in after an attendance main
// task ended: the business task id, category and the request's extension parameters.
package kd.sdk.wtc.wtbs.business.task;

import java.util.Map;

public class AfterTaskEndEventArgs {

    private final Long taskId;
    private final String category;
    private final Map<String, Object> extParams;

    public AfterTaskEndEventArgs(Long taskId, String category, Map<String, Object> extParams) {
        this.taskId = taskId;
        this.category = category;
        this.extParams = extParams;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }
}
