/*
 * The converter of calculation-like tasks: the task converter plus the task details (one per
 * attendance file of a sub-task) and the shard details they travel as.
 */
package kd.wtc.wtbs.business.task.converter.std;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;

public interface WTCCalTaskConverter extends WTCTaskConverter {

    /** The shard detail a task detail travels as. */
    Object convert2ShardingDetail(WTCCalTaskDetailEntity detail);

    /** The task detail held by a stored detail row. */
    WTCCalTaskDetailEntity convert2TaskDetail(DynamicObject taskDetailDyn);

    /** Writes a new task detail onto an empty detail row. */
    void convert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /** Writes all attributes of a task detail onto its row. */
    void transferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /** Writes the run attributes of a task detail (state, exception, real range) onto its row. */
    void transferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);
}
