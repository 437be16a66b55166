/*
 * Stores the framework's records of distributed tasks: main tasks (MT), their sharding tasks (ST),
 * the run logs of both (MTRL, STRL; the current one is the effective one) and the shards' error
 * logs (STEL).
 */
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface TaskRepository {

    MainTask loadMT(long mainTaskId);

    /** The main task of a business task of a category, or null. */
    MainTask loadMT(long bizTaskId, String category);

    List<MainTask> loadAllNotEndMT();

    void saveMT(MainTask mainTask);

    void updateMT(MainTask mainTask);

    ShardingTask loadST(long shardingTaskId);

    /** The sharding task of a main task that runs a business sub-task, or null. */
    ShardingTask loadST(long mainTaskId, long bizSubTaskId);

    void saveST(List<ShardingTask> shardingTasks);

    void updateST(ShardingTask shardingTask);

    /** The selected fields of the sharding tasks of a main task that meet the filter. */
    List<DynamicObject> queryST(long mainTaskId, QFilter filter, String selectFields);

    int countST(long mainTaskId);

    int countNotEndST(long mainTaskId);

    int countErrorST(long mainTaskId);

    boolean existNotEndST(long mainTaskId);

    MainTaskRunLog loadEffectiveMTRL(long mainTaskId);

    List<MainTaskRunLog> loadEffectiveMTRL(List<Long> mainTaskIds);

    void saveMTRL(MainTaskRunLog runLog);

    void updateMTRL(MainTaskRunLog runLog);

    ShardingTaskRunLog loadEffectiveSTRL(long shardingTaskId);

    List<ShardingTaskRunLog> loadAllEffectiveSTRL(long mainTaskId);

    /** The newest run log of a shard that is no longer current, or null. */
    ShardingTaskRunLog loadLastFailSTRL(long shardingTaskId);

    /** How many run logs a shard has had. */
    int countSTRL(long shardingTaskId);

    /** How many run logs each shard of a main task has had, by sharding task id. */
    Map<Long, Integer> queryAllSTRunTimes(long mainTaskId);

    void saveSTRL(ShardingTaskRunLog runLog);

    void updateSTRL(ShardingTaskRunLog runLog);

    void saveSTEL(ShardingTaskExLog exLog);

    int countSTEL(long shardingTaskId);
}
