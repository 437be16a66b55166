// Stand-in for the platform: the SDK's event of a task extension plug-in after an attendance sub-task
// ended: the business task and sub-task ids, the category and the request's extension parameters.
package kd.sdk.wtc.wtbs.business.task;

import java.util.Map;

public class AfterSubTaskEndEventArgs {

    private final Long taskId;
    private final Long subTaskId;
    private final String category;
    private final Map<String, Object> extParams;

    public AfterSubTaskEndEventArgs(Long taskId, Long subTaskId, String category, Map<String, Object> extParams) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.category = category;
        this.extParams = extParams;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }
}
