/*
 * Persists a main task and its sharding tasks from serialized request parameters, then dispatches
 * each sharding task to the cluster through a dispatch service chosen by category. executeTask
 * runs the steps in a fixed order: restartDetectAndSaveTask saves the task under a lock, or finds
 * an earlier one; initTaskEvn loads the stored task and resolves its service and callback; boot
 * takes a second lock and writes a new run log; bootShardingTask dispatches every sharding task
 * that has no effective run log. Later steps read the instance fields that earlier steps fill in.
 * The static repository and detectors are shared by all instances.
 */
package kd.wtc.wtbs.business.task.executor;

import java.lang.ref.WeakReference;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.TaskHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.WTCTaskExtHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.MainTaskRunLog;
import kd.wtc.wtbs.business.task.base.ShardingTask;
import kd.wtc.wtbs.business.task.base.ShardingTaskDetector;
import kd.wtc.wtbs.business.task.base.ShardingTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.ShardingTaskExLog;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporter;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporterImpl;
import kd.wtc.wtbs.business.task.base.ShardingTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.base.WTCTaskLockUtils;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * Each instance carries the state of one dispatch run. executeTask fills the fields, and isStop,
 * measureProgress and the dispatch helpers read them afterwards.
 */
public class WTCInstrumentedDispatcher extends WTCInstrumentedTask {

    private static final Log LOG = LogFactory.getLog(WTCInstrumentedDispatcher.class);

    /**
     * 批量存储ShardingTask的数量
     */
    private static final int ST_BATCH_STORE_SIZE = Integer.parseInt(System.getProperty("wtc.task.st.batch.store.size", "50"));

    /**
     * 主任务默认超时时间（秒）
     */
    private static final int DEFAULT_TIMEOUT_IN_SECOND = Integer.parseInt(System.getProperty("wtc.task.mt.default.timeout.second", "18000"));

    /**
     * One shared repository instance. Both detectors below are built on it, so their queries read
     * the same store that this class writes to.
     */
    private static final TaskRepository TASK_REPOSITORY = TaskRepositoryImpl.getInstance();

    /**
     * Answers existence, liveness, end and stop queries about main tasks for restart detection,
     * boot and isStop.
     */
    private static final MainTaskDetector MT_DETECTOR = new MainTaskDetectorImpl(TASK_REPOSITORY);

    // ShardingTask检测器
    private static final ShardingTaskDetector ST_DETECTOR = new ShardingTaskDetectorImpl(TASK_REPOSITORY);

    /**
     * Replaced in executeTask by the config from beforeMainTaskBoot when that is not null. Its
     * maxRetryTimes caps how often bootShardingTask will dispatch one sharding task.
     */
    private TaskMonitorConfig monitorConfig = new DefaultMonitorConfig();

    /**
     * 主任务ID, 任务初始化数据
     */
    long mainTaskId;

    /**
     * First set from the request in restartDetectAndSaveTask, then set again from the stored main
     * task in initTaskEvn. Together with category it keys the save lock and the lookup of an
     * existing task.
     */
    long bizTaskId;

    String category;

    /**
     * Computed in initTaskEvn as the stored start date plus the timeout. isStop treats any time
     * after it as a timeout.
     */
    LocalDateTime timeoutTime;

    /**
     * Stays null until initTaskEvn resolves it for the category, so any dispatch before
     * initTaskEvn fails.
     */
    WTCTaskDispatchService dispatchService;

    /**
     * Resolved per category in initTaskEvn. executeTask calls beforeMainTaskBoot on it right
     * after, so that order must hold.
     */
    MainTaskLifeCycleCallBack mtLifeCycleCallBack;

    /**
     * 当前执行器下的任务请求数据
     */
    private WTCTaskRequestStd taskReq;

    /**
     * 本执行器能够感知到的，理论应该处于活动状态的ShardingTask执行日志。
     * 表示当前正在运行的子任务
     */
    List<ShardingTaskRunLog> runningSTRLList = new ArrayList<>(16);

    /**
     * 需要重新发布所有权的ShardingTask
     */
    List<Long> ownershipRepublishQueue = new ArrayList<>(16);

    /**
     * 分发失败、需要重新调用dispatchService.dispatch(...)的ShardingTask
     */
    List<Long> redispatchQueue = new ArrayList<>(16);

    /**
     * ShardingTask分发请求的缓存
     */
    Map<Long, WeakReference<WTCTaskDispatchRequest>> dispatchReqFastHolder = new NullableConcurrentHashMap<>(16);

    /**
     * 分发信息
     */
    Map<Long, STDispatchInfo> dispatchInfoMap = new NullableConcurrentHashMap<>(16);

    /**
     * Maps a sharding task id to its business subtask id; boot fills it from queryST. get returns
     * null for an id that is absent, and that null goes on to the error callbacks as is.
     */
    Map<Long, Long> bizSubTaskIdMap = new NullableConcurrentHashMap<>(16);


    /**
     * Returns true on every path, including when another executor holds a lock or the task has
     * already ended. A null from restartDetectAndSaveTask or boot means "leave quietly", not
     * failure.
     */
    @Override
    protected boolean executeTask(RequestContext requestContext, Map<String, Object> params) {
        LOG.info("WTCMainTaskExecutor receive taskReq={}", params);
        /*
         * 1.把任务相关信息进行持久化
         * !!!  这里持久化过程一定要判断是否是断点续传
         * */
        reportProgress(1, ResManager.loadKDString("任务处理中", "WTCInstrumentedDispatcher_3", "wtc-wtbs-business"), null);
        // Three-valued: true means a stored task with the same business id and category already
        // exists, false means it was just saved, and null means another executor holds the save
        // lock.
        Boolean isRestart = restartDetectAndSaveTask(params);
        if (isRestart == null) {
            return true;
        }

        // Must run before the callback and before boot, because it sets mainTaskId,
        // dispatchService and mtLifeCycleCallBack, which both of them use.
        initTaskEvn();
        TaskMonitorConfig taskMonitorConfig = mtLifeCycleCallBack.beforeMainTaskBoot();
        if (taskMonitorConfig != null) {
            monitorConfig = taskMonitorConfig;
        }

        // Null when the boot lock is taken, the task has ended, an executor is still alive, or the
        // new run log could not be saved. Otherwise it holds the sharding task ids that still need
        // dispatching.
        List<Long> needBootShardingTaskIdList = boot(isRestart);
        if (needBootShardingTaskIdList == null) {
            return true;
        }

        // Reloaded by id so the callbacks see the task as stored after boot.
        MainTask mainTask = TASK_REPOSITORY.loadMT(mainTaskId);

        WTCTaskExtHelper.beforeTaskStart(mainTask.getBizTaskId(), mainTask.getCategory());
        //为了在TaskExecutor中的多个地方进行动态参数替换, 采用静态类中的静态ThreadLocal共享taskReq.params数据
        MainTaskLifeCycleCallBack.reqParamsHolder.set(taskReq.getParams());
        // The ThreadLocal is set just before this callback and removed just after it, so the
        // params are visible only during this call.
        try {
            mtLifeCycleCallBack.onMainTaskBootSuccess(mainTask, isRestart);
        } finally {
            MainTaskLifeCycleCallBack.reqParamsHolder.remove();
        }

        /*
         * 2.进行所有的分配工作
         * */
        // 将主任务状态推进为运行中 (before the shards go out: a shard that ends first would
        // otherwise see the task still booting and its end be undone)
        WTCDistributeTaskHelper.advanceMTStatus(mainTaskId, WTCTaskStatus.RUNNING, false);
        bootShardingTask(needBootShardingTaskIdList);

        // Runs after the status moves to RUNNING, so the callback sees the main task as running.
        mtLifeCycleCallBack.onAllShardingTaskDispatched(bizTaskId);

        // Dispatcher执行结束后,测度任务进度调用完成回调函数
        WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);

        return true;
    }

    /**
     * 检测是否为重启，非重启时保存主任务及其ShardingTask
     *
     * @param params 任务参数
     * @return 是否重启；为null表示其他执行器正在保存任务
     */
    private Boolean restartDetectAndSaveTask(Map<String, Object> params) {
        // remove takes the serialized request out of params, so it is not carried on to later
        // consumers of the map. A blank value throws WTCException before any lock is taken.
        String taskReqStr = (String) params.remove("WTCTaskRequestJsonStr");
        if (StringUtils.isBlank(taskReqStr)) {
            throw new WTCException(WTCStringUtils.format("WTCMainTaskExecutor could not get taskReq[%s] in task params",
                    "WTCTaskRequestJsonStr"));
        }
        // genBaseMainTask and remainReqCusParams each deserialize the same string on their own.
        // One builds the entity to save, the other keeps the request for dispatch.
        MainTask mainTask = genBaseMainTask(taskReqStr);
        // 保留请求中的参数
        remainReqCusParams(taskReqStr);
        bizTaskId = mainTask.getBizTaskId();
        category = mainTask.getCategory();
        //  释放内存
        taskReqStr = null;

        DLock lock = null;
        boolean locked = false;
        try {
            // tryLock does not wait. When two executors race, the loser returns null instead of
            // saving a second copy.
            lock = WTCTaskLockUtils.getMainTaskLock4SaveTask(bizTaskId, category);
            locked = lock.tryLock();
            if (!locked) {
                LOG.warn("WTCMainTaskExecutor try to save task, but detected other executor have been do it.");
                return null;
            }
            // A stored task with the same business id and category marks a restart. Nothing is
            // saved then, and the stored sharding tasks are reused.
            boolean restart = MT_DETECTOR.existSameTask(bizTaskId, category);
            if (!restart) {
                // 没有旧任务，进行保存
                try (TXHandle txHandle = TX.requiresNew()) {
                    try {
                        TASK_REPOSITORY.saveMT(mainTask);
                        // The id is read after saveMT, since genBaseMainTask leaves it at 0. That
                        // id becomes the main task id of every sharding task.
                        long mtId = mainTask.getId();
                        int stCount = WTCInstrumentedDispatcher.genAndSaveShardingTaskList(params, mtId);
                        // 更新主任务总分片数
                        mainTask.setTotalShardingTask(stCount);
                        TASK_REPOSITORY.updateMT(mainTask);
                    } catch (final Exception exp) {
                        txHandle.markRollback();
                        throw exp;
                    }
                }
            }
            return restart;
        } finally {
            // unlock runs only when tryLock succeeded, while close always runs once a lock object
            // exists.
            if (lock != null) {
                // 在finally块中释放锁能够避免阻塞
                if (locked) {
                    lock.unlock();
                }
                lock.close();
            }
        }
    }

    /**
     * 需要将WTCTaskRequestStd相关信息暴露给其它函数
     */
    private void remainReqCusParams(String taskReqStr) {
        this.taskReq = WTCSerializationUtils.deSerializeFromBase64(taskReqStr);
    }

    private void initTaskEvn() {
        // Loaded by business id and category because on a restart the stored main task id is not
        // yet known here.
        MainTask mainTask = TASK_REPOSITORY.loadMT(bizTaskId, category);
        int timeoutInSecond = mainTask.getTimeoutInSecond();
        // A non-positive timeout falls back to the default. For example, a timeout of 0 gives
        // 18000 seconds when the system property is not set.
        timeoutInSecond = timeoutInSecond > 0 ? timeoutInSecond : DEFAULT_TIMEOUT_IN_SECOND;
        mainTaskId = mainTask.getId();

        bizTaskId = mainTask.getBizTaskId();
        category = mainTask.getCategory();
        // The timeout is anchored on the stored start date, so a restart does not push the
        // deadline back. Start 10:00 plus 18000 s gives 15:00.
        timeoutTime = mainTask.getStartDate().plusSeconds(timeoutInSecond);
        dispatchService = TaskConfig.getDispatchService(category);

        mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(category);
    }

    private List<Long> boot(boolean restart) {
        DLock lock = null;
        boolean locked = false;
        try {
            // This lock is keyed by main task id and is separate from the save lock. Only one
            // executor at a time can boot.
            lock = WTCTaskLockUtils.getMainTaskLock(mainTaskId);
            locked = lock.tryLock();
            if (!locked) {
                LOG.warn("WTCMainTaskExecutor try to boot task[mtid={}], but detected other executor have been do it.", mainTaskId);
                return null;
            }
            boolean executorAlive = MT_DETECTOR.isExecutorAlive(mainTaskId);
            boolean end = MT_DETECTOR.isEnd(mainTaskId);
            // An ended task or a live executor means another run owns the task, so boot returns
            // null without touching the run logs.
            if (end || executorAlive) {
                LOG.warn("WTCMainTaskExecutor try to boot task[mtid={}], but detected task finished={} or still running={}.",
                        mainTaskId, end, executorAlive);
                return null;
            }

            /*
             * 每次启动都产生新的MainTaskRunLog
             * 在独立事务中尽快提交
             * */
            try (TXHandle handle = TX.requiresNew()) {
                try {
                    // Each boot creates a new current run log. Progress and report data are copied
                    // from the previous current log, which is marked not current, and the change
                    // is committed at once in its own transaction.
                    MainTaskRunLog oldML = TASK_REPOSITORY.loadEffectiveMTRL(mainTaskId);
                    MainTaskRunLog mtRunLog = MainTaskRunLog.newLog(mainTaskId, Instance.getInstanceId(), super.taskId);
                    if (oldML != null) {
                        mtRunLog.setProgress(oldML.getProgress());
                        mtRunLog.setReportData(oldML.getReportData());

                        oldML.setCurrent(false);
                        TASK_REPOSITORY.updateMTRL(oldML);
                    }
                    TASK_REPOSITORY.saveMTRL(mtRunLog);
                    handle.commit();
                } catch (final Throwable exp) {
                    LOG.warn("WTCMainTaskExecutor try to boot task[mtid={}], but newRunLog failed{}", mainTaskId, exp);
                    handle.markRollback();
                    return null;
                }
            }
        } finally {
            if (lock != null) {
                // 在finally块中释放锁能够避免阻塞
                if (locked) {
                    lock.unlock();
                }
                lock.close();
            }
        }

        // A null filter loads every sharding task of this main task, reading only its id and
        // business subtask id.
        List<DynamicObject> stList = TASK_REPOSITORY.queryST(mainTaskId, null, "id,bizsubtaskid");
        for (DynamicObject st : stList) {
            long shardingTaskId = st.getLong("id");
            long bizSubTaskId = st.getLong("bizsubtaskid");
            bizSubTaskIdMap.put(shardingTaskId, bizSubTaskId);
        }
        /*
         * 查询本任务下所有有效的ShardingTask执行日志
         * 1、排除掉已经布置下的ShardingTask
         * 2、执行器ID为空的记录需要立即重新下发ShardingTask
         * */
        List<ShardingTaskRunLog> effectiveSTRLList = TASK_REPOSITORY.loadAllEffectiveSTRL(mainTaskId);
        runningSTRLList.addAll(effectiveSTRLList);
        // Effective run logs without an executor id are dispatched again right away, ahead of the
        // normal boot.
        fastRebootSTWhichMaybeLost(effectiveSTRLList);

        // Every sharding task with an effective run log is left out of the returned list,
        // including those just dispatched again.
        Set<Long> excludeSTID = effectiveSTRLList.stream()
                .map(ShardingTaskRunLog::getShardingTaskId)
                .collect(Collectors.toSet());
        LOG.info("WTCMainTaskExecutor booting, detected have been booted ShardingTask's ID Collections:{}.", excludeSTID);

        // Seeds the dispatch info with each task's stored run count, so the retry limit carries
        // across restarts. With maxRetryTimes 3 and 3 stored runs, reachLimit is true and the task
        // is destroyed.
        Map<Long, Integer> stRunTimesMap = TASK_REPOSITORY.queryAllSTRunTimes(mainTaskId);
        for (Map.Entry<Long, Integer> entry : stRunTimesMap.entrySet()) {
            dispatchInfoMap.put(entry.getKey(), STDispatchInfo.newOne(entry.getValue()));
        }

        return stList.stream()
                .map(ele -> ele.getLong("id"))
                .filter(stId -> !excludeSTID.contains(stId))
                .collect(Collectors.toList());
    }

    private void fastRebootSTWhichMaybeLost(List<ShardingTaskRunLog> effectiveSTRLList) {
        // Keeps only run logs whose executor id is empty.
        List<Long> fastRebootSTIDList = effectiveSTRLList.stream()
                .filter(strl -> WTCStringUtils.isEmpty(strl.getExecutorId()))
                .map(ShardingTaskRunLog::getShardingTaskId)
                .collect(Collectors.toList());
        dispatchShardingTask(fastRebootSTIDList);
    }

    private void bootShardingTask(List<Long> shardingTaskIdList) {
        // Skips duplicate ids, so each sharding task is dispatched at most once per call.
        HashSet<Long> dispatchRecord = new HashSet<>(shardingTaskIdList.size());
        for (Long shardingTaskId : shardingTaskIdList) {
            try {
                if (dispatchRecord.contains(shardingTaskId)) {
                    continue;
                }
                dispatchRecord.add(shardingTaskId);
                WTCTaskDispatchRequest dispatchReq = getDispatchReqFast(shardingTaskId);
                // An id with no stored run count starts at 0 publish times.
                STDispatchInfo stDispatchInfo = dispatchInfoMap.computeIfAbsent(shardingTaskId, key -> STDispatchInfo.newOne());
                // 达到最大重试次数，判定ShardingTask无法完成
                if (stDispatchInfo.reachLimit(monitorConfig.maxRetryTimes())) {
                    LOG.warn("WTCMainTaskExecutor detected the shardingTask[id={}] publish ownership reach max limit times:{}," +
                            " now judged it can not be finished, so destroy it.", shardingTaskId, monitorConfig.maxRetryTimes());
                    // 判断ShardingTask有问题，放弃执行
                    destroyShardingTaskWithoutLock(shardingTaskId);
                    mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskIdMap.get(shardingTaskId));
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskIdMap.get(shardingTaskId), category);
                    continue;
                }
                /*
                 * 基于shardingTaskId向集群进行分发
                 * */
                try {
                    // The parameters are written into the request, which may be the cached object
                    // shared through dispatchReqFastHolder.
                    dispatchReq.putParam("WTCShardingTaskId", shardingTaskId);
                    dispatchReq.putParam("category", category);
                    dispatchService.dispatch(dispatchReq);
                } catch (final Exception exp) {
                    LOG.warn("WTCMainTaskExecutor booting shardingTask[id={}], but dispatch it failed, exp=\n", shardingTaskId, exp);
                    // The id is queued and the exception rethrown, so the outer catch also judges
                    // this task as failed.
                    push2OwnershipRepublishQueue(shardingTaskId);
                    // 异常不要吞掉，还需要返回错误
                    throw exp;
                }
            } catch (Exception exp) {
                shardingTaskBeJudgedError(shardingTaskId, exp);
                LOG.warn("WTCMainTaskExecutor detected error shardingTask[id={}] , exp=\n",
                        shardingTaskId, exp);
            }
        }
    }

    /**
     * Saves an exception log, marks the sharding task as ERROR, then notifies the callback and
     * WTCTaskExtHelper. Its own failures are only logged, so the boot loop keeps going.
     */
    private void shardingTaskBeJudgedError(Long shardingTaskId, Exception exp) {
        try {
            LOG.warn("WTCMainTaskExecutor detected the shardingTask[id={}] publish ownership reach max limit times:{}, now judged it can not be finished, so destroy it.",
                    shardingTaskId, monitorConfig.maxRetryTimes());
            saveShardingTaskExLog(exp, shardingTaskId);
            destroyShardingTaskWithoutLock(shardingTaskId);
            Long bizSubTaskId = bizSubTaskIdMap.get(shardingTaskId);
            mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
            WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
        } catch (Exception e) {
            LOG.warn("WTCMainTaskExecutor detected error shardingTask[id={}] publish ownership reach max limit times:{}, exp=\n",
                    shardingTaskId, monitorConfig.maxRetryTimes(), e);
        }
    }

    /**
     * Stores the stack trace of the original exception through a new progress reporter. Failures
     * here are swallowed so they cannot interrupt error handling.
     */
    private void saveShardingTaskExLog(Exception exception, Long shardingTaskId) {
        try {
            ShardingTaskExLog exLog = new ShardingTaskExLog();
            exLog.setShardingTaskId(shardingTaskId);
            exLog.setExStr(WTCDistributeTaskHelper.getStackTraceMessage(exception));
            ShardingTaskProgressReporter stReporter = new ShardingTaskProgressReporterImpl(TaskRepositoryImpl.getInstance());
            stReporter.reportError(exLog);
        } catch (Exception e) {
            LOG.warn("WTCShardingExecutor execute failed :", exception);
        }
    }

    /**
     * Unlike bootShardingTask, this applies no retry limit, refreshes the dispatch and response
     * times, and puts failed ids on the redispatch queue without rethrowing.
     */
    private void dispatchShardingTask(List<Long> shardingTaskIdList) {
        HashSet<Long> dispatchRecord = new HashSet<>(shardingTaskIdList.size());
        for (Long shardingTaskId : shardingTaskIdList) {
            if (dispatchRecord.contains(shardingTaskId)) {
                continue;
            }
            dispatchRecord.add(shardingTaskId);
            WTCTaskDispatchRequest dispatchReq = getDispatchReqFast(shardingTaskId);
            STDispatchInfo stDispatchInfo = dispatchInfoMap.computeIfAbsent(shardingTaskId, key -> STDispatchInfo.newOne());
            stDispatchInfo.refreshDispatchTime();
            stDispatchInfo.refreshResponseTime();
            try {
                dispatchReq.putParam("WTCShardingTaskId", shardingTaskId);
                dispatchService.dispatch(dispatchReq);
            } catch (final Exception exp) {
                LOG.warn("WTCMainTaskExecutor dispatch shardingTask[id={}], but dispatch it failed, exp=\n", shardingTaskId, exp);
                push2RedispatchQueue(shardingTaskId);
            }
        }
    }

    /**
     * Uses TX.required, so it joins a transaction already open on the thread or starts one. A task
     * that has already ended is left as is. On failure it rolls back, queues the id for ownership
     * republish and returns whatever was loaded, possibly null.
     */
    private ShardingTask destroyShardingTaskWithoutLock(long shardingTaskId) {
        ShardingTask newestST = null;
        try (TXHandle txHandle = TX.required()) {
            try {
                /*
                 * 判定任务无效，把任务转为执行错误.
                 * */
                newestST = TASK_REPOSITORY.loadST(shardingTaskId);
                if (!ST_DETECTOR.isEnd(newestST)) {
                    // 标记为执行错误
                    newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                    newestST.setUpdateTime(LocalDateTime.now());
                    // The run log is written with progress 100 and this instance's id as executor
                    // before the status update.
                    newAndSaveSTRL(shardingTaskId, mainTaskId, true);
                    TASK_REPOSITORY.updateST(newestST);
                }

            } catch (final Exception exp) {
                LOG.warn("WTCMainTaskExecutor destroyShardingTask shardingTask[id={}], but dispatch it failed, exp=\n", shardingTaskId, exp);
                txHandle.markRollback();
                push2OwnershipRepublishQueue(shardingTaskId);
            }
        }
        return newestST;
    }

    @Override
    protected int measureProgress() {
        return MAX_PROGRESS;
    }

    @Override
    protected boolean isStop() {
        //获取任务状态用于判断是否需要停止定时作业
        boolean stop = MT_DETECTOR.isStop(mainTaskId);
        // If the main task is already stopped, this returns true without changing the status
        // again.
        if (stop) {
            return true;
        }
        // A timeout falls through to the termination steps even when the scheduler has not asked
        // to stop. Otherwise false is returned unless TaskHelper reports a stop.
        if (LocalDateTime.now().isAfter(timeoutTime)) {
            LOG.info("WTCMainTaskExecutor detected mainTask[id={}] timeout, now stop it.", mainTaskId);
        } else if (!TaskHelper.isStop(taskId)) {
            return false;
        }

        // When stopNow() is true the main task goes straight to TERMINATED; otherwise it becomes
        // TERMINATING, the callback is told and the progress text changes.
        if (stopNow()) {
            WTCDistributeTaskHelper.advanceMTStatus(mainTaskId, WTCTaskStatus.TERMINATED, true);
        } else {
            WTCDistributeTaskHelper.advanceMTStatus(mainTaskId, WTCTaskStatus.TERMINATING, false);
            mtLifeCycleCallBack.onAcceptTerminating(bizTaskId, category);

            reportProgress(1, ResManager.loadKDString("任务终止中", "WTCInstrumentedDispatcher_4", "wtc-wtbs-business"), null);
        }
        return true;
    }

    private WTCTaskDispatchRequest getDispatchReqFast(Long shardingTaskId) {
        // The cache holds weak references, so an entry may be cleared at any time. A miss or a
        // cleared entry reloads the sharding task and deserializes its stored request again.
        WeakReference<WTCTaskDispatchRequest> dispatchReqWrapper = dispatchReqFastHolder.get(shardingTaskId);
        WTCTaskDispatchRequest dispatchReq = dispatchReqWrapper == null ? null : dispatchReqWrapper.get();
        if (dispatchReq == null) {
            // 从仓库加载ShardingTask数据
            ShardingTask shardingTask = TASK_REPOSITORY.loadST(shardingTaskId);
            dispatchReq = WTCSerializationUtils.deSerializeFromBase64(shardingTask.getDispatchReqStr());

            dispatchReqFastHolder.put(shardingTaskId, new WeakReference<>(dispatchReq));
        }
        // 每次都更新任务请求
        dispatchReq.setTaskRequest(taskReq);
        return dispatchReq;
    }

    /**
     * Carries the report data over from the last failed run log, if there is one. With
     * fillExecutorId the log is stamped with progress 100 and this instance's id.
     */
    private ShardingTaskRunLog newAndSaveSTRL(long shardingTaskId, long mainTaskId, boolean fillExecutorId) {
        String preTimeReportData = null;
        ShardingTaskRunLog lastSTRL = TASK_REPOSITORY.loadLastFailSTRL(shardingTaskId);
        if (lastSTRL != null) {
            preTimeReportData = lastSTRL.getReportData();
        }

        ShardingTaskRunLog stRunLog = ShardingTaskRunLog.newInstance(mainTaskId, shardingTaskId, preTimeReportData);
        if (fillExecutorId) {
            stRunLog.setProgress(MAX_PROGRESS);
            stRunLog.setExecutorId(Instance.getInstanceId());
        }
        TASK_REPOSITORY.saveSTRL(stRunLog);
        return stRunLog;
    }

    private void push2RedispatchQueue(long shardingTaskId) {
        redispatchQueue.add(shardingTaskId);
    }

    private void push2OwnershipRepublishQueue(long shardingTaskId) {
        ownershipRepublishQueue.add(shardingTaskId);
    }

    /**
     * 根据任务请求报文生成基础MainTask对象。该对象不包含sharding task数据。
     *
     * @param taskReqStr 任务请求序列化字符串。
     * @return 基础MT对象。
     */
    public static MainTask genBaseMainTask(String taskReqStr) {
        // Deserialized only to copy the business id, category, timeout and creator. The raw string
        // itself is stored on the main task.
        WTCTaskRequestStd taskReq = WTCSerializationUtils.deSerializeFromBase64(taskReqStr);
        LocalDateTime now = LocalDateTime.now();
        MainTask mainTask = new MainTask();
        mainTask.setTaskReqStr(taskReqStr);
        // 0 stands until the repository saves the task. The sharding task count and finished count
        // start at 0 and are set later.
        mainTask.setId(0L);
        mainTask.setBizTaskId(taskReq.getTaskId());
        mainTask.setCategory(taskReq.getCategory());
        mainTask.setTimeoutInSecond(taskReq.getTimeoutInSecond());
        mainTask.setHasShardingTask(true);
        mainTask.setTotalShardingTask(0);
        mainTask.setCreatorId(taskReq.getCreatorId());
        mainTask.setCreateTime(now);
        // Creation time and start date are the same moment, and initTaskEvn later adds the timeout
        // to this start date.
        mainTask.setStartDate(now);
        mainTask.setEndDate(null);
        mainTask.setTimeCost(0L);
        mainTask.setTaskStatus(WTCTaskStatus.NEW);
        mainTask.setFinishedShardingTask(0);
        mainTask.setUpdateTime(now);
        return mainTask;
    }

    /**
     * 根据params中序列化字符串，生成mainTask下的stList并保存。返回对应的数量
     *
     * @param params 任务参数
     * @param mtId MainTask ID
     * @return shardingTask数量
     */
    public static int genAndSaveShardingTaskList(Map<String, Object> params, long mtId) {
        // Takes the serialized list out of params. A blank value throws before anything is saved.
        String dispatchReqListStr = (String) params.remove("WTCTaskDispatchRequest");
        if (StringUtils.isBlank(dispatchReqListStr)) {
            throw new WTCException(WTCStringUtils.format("WTCMainTaskExecutor could not get dispatchReq[%s] in task params",
                    "WTCTaskDispatchRequest"));
        }

        LocalDateTime now = LocalDateTime.now();
        List<WTCTaskDispatchRequest> dispatchReqList = WTCSerializationUtils.deSerializeFromBase64(dispatchReqListStr);
        //  释放内存
        dispatchReqListStr = null;

        int cnt = 0;
        List<ShardingTask> shardingTaskBatch = new ArrayList<>(16);
        Iterator<WTCTaskDispatchRequest> iterator = dispatchReqList.iterator();
        while (iterator.hasNext()) {
            WTCTaskDispatchRequest req = iterator.next();
            // Each request is removed from the list once it is read, so the deserialized list
            // shrinks as sharding tasks are built.
            iterator.remove();

            ShardingTask shardingTask = new ShardingTask();
            // Each sharding task keeps its own serialized dispatch request, which
            // getDispatchReqFast later reads back.
            shardingTask.setDispatchReqStr(WTCSerializationUtils.serializeToBase64(req));
            shardingTask.setId(0L);
            shardingTask.setMainTaskId(mtId);
            shardingTask.setBizSubTaskId(req.getShardingTask().getSubTaskId());
            shardingTask.setIndex(req.getShardingTask().getIndex());
            shardingTask.setCreateTime(now);
            shardingTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
            shardingTask.setUpdateTime(now);


            shardingTaskBatch.add(shardingTask);
            // Saves in batches of ST_BATCH_STORE_SIZE, 50 by default. For example, 120 requests
            // are saved as 50, 50 and then the rest, and the method returns 120.
            if (shardingTaskBatch.size() >= ST_BATCH_STORE_SIZE) {
                TASK_REPOSITORY.saveST(shardingTaskBatch);
                cnt += shardingTaskBatch.size();
                shardingTaskBatch.clear();
            }
        }
        // Saves the last partial batch. An empty request list saves nothing and returns 0.
        if (!shardingTaskBatch.isEmpty()) {
            TASK_REPOSITORY.saveST(shardingTaskBatch);
            cnt += shardingTaskBatch.size();
        }
        return cnt;
    }


    /**
     * 分发信息包装类
     */
    private static class STDispatchInfo {
        private LocalDateTime lastResponseTime;
        private LocalDateTime lastDispatchTime;
        /**
         * Compared against maxRetryTimes in reachLimit. It is seeded from the stored run count or
         * starts at 0.
         */
        private int publishOwnershipTimes;

        /**
         * Both timestamps start at the moment of creation.
         */
        public STDispatchInfo() {
            LocalDateTime now = LocalDateTime.now();
            this.lastResponseTime = now;
            this.lastDispatchTime = now;
            this.publishOwnershipTimes = 0;
        }

        public static STDispatchInfo newOne() {
            return new STDispatchInfo();
        }

        public static STDispatchInfo newOne(int dispatchTimes) {
            STDispatchInfo stDispatchInfo = new STDispatchInfo();
            stDispatchInfo.publishOwnershipTimes = dispatchTimes;
            return stDispatchInfo;
        }

        public void refreshDispatchTime() {
            this.lastDispatchTime = LocalDateTime.now();
        }

        public void refreshResponseTime() {
            this.lastResponseTime = LocalDateTime.now();
        }

        /**
         * True once the count reaches the limit. For example, limit 3 with 3 times gives true, and
         * limit 3 with 2 times gives false.
         */
        public boolean reachLimit(int limit) {
            return publishOwnershipTimes >= limit;
        }

        public LocalDateTime getLastResponseTime() {
            return lastResponseTime;
        }

        public LocalDateTime getLastDispatchTime() {
            return lastDispatchTime;
        }

    }

}
