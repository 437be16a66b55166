// Stand-in for the platform: the SDK's event of a task extension plug-in before an attendance main
// task starts: the business task id and category.
package kd.sdk.wtc.wtbs.business.task;

public class BeforeTaskStartEventArgs {

    private final Long taskId;
    private final String category;

    public BeforeTaskStartEventArgs(Long taskId, String category) {
        this.taskId = taskId;
        this.category = category;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getCategory() {
        return category;
    }
}
