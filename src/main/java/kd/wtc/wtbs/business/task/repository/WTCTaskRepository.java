/*
 * Stores the business task of a category, its sub-tasks and (for calculation-like tasks) their
 * details. A sub-task is found by its own id; NO_CUSTOM_CONDITION stands for "no extra filter".
 */
package kd.wtc.wtbs.business.task.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;

public interface WTCTaskRepository {

    QFilter NO_CUSTOM_CONDITION = null;

    WTCTaskConverter getWTCTaskConverter();

    void setWTCTaskConverter(WTCTaskConverter converter);

    void saveTask(WTCTaskEntity task);

    void updateTask(WTCTaskEntity task);

    /** The task with this business task id that also meets the condition, or null. */
    WTCTaskEntity loadTaskByTaskId(Long taskId, QFilter customCondition);

    void batchSaveSubTask(List<WTCSubTaskEntity> subTaskList);

    /** The sub-task with this id, or null. */
    WTCSubTaskEntity loadSubTaskByTaskId(Long subTaskId);

    /** The stored row of the sub-task with this id, or null. */
    DynamicObject loadSubTaskDynByTaskId(Long subTaskId);

    void updateSubTaskDyn(DynamicObject subTaskDyn);

    /** The sub-tasks of a task that meet the condition, in shard order. */
    List<WTCSubTaskEntity> batchLoadSubTaskByTaskId(long taskId, QFilter customCondition);
}
