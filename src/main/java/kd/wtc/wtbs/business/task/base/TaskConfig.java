/*
 * What the framework uses for each task category: the owning app's form processor (builds the task
 * form from business parameters) and sharding-task executor (runs one shard), the business's
 * main-task lifecycle callback, the dispatch service and the queue its shards are published to. Apps
 * register their classes here by name; a category without a callback gets one that does nothing.
 * Every callback is wrapped so that it cannot throw into the framework, and every executor is a new
 * instance (it holds the state of one shard run).
 */
package kd.wtc.wtbs.business.task.base;

import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.task.dispatch.TaskDispatchServiceWTCMQ;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;

public final class TaskConfig {

    private static final Map<String, String> PROCESSORS = new HashMap<>();
    private static final Map<String, String> EXECUTORS = new HashMap<>();
    private static final Map<String, String> CALLBACKS = new HashMap<>();

    static {
        PROCESSORS.put("wtpm_match", "stubs.apps.wtpm.MatchTaskFormProcessorService");
        EXECUTORS.put("wtpm_match", "stubs.apps.wtpm.MatchShardingTaskExecutor");
        CALLBACKS.put("wtpm_match", "kd.wtc.wtbs.business.task.base.biz.MatchTaskStatusCallBack");
        PROCESSORS.put("wtte_tie", "stubs.apps.wtte.TieTaskFormProcessorService");
        EXECUTORS.put("wtte_tie", "stubs.apps.wtte.TieShardingTaskExecutor");
        CALLBACKS.put("wtte_tie", "kd.wtc.wtbs.business.task.base.biz.TieTaskStatusCallBack");
        PROCESSORS.put("wtte_qttie", "stubs.apps.wtte.QTTieTaskFormProcessorService");
        EXECUTORS.put("wtte_qttie", "stubs.apps.wtte.QTTieShardingTaskExecutor");
        CALLBACKS.put("wtte_qttie", "kd.wtc.wtbs.business.task.base.biz.QTTieTaskStatusCallBack");
    }

    private TaskConfig() {
    }

    public static TaskFormProcessorService getProcessorService(String category) {
        return newInstance(PROCESSORS.get(category), TaskFormProcessorService.class);
    }

    public static WTCShardingAbleTask getShardingTaskExecutor(String category) {
        return newInstance(EXECUTORS.get(category), WTCShardingAbleTask.class);
    }

    public static MainTaskLifeCycleCallBack getMainTaskLifeCycleCallBack(String category) {
        MainTaskLifeCycleCallBack callBack = newInstance(CALLBACKS.get(category), MainTaskLifeCycleCallBack.class);
        return new UnThrowableMainTaskLifeCycleCallBackImpl(callBack == null ? new MainTaskLifeCycleCallBack() {
        } : callBack);
    }

    public static WTCTaskDispatchService getDispatchService(String category) {
        return new TaskDispatchServiceWTCMQ();
    }

    /** Each category's shards go to a queue of their own. */
    public static String getQueueName(String category) {
        return "wtc_task_" + category + "_queue";
    }

    private static <T> T newInstance(String className, Class<T> type) {
        if (className == null) {
            return null;
        }
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can not create " + className, e);
        }
    }
}
