/*
 * Keeps a shared table of keys claimed by running tasks, so that two tasks of the same type don't
 * work on the same key at once. getRunningKeyList holds a distributed lock per account and task
 * type. Under it, it reads which requested keys already have rows, records the rest against the
 * caller's task and sub-task ids, and returns the keys already taken. The delete methods release
 * claims by task, sub-task, type or key, and clearResentKeys drops rows older than a given number
 * of minutes. All reads and writes go through one HRBaseServiceHelper bound to
 * wtbs_concurrencyctrl.
 */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.trace.TaskTraceConfig;
import kd.wtc.wtbs.business.task.trace.TaskTraceConfigUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.DistributeLockUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class TaskConcurrencyCtrlHelper {
    /**
     * One shared instance, fetched from the application context when the class loads.
     */
    private static final TaskConcurrencyCtrlHelper INSTANCE = WTCAppContextHelper.getBean(TaskConcurrencyCtrlHelper.class);
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_concurrencyctrl");
    private static final boolean IS_CONCURRENCY_CTRL_ENABLE = true;
    /**
     * Fallback values, used when the type's threshold config has no timeout (in seconds) or
     * retrytimes entry.
     */
    private static final int TIME_OUT = 5;
    private static final int RETRY_TIMES = 3;

    /**
     * Built once when the class loads, from the account of the request context current at that
     * moment.
     */
    private static final String LOCK_KEY_PREFIX = RequestContext.get().getAccountId() + '_' + "TaskConcurrencyCtrl";

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 获取正在执行中的keyList
     *
     * @param taskType 任务类型
     * @param keyList  输入的keyList
     * @return 已被其他任务占用而被排斥的key集合
     */
    public Set<Long> getRunningKeyList(String taskType, List<Long> keyList, Long taskId, Long subTaskId) {
        // When the type's trace config turns control off, nothing is claimed and an empty set is
        // returned, so every key counts as free.
        TaskTraceConfig taskTraceConfig = TaskTraceConfigUtils.getTaskTraceConfig(taskType);
        boolean enableTaskConcurrencyCtrl = taskTraceConfig.isEnableTaskConcurrencyCtrl();
        if(!enableTaskConcurrencyCtrl){
            return Collections.emptySet();
        }
        // 被排斥keyList
        Set<Long> excludeBoIdSet = Sets.newHashSetWithExpectedSize(16);
        Set<Long> enableBoIdSet = Sets.newHashSetWithExpectedSize(16);

        // Locking per account and type makes the check and the insert below one step. Without it,
        // two callers could both see a key as free and both claim it.
        String lockKey = LOCK_KEY_PREFIX + '_' + taskType;
        // Config values are Integers, unboxed directly; the timeout widens to long.
        int retryTimes = taskTraceConfig.getSpanThresholdConfig().getOrDefault("retrytimes", RETRY_TIMES);
        long timeOut = taskTraceConfig.getSpanThresholdConfig().getOrDefault("timeout", TIME_OUT);
        try (DLock lock = DistributeLockUtils.getLock(lockKey, "TaskConcurrencyCtrl")) {
            // Timeout is in seconds and is turned into milliseconds, so the default of 5 becomes
            // 5000. A failed lock throws instead of returning, and nothing is claimed.
            boolean locked = DistributeLockUtils.tryLock(lock, retryTimes, timeOut * 1000L);
            if (!locked) {
                throw new KDBizException("TaskConcurrencyCtrl tryLock failed");
            }

            // 1.查询是否有正在执行的keyList
            Set<Long> existKeySet = getExistKeySet(taskType, keyList);
            if (existKeySet.isEmpty()) {
                enableBoIdSet = new HashSet<>(keyList);
            } else {
                // Because both results are sets, a key repeated in keyList is claimed or excluded
                // only once.
                for (Long key : keyList) {
                    if (existKeySet.contains(key)) {
                        excludeBoIdSet.add(key);
                    } else {
                        enableBoIdSet.add(key);
                    }
                }
            }
            // 2. 新的保存到数据库中
            if (!enableBoIdSet.isEmpty()) {
                // Inserting while the lock is still held is what stops a second caller from
                // claiming the same keys.
                inertKeys(enableBoIdSet, taskId, subTaskId, taskType);
            }
        }
        // Example: keyList [1, 2, 3] with a row already present for 2 saves rows for 1 and 3 and
        // returns {2}.
        return excludeBoIdSet;
    }

    private Set<Long> getExistKeySet(String taskType, List<Long> keyList) {
        DynamicObject[] dynamicObjects = queryByKeys(taskType, keyList);
        return Arrays.stream(dynamicObjects)
                .map(e -> e.getLong("key"))
                .collect(Collectors.toSet());
    }

    /**
     * Filters by both type and key, so the same key may be claimed separately under different task
     * types.
     */
    public DynamicObject[] queryByKeys(String taskType, List<Long> keyList) {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("tasktype", "=", taskType);
        qFilters[1] = new QFilter("key", "in", keyList);
        return serviceHelper.query("key", qFilters);
    }

    public DynamicObject[] queryByTypesAndKeys(Collection<String> taskTypes, List<Long> keyList) {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("tasktype", "in", taskTypes);
        qFilters[1] = new QFilter("key", "in", keyList);
        // Unlike queryByKeys, this one spans several types and also returns tasktype and
        // createtime, so callers can tell who claimed a key and when.
        return serviceHelper.queryOriginalArray("key,tasktype,createtime", qFilters);
    }

    public void deleteByTypesAndKeys(Collection<String> taskTypes, List<Long> keyList) {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("tasktype", "in", taskTypes);
        qFilters[1] = new QFilter("key", "in", keyList);
        serviceHelper.deleteByFilter(qFilters);
    }

    /**
     * Releases every key claimed by the given tasks of one type, making them free for later
     * getRunningKeyList calls.
     */
    public void deleteByTaskIds(String taskType, List<Long> taskIdList) {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("tasktype", "=", taskType);
        qFilters[1] = new QFilter("taskid", "in", taskIdList);
        serviceHelper.deleteByFilter(qFilters);
    }

    public void deleteBySubTaskIds(String taskType, List<Long> subTaskIdList) {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("tasktype", "=", taskType);
        qFilters[1] = new QFilter("subtaskid", "in", subTaskIdList);
        serviceHelper.deleteByFilter(qFilters);
    }

    /**
     * Builds one row per key, all sharing the same task, sub-task and type, and saves them in one
     * call.
     */
    public void inertKeys(Set<Long> keySet, Long taskId, Long subTaskId, String taskType) {
        DynamicObject[] dynamicObjects = new DynamicObject[keySet.size()];
        int i = 0;
        for (Long key : keySet) {
            dynamicObjects[i++] = generateDy(key, taskId, subTaskId, taskType);
        }
        serviceHelper.save(dynamicObjects);

    }

    public DynamicObject generateDy(Long key, Long taskId, Long subTaskId, String taskType) {
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("key", key);
        dynamicObject.set("taskid", taskId);
        dynamicObject.set("subtaskid", subTaskId);
        dynamicObject.set("tasktype", taskType);
        // Creation time is what clearResentKeys compares against.
        dynamicObject.set("createtime", new Date());
        return dynamicObject;
    }

    public void save(DynamicObject[] dys) {
        serviceHelper.save(dys);
    }

    /**
     * Deletes rows of every type created at or before now minus minutes, e.g. minutes 30 at 12:00
     * removes rows from 11:30 or earlier; their keys become claimable again.
     */
    public void clearResentKeys(int minutes) {
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("createtime", "<=", WTCDateUtils.add(new Date(), Calendar.MINUTE, -minutes));
        serviceHelper.deleteByFilter(qFilters);
    }
}
