/*
 * An app's processor of one task category: builds the task form (the task request and the shards'
 * dispatch requests) from the app's business parameters. The hooks around it run before the form is
 * built, after the task was dispatched, and when the framework refused to start it (the returned
 * message, if any, is shown as a business error).
 */
package kd.wtc.wtbs.business.formtask;

public interface TaskFormProcessorService {

    default void beforeGenTaskForm(Object params) {
    }

    WTCTaskForm genTaskForm(Object params);

    default void afterGenTaskForm(WTCTaskForm taskForm) {
    }

    default String onStartDistributeFailed(Object params, WTCTaskForm taskForm) {
        return null;
    }
}
