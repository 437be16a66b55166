/*
 * Factory contract that supplies the collaborators for the task pipeline: the pre-handler,
 * sharding service and config, dispatch service, repositories and converter. It also takes the
 * trial flag, task source and task category as configuration.
 */
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.business.task.repository.WTCTaskExtRepository;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

/**
 * 对象生成工厂。
 */
public interface WTCTaskObjectFactory {
    /**
     * The setters of WTCDistributeTaskPreHandler accept the sharding service, repositories and
     * converter that this factory returns.
     */
    WTCDistributeTaskPreHandler getTaskPreHandler();

    WTCTaskShardingService getShardingService();

    WTCTaskDispatchService getDispatchService();

    WTCTaskRepository getRepository();

    WTCTaskExtRepository getExtRepository();

    WTCTaskConverter getConverter();

    /**
     * @param trial 是否试算
     */
    void setTrial(boolean trial);

    /**
     * @param taskSource 任务来源
     */
    void setTaskSource(String taskSource);

    /**
     *
     * @param taskCategory 任务分类
     */
    void setTaskCategory(String taskCategory);
    WTCTaskShardingConfig getShardingConfig();
}
