/*
 * Runs one shard of a distributed main task that arrives as a queue message. It parses the
 * parameters, loads the main task and sharding task records, and takes a distributed lock to claim
 * the shard through a run log. It then calls the subclass's execute and moves the run log, the
 * sharding task and the main task progress to their end states before acking the message. Failures
 * are saved as exception logs; the message is denied after a pause when the shard may run again,
 * and acked when the shard is finished or judged in error. Instance fields are filled by
 * initPreEvn and then initRunEvn, and the other methods read them. Subclass hooks are wrapped by
 * the methods ending in 0, so a hook that throws falls back to a fixed default.
 */
package kd.wtc.wtbs.business.task.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.WTCTaskExtHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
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
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 分布式任务执行的基类
 */
public abstract class WTCShardingAbleTask extends AbstractTask implements ShardingTask {

    protected static final Log LOG = LogFactory.getLog(WTCShardingAbleTask.class);

    /**
     * Read once when the class loads. The default of 30000000000 nanoseconds is 30 seconds, and
     * denyST parks the calling thread this long before every deny.
     */
    private static long PARK_NANOS_BEFORE_DENY_MESSAGE = Long.parseLong(System.getProperty("wtc.task.st.park.nanos.befoer.deny", "30000000000"));

    /**
     * Shared by all instances: both detectors and the reporter work over this one repository, so
     * they all read and write the same task records.
     */
    private static final TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);
    private static final ShardingTaskDetector stDetector = new ShardingTaskDetectorImpl(taskRepository);
    private static final ShardingTaskProgressReporter stReporter = new ShardingTaskProgressReporterImpl(taskRepository);

    /**
     * Chosen by category in initPreEvn. It receives every business notification (end, crash,
     * judged error, exception report) and can supply its own monitor config.
     */
    private MainTaskLifeCycleCallBack mtLifeCycleCallBack;
    /**
     * Holds the default limits until initPreEvn swaps in the callback's config. maxRetryTimes caps
     * run-log creation in tryCreateSTRL, and maxAccidentErrorTimes caps exception logs in
     * validateTaskData.
     */
    private TaskMonitorConfig monitorConfig = new DefaultMonitorConfig();

    /**
     * mainTaskId is the framework record id (mainTask.getId()), while bizTaskId is the business id
     * taken from the params. Both are set only when initRunEvn succeeds.
     */
    private long mainTaskId;
    private long bizTaskId;
    private String category;
    private kd.wtc.wtbs.business.task.base.ShardingTask shardingTask;
    /**
     * First set from the "WTCShardingTaskId" parameter, which gives 0 when the key is absent, then
     * overwritten with the loaded record's id in initRunEvn.
     */
    private long shardingTaskId;
    private long bizSubTaskId;
    /**
     * The run log this executor owns, set in selfDetect or tryCreateSTRL. Progress, report data,
     * executor id and timestamps are written to it and pushed through stReporter.
     */
    private ShardingTaskRunLog stRunLog;
    /**
     * Stays null unless setMessageAckInfo was called; in that case ackST and denyST do nothing and
     * never park.
     */
    private MessageAcker messageAcker;
    private String messageId;

    /**
     * Error code shared by WTCShardingTaskHelper.stop, which throws it, and isUserTerminate, which
     * recognizes it.
     */
    private static final String TASK_STOPPED_BY_USER = "TASK_STOPED_BY_USER";


    /**
     * Must be called before execute for ack and deny to reach the queue. Both values are required
     * together, so a half-set pair can never exist.
     */
    public void setMessageAckInfo(MessageAcker messageAcker, String messageId) {
        if (messageAcker == null || messageId == null) {
            throw new IllegalArgumentException("Can not allow null arguments, messageAcker=" + messageAcker + ", messageId=" + messageId);
        }

        this.messageAcker = messageAcker;
        this.messageId = messageId;
    }

    private void denyST() {
        try {
            if (null != messageAcker) {
                // The park delays the deny on the executor thread itself, so every deny blocks
                // this thread for the configured time before returning.
                LockSupport.parkNanos(PARK_NANOS_BEFORE_DENY_MESSAGE);
                messageAcker.deny(messageId);
                LOG.info("WTCShardingExecutor deny shardingTask:{}, messageId{}", shardingTaskId, messageId);

            }
        } catch (Exception ex) {
            // Deny failures are only logged, so callers can call this from catch blocks without a
            // new exception escaping.
            LOG.warn("WTCShardingExecutor deny error shardingTask:{}, messageId{}, ex={}", shardingTaskId, messageId, ex);
        }
    }

    private void ackST() {
        try {
            if (null != messageAcker) {
                // Ack failures are also only logged; a failed ack leaves the shard's state in the
                // database unchanged.
                messageAcker.ack(messageId);
                LOG.info("WTCShardingExecutor ack shardingTask:{}, messageId{}", shardingTaskId, messageId);
            }
        } catch (Exception ex) {
            LOG.warn("WTCShardingExecutor ack error shardingTask:{}, messageId{}, ex={}", shardingTaskId, messageId, ex);
        }
    }

    /**
     * 执行子任务，见继承父类的注解
     *
     * @param requestContext
     * @param params
     * @throws KDException
     * @see AbstractTask
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Passes a null sharding parameter, which parseParams stores as is on the task parameter.
        execute(requestContext, params, null);
    }

    /**
     * 执行子任务，见继承父类的注解
     *
     * @param requestContext
     * @param params
     * @param shardingParam
     * @throws KDException
     * @see AbstractTask
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params, ShardingParam shardingParam) throws KDException {
        WTCTaskParam taskParam;
        try {
            // Runs before parsing so that, if parsing fails, shardingTaskId and the lifecycle
            // callback are already available to shardingTaskExecuteError.
            initPreEvn(params);
            LOG.info("WTCShardingExecutor accept task[shardingTaskId={}] and then begin parse param.\n requestContext:{}\n params:{}\n shardingParam:{}", shardingTaskId, requestContext, params, shardingParam);


            // 解析传递过来的参数
            taskParam = parseParams(params, shardingParam);

            LOG.info("WTCShardingExecutor parse param success, taskParam:{}", taskParam);
        } catch (Exception throwable) {
            // 解析参数失败的情况，这个错误无法重试，只能转为失败步骤状态
            LOG.warn("WTCShardingExecutor parse param failed, now exist execute. throwable:", throwable);
            // A parse failure saves the error, destroys the shard, notifies the business side and
            // acks. The message is not denied, so the shard is not tried again.
            shardingTaskExecuteError(throwable);
            return;
        }

        try {
            // doExecute handles most errors itself. This catch only sees what escapes it, such as
            // a failure while reporting an init error, and then ends the shard the same way as a
            // parse failure.
            doExecute(requestContext, taskParam);
        } catch (Exception e) {
            shardingTaskExecuteError(e);
            LOG.warn("WTCShardingExecutor doExecute  failed, execute. throwable:", e);
        }
    }

    /**
     * Stores the full stack trace against the shard. If saving fails, the original exception is
     * logged instead, so the caller's flow goes on.
     */
    private void saveShardingTaskExLog(Exception exception) {
        try {
            ShardingTaskExLog exLog = new ShardingTaskExLog();
            exLog.setShardingTaskId(shardingTaskId);
            exLog.setExStr(WTCDistributeTaskHelper.getStackTraceMessage(exception));
            stReporter.reportError(exLog);
        } catch (Exception e) {
            LOG.warn("WTCShardingExecutor execute failed :", exception);
        }

    }

    /**
     * Called when the run environment cannot be built. There are three outcomes: give up and ack
     * when validateTaskData says so; destroy the shard under the lock, notify and ack; or deny
     * when the destroy does not succeed, so the message comes back later.
     */
    private void judgeSTErrorBeforeInitEvn() {
        if (validateTaskData()) {
            // 任务数据缺失或异常次数已超限，直接确认消息
            ackST();
            return;
        }
        // 销毁分片任务成功后通知业务方步骤被判定错误
        if (WTCDistributeTaskHelper.destroyShardingTaskWithLock(shardingTaskId)) {
            // Callback and progress failures are caught here so the message is still acked once
            // the shard has been destroyed.
            try {
                onShardingTaskBeJudgedError();
                WTCDistributeTaskHelper.measureProgressAndDoEndCallback(taskRepository.loadST(shardingTaskId).getMainTaskId());
            } catch (Exception exp) {
                LOG.warn("judgeSTErrorBeforeInitEvn:", exp);
            }
            ackST();
        } else {
            denyST();
        }
    }

    /**
     * Returns true to mean "stop trying": the sharding record or its main task is missing, the
     * exception-log count is over the limit, or loading throws. With maxAccidentErrorTimes 3, a
     * count of 3 returns false and a count of 4 returns true.
     */
    private boolean validateTaskData() {
        try {
            kd.wtc.wtbs.business.task.base.ShardingTask shardingTask = taskRepository.loadST(shardingTaskId);
            if (null == shardingTask) {
                return true;
            }
            MainTask mainTask = taskRepository.loadMT(shardingTask.getMainTaskId());
            if (null == mainTask) {
                return true;
            }

            // doExecute reports an exception log before calling judgeSTErrorBeforeInitEvn, so each
            // failed init raises this count by one until the limit is passed.
            int countExLog = stReporter.countExLog(shardingTaskId);
            //判定重试次数, countExLog > monitorConfig.maxAccidentErrorTimes()代表已经尝试处理过了，没有必要继续往下走了
            if (countExLog <= monitorConfig.maxAccidentErrorTimes()) {
                return false;
            }
        } catch (Exception exp) {
            LOG.warn("validateTaskData", exp);
        }

        return true;
    }


    /**
     * Reloads both records to get the business ids, because the instance fields may be unset after
     * a failed init. From judgeSTErrorBeforeInitEvn it is reached only after validateTaskData
     * found both records. In shardingTaskExecuteError any failure here is caught and logged.
     */
    private void onShardingTaskBeJudgedError() {
        kd.wtc.wtbs.business.task.base.ShardingTask shardingTask = taskRepository.loadST(shardingTaskId);
        MainTask mainTask = taskRepository.loadMT(shardingTask.getMainTaskId());
        mtLifeCycleCallBack.onShardingTaskBeJudgedError(mainTask.getBizTaskId(), shardingTask.getBizSubTaskId());
        WTCTaskExtHelper.afterSubTaskEnd(mainTask.getBizTaskId(), shardingTask.getBizSubTaskId(), mainTask.getCategory());
    }

    private void initPreEvn(Map<String, Object> params) {
        // The parameter value must be a Long, or the cast throws; this happens before parsing, so
        // such a failure goes to the parse-failure path in execute.
        shardingTaskId = (Long) params.getOrDefault("WTCShardingTaskId", 0L);
        String category = (String) params.getOrDefault("category", "");
        // Category defaults to "" when absent, and the callback is looked up from it. Its monitor
        // config replaces the default only when it is not null.
        mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(category);

        TaskMonitorConfig taskMonitorConfig = mtLifeCycleCallBack.getTaskMonitorConfig();
        if (null != taskMonitorConfig) {
            monitorConfig = taskMonitorConfig;

            LOG.info("WTCShardingExecutor replace monitorConfig for shardingTask[id={}], maxRetryTimes={}", shardingTaskId, monitorConfig.maxRetryTimes());
        }

    }

    /**
     * Loads the main task by business id and category, then the shard by main-task id and sub-task
     * id. A missing record throws IllegalStateException, which doExecute turns into an error
     * report and a call to judgeSTErrorBeforeInitEvn.
     */
    private void initRunEvn(WTCTaskParam taskParam) {
        MainTask mainTask = taskRepository.loadMT(taskParam.getMainTaskId(), taskParam.getTaskCategory());
        if (mainTask == null) {
            throw new IllegalStateException("WTCShardingExecutor can not find mainTask by bizTaskId=" + taskParam.getMainTaskId() + ", category=" + taskParam.getTaskCategory());
        }

        //获取本子任务对应的分配的shardingTask
        kd.wtc.wtbs.business.task.base.ShardingTask chkShardingTask = taskRepository.loadST(mainTask.getId(), taskParam.getTaskId());
        if (chkShardingTask == null) {
            throw new IllegalStateException("WTCShardingExecutor can not find shardingTask by mainTaskId=" + mainTask.getId() + ", bizSubTaskId=" + taskParam.getTaskId());
        }

        // 分片明细优先从DispatchReq中获取，没有时再从数据库加载
        String dispatchReqStr = chkShardingTask.getDispatchReqStr();
        // The dispatch request is stored Base64-serialized on the sharding record. Its shard
        // details win when not empty; otherwise they are rebuilt by getSlimShardingDetailList.
        WTCTaskDispatchRequest wtcTaskDispatchRequest = (WTCTaskDispatchRequest) WTCSerializationUtils.deSerializeFromBase64(dispatchReqStr);
        WTCShardingTask shardingTask = wtcTaskDispatchRequest.getShardingTask();
        if (WTCCollections.isNotEmpty(shardingTask.getTaskShardingDetails())) {
            taskParam.setTaskShardingDetails(shardingTask.getTaskShardingDetails());
        } else {
            List<Object> shardingDetailList = getSlimShardingDetailList(taskParam.getMainTaskId(), taskParam.getTaskId(), taskParam.getTaskCategory());
            taskParam.setTaskShardingDetails(shardingDetailList);
        }

        // Fields are assigned only after every load has succeeded. A failed init therefore leaves
        // them at their old values (zero or null on a fresh instance), except shardingTaskId,
        // which keeps the value from the params.
        mainTaskId = mainTask.getId();
        bizTaskId = taskParam.getMainTaskId();
        category = taskParam.getTaskCategory();
        this.shardingTask = chkShardingTask;
        shardingTaskId = this.shardingTask.getId();
        bizSubTaskId = taskParam.getTaskId();

    }

    /**
     * 初始化运行环境，抢占执行权后执行业务代码并推进分片任务状态
     *
     * @param requestContext
     * @param taskParam
     */
    public void doExecute(RequestContext requestContext, WTCTaskParam taskParam) {
        // Tells the outer catch whether this executor had already claimed the shard, which decides
        // whether the run log is cleared and the business side told of the exception.
        boolean shouldExecute;
        try {
            initRunEvn(taskParam);

            LOG.info("WTCShardingExecutor init run time environment success, mainTaskId={}, shardingTask={}, shardingTaskId={}, bizSubTaskId={}", mainTaskId, shardingTask, shardingTaskId, bizSubTaskId);
            // Assigned here so the variable is definitely assigned when the outer catch reads it.
            shouldExecute = false;
        } catch (Throwable throwable) {
            LOG.warn("WTCShardingExecutor init run time environment failed, now exist execute. throwable:", throwable);
            // Saved before judgeSTErrorBeforeInitEvn runs, so that its exception-log count
            // includes this failure.
            ShardingTaskExLog stExLog = WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor init run time environment failed.", throwable, false);
            stReporter.reportError(stExLog);
            // 无法进一步处理这个任务, 进行统一的错误处理
            judgeSTErrorBeforeInitEvn();

            // 初始化失败
            return;
        }

        try {
            // Every false result from selfDetect has already acked or denied the message, so this
            // method only returns.
            shouldExecute = selfDetect();
            LOG.info("WTCShardingExecutor try to preempt executive power of shardingTask[id={}], preempt result:{}", shardingTaskId, shouldExecute);
            if (!shouldExecute) {
                LOG.info("WTCShardingExecutor can not preempt executive power, taskParam:{}", taskParam);
                return;
            }

            // 任务已被终止时，由业务方决定是否仍执行业务代码
            if (isStop() || isTimeOut()) {
                // The wrapper already returns false when the hook throws, so this default of true
                // stands only if the wrapper call itself fails.
                boolean stillExecuteBizCode = true;
                try {
                    stillExecuteBizCode = onSubTaskTerminatedBeforeExecute0(taskParam);
                } catch (Throwable throwable) {
                    LOG.info("WTCShardingExecutor execute onSubTaskTerminatedBeforeExecute failed, taskParam:{}. ", taskParam);
                }

                if (!stillExecuteBizCode) {
                    LOG.info("WTCShardingExecutor detected shardingTask should be terminate, taskParam:{}. decision skip execute the bizCode", taskParam);
                    // The skip path closes the shard in the same order as the normal end, but as
                    // TERMINATED: run log, sharding task, business callbacks, main-task progress,
                    // then ack.
                    WTCDistributeTaskHelper.advanceSTRL2End(stRunLog);

                    WTCDistributeTaskHelper.advanceST2End(shardingTask, WTCSubTaskStatus.TERMINATED);

                    mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);

                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return;
                }

                LOG.info("WTCShardingExecutor detected shardingTask should be terminate, taskParam:{}. but decision still execute the bizCode", taskParam);
            }

            // Registering by bizSubTaskId before the business code runs lets WTCShardingTaskHelper
            // find this executor from inside execute. The finally removes it on every outcome,
            // including a rethrow for retry.
            WTCShardingTaskHelper.holder.put(bizSubTaskId, this);
            WTCSubTaskStatus shardingTaskStatus;
            try {
                LOG.info("WTCShardingExecutor is all ready to execute biz code.");

                //通知业务方子任务开始
                WTCTaskExtHelper.beforeSubTaskStart(taskParam.getMainTaskId(), taskParam.getTaskId(), taskParam.getTaskCategory());

                // Calls the abstract overload that takes WTCTaskParam, not the framework execute
                // above.
                execute(requestContext, taskParam);
                LOG.info("WTCShardingExecutor execute biz code success.");

                // FINISHED is set only when execute returns normally; the catch below may still
                // turn an error into FINISHED or TERMINATED.
                shardingTaskStatus = WTCSubTaskStatus.FINISHED;
            } catch (Throwable throwable) {
                LOG.warn("WTCShardingExecutor biz error. shardingTask={}, taskParam={}, requestContext={}, ex={}", shardingTask, taskParam, requestContext, throwable);

                // 被用户终止的情况单独记录为终止状态
                shardingTaskStatus = WTCSubTaskStatus.ERROR;
                // A user stop, thrown as KDException by WTCShardingTaskHelper.stop, is recorded as
                // TERMINATED without asking the retry or error hooks.
                if (isUserTerminate(throwable)) {
                    stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor biz response terminate.", throwable, true));
                    shardingTaskStatus = WTCSubTaskStatus.TERMINATED;
                } else {
                    // When the hook asks for a retry, the error is rethrown to the outer catch,
                    // which saves it, clears the run log and denies the message, so the shard can
                    // run again.
                    boolean retry = retry0(taskParam, throwable);

                    if (retry) {
                        LOG.info("WTCShardingExecutor biz error, but biz want retry this sharding. shardingTask={}, taskParam={}, requestContext={}", shardingTask, taskParam, requestContext);
                        throw throwable;
                    }

                    // The hook returning true turns the shard into FINISHED. The error log below
                    // is saved either way.
                    boolean toEnd = onBizCodeError0(taskParam, throwable);

                    if (toEnd) {
                        LOG.info("WTCShardingExecutor biz error, but biz want this sharding to finish state. shardingTask={}, taskParam={}, requestContext={}", shardingTask, taskParam, requestContext);
                        // 修改为强制变成已完成
                        shardingTaskStatus = WTCSubTaskStatus.FINISHED;
                    }

                    stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor biz error.", throwable, true));
                }
            } finally {
                WTCShardingTaskHelper.holder.remove(bizSubTaskId);
            }

            // 记录执行结束
            WTCDistributeTaskHelper.advanceSTRL2End(stRunLog);

            // 修改进度
            WTCDistributeTaskHelper.advanceST2End(shardingTask, shardingTaskStatus);

            // 通知业务方子任务结束
            mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
            WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);

            // 汇总主任务进度，并在需要时执行结束回调
            WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);

            // 完成整个shardingtask的执行
            ackST();
        } catch (Throwable throwable) {
            // Reached by a retry rethrow or by failures in the end steps above. The exception
            // log's last flag is shouldExecute.
            LOG.warn("WTCShardingExecutor executor error. shardingTask={}, taskParam={}, requestContext={}, exp={}", shardingTask, taskParam, requestContext, throwable);


            try {
                // 保存异常
                stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor executor error.", throwable, shouldExecute));

                // 已获得执行权时，清除本次运行记录并通知业务方
                if (shouldExecute) {
                    // Marks the run log as no longer current with an end time and reports it, then
                    // tells the business side of the exception.
                    clearSTRL(stRunLog);

                    mtLifeCycleCallBack.onShardingTaskReportEx(bizTaskId, bizSubTaskId, null);
                }
            } catch (Exception exp) {
                LOG.warn("WTCShardingExecutor executor error. shardingTask={}, taskParam={}, requestContext={}, exp={}", shardingTask, taskParam, requestContext, throwable);
            }

            // This path always denies, after the configured pause, whether or not saving the error
            // succeeded.
            denyST();
        }
    }

    /**
     * 判定业务代码是否执行完成，方法异常抛出的判定为未执行完成
     *
     * @return
     */
    private boolean isBizEnd0(long subTaskId) {
        // A hook that throws counts as "not finished", so the shard goes on to run the business
        // code.
        try {
            return isBizEnd(subTaskId);
        } catch (Throwable exp) {
            LOG.warn("WTCShardingExecutor execute biz isBizEnd error, subTaskId={}", subTaskId, exp);
        }

        return false;
    }

    private boolean retry0(WTCTaskParam taskParam, Throwable throwable) {
        try {
            // A hook that throws counts as "no retry", so the error goes on to onBizCodeError0.
            return retry(taskParam, throwable);
        } catch (Throwable exp) {
            LOG.warn("WTCShardingExecutor execute biz onBizCodeError error, taskParam={}, throwable={}\n", taskParam, throwable, exp);
        }

        //默认不需要进行重试
        return false;
    }

    private boolean onBizCodeError0(WTCTaskParam taskParam, Throwable throwable) {
        try {
            // A hook that throws counts as "not finished", so the shard keeps the ERROR status.
            return onBizCodeError(taskParam, throwable);
        } catch (Throwable exp) {
            LOG.warn("WTCShardingExecutor execute biz onBizCodeError error, taskParam={}, throwable={}\n", taskParam, throwable, exp);
        }

        //默认出现业务代码错误的时候并不增加保护代码逻辑，其处理方式和之前保持一致
        return false;
    }

    /**
     * 调用业务方实现的方法，如果业务实现的方法抛出异常，则不再执行业务代码。
     *
     * @return
     */
    private boolean onSubTaskTerminatedBeforeExecute0(WTCTaskParam taskParam) {
        try {
            // A hook that throws counts as "skip", so a terminated shard does not run the business
            // code.
            return onSubTaskTerminatedBeforeExecute(taskParam);
        } catch (Throwable exp) {
            LOG.warn("WTCShardingExecutor execute biz onBizCodeError error, taskParam={}\n", taskParam, exp);
        }

        //业务方法异常时跳过业务代码
        return false;
    }


    /**
     * 检测分片任务状态并尝试抢占执行权，返回true表示本执行器需要执行业务代码
     */
    private boolean selfDetect() {
        // Under the shard lock it works out whether this executor should run the shard: already
        // ended, no run log, a live owner, a crashed owner, or business work already done. Only
        // when the shard is claimed does it return true; every other exit acks or denies first.
        DLock lock = null;
        boolean locked = false;
        boolean shouldLockExecuteAuthority = false;
        try {
            // 尝试锁定分片任务，如果锁定不了，表示当前有其它执行器在处理
            lock = WTCTaskLockUtils.getShardingTaskLock(shardingTaskId);
            // A failed tryLock means another executor is working on this shard, so the message is
            // denied and this executor leaves.
            locked = lock.tryLock();
            if (!locked) {
                denyST();
                // 有人抢先进入了，本执行器直接退出
                return false;
            }

            // Loaded before the end check so that the end callback can pass on the last report
            // data.
            stRunLog = taskRepository.loadEffectiveSTRL(shardingTaskId);
            if (stDetector.isEnd(shardingTaskId)) {
                // 发现干活的人跑完了，自己撤退
                LOG.info("WTCShardingExecutor detected shardingTask[id={}] have been finished, now exist", bizSubTaskId);
                if (stRunLog != null) {
                    mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                } else {
                    LOG.info("WTCShardingExecutor detected shardingTask[id={}] have been finished, but not effective STRL", bizSubTaskId);
                }

                WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                ackST();
                return false;
            }

            // With no run log, a new one is made. If tryCreateSTRL refuses because the retries are
            // used up and the shard was destroyed, the shard is judged in error and acked.
            if (stRunLog == null && !tryCreateSTRL()) {
                mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
                WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                ackST();
                return false;
            }


            // An executor id on the run log means someone claimed the shard. A live owner means
            // deny. A crashed owner is checked for end first; otherwise the crash is logged,
            // ownership is taken back, and a fresh run log is made.
            if (!WTCStringUtils.isEmpty(stRunLog.getExecutorId())) {
                if (!stDetector.isCrash(stRunLog)) {
                    LOG.info("WTCShardingExecutor detected shardingTask has been preempted, subTaskId:{}", bizSubTaskId);
                    denyST();
                    return false;
                }

                // 发现crash之后，立即检查是否是已经结束了
                if (stDetector.isEnd(shardingTaskId)) {
                    mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return false;
                }

                // 发现一个STRL的租约失效，回收这个执行权
                WTCDistributeTaskHelper.newAndSaveSTCrashLog(stRunLog);
                WTCDistributeTaskHelper.recycleShardingTaskOwnership(stRunLog);
                mtLifeCycleCallBack.onShardingTaskCrash(bizTaskId, bizSubTaskId);

                // 创建新的stRunLog
                if (!tryCreateSTRL()) {
                    mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return false;
                }
            }

            // 至此已拥有执行权，还需判定业务代码是否已执行完毕
            if (isBizEnd0(bizSubTaskId)) {
                LOG.info("WTCShardingExecutor detected shardingTask's biz code has been run end, subTaskId:{}", bizSubTaskId);

                // 业务已完成，直接结束整个流程
                stRunLog.setExecutorId(Instance.getInstanceId());
                stRunLog.setStartTime(LocalDateTime.now());
                WTCDistributeTaskHelper.advanceSTRL2End(stRunLog);
                WTCDistributeTaskHelper.advanceST2End(shardingTask, WTCSubTaskStatus.FINISHED);
                mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);

                ackST();
                return false;
            }

            // Set before the writes, so that if reportProgress or updateST throws, the catch
            // clears the run log just claimed.
            shouldLockExecuteAuthority = true;
            LocalDateTime now = LocalDateTime.now();
            stRunLog.setExecutorId(Instance.getInstanceId());
            // Clears report data left from an earlier run, so the business end callback only sees
            // data reported in this run.
            stRunLog.setReportData(null);
            stRunLog.setStartTime(now);
            stRunLog.setUpdateTime(now);

            shardingTask.setSubTaskStatus(WTCSubTaskStatus.RUNNING);
            shardingTask.setUpdateTime(now);

            stReporter.reportProgress(stRunLog);
            taskRepository.updateST(shardingTask);
            return true;
        } catch (Throwable e) {
            LOG.warn("WTCShardingExecutor occur unBiz ex in selfDetect, shardingTaskId={}.", bizSubTaskId, e);
            stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor occur unBiz ex in selfDetect.", e, true));

            // 至此，只要已经获得执行权，需要清除STRL执行记录
            if (shouldLockExecuteAuthority) {
                LOG.warn("WTCShardingExecutor occur unBiz ex in selfDetect, shardingTaskId={}, now clear RunLog for shardingTask.", bizSubTaskId, e);
                clearSTRL(stRunLog);
                // 通知业务方本次运行出现异常
                mtLifeCycleCallBack.onShardingTaskReportEx(bizTaskId, bizSubTaskId, null);
            }

            denyST();
            return false;
        } finally {
            // Unlocks only when the lock was taken, but always closes it, including on early
            // returns and exceptions.
            if (lock != null) {
                if (locked) lock.unlock();
                lock.close();
            }
        }
    }

    /**
     * Counts the run logs made so far. Example: with maxRetryTimes 3 and 3 existing logs, it tries
     * to destroy the shard and returns false if that succeeds. If the destroy fails, it still
     * makes a new run log and returns true.
     */
    private boolean tryCreateSTRL() {
        int tryCnt = taskRepository.countSTRL(shardingTaskId);
        if (tryCnt >= monitorConfig.maxRetryTimes()) {
            LOG.info("WTCShardingExecutor tryCreateSTRL for shardingTask[id={}], buf detected tryCnt[{}] >= maxRetryTimes[{}], now try destroyShardingTaskUnLock", shardingTaskId, tryCnt, monitorConfig.maxRetryTimes());
            if (WTCDistributeTaskHelper.destroyShardingTaskUnLock(shardingTaskId)) {
                LOG.info("WTCShardingExecutor destroyShardingTaskUnLock for shardingTask[id={}] false", shardingTaskId);
                return false;
            }
        }

        // The new run log becomes this executor's stRunLog; the caller then claims it by writing
        // the executor id.
        stRunLog = WTCDistributeTaskHelper.newAndSaveSTRL(shardingTaskId, mainTaskId, false);
        return true;
    }

    /**
     * Removes each known key from params and passes the rest on through setParams. A missing
     * numeric key becomes the text "null" and throws NumberFormatException; a missing boolean
     * becomes false; a missing text key becomes "null".
     */
    private WTCTaskParam parseParams(Map<String, Object> params, ShardingParam shardingParam) {
        WTCTaskParam taskParam = new WTCTaskParam();
        taskParam.setSharding(Boolean.parseBoolean(String.valueOf(params.remove("sharding"))));
        taskParam.setMainTaskId(Long.parseLong(String.valueOf(params.remove("mainTaskId"))));
        taskParam.setTaskId(Long.parseLong(String.valueOf(params.remove("subTaskId"))));
        taskParam.setCreatorId(Long.parseLong(String.valueOf(params.remove("creatorId"))));
        taskParam.setShardingIndex(Integer.parseInt(String.valueOf(params.remove("index"))));
        taskParam.setNumOfSharding(Integer.parseInt(String.valueOf(params.remove("numOfSharding"))));
        taskParam.setTaskVersion(String.valueOf(params.remove("version")));
        taskParam.setTrialTask(Boolean.parseBoolean(String.valueOf(params.remove("trial"))));
        taskParam.setTaskSource(String.valueOf(params.remove("source")));
        taskParam.setTaskCategory(String.valueOf(params.remove("category")));
        taskParam.setShardingParam(shardingParam);
        // 剩下的都设置进去
        taskParam.setParams(params);
        return taskParam;
    }

    /**
     * Tries the subclass hook first. If it returns null or throws, the details are loaded through
     * the category's repository and each one is converted to a shard detail.
     */
    private List<Object> getSlimShardingDetailList(long mainTaskId, long subTaskId, String category) {
        List<Object> shardingDetailList = null;
        try {
            shardingDetailList = doGetShardingDetailList(mainTaskId, subTaskId, category);
        } catch (Throwable exp) {
            LOG.warn("WTCShardingExecutor detected biz code doGetShardingDetailList occur error. bizMainTaskId={}, bizSubTaskId={}, bizCategory={}", mainTaskId, subTaskId, category, exp);
        }

        if (null == shardingDetailList) {
            WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory(category);
            WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();
            List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(mainTaskId, subTaskId, null);
            shardingDetailList = detailList.stream().map(detail -> repository.getWTCCalTaskConverter().convert2ShardingDetail(detail)).collect(Collectors.toList());
        }

        return shardingDetailList;
    }

    /**
     * Tries the subclass conversion first. If it returns null or throws, the text is parsed as a
     * JSON list of WTCTaskCalShardingDetail.
     */
    private List<Object> getShardingDetailList(String taskShardingDetailListJsonStr) {
        List<Object> shardingDetailList = null;
        try {
            shardingDetailList = convert2ShardingDetailList(taskShardingDetailListJsonStr);
        } catch (Throwable exp) {
            LOG.warn("WTCShardingExecutor detected biz code doGetShardingDetailList occur error. taskShardingDetailListJsonStr={}", taskShardingDetailListJsonStr, exp);
        }

        if (null == shardingDetailList) {
            // The identity map only widens the element type so the result fits List<Object>.
            shardingDetailList = (List) WTCSerializationUtils.fromJsonStringToList(taskShardingDetailListJsonStr, WTCTaskCalShardingDetail.class).stream().map(e -> e).collect(Collectors.toList());
        }

        return shardingDetailList;
    }

    /**
     * Ends this run log without finishing the shard: current is set to false, the end time is
     * stamped, and the change is reported.
     */
    private void clearSTRL(ShardingTaskRunLog stRunLog) {
        LocalDateTime now = LocalDateTime.now();
        stRunLog.setCurrent(false);
        stRunLog.setEndTime(now);
        stRunLog.setUpdateTime(now);

        stReporter.reportProgress(stRunLog);
    }

    @Override
    public boolean isStop() throws KDException {
        // Asks by framework main-task id, which is 0 until initRunEvn succeeds.
        return mtDetector.isStop(mainTaskId);
    }

    private boolean isTimeOut() {
        return mtDetector.isStop(mainTaskId);
    }

    /**
     * Matches only a KDException carrying the user-stop code, as thrown by
     * WTCShardingTaskHelper.stop.
     */
    private boolean isUserTerminate(Throwable e) {
        return e instanceof KDException
                && TASK_STOPPED_BY_USER.equals(((KDException) e).getErrorCode().getCode());
    }

    /**
     * Returning null, the default, makes getSlimShardingDetailList fall back to the repository.
     */
    protected List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category) {
        return null;
    }

    /**
     * Returning null, the default, makes getShardingDetailList fall back to JSON parsing.
     */
    protected List<Object> convert2ShardingDetailList(String taskShardingDetailListJsonStr) {
        return null;
    }


    /**
     * 实现该方法执行任务
     *
     * @param requestContext
     * @param taskParam
     */
    protected abstract void execute(RequestContext requestContext, WTCTaskParam taskParam);

    /**
     * 业务代码是否已经执行完成
     *
     * @param subTaskId
     * @return
     */
    protected boolean isBizEnd(long subTaskId) {
        //默认业务代码没执行完
        return false;
    }

    /**
     * 执行前检测到任务已被终止时调用，返回true表示仍执行业务代码
     */
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        //默认隐式的代表业务方想继续执行
        return true;
    }

    /**
     * 是否需要重试
     */
    protected boolean retry(WTCTaskParam taskParam, Throwable throwable) {
        //默认业务方不需要进行重试
        return false;
    }

    /**
     * 业务代码发生错误且不重试时调用. <br/>
     * 业务方识别异常后，如果认为分片应按完成处理，需要自行保存数据之后返回true <br/>
     */
    protected boolean onBizCodeError(WTCTaskParam taskParam, Throwable throwable) {
        //默认当作业务代码没有执行完成
        return false;
    }

    /**
     * 提供给业务方持续上报子任务作业状态的方法，执行子任务对应业务操作的过程中，通过调用该类，可以完成对当前子任务的进度/状态的上报操作
     */
    public static final class WTCShardingTaskHelper {

        /**
         * Static and shared by every executor in the process, keyed by business sub-task id;
         * entries exist only while a shard's business code is running.
         */
        private static final Map<Long, WTCShardingAbleTask> holder = new NullableConcurrentHashMap<>();

        /**
         * Throws with a localized message when no executor is registered, that is, when called
         * outside a running execute for that sub-task.
         */
        private static WTCShardingAbleTask getExecutor(long subTaskId) {
            WTCShardingAbleTask executor = holder.get(subTaskId);
            if (executor == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("不存在SubTaskId=%s的任务。", "WTCShardingAbleTask_0", "wtc-wtbs-business", subTaskId));
            }

            return executor;
        }

        /**
         * 辅助任务执行过程中，定时的向分布式任务框架报告执行进度.
         *
         * @param subTaskId 子任务id
         * @param progress  子任务进度
         */
        public static void reportProgress(long subTaskId, int progress) {
            WTCShardingAbleTask executor = getExecutor(subTaskId);
            // Caps progress at 100 and reports only increases. With stored progress 40, a call
            // with 30 does nothing, and a call with 150 stores and reports 100.
            if (progress > WTCInstrumentedTask.MAX_PROGRESS) {
                progress = WTCInstrumentedTask.MAX_PROGRESS;
            }

            if (progress > executor.stRunLog.getProgress()) {
                executor.stRunLog.setUpdateTime(LocalDateTime.now());
                executor.stRunLog.setProgress(progress);
                stReporter.reportProgress(executor.stRunLog);
            }
        }

        /**
         * 辅助任务执行过程中，定时的向分布式任务框架报告执行进度.
         *
         * @param subTaskId  子任务id
         * @param progress   子任务进度
         * @param reportData 业务执行过程中的数据
         */
        public static void reportProgress(long subTaskId, int progress, String reportData) {
            WTCShardingAbleTask executor = getExecutor(subTaskId);
            if (progress > WTCInstrumentedTask.MAX_PROGRESS) {
                progress = WTCInstrumentedTask.MAX_PROGRESS;
            }

            // Never lowers progress but always reports, so the report data is updated. With stored
            // 40, a call with 30 keeps 40 and still saves the new data.
            if (progress < executor.stRunLog.getProgress()) {
                progress = executor.stRunLog.getProgress();
            }

            executor.stRunLog.setUpdateTime(LocalDateTime.now());
            executor.stRunLog.setProgress(progress);
            executor.stRunLog.setReportData(reportData);
            stReporter.reportProgress(executor.stRunLog);
        }

        /**
         * 停止所在的任务
         */
        public static void stop(String msg) throws KDException {
            // Always throws. doExecute recognizes this code and ends the shard as TERMINATED
            // without calling the retry or error hooks.
            ErrorCode ec = new ErrorCode(TASK_STOPPED_BY_USER, msg);
            throw new KDException(ec);
        }

        public static boolean isStop(long subTaskId) {
            return getExecutor(subTaskId).isStop();
        }

        public static boolean isTimeOut(long subTaskId) {
            return getExecutor(subTaskId).isTimeOut();
        }
    }


    protected void subTaskTerminated(WTCTaskParam taskParams, WTCSubTaskStatus wtcSubTaskStatus) {
        //更新子任务及其明细的情况
        String taskCategory = taskParams.getTaskCategory();
        // Resets the sub-task for a termination: the not-run counts are set to the totals and the
        // run, failed and succeeded counts are set to zero before saving.
        WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper.loadSubTaskById(taskCategory, taskParams.getTaskId());
        wtcCalSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        wtcCalSubTaskEntity.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
        wtcCalSubTaskEntity.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);
        WTCTaskServiceHelper.updateTaskSub(taskCategory, wtcCalSubTaskEntity);

        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(taskCategory, taskParams.getMainTaskId(), taskParams.getTaskId(), null);
        // Every detail of the sub-task is set to NOT_ACCOUNT with the terminated message, then all
        // are saved in one batch.
        wtcCalTaskDetailEntities.forEach(detail -> {
            detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            detail.setExInfo(getTerminatedStr());
        });

        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntities, taskCategory);
    }

    protected String getTerminatedStr() {
        return ResManager.loadKDString("用户终止计算。", "WTCShardingAbleTask_1", "wtc-wtbs-business");
    }

    /**
     * Always acks, even when saving, destroying or notifying fails, so a shard that fails parsing
     * or execute is never run again from this message.
     */
    private void shardingTaskExecuteError(Exception e) {
        try {
            saveShardingTaskExLog(e);

            // Destroys without taking the lock, unlike judgeSTErrorBeforeInitEvn, which uses
            // destroyShardingTaskWithLock.
            WTCDistributeTaskHelper.destroyShardingTask(shardingTaskId);

            onShardingTaskBeJudgedError();
        } catch (Exception exp) {
            LOG.warn("WTCShardingExecutor doExecute  failed, execute. throwable:", e);
        }

        ackST();
    }
}
