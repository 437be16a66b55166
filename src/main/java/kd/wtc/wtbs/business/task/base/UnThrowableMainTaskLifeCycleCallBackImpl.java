/*
 * Wraps another lifecycle callback so that no hook can throw back into the task engine. Each
 * overridden hook forwards to the wrapped instance inside a catch of `Throwable`, which includes
 * `Error`s. A caught failure is logged with the call's arguments. Hooks that return a value then
 * yield null, the same value the interface defaults return, so the caller cannot tell a failure
 * from "no result". `takeReqParams`, not overridden here, runs the interface default on the
 * wrapper itself.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class UnThrowableMainTaskLifeCycleCallBackImpl implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(UnThrowableMainTaskLifeCycleCallBackImpl.class);

    /**
     * Every guarded hook delegates to this. If it is null, each call throws a
     * `NullPointerException`, which the matching catch logs and swallows.
     */
    private MainTaskLifeCycleCallBack instance;

    public UnThrowableMainTaskLifeCycleCallBackImpl(MainTaskLifeCycleCallBack instance) {
        this.instance = instance;
    }

    @Override
    public TaskMonitorConfig beforeMainTaskBoot() {
        try {
            // A failure yields null. That is indistinguishable from a callback that returns no
            // config.
            return instance.beforeMainTaskBoot();
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl beforeMainTaskBoot error,\n throwable:", throwable);
            return null;
        }
    }

    @Override
    public TaskMonitorConfig getTaskMonitorConfig() {
        try {
            return instance.getTaskMonitorConfig();
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl getTaskMonitorConfig error,\n throwable:", throwable);
            return null;
        }
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        onMainTaskBootSuccess(mainTask, false);
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask, boolean restart) {
        try {
            instance.onMainTaskBootSuccess(mainTask, restart);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskBootSuccess error, mainTask={}.\n throwable:", mainTask, throwable);
        }
    }

    @Override
    public void onAllShardingTaskDispatched(long bizTaskId) {
        try {
            instance.onAllShardingTaskDispatched(bizTaskId);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onAllShardingTaskDispatched error, bizTaskId={}.\n throwable:", bizTaskId, throwable);
        }
    }

    @Override
    public void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
        try {
            instance.onShardingTaskReportEx(bizTaskId, bizSubTaskId, cause);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskReportEx error, bizTaskId={}, bizSubTaskId={}, cause={}.\n throwable:{}", bizTaskId, bizSubTaskId, cause, throwable);
        }
    }

    @Override
    public void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
        try {
            instance.onShardingTaskCrash(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskCrash error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}", bizTaskId, bizSubTaskId, throwable);
        }
    }

    @Override
    public void onShardingTaskBusinessEnd(long bizTaskId, long bizSubTaskId, String reportData) {
        try {
            instance.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, reportData);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskBusinessEnd error, bizTaskId={}, bizSubTaskId={}, reportData={}.\n throwable:{}", bizTaskId, bizSubTaskId, reportData, throwable);
        }
    }

    @Override
    public void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {
        try {
            instance.onMeasureOneTimeEnd(bizTaskId, curProgress);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onMeasureOneTimeEnd error, bizTaskId={}, curProgress={}.\n throwable:{}", bizTaskId, curProgress, throwable);
        }
    }

    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        try {
            instance.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskBeJudgedError error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}", bizTaskId, bizSubTaskId, throwable);
        }
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        try {
            instance.onAcceptTerminating(bizTaskId, category);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onAcceptTerminating error, bizTaskId={}, category={}\n throwable:", bizTaskId, category, throwable);
        }
    }

    @Override
    public Map<String,Object> onMainTaskEnd0(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<ShardingTaskRunLog> strlList) {
        try {
           // If the wrapped instance keeps the default `onMainTaskEnd0`, that default calls the
           // instance's own `onMainTaskEnd` directly rather than this wrapper's method. A throw
           // from it is still caught by this block.
           return  instance.onMainTaskEnd0(bizTaskId, category, wtcTaskStatus, strlList);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskStateChange0 error.\n throwable:", throwable);
        }
        // Null is returned both when the delegate throws and when it returns null itself.
        return null;
    }

    @Override
    public Map<String,Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        try {
            // Reached only when a caller invokes `onMainTaskEnd` on the wrapper directly. Any
            // exception is logged and becomes a null result.
            return instance.onMainTaskEnd(bizTaskId, category, wtcTaskStatus, shardingCustomDataList);
        } catch (Throwable throwable) {
            LOG.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskStateChange error.\n throwable:", throwable);
        }
        return null;
    }
}
