/*
 * Runs the life cycle of distributed tasks. A request becomes a main task and its sharding tasks,
 * which are saved under a distributed lock in one new transaction and then dispatched as a
 * realtime schedule job. The tasks are later measured, terminated or ended. The background-run
 * methods call genTaskForm, then saveTask, then ScheduleServiceHelper.dispatch, and treat a main
 * task id of 0 as a refused start. Every method shares the static repository, detectors and
 * reporter; status changes on a main task happen under its main task lock.
 * measureProgressAndDoEndCallback turns sharding task counts into progress and, once no sharding
 * task is unfinished, picks the end status, runs the end callbacks and marks the main task as
 * ended.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.dao.dbImpl.DbJobDao;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandler;
import kd.wtc.wtbs.business.task.WTCTaskExtHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.executor.WTCInstrumentedDispatcher;
import kd.wtc.wtbs.business.task.executor.WTCInstrumentedTask;
import kd.wtc.wtbs.business.task.repository.WTCTaskExtRepository;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * <p>此类为分布式任务提供辅助功能</p>
 * 提供prepare，run，callback等过程方便使用
 */
public final class WTCDistributeTaskHelper {

    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskHelper.class);
    //单个异常日志中堆栈的最大行数
    private static final int MAX_ERROR_MSG_LINE = Integer.parseInt(System.getProperty("wtc.task.st.max.stacktrace", "50"));
    /**
     * One shared repository serves every static method below and the three detector and reporter
     * helpers built from it, so all of them read and write the same task storage.
     */
    private static final TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
    private static final ShardingTaskDetector stDetector = new ShardingTaskDetectorImpl(taskRepository);
    private static final ShardingTaskProgressReporter stReporter = new ShardingTaskProgressReporterImpl(taskRepository);
    private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);

    /**
     * Builds a pre-handler from the object factory chosen for this request, injecting converter,
     * sharding service, repository and extension repository. Callers run prepareEvnForDispatch on
     * the result before reading its dispatch requests, as shardingSaveAndSlimReqStd does.
     */
    public static WTCDistributeTaskPreHandler getPreShardStorageHandler(WTCTaskRequest request) {
        WTCTaskObjectFactory wtcTaskObjectFactory = WTCTaskInstanceHelper.getObjectFactory(request);
        WTCTaskConverter converter = wtcTaskObjectFactory.getConverter();
        WTCTaskShardingService shardingService = wtcTaskObjectFactory.getShardingService();
        // The request is set on the sharding service before the service is injected, so the
        // handler gets a service that already holds what it must shard.
        shardingService.setTaskRequest(request);
        WTCTaskRepository repository = wtcTaskObjectFactory.getRepository();

        WTCDistributeTaskPreHandler dispatcher = wtcTaskObjectFactory.getTaskPreHandler();
        dispatcher.setRequest(request);
        dispatcher.setTaskConverter(converter);
        dispatcher.setShardingService(shardingService);
        dispatcher.setRepository(repository);

        WTCTaskExtRepository extRepository = wtcTaskObjectFactory.getExtRepository();
        dispatcher.setExtRepository(extRepository);
        return dispatcher;
    }

    /**
     * 对任务进行分片，并持久化基础任务和分布任务的存储对象。<br>
     * 注意：
     * 1.分片明细和请求明细在返回前被清空,请确保只使用必要的字段。<br>
     * 例如: 请勿试图从WTCTaskDispatchRequest取出RequestContext等进行操作。<br>
     * 已被废弃。
     * @param request request
     * @return WTCTaskDispatchRequest
     */
    @SdkDeprecated
    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        WTCDistributeTaskPreHandler preHandler = getPreShardStorageHandler(request);
        // Runs the sharding and storage preparation. The dispatch requests are read only after
        // this step.
        preHandler.prepareEvnForDispatch();

        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = preHandler.getDispatchRequests();
        // Sharding details are emptied on each sharding task, and the request detail on the
        // request, so the returned list stays small when it is serialized into job params. The
        // sharding task objects themselves are kept.
        subTaskDispatchRequestList.forEach(stDReq -> stDReq.getShardingTask().setTaskShardingDetails(Collections.emptyList()));
        request.setDetail(Collections.emptyList());
        return subTaskDispatchRequestList;
    }

    /**
     * Reads the Base64 task request under the key WTCTaskRequestJsonStr, the same key
     * getMainTaskExecutorJobInfo writes. It then saves the main task and its sharding tasks under
     * a lock keyed by biz task id and category. Returns the new main task id, or 0 when another
     * holder has the lock or a same task already exists; both run methods treat 0 as a refused
     * start.
     */
    public static long saveTask(Map<String, Object> params){
        String taskReqStr = (String) params.get("WTCTaskRequestJsonStr");
        // A missing or blank entry fails at once with WTCException, so no main task is built from
        // an empty request.
        if(StringUtils.isBlank(taskReqStr)){
            throw new WTCException(WTCStringUtils.format("WTCMainTaskExecutor could not get taskReq[%s] in task params",
                    "WTCTaskRequestJsonStr"));
        }

        MainTask mainTask = WTCInstrumentedDispatcher.genBaseMainTask(taskReqStr);
        long bizTaskId = mainTask.getBizTaskId();
        String category = mainTask.getCategory();

        DLock lock = null;
        boolean locked = false;
        try {
            lock = WTCTaskLockUtils.getMainTaskLock4SaveTask(bizTaskId, category);
            // tryLock does not wait, so a concurrent start of the same biz task and category gets
            // 0 at once instead of queuing.
            locked = lock.tryLock();
            if (!locked) {
                return 0L;
            }

            // The duplicate check runs while the lock is held, so two callers cannot both pass it
            // and create two main tasks.
            boolean existSameTask = mtDetector.existSameTask(bizTaskId, category);
            if (existSameTask) {
                return 0L;
            }

            //主任务与分片任务的创建放在同一个新事务里
            try (TXHandle txHandle = TX.requiresNew()) {
                try{
                    // The main task is saved first so that getId returns the id the sharding tasks
                    // are linked to.
                    taskRepository.saveMT(mainTask);

                    long mtId = mainTask.getId();
                    int stCount = WTCInstrumentedDispatcher.genAndSaveShardingTaskList(params, mtId);

                    // The total is written back in a second update once the sharding tasks exist.
                    // advanceMTStatus later derives the finished count from it: a total of 8 with
                    // 3 not ended gives 5.
                    mainTask.setTotalShardingTask(stCount);
                    taskRepository.updateMT(mainTask);
                    return mtId;
                } catch (Exception exp) {
                    // Marking rollback undoes the main task and sharding task rows together, so no
                    // half-created task is left. The exception is rethrown to the caller.
                    txHandle.markRollback();
                    throw exp;
                }
            }
        }finally {
            // Unlock only when tryLock succeeded, but close whenever a lock object was obtained.
            if (lock != null) {
                if (locked) {
                    lock.unlock();
                }
                lock.close();
            }
        }

    }

    /***
     * 生成主任务调度执行的JobInfo
     * @param taskRequest 任务请求
     * @param subTaskDispatchRequestList 分片任务分发请求
     * @return JobInfo
     */
    @SdkDeprecated
    public static JobInfo getMainTaskExecutorJobInfo(WTCTaskRequest taskRequest, List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
        // Fetches a stored job by a fixed number and overrides it for this request. It runs
        // realtime through the WTCInstrumentedDispatcher class, concurrently, and as the current
        // org, user and language. The request and dispatch list are Base64-serialized into params
        // under the keys that saveTask and the dispatcher read.
        DbJobDao jobDao = new DbJobDao();

        // 根据任务的唯一编码，获取一个任务
        JobInfo jobInfo = jobDao.get("2RJTZMQTSS1U");
        // Number and name are the same string: the category description joined to the version with
        // '-'.
        jobInfo.setNumber(genNumber(taskRequest));
        jobInfo.setName(genName(taskRequest));
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setAppId(taskRequest.getAppId());
        jobInfo.setTaskClassname("kd.wtc.wtbs.business.task.executor.WTCInstrumentedDispatcher");
        jobInfo.setTimeout(taskRequest.getTimeoutInSecond());
        // Concurrent runs are allowed at job level. Duplicates of the same biz task and category
        // are blocked by the lock and existence check in saveTask instead.
        jobInfo.setRunConcurrently(true);
        jobInfo.setRunByOrgId(RequestContext.get().getOrgId());
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(RequestContext.get().getLang());

        Map<String, Object> params = new HashMap<>();
        params.put("WTCTaskRequestJsonStr", WTCSerializationUtils.serializeToBase64(taskRequest));
        params.put("WTCTaskDispatchRequest", WTCSerializationUtils.serializeToBase64(subTaskDispatchRequestList));
        jobInfo.setParams(params);

        // Success, failure and overtime notifications are turned off for these jobs.
        jobInfo.setSuccessNotify(false);
        jobInfo.setFailNotify(false);
        jobInfo.setOverTime(false);

        return jobInfo;
    }

    /**
     * Delegates to genNumber, so a job's name and number always match.
     */
    private static String genName(WTCTaskRequest taskRequest) {
        return genNumber(taskRequest);
    }

    private static String genNumber(WTCTaskRequest taskRequest) {
        // For example, a category whose description is D and request version 3 yields "D-3".
        return TaskCategoryEnum.of(taskRequest.getCategory()).getDescription() + '-' + taskRequest.getVersion();
    }

    /**
     * 弹出带进度的小球，适用于所有task
     * @param view 当前视图
     * @param closeCallBack 关闭回调
     * @param caption 进度条title
     * @param category 任务类别
     * @param params 任务参数
     * @return 进度页面的ID
     */
    public static String showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category,
                                      Object params){
        // Opens the wtbs_taskprogress form as a modal. It passes the caller's service app id, the
        // category and the Base64-serialized params as custom params. Returns the new page id so
        // the caller can match it in the close callback. A null view fails the assertion before
        // any form is built.
        WTCAssert.nonNull(view, "view could not be null");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbs_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put("ServiceAppId",view.getFormShowParameter().getServiceAppId());
        showParameter.setCaption(caption);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getCustomParams().put("params", WTCSerializationUtils.serializeToBase64(params));
        showParameter.getCustomParams().put("category",category);
        view.showForm(showParameter);
        return showParameter.getPageId();
    }

    /**
     * 根据任务表单生成带进度展示信息的JobFormInfo
     */
    public static JobFormInfo genJobInfo(WTCTaskForm taskForm, IFormView view){
        // Verification runs first because the next line reads the task request and dispatch list
        // from the form.
        WTCValidatorHelper.verify(taskForm);
        JobInfo jobInfo = getMainTaskExecutorJobInfo(taskForm.getTaskRequest(), taskForm.getSubTaskDispatchRequestList());
        JobFormInfo  jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(taskForm.getCaption());
        jobFormInfo.setCloseCallBack(taskForm.getCloseCallBack());
        jobFormInfo.setCanBackground(taskForm.isCanBackground());
        jobFormInfo.setCanStop(taskForm.isCanStop());
        jobFormInfo.setClickClassName(taskForm.getClickClassName());
        jobFormInfo.setTimeout(taskForm.getBallTimeoutSecond());
        // wtcTaskId and category are added to the job form params, beside the serialized request
        // the job already carries.
        jobFormInfo.getParams().put("wtcTaskId",taskForm.getTaskRequest().getTaskId());
        jobFormInfo.getParams().put("category",taskForm.getTaskRequest().getCategory());
        // Root and parent page ids are set only when the system property wtc.task.enable is
        // exactly "true", which is its default. Any other value leaves them unset.
        String enableTask = System.getProperty("wtc.task.enable", "true");
        if(Boolean.TRUE.equals("true".equals(enableTask))){
            jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
            jobFormInfo.setParentPageId(view.getPageId());
        }
        return jobFormInfo;
    }

    /**
     * Stores the current login IP under loginIP in the task request params, so it travels with the
     * serialized request. A form without a task request is left unchanged. A null or empty map is
     * replaced by a new map that holds only loginIP; otherwise the existing map is changed in
     * place.
     */
    public static void setLoginIp(WTCTaskForm taskForm) {
        if (taskForm.getTaskRequest() == null) {
            return;
        }

        Map<String, Object> customParams = taskForm.getTaskRequest().getParams();
        if (!CollectionUtils.isEmpty(customParams)) {
            customParams.put("loginIP", RequestContext.get().getLoginIP());
        } else {
            customParams = new HashMap<>(2);
            customParams.put("loginIP", RequestContext.get().getLoginIP());
            taskForm.getTaskRequest().setParams(customParams);
        }
    }

    /**
     * 批量运行任务，params为生成任务的业务参数，需TaskFormProcessorService能根据此业务参数生成任务。
     * @param view 当前视图
     * @param category 任务类别
     * @param params 生成任务的业务参数
     * @return 每个任务的启动结果
     * 例如：
     *   IFormView view=...;
     *   String category=...;
     *   Object oneBusinessParams = new OneBusinessParams();
     *   Collection<Object> businessParamsCol = Arrays.asList(oneBusinessParams);
     *   WTCDistributeTaskHelper.batchRunTaskBackground(view,category,businessParamsCol);
     */
    public static List<BootTaskRes> batchRunTaskBackground(IFormView view,String category,Collection<Object> params) {
        // Starts each param in turn and returns one result per param, in the same order. An
        // exception from one start, such as a dispatch failure, ends the stream, so later params
        // are not started.
        return params.stream().map(param->runTaskBackground(view, category, param)).collect(Collectors.toList());
    }


    /**
     * Starts one task for a view: build the form, save, dispatch, then register a client progress
     * task and a monitor thread. The result always carries the request task id and warn message. A
     * form error or a refused save becomes a biz or system error on the result instead of an
     * exception.
     */
    private static BootTaskRes runTaskBackground(IFormView view, String category, Object params) {
        BootTaskRes res=new BootTaskRes();
        TaskFormProcessorService processorService = TaskConfig.getProcessorService(category);
        processorService.beforeGenTaskForm(params);
        WTCTaskForm taskForm = processorService.genTaskForm(params);
        setLoginIp(taskForm);
        res.setRequestTaskId(taskForm.getTaskRequest().getTaskId());
        res.setWarnMsg(taskForm.getWarnMsg());
        //判断是否生成taskForm
        if(StringUtils.isBlank(taskForm.getErrMsg())){
            JobFormInfo jobFormInfo = genJobInfo(taskForm,view);
            // The job params hold the serialized request, so saveTask stores exactly what will be
            // dispatched.
            long mtId=saveTask(jobFormInfo.getJobInfo().getParams());
            // 0 means lock contention or an existing same task. The processor picks the message: a
            // non-null message becomes a biz error, and null falls back to a generic localized
            // system error.
            if(mtId==0L){
                //任务未保存：未获取到锁或已存在相同任务
                String errMsg = processorService.onStartDistributeFailed(params,taskForm);
                if(errMsg!=null){
                    //业务错误
                    res.markBizError(errMsg);
                }else{
                    //系统错误
                    res.markSysError(ResManager.loadKDString("任务启动失败。","WTCDistributeTaskHelper_0","wtc-wtbs-business", new Object[0]));
                }
                return res;
            }
            // The app id falls back to the view's service app id when the request carried none, so
            // the job always has an app to run under.
            if(StringUtils.isBlank(jobFormInfo.getJobInfo().getAppId())){
                jobFormInfo.getJobInfo().setAppId(view.getFormShowParameter().getServiceAppId());
            }
            //执行任务
            String  taskId=null;
            try {
                // A dispatch failure is logged without its cause and rethrown as KDBizException.
                taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
            } catch (Exception e) {
                LOG.error("WTCDistributeTaskHelper runTaskBackground dispatch error");
                throw new KDBizException(WTCBaseKDString.dispatchError());
            }
            // afterGenTaskForm is reached only after a successful dispatch.
            processorService.afterGenTaskForm(taskForm);

            // 判断子页面任务是否存在,若存在则不进行任务后台监控线程
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            // Monitoring is set up only when the client proxy does not already track this schedule
            // task id, so each task gets at most one subscriber. The subscriber receives the
            // current RequestContext because it runs on another thread.
            if(!TaskClientProxy.isExistTask(taskId)){
                TaskClientProxy.addTask(jobFormInfo,taskInfo,null);
                WTCBackgroundTaskSubscriber subscriber=new WTCBackgroundTaskSubscriber(mtId,RequestContext.get(),jobFormInfo,taskId);
                ThreadPools.executeOnce("task-background-monitor",subscriber);
            }
        }else{
            //业务不允许
            res.markBizError(taskForm.getErrMsg());
        }
        return res;
    }

    /**
     * 不依赖视图在后台运行任务
     * @param category 任务类别
     * @param params 生成任务的业务参数
     * @return 任务启动结果
     */
    public static BootTaskRes runTaskBackground(String category, Object params) {
        // The view-less variant. It has no progress ball, no monitor thread and no app id
        // fallback, and it copies extParams from the input onto the request.
        BootTaskRes res=new BootTaskRes();
        TaskFormProcessorService processorService = TaskConfig.getProcessorService(category);
        processorService.beforeGenTaskForm(params);
        WTCTaskForm taskForm = processorService.genTaskForm(params);
        setLoginIp(taskForm);
        res.setRequestTaskId(taskForm.getTaskRequest().getTaskId());
        res.setWarnMsg(taskForm.getWarnMsg());
        //判断是否生成taskForm
        if(StringUtils.isBlank(taskForm.getErrMsg())){
            Map<String, Object> extParams = null;
            // extParams comes from the "extParams" entry of a Map param or from a WTCTaskForm
            // param. Any other param type leaves it null, and null is still set on the request.
            if(params instanceof Map){
                Map<String,Object> paramsMap=(Map)params;
                if(paramsMap!=null){
                    extParams=(Map)paramsMap.get("extParams");
                }
            }else if(params instanceof WTCTaskForm){
                extParams=((WTCTaskForm) params).getExtParams();
            }
            // This is set before the job info is built, so the serialized request carries it.
            // measureProgressAndDoEndCallback later passes it to WTCTaskExtHelper.afterTaskEnd.
            taskForm.getTaskRequest().setExtParams(extParams);

            JobInfo jobInfo = getMainTaskExecutorJobInfo(taskForm.getTaskRequest(), taskForm.getSubTaskDispatchRequestList());
            long mtId=saveTask(jobInfo.getParams());
            if(mtId==0L){
                //任务未保存：未获取到锁或已存在相同任务
                String errMsg = processorService.onStartDistributeFailed(params,taskForm);
                if(errMsg!=null){
                    //业务错误
                    res.markBizError(errMsg);
                }else{
                    //系统错误
                    res.markSysError(ResManager.loadKDString("任务启动失败。","WTCDistributeTaskHelper_0","wtc-wtbs-business", new Object[0]));
                }
                return res;
            }
            //执行任务
            try {
                // The returned schedule task id is not kept because no monitor is registered here.
                ScheduleServiceHelper.dispatch(jobInfo);
            } catch (Exception e) {
                LOG.error("WTCDistributeTaskHelper runTaskBackground dispatch error");
                throw new KDBizException(WTCBaseKDString.dispatchError());
            }

            processorService.afterGenTaskForm(taskForm);
        }else{
            //业务不允许
            res.markBizError(taskForm.getErrMsg());
        }
        return res;
    }

    /**
     * 任务终止
     * 注意：仅将状态标为中止中，并发出中止请求，并不直接终止，由具体业务在合适的时机中止。
     *
     * 注意：后台业务类回调方法无事务，注意事务控制！
     * @param bizTaskId 业务任务ID
     * @param category 任务类别
     */
    public static void terminateTask(long bizTaskId, String category) {
        // The task is loaded once to find the lock id and again after locking, so the status check
        // sees what other lock holders may have changed. A failed load before locking propagates
        // to the caller. Errors inside the locked section are only logged.
        TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
        MainTask mainTask = taskRepository.loadMT(bizTaskId, category);
        DLock mtLock = null;
        try {
            mtLock = WTCTaskLockUtils.getMainTaskLock(mainTask.getId());
            mtLock.lock();

            mainTask = taskRepository.loadMT(bizTaskId, category);

            // An ended task is left as it is, so terminating twice or after completion has no
            // effect.
            if (!mainTask.getTaskStatus().isEnd()) {
                // isEnd is false, so no end date, time cost or finished count is written. Those
                // are set when measureProgressAndDoEndCallback turns TERMINATING into TERMINATED.
                advanceMTStatus(mainTask, WTCTaskStatus.TERMINATING, false);

                MainTaskLifeCycleCallBack mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(mainTask.getCategory());

                mtLifeCycleCallBack.onAcceptTerminating(bizTaskId, category);
            }

        } catch (Exception exp) {
            LOG.warn("stop task error", exp);
        } finally {
            if (mtLock != null) {
                mtLock.unlock();
                mtLock.close();
            }
        }
    }

    /**
     * Same steps keyed by main task id. Returns true only when the status moved to TERMINATING and
     * the callback returned normally; an ended task or any error in the locked section gives
     * false.
     */
    public static boolean terminateTask(long mtId) {
        TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
        MainTask mainTask = taskRepository.loadMT(mtId);
        DLock mtLock = null;
        try {
            mtLock = WTCTaskLockUtils.getMainTaskLock(mainTask.getId());
            mtLock.lock();

            mainTask = taskRepository.loadMT(mtId);

            if (!mainTask.getTaskStatus().isEnd()) {
                advanceMTStatus(mainTask, WTCTaskStatus.TERMINATING, false);

                MainTaskLifeCycleCallBack mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(mainTask.getCategory());

                mtLifeCycleCallBack.onAcceptTerminating(mainTask.getBizTaskId(), mainTask.getCategory());
                return true;
            }
        } catch (Exception exp) {
            LOG.warn("stop task error", exp);
        } finally {
            if (mtLock != null) {
                mtLock.unlock();
                mtLock.close();
            }
        }
        return false;
    }



    /**
     * 销毁分片任务<br>
     * 注意：事务清晰，不允有开启事务的父直接/间接调用。<br>
     * 如果子任务确实需要在父的事务下，需要在前方显示关闭父的事务
     * @param shardingTaskId 分片任务ID
     */
    public static boolean destroyShardingTaskWithLock(long shardingTaskId) {
        // Marks a sharding task ERROR and gives it a new completed run log, but only when no live
        // executor owns it. Returns true only when the task was changed. TX.required joins any
        // open transaction, hence the note above about callers.
        DLock shardingTaskLock = null;
        try(TXHandle txHandle = TX.required()){
            shardingTaskLock = WTCTaskLockUtils.getShardingTaskLock(shardingTaskId);
            // The lock is released in the outer finally, which runs after the try-with-resources
            // has closed the transaction handle.
            shardingTaskLock.lock();

            ShardingTaskRunLog stRunLog = taskRepository.loadEffectiveSTRL(shardingTaskId);
            // A run log with an executor id whose executor is not detected as crashed keeps the
            // task. A missing run log, an empty executor id or a crashed executor lets destruction
            // go ahead.
            if(stRunLog != null &&
                    WTCStringUtils.isNotEmpty(stRunLog.getExecutorId()) &&
                    !stDetector.isCrash(stRunLog)){
                return false;
            }
            try {
                ShardingTask newestST = taskRepository.loadST(shardingTaskId);
                // An already ended task is committed unchanged and reported as not destroyed.
                if (stDetector.isEnd(newestST)) {
                    txHandle.commit();
                    return false;
                }

                newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                newestST.setUpdateTime(LocalDateTime.now());

                // The old run log stops being current before the new one is saved, so only the new
                // log is current.
                if(stRunLog != null){
                    recycleShardingTaskOwnership(stRunLog);
                }
                // fillExecutorId true gives the new log progress 100 and the current instance as
                // executor. It also carries the report data of the last failed log.
                newAndSaveSTRL(shardingTaskId, newestST.getMainTaskId(), true);

                taskRepository.updateST(newestST);
                txHandle.commit();

                return true;

            } catch (Exception exp) {
                LOG.warn("WTCMainTaskExecutor destroyShardingTaskWithLock error in transaction.", exp);
                // Rollback undoes the status change, the retired log and the new log together, and
                // the method returns false.
                txHandle.markRollback();
            }
            return false;
        }catch (Exception e) {
            LOG.warn("WTCMainTaskExecutor destroyShardingTaskWithLock error", e);
        }finally{
            if (shardingTaskLock != null) {
                shardingTaskLock.unlock();
                shardingTaskLock.close();
            }
        }
        return false;
    }

    /**
     * 销毁分片任务，不加锁。<br>
     * 注意：事务清晰，不允有开启事务的父直接/间接调用。<br>
     * 如果子任务确实需要在父的事务下，需要在前方显示关闭父的事务
     * @param shardingTaskId 分片任务ID
     * @return 是否销毁
     */
    public static boolean destroyShardingTaskUnLock(long shardingTaskId) {
        // Same change as the locked variant, but it neither checks executor ownership nor retires
        // the current run log before adding the new one.
        try(TXHandle txHandle = TX.required()){
            try {
                ShardingTask newestST = taskRepository.loadST(shardingTaskId);
                if (stDetector.isEnd(newestST)) {
                    txHandle.commit();
                    return false;
                }
                newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                newestST.setUpdateTime(LocalDateTime.now());

                newAndSaveSTRL(shardingTaskId, newestST.getMainTaskId(), true);

                taskRepository.updateST(newestST);
                txHandle.commit();

                return true;

            } catch (Exception exp) {
                LOG.warn("WTCMainTaskExecutor destroyShardingTaskWithLock error in transaction.", exp);
                txHandle.markRollback();
            }
            return false;
        }catch (Exception e) {
            LOG.warn("WTCMainTaskExecutor destroyShardingTaskWithLock error", e);
            return false;
        }
    }

    /**
     * 销毁分片任务不加锁
     * @param shardingTaskId 分片任务ID
     */
    public static void destroyShardingTask(long shardingTaskId){
        // Uses no lock and no transaction of its own. The status is changed only if the task has
        // not ended, but a new completed run log is saved either way. Errors are logged and
        // swallowed.
        try {
            // refresh
            ShardingTask newestST = taskRepository.loadST(shardingTaskId);
            if(!stDetector.isEnd(newestST)) {
                newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                newestST.setUpdateTime(LocalDateTime.now());
                taskRepository.updateST(newestST);
            }

            newAndSaveSTRL(shardingTaskId, newestST.getMainTaskId(), true);

        } catch (Exception e) {
            LOG.warn("WTCMainTaskExecutor destroyShardingTask error", e);
        }
    }


    // 统计主任务进度，所有分片结束时执行结束回调并推进主任务状态
    public static void measureProgressAndDoEndCallback(long mainTaskId) {
        // An already ended main task returns at once, so calls after the end do nothing. Errors
        // are logged and the lock is always released.
        DLock mtLock = null;

        try {
            mtLock = WTCTaskLockUtils.getMainTaskLock(mainTaskId);
            mtLock.lock();

            MainTask mainTask = taskRepository.loadMT(mainTaskId);
            if (mainTask.getTaskStatus().isEnd()) {
                return;
            }

            MainTaskLifeCycleCallBack mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(mainTask.getCategory());
            int allST = taskRepository.countST(mainTaskId);
            int notEndST = taskRepository.countNotEndST(mainTaskId);
            // Progress is the share of ended sharding tasks using integer division: 7 tasks with 3
            // not ended give 4*100/7 = 57. A main task with no sharding tasks counts as 100.
            int progress = WTCInstrumentedTask.MAX_PROGRESS;
            if (allST != 0) {
                progress = (allST - notEndST) * 100 / allST;
            }
            MainTaskRunLog mtRL = taskRepository.loadEffectiveMTRL(mainTaskId);

            if (notEndST == 0) {
                mtLifeCycleCallBack.onMeasureOneTimeEnd(mainTask.getBizTaskId(), progress);

                // The request stored on the main task is decoded so its params and extParams can
                // be handed to the end callbacks.
                WTCTaskRequestStd taskReq = (WTCTaskRequestStd) WTCSerializationUtils.deSerializeFromBase64(mainTask.getTaskReqStr());

                // The final status is chosen before the callbacks run and is passed into
                // onMainTaskEnd0.
                WTCTaskStatus tarStatus = judgeTaskEndStatus(mainTask);

                List<ShardingTaskRunLog> strlList = taskRepository.loadAllEffectiveSTRL(mainTaskId);

                // Request params are available through the thread-local holder during
                // onMainTaskEnd0 and are removed right after, so they do not stay on the thread.
                MainTaskLifeCycleCallBack.reqParamsHolder.set(taskReq.getParams());
                Map<String, Object> returnData;
                try {
                    returnData = mtLifeCycleCallBack.onMainTaskEnd0(
                            mainTask.getBizTaskId(),
                            mainTask.getCategory(),
                            tarStatus,
                            strlList
                    );
                } finally {
                    MainTaskLifeCycleCallBack.reqParamsHolder.remove();
                }

                WTCTaskExtHelper.afterTaskEnd(mainTask.getBizTaskId(), mainTask.getCategory(), taskReq.getExtParams());

                // Data returned by the end callback is stored Base64 as report data on the
                // effective main task run log. A null return or a missing run log leaves it unset.
                if (returnData != null && mtRL != null) {
                    mtRL.setReportData(WTCSerializationUtils.serializeToBase64(returnData));
                }

                if(mtRL != null) {
                    mtRL.setUpdateTime(LocalDateTime.now());
                    mtRL.setProgress(progress);
                    taskRepository.updateMTRL(mtRL);
                }

                // The main task is marked ended last. An exception in the callbacks or the run log
                // update leaves it not ended, so a later call runs the end branch again.
                advanceMTStatus(mainTask, tarStatus, true);

            } else {
                // While some sharding tasks are still running, only progress is written and
                // reported; no end callback runs.
                if(mtRL != null) {
                    mtRL.setUpdateTime(LocalDateTime.now());
                    mtRL.setProgress(progress);
                    taskRepository.updateMTRL(mtRL);
                }

                mtLifeCycleCallBack.onMeasureOneTimeEnd(mainTask.getBizTaskId(), progress);
            }
        } catch (Exception exp) {
            LOG.warn("WTCDistributeTaskHelper:", exp);
        } finally {
            if (mtLock != null) {
                mtLock.unlock();
                mtLock.close();
            }
        }
    }

    /**
     * 更新主任务状态。
     * 本方法不加锁，无事务 <br>
     * @param mainTaskId 主任务ID
     * @param status 目标状态
     * @param isEnd 是否结束
     */
    public static void advanceMTStatus(long mainTaskId, WTCTaskStatus status, boolean isEnd) {
        // Loads the main task fresh and delegates. Callers that need consistency hold the main
        // task lock, as terminateTask and measureProgressAndDoEndCallback do.
        MainTask mainTask = taskRepository.loadMT(mainTaskId);
        advanceMTStatus(mainTask, status, isEnd);
    }

    /**
     * Always writes status and update time. With isEnd true it also writes the end date, the
     * milliseconds since the start date, and finished = total minus not ended: a total of 10 with
     * 2 not ended gives 8.
     */
    public static void advanceMTStatus(MainTask mainTask, WTCTaskStatus status, boolean isEnd) {
        LocalDateTime now = LocalDateTime.now();
        if (isEnd) {
            mainTask.setEndDate(now);
            mainTask.setTimeCost(getMillisBetween(mainTask.getStartDate(), now));

            int notEndSTCount = taskRepository.countNotEndST(mainTask.getId());
            mainTask.setFinishedShardingTask(mainTask.getTotalShardingTask() - notEndSTCount);
        }
        mainTask.setTaskStatus(status);
        mainTask.setUpdateTime(now);

        taskRepository.updateMT(mainTask);
    }

    /**
     * The current status is kept if it is already an end status or any sharding task has not
     * ended. Otherwise TERMINATING becomes TERMINATED, and the counts decide the rest: 5 tasks
     * with 2 errors give PARTIALLY_FINISHED.
     */
    private static WTCTaskStatus judgeTaskEndStatus(MainTask mainTask) {
        WTCTaskStatus curStatus = mainTask.getTaskStatus();
        WTCTaskStatus tarStatus = curStatus;
        if (!curStatus.isEnd() && !taskRepository.existNotEndST(mainTask.getId())) {
            if (curStatus == WTCTaskStatus.TERMINATING) {
                tarStatus = WTCTaskStatus.TERMINATED;
            } else {
                int stCount = taskRepository.countST(mainTask.getId());
                int errorSTCount = taskRepository.countErrorST(mainTask.getId());

                // Zero tasks is checked first; otherwise 0 == 0 errors would match the next branch
                // and give ALL_ERROR.
                if (stCount == 0) {
                    tarStatus = WTCTaskStatus.ALL_FINISHED;
                } else if (stCount == errorSTCount) {
                    tarStatus = WTCTaskStatus.ALL_ERROR;
                } else if (errorSTCount == 0) {
                    tarStatus = WTCTaskStatus.ALL_FINISHED;
                } else {
                    tarStatus = WTCTaskStatus.PARTIALLY_FINISHED;
                }
            }
        }
        return tarStatus;
    }

    /**
     * 新建并保存一条STRL，沿用上一次失败STRL的上报数据
     */
    public static ShardingTaskRunLog newAndSaveSTRL(long shardingTaskId, long mainTaskId, boolean fillExecutorId) {
        // Report data comes from the last failed run log, so a new run keeps what a failed attempt
        // reported. With fillExecutorId false, progress and executor are left as newInstance sets
        // them.
        ShardingTaskRunLog lastSTRL = taskRepository.loadLastFailSTRL(shardingTaskId);
        String preTimeReportData = null;
        if (lastSTRL != null) {
            preTimeReportData = lastSTRL.getReportData();
        }
        ShardingTaskRunLog stRunLog = ShardingTaskRunLog.newInstance(mainTaskId, shardingTaskId, preTimeReportData);

        if (fillExecutorId) {
            stRunLog.setProgress(WTCInstrumentedTask.MAX_PROGRESS);
            stRunLog.setExecutorId(Instance.getInstanceId());
        }
        taskRepository.saveSTRL(stRunLog);
        return stRunLog;
    }

    /**
     * 记录STRL遭遇崩溃的异常信息
     *
     * @param stRunLog 分片任务执行日志
     */
    public static void newAndSaveSTCrashLog(ShardingTaskRunLog stRunLog) {
        // Links the exception record to the crashed run log by its id and names the run log's
        // executor id in the message.
        ShardingTaskExLog exLog = new ShardingTaskExLog();
        exLog.setShardingTaskId(stRunLog.getShardingTaskId());
        exLog.setStRunLogId(stRunLog.getId());
        exLog.setExStr("Detected WTCShardingTaskExecutor[" + stRunLog.getExecutorId() + "] carshed.");
        taskRepository.saveSTEL(exLog);
    }

    /**
     * 将分片记录的所有者资格回收
     *
     */
    public static void recycleShardingTaskOwnership(ShardingTaskRunLog stRunLog) {
        // Clears the current flag and stamps end and update time with one instant.
        // destroyShardingTaskWithLock calls this so that the log it then creates is the only
        // current one.
        LocalDateTime now = LocalDateTime.now();
        stRunLog.setCurrent(false);
        stRunLog.setEndTime(now);
        stRunLog.setUpdateTime(now);
        taskRepository.updateSTRL(stRunLog);
    }

    /**
     * 设置分片STRL为结束状态
     *
     * @param stRunLog 分片任务执行日志
     */
    public static void advanceSTRL2End(ShardingTaskRunLog stRunLog) {
        // Progress and times are set here, but saving goes through stReporter.reportProgress
        // rather than straight through the repository.
        LocalDateTime now = LocalDateTime.now();
        stRunLog.setProgress(WTCInstrumentedTask.MAX_PROGRESS);
        stRunLog.setEndTime(now);
        stRunLog.setUpdateTime(now);
        stReporter.reportProgress(stRunLog);
    }

    /**
     * 设置分片任务的状态为结束
     *
     * @param shardingTask 分片任务
     */
    public static void advanceST2End(ShardingTask shardingTask, WTCSubTaskStatus shardingTaskStatus) {
        // End date and update time share one instant, so they match exactly on the saved sharding
        // task.
        LocalDateTime now = LocalDateTime.now();
        shardingTask.setEndDate(now);
        shardingTask.setSubTaskStatus(shardingTaskStatus);
        shardingTask.setUpdateTime(now);
        taskRepository.updateST(shardingTask);
    }

    /**
     * 生成任务分片执行异常日志
     *
     * @param preDesc 异常描述前缀
     * @param throwable 异常
     * @return 分片任务异常日志
     */
    public static ShardingTaskExLog genSTExLog(long shardingTaskId, ShardingTaskRunLog stRunLog, String preDesc, Throwable throwable, boolean exclusiveLog) {
        // The run log id is set only when exclusiveLog is true, using 0 for a null run log. The
        // record is returned unsaved, so the caller persists it.
        ShardingTaskExLog exLog = new ShardingTaskExLog();
        exLog.setShardingTaskId(shardingTaskId);
        if (exclusiveLog) {
            exLog.setStRunLogId(stRunLog == null ? 0L : stRunLog.getId());
        }
        StringBuilder builder = new StringBuilder();
        builder.append(preDesc);
        builder.append('\n');
        // The stack trace is limited by MAX_ERROR_MSG_LINE, which comes from the system property
        // wtc.task.st.max.stacktrace with a default of 50.
        builder.append(getStackTraceMessage(throwable));
        exLog.setExStr(builder.toString());
        return exLog;
    }

    public static String getStackTraceMessage(Throwable throwable) {
        return ErrorMsgUtils.getStackTraceMessage(throwable, MAX_ERROR_MSG_LINE);
    }

    private static long getMillisBetween(LocalDateTime begin, LocalDateTime end) {
        // Both times are converted to Date and their epoch milliseconds subtracted, giving the
        // time cost stored by advanceMTStatus.
        long beginTime = WTCDateUtils.toDate(begin).getTime();
        long endTime = WTCDateUtils.toDate(end).getTime();
        return endTime - beginTime;
    }

    /**
     * 任务是否已中止
     */
    public static boolean isTerminated(long mtId) {
        // Delegates to the shared main task detector.
        return mtDetector.isTerminated(mtId);
    }


}
