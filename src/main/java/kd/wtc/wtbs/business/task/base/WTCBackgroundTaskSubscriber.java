/*
 * Follows a main task started from a form and run in the background: until the task ends (or the
 * job form's timeout passes) it polls the progress of the task's current run log and hands each
 * new value to the client task that shows the task's progress on the page.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;

public class WTCBackgroundTaskSubscriber implements Runnable {

    private static final Log LOG = LogFactory.getLog(WTCBackgroundTaskSubscriber.class);

    private static final long POLL_INTERVAL_MILLIS = Long.parseLong(System.getProperty("wtc.task.subscriber.poll.millis", "1000"));

    private final long mainTaskId;
    private final RequestContext requestContext;
    private final JobFormInfo jobFormInfo;
    private final String scheduleTaskId;

    public WTCBackgroundTaskSubscriber(long mainTaskId, RequestContext requestContext, JobFormInfo jobFormInfo, String scheduleTaskId) {
        this.mainTaskId = mainTaskId;
        this.requestContext = requestContext;
        this.jobFormInfo = jobFormInfo;
        this.scheduleTaskId = scheduleTaskId;
    }

    @Override
    public void run() {
        TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(jobFormInfo.getTimeout());
        int lastProgress = -1;
        try {
            while (System.currentTimeMillis() < deadline) {
                MainTask mainTask = taskRepository.loadMT(mainTaskId);
                if (mainTask == null) {
                    return;
                }
                if (mainTask.getTaskStatus().isEnd()) {
                    TaskClientProxy.feedbackProgress(scheduleTaskId, 100);
                    return;
                }
                MainTaskRunLog runLog = taskRepository.loadEffectiveMTRL(mainTaskId);
                int progress = runLog == null ? 0 : runLog.getProgress();
                if (progress != lastProgress) {
                    TaskClientProxy.feedbackProgress(scheduleTaskId, progress);
                    lastProgress = progress;
                }
                Thread.sleep(POLL_INTERVAL_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.warn("WTCBackgroundTaskSubscriber mainTask[id={}] user[{}] error", mainTaskId,
                    requestContext == null ? null : requestContext.getCurrUserId(), e);
        }
    }
}
