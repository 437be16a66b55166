/*
 * Base for scheduled tasks that start their work in executeTask and then poll measureProgress
 * until the reported progress reaches 100, feeding each reading back to the scheduler. If
 * executeTask returns true, execute ends at once, with no polling and no done call. Otherwise each
 * pass of the loop handles a stop request, reports the measured progress capped at 100, and parks
 * for MEASURE_INTERVAL. reportedProgress is the shared state: forwardProgress only lets it grow
 * and caps it, and isDone compares it to MAX_PROGRESS. Any exception is logged and passed to
 * error.
 */
package kd.wtc.wtbs.business.task.executor;

import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public abstract class WTCInstrumentedTask extends AbstractTask implements ProgressReporter {

    private static final Log LOG = LogFactory.getLog(WTCInstrumentedTask.class);

    /**
     * When true, rejected or capped progress reports are logged.
     */
    private static boolean LOG_EX_PROGRESS = Boolean.parseBoolean(
            System.getProperty("wtc.task.mt.enable.log.ex.progress", "false"));

    /**
     * The default of 1,000,000,000 ns means one second between progress polls.
     */
    private static final long MEASURE_INTERVAL = Long.parseLong(
            System.getProperty("wtc.task.mt.measure.interval.nanos", "1000000000"));

    /**
     * When true (the default), stopNow returns false, so after a stop request the loop keeps
     * polling until progress reaches 100. When false, the loop breaks right after stop().
     */
    private static boolean SOFT_TERMINATE = Boolean.parseBoolean(
            System.getProperty("wtc.task.mt.enable.soft.terminate", "true"));

    public static final int MAX_PROGRESS = 100;

    /**
     * The highest progress accepted so far, from 0 to 100; it never goes down.
     */
    private int reportedProgress = 0;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        boolean stopFlag = false;
        try {

            boolean shouldExist = executeTask(requestContext, map);
            if (shouldExist)
                return;

            while (!isDone()) {
                if (isStop()) {
                    // isStop stays true on every later pass, so stopFlag makes stop() run only
                    // once.
                    if (!stopFlag) {
                        stopFlag = true;
                        stop();
                    }
                    if (stopNow())
                        break;
                }
                reportProgress(getMeasureProgress());
                waitProgressForward();
            }
            // done is called after normal completion or a hard-stop break. stopFlag tells it
            // whether a stop was requested. It is not called on the early return or after an
            // exception.
            done(stopFlag);

        } catch (Exception exp) {
            LOG.error(
                    ResManager.loadKDString("任务执行出错，requestContext={}，map={}。", "WTCInstrumentedTask_0",
                            "wtc-wtbs-business", new Object[0]), requestContext, map, exp);
            error(exp);
        }
    }

    private void setTraceId(Map<String, Object> map) {
        if (map != null) {
            Object traceid = map.get("traceid");
            if (traceid instanceof String && (RequestContext.get() != null)) {
                RequestContext.get().setTraceId((String)traceid);
            }
        }
    }

    protected boolean stopNow() {
        return !SOFT_TERMINATE;
    }

    private int getMeasureProgress() {
        // Readings above 100 are capped. For example, a measureProgress of 130 is reported as 100,
        // which then makes isDone true.
        return Math.min(measureProgress(), MAX_PROGRESS);
    }

    private boolean forwardProgress(int progress) {
        // A drop is rejected. With 60 already reported, a report of 40 returns false, nothing is
        // fed back, and 60 stays. An equal value passes and is fed back again.
        if (progress < reportedProgress) {
            if (LOG_EX_PROGRESS) {
                LOG.info(
                        ResManager.loadKDString("进度报道异常：已上报进度为{}%，当前欲上报进度为{}%。",
                                "WTCInstrumentedTask_1", "wtc-wtbs-business", new Object[0]),
                        reportedProgress, progress);
            }
            return false;
        }
        // The polled value is already capped, so this cap only matters for direct reportProgress
        // callers.
        if (progress > MAX_PROGRESS) {
            if (LOG_EX_PROGRESS) {
                LOG.info(
                        ResManager.loadKDString("进度报道异常：当前进度为{}%，目标进度将调整为{}。",
                                "WTCInstrumentedTask_2", "wtc-wtbs-business", new Object[0]),
                        progress, MAX_PROGRESS);
            }
            progress = MAX_PROGRESS;
        }
        reportedProgress = progress;
        return true;
    }

    protected abstract boolean executeTask(RequestContext requestContext, Map<String, Object> map);

    protected abstract int measureProgress();

    // 任务终止时通知业务
    public void stop() {}

    // 任务运行中出现异常
    protected void error(Exception exp) {}

    // 任务完成，包括主动终止
    protected void done(boolean stopFlag) {}

    // 任务完成
    protected boolean isDone() {
        // The polling loop ends only when progress equals exactly 100, or on a hard stop.
        return reportedProgress == MAX_PROGRESS;
    }

    protected boolean waitProgressForward() {
        // Parks for up to MEASURE_INTERVAL and may wake early. Thread.interrupted clears the
        // interrupt flag; the loop ignores the returned value.
        LockSupport.parkNanos(LockSupport.getBlocker(Thread.currentThread()), MEASURE_INTERVAL);
        return Thread.interrupted();
    }

    @Override
    public int getReportedProgress() {
        return reportedProgress;
    }

    @Override
    public void reportProgress(int progress, String desc, Map<String, Object> customData) {
        if (forwardProgress(progress)) {
            feedbackProgress(reportedProgress, desc, customData);
        }
    }

    @Override
    public void reportProgress(int progress) {
        if (forwardProgress(progress)) {
            feedbackProgress(reportedProgress);
        }
    }

    @Override
    public void reportCustomData(Map<String, Object> customData) {
        // Custom data skips forwardProgress, so it is always fed back.
        feedbackCustomdata(customData);
    }
}
