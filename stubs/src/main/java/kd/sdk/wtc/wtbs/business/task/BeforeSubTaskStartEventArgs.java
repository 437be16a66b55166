// Stand-in for the platform: the SDK's event of a task extension plug-in before an attendance
// sub-task starts: the business task and sub-task ids and the category.
package kd.sdk.wtc.wtbs.business.task;

public class BeforeSubTaskStartEventArgs {

    private final Long taskId;
    private final Long subTaskId;
    private final String category;

    public BeforeSubTaskStartEventArgs(Long taskId, Long subTaskId, String category) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.category = category;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }
}
