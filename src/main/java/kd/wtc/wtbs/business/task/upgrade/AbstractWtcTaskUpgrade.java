/*
 * Runs a one-time scheduled upgrade step. execute hands the job parameters to process, then
 * disables the job and the schedule named by the subclass ids and deletes the plan for that
 * schedule id. Subclasses supply both ids and the work itself.
 */
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 人力云升级定时任务抽象类
 *
 */
public abstract class AbstractWtcTaskUpgrade extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    /**
     * The default ignores the parameters and delegates to the no-argument process. Override it
     * when the job map matters.
     */
    protected boolean process(Map<String, Object> params) {
        return process();
    }

    protected abstract boolean process();

    private void stopTimeTask() {
        LOG.info("stop process scheduleId = {}, taskJobId = {}", getScheduleId(), getJobId());
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob(getJobId());
        scheduleManager.disableSchedule(getScheduleId());
		new ScheduleServiceHelper();
		ScheduleServiceHelper.deletePlan(getScheduleId());
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("AbstractWtcTaskUpgrade.execute.schId:{}", getScheduleId());
        // The boolean result is not checked, so cleanup still runs when process returns false. An
        // exception thrown from process skips the cleanup.
        process(map);
        stopTimeTask();
    }
}
