/*
 * The task object factory of the calculation-like categories: for the category set on it, the
 * standard pre-handler, converter and repository (the category's task, sub-task and detail
 * entities), the category's sharding service and sharding config, and the dispatch service that
 * TaskConfig names. Card-match tasks shard by MatchTaskShardingServiceImpl with their own config,
 * attendance- and quota-calculation tasks by it with the default config; no category has an extension
 * repository.
 */
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.WTCTaskExtRepository;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.task.sharding.MatchTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.MatchTaskShardingServiceImpl;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

public class WTCTaskObjectFactoryImpl implements WTCTaskObjectFactory {

    private String taskCategory;

    @Override
    public WTCDistributeTaskPreHandler getTaskPreHandler() {
        return new WTCDistributeTaskPreHandlerImpl();
    }

    @Override
    public WTCTaskShardingService getShardingService() {
        if (TaskCategoryEnum.CARD_MATCH.getCode().equals(taskCategory) || TaskCategoryEnum.WTTE_TIE.getCode().equals(taskCategory)
                || TaskCategoryEnum.QT_TIE.getCode().equals(taskCategory)) {
            return new MatchTaskShardingServiceImpl();
        }
        return null;
    }

    @Override
    public WTCTaskShardingConfig getShardingConfig() {
        if (TaskCategoryEnum.CARD_MATCH.getCode().equals(taskCategory)) {
            return new MatchTaskShardingConfig();
        }
        return new WTCTaskShardingConfig();
    }

    @Override
    public WTCTaskDispatchService getDispatchService() {
        return TaskConfig.getDispatchService(taskCategory);
    }

    @Override
    public WTCTaskRepository getRepository() {
        WTCCalTaskRepository repository = new WTCCalTaskRepository(taskCategory);
        WTCTaskConverterStd converter = new WTCTaskConverterStd();
        repository.setWTCTaskConverter(converter);
        repository.setWTCCalTaskConverter(converter);
        return repository;
    }

    @Override
    public WTCTaskExtRepository getExtRepository() {
        return null;
    }

    @Override
    public WTCTaskConverter getConverter() {
        return new WTCTaskConverterStd();
    }

    /** The standard objects are the same for a trial run. */
    @Override
    public void setTrial(boolean trial) {
    }

    /** The standard objects are the same whatever the task's source. */
    @Override
    public void setTaskSource(String taskSource) {
    }

    @Override
    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }
}
