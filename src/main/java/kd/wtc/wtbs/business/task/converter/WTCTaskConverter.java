/*
 * Turns a task request and its shards into the entities a category's repository stores (task,
 * sub-tasks, dispatch requests) and moves entity attributes to and from their stored rows.
 */
package kd.wtc.wtbs.business.task.converter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

public interface WTCTaskConverter {

    WTCTaskEntity convert2Task(WTCTaskRequest request);

    WTCSubTaskEntity convert2SubTask(WTCShardingTask shardingTask);

    WTCTaskDispatchRequest convert2WTCTaskDispatchRequest(WTCShardingTask shardingTask, WTCTaskRequest request);

    /** The task held by a stored task row. */
    WTCTaskEntity convert2Task(DynamicObject taskDyn);

    /** The sub-task held by a stored sub-task row. */
    WTCSubTaskEntity convert2SubTask(DynamicObject subTaskDyn);

    /** Writes the task's attributes onto its row. */
    void transferTaskInfoAttribute(WTCTaskEntity task, DynamicObject taskDyn);

    /** Writes the sub-task's attributes onto its row. */
    void transferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);
}
