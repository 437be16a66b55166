/*
 * Defines the hooks a main task calls at each point in its life: before and after boot, as
 * sharding tasks are dispatched, fail, crash or finish, when termination is accepted, when the
 * main task ends, and after each progress measurement. Every hook has a do-nothing or
 * null-returning default, so an implementation overrides only the points it cares about. Request
 * parameters are shared through a per-thread holder that `takeReqParams` reads. The end hooks
 * chain: `onMainTaskEnd0` reduces the run logs to their report strings and hands them to
 * `onMainTaskEnd`.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

/**
 * 任务生命周期动作点回调
 *
 */
public interface MainTaskLifeCycleCallBack {

    /**
     * Interface fields are implicitly public static final, so all implementations share this one
     * holder, with one value per thread. It starts as null, so `takeReqParams` returns null on any
     * thread where nothing has set it.
     */
    ThreadLocal<Map<String, Object>> reqParamsHolder = ThreadLocal.withInitial(() -> null);

    /**
     * 获取任务监控配置
     */
    default TaskMonitorConfig getTaskMonitorConfig() {
        return null;
    }

    /**
     * 主任务启动前调用
     */
    default TaskMonitorConfig beforeMainTaskBoot() {
        return null;
    }

    /**
     * 获取请求参数
     */
    default Map<String,Object> takeReqParams(){
        return reqParamsHolder.get();
    };

    /**
     * 主任务启动成功时的回调
     */
    default void onMainTaskBootSuccess(MainTask mainTask) {
    }

    /**
     * 主任务启动成功时的回调
     */
    default void onMainTaskBootSuccess(MainTask mainTask, boolean restart) {
        // The restart flag is dropped here. An implementation that overrides only the one-argument
        // form is therefore still called on restarts.
        onMainTaskBootSuccess(mainTask);
    }

    /**
     * 所有的分片任务已创建并派发成功时的回调
     */
    default void onAllShardingTaskDispatched(long bizTaskId) {
    }


    /**
     * 分片任务上报状态为‘异常’的时候回调
     */
    default void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
    }

    /**
     * 分片任务上报状态为‘进程意外终止’的时候回调
     */
    default void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
    }


    /**
     * 分片任务上报状态为‘业务结束-全部成功’ 或者 ‘业务结束-部分成功’的时候回调
     */
    default void onShardingTaskBusinessEnd(long bizTaskId, long bizSubTaskId, String reportData) {
    }

    default void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId){
    }

    /**
     * 主任务接受‘正在终止’的回调
     */
    default void onAcceptTerminating(Long bizTaskId, String category) {
    }

    /**
     * 主任务‘结束’时的状态回调，请慎重使用该callback
     */
    default Map<String,Object> onMainTaskEnd0(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<ShardingTaskRunLog> strlList) {
        // Each run log's report data is taken in list order, and null entries are kept. A null
        // `strlList` fails here before `onMainTaskEnd` is reached.
        List<String> shardingCustomDataList = strlList.stream().map(ShardingTaskRunLog::getReportData).collect(Collectors.toList());
        return onMainTaskEnd(bizTaskId, category, wtcTaskStatus, shardingCustomDataList);
    }

    /**
     * 主任务‘结束’时的状态回调
     */
    default Map<String,Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        return null;
    }


    /**
     * 每完成一次计量后的回调，目前实现：QTTie任务
     * @param bizTaskId 业务任务id
     * @param curProgress 当前进度
     */
    default void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {
    }




}
