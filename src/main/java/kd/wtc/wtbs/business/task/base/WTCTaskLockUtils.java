/*
 * The distributed locks of the task framework: one per main task, one per business task and
 * category while its main task is being saved, and one per sharding task.
 */
package kd.wtc.wtbs.business.task.base;

import kd.bos.dlock.DLock;

public final class WTCTaskLockUtils {

    private WTCTaskLockUtils() {
    }

    public static DLock getMainTaskLock(long mainTaskId) {
        return DLock.create("wtc_task_mt_" + mainTaskId, "WTCMainTask");
    }

    public static DLock getMainTaskLock4SaveTask(long bizTaskId, String category) {
        return DLock.create("wtc_task_mt_save_" + category + '_' + bizTaskId, "WTCMainTaskSave");
    }

    public static DLock getShardingTaskLock(long shardingTaskId) {
        return DLock.create("wtc_task_st_" + shardingTaskId, "WTCShardingTask");
    }
}
