/*
 * Contract for the step that turns one task request into saved sub-tasks and the dispatch requests
 * passed on for running them. Callers first inject the request, sharding service, repositories and
 * converter through the setters. They then call prepareEvnForDispatch, and only after that read
 * the result from getDispatchRequests.
 */
package kd.wtc.wtbs.business.task;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskExtRepository;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

/**
 * 调度分片任务服务
 */
public interface WTCDistributeTaskPreHandler {
    /**
     * 将主任务转为子任务本身，主要工作：<br/>
     * 1)保存主任务 <br/>
     * 2)调用分片策略生成子任务列表 <br/>
     * 3)写sharding,numOfSharding到dispatchRequest的param中 <br/>
     * 4)保存子任务 <br/>
     * 5)根据子任务整理好主任务，并保存 <br/>
     * 提供生成dispatchRequests给dispatchService
     */
    void prepareEvnForDispatch();

    /**
     * Holds a value only after prepareEvnForDispatch has run or setDispatchRequests was called
     * directly; before that, the shown implementation returns null.
     */
    List<WTCTaskDispatchRequest> getDispatchRequests();

    /**
     * 由子类在实现时填值
     *
     * @param dispatchRequests
     */
    void setDispatchRequests(List<WTCTaskDispatchRequest> dispatchRequests);
    void setRequest(WTCTaskRequest request);
    void setShardingService(WTCTaskShardingService shardingService);
    void setRepository(WTCTaskRepository repository);
    void setTaskConverter(WTCTaskConverter converter);
    void setTask(WTCTaskEntity task);
    void setExtRepository(WTCTaskExtRepository extRepository);
}
