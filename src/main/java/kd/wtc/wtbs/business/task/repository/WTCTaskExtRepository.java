/*
 * A business's own storage step, run on the task request before the task is converted and saved.
 */
package kd.wtc.wtbs.business.task.repository;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

public interface WTCTaskExtRepository {

    void doOperation(WTCTaskRequest request);
}
