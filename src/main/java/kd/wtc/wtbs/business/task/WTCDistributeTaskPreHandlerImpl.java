/*
 * Prepares a task for distribution inside one required transaction. An optional extension
 * repository first acts on the request. The request is then converted into a main task and saved,
 * and the sharding service splits the work so that each shard becomes both a sub-task entity and a
 * dispatch request. Sub-tasks are batch-saved, and the main task receives its sub-task count and
 * is updated. Any exception marks the transaction for rollback and is rethrown. Two empty public
 * hooks let subclasses adjust sub-tasks before saving and aggregate them into the main task.
 */
package kd.wtc.wtbs.business.task;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskExtRepository;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

public class WTCDistributeTaskPreHandlerImpl implements WTCDistributeTaskPreHandler {
    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskPreHandlerImpl.class);
    private WTCTaskEntity task;
    private WTCTaskRequest request;
    private WTCTaskShardingService shardingService;
    private WTCTaskRepository repository;
    private WTCTaskConverter converter;
    private WTCTaskExtRepository extRepository;
    private List<WTCTaskDispatchRequest> dispatchRequests;

    @Override
    public void prepareEvnForDispatch() {
        // TX.required joins the current transaction or opens a new one, so every save and update
        // below commits or rolls back together.
        try (TXHandle handle = TX.required()) {
            try {
                //扩展支持它自己的仓库操作
                if (extRepository != null) {
                    extRepository.doOperation(request);
                }
                // Replaces any task given through setTask. This line goes through getConverter,
                // so the repository's converter is used when setTaskConverter was not called.
                task = getConverter().convert2Task(request);
                // The main task is saved before sharding and updated again at the end, once the
                // sub-task count and statistics are known.
                repository.saveTask(task);
                List<WTCShardingTask> shardingTaskList = shard();
                logInfo(ResManager.loadKDString("任务分片成功:{}", "WTCDistributeTaskPreHandlerImpl_0", "wtc-wtbs-business"), shardingTaskList);
                List<WTCSubTaskEntity> subTaskList = shardingList2SubTaskList(shardingTaskList);
                // Built from the same shard list as the sub-tasks, so both lists have one entry
                // per shard in the same order.
                this.setDispatchRequests(shardingList2dispatchRequestList(shardingTaskList));
                // Runs after conversion but before the batch save, so a subclass that changes
                // entries in subTaskList has those changes saved.
                beforeBatchSaveSubTask(shardingTaskList, subTaskList);
                repository.batchSaveSubTask(subTaskList);
                logInfo(ResManager.loadKDString("子任务保存成功：{}", "WTCDistributeTaskPreHandlerImpl_1", "wtc-wtbs-business"), subTaskList);
                // For example, a sharding result of 4 shards sets totalSubTask to 4.
                task.setTotalSubTask(shardingTaskList.size());
                statisticsTask(task, request, subTaskList);//以子任务统计主任务
                repository.updateTask(task);
                logInfo(ResManager.loadKDString("主任务保存成功：{}", "WTCDistributeTaskPreHandlerImpl_2", "wtc-wtbs-business"), task);
            } catch (Exception exp) {
                LOG.warn("WTCDistributeTaskPreHandlerImpl.prepareEvnForDispatch.warn", exp);
                // Marks the transaction for rollback even when it was joined rather than opened
                // here; rethrowing lets the caller see the failure.
                handle.markRollback();
                throw exp;
            }
        }
    }

    private List<WTCSubTaskEntity> shardingList2SubTaskList(List<WTCShardingTask> shardingTaskList) {
        return shardingTaskList.stream().map(shardingTask -> getConverter().convert2SubTask(shardingTask)).collect(Collectors.toList());
    }

    /**
     * Every request gets the same total. For example, 3 shards give three requests, each with
     * sharding=true and numOfSharding=3.
     */
    private List<WTCTaskDispatchRequest> shardingList2dispatchRequestList(List<WTCShardingTask> shardingTaskList) {
        int size = shardingTaskList.size();
        return shardingTaskList.stream().map(shardingTask -> {
            WTCTaskDispatchRequest dispatchRequest = getConverter().convert2WTCTaskDispatchRequest(shardingTask, getRequest());
            dispatchRequest.putParam("sharding", true);
            dispatchRequest.putParam("numOfSharding", size);
            return dispatchRequest;
        }).collect(Collectors.toList());
    }

    private List<WTCShardingTask> shard() {
        return getShardingService().shard();
    }

    //根据子任务信息，统计得到主任务信息
    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
    }

    //保存子任务前的处理
    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {
    }

    /**
     * Falls back to the repository's converter when none was injected. The result is not stored,
     * so the repository is asked again on each call.
     */
    public WTCTaskConverter getConverter() {
        if (converter==null){
            return repository.getWTCTaskConverter();
        }
        return converter;
    }

    public WTCTaskEntity getTask() {
        return task;
    }

    public WTCTaskRequest getRequest() {
        return request;
    }

    public WTCTaskShardingService getShardingService() {
        return shardingService;
    }

    public WTCTaskRepository getRepository() {
        return repository;
    }


    @Override
    public List<WTCTaskDispatchRequest> getDispatchRequests() {
        return dispatchRequests;
    }

    @Override
    public void setDispatchRequests(List<WTCTaskDispatchRequest> dispatchRequests) {
        this.dispatchRequests = dispatchRequests;
    }

    @Override
    public void setTask(WTCTaskEntity task) {
        this.task = task;
    }

    @Override
    public void setRequest(WTCTaskRequest request) {
        this.request = request;
    }

    @Override
    public void setShardingService(WTCTaskShardingService shardingService) {
        this.shardingService = shardingService;
    }

    @Override
    public void setRepository(WTCTaskRepository repository) {
        this.repository = repository;
    }

    public WTCTaskExtRepository getExtRepository() {
        return extRepository;
    }

    @Override
    public void setExtRepository(WTCTaskExtRepository extRepository) {
        this.extRepository = extRepository;
    }

    @Override
    public void setTaskConverter(WTCTaskConverter converter){
        this.converter = converter;
    }

    //日志：主要是任务信息
    private boolean logDetail(){
        // Any non-null value of the LOG_DETAIL parameter turns on detail logging, and the value
        // itself is ignored. The request must already be set, or this call throws.
        return this.request.getParam("LOG_DETAIL") != null;
    }
    /**
     * Used for the large task and sub-task payloads, so they reach the log only when the request
     * asks for detail.
     */
    protected void logInfo(String msg, Object... args) {
        if (logDetail()){
            LOG.info(msg, args);
        }
    }
}
