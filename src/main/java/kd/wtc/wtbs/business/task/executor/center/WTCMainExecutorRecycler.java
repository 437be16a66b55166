/*
 * A scheduled job that finds unfinished main tasks whose executor is gone and dispatches a new
 * main-task executor job for each. It loads all not-ended main tasks, loads their effective run
 * logs in one call, indexes those by main task id, and asks the detector whether the logged
 * executor is still alive. A task with no run log or a dead executor goes to bootMT. bootMT
 * deserializes the stored request, fills in a missing appId from the category, builds the job
 * info, and dispatches it. A dispatch failure throws KDBizException, which ends the loop, so later
 * tasks in the list wait for the next run.
 */
package kd.wtc.wtbs.business.task.executor.center;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.MainTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * WTC 回收并重启丢失的 任务侦听器。
 */
public final class WTCMainExecutorRecycler extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(WTCMainExecutorRecycler.class);

    /**
     * The repository and detector are static and shared by every run of this job.
     */
    private static final TaskRepository taskRepository = TaskRepositoryImpl.getInstance();

    private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        List<MainTask> mainTaskList = taskRepository.loadAllNotEndMT();
        if (mainTaskList.isEmpty()) {
            return;
        }

        List<MainTaskRunLog> mainTaskRunLogs =
            taskRepository.loadEffectiveMTRL(mainTaskList.stream().map(MainTask::getId).collect(Collectors.toList()));
        // If one main task has several effective logs, the merge keeps the later one instead of
        // throwing IllegalStateException on the duplicate key.
        Map<Long, MainTaskRunLog> mtrlCluster = mainTaskRunLogs.stream()
            .collect(Collectors.toMap(MainTaskRunLog::getMainTaskId, mtrl -> mtrl, (oldEle, newEle) -> newEle));

        Iterator<MainTask> iterator = mainTaskList.iterator();
        MainTask mainTask;
        while (iterator.hasNext()) {
            mainTask = iterator.next();
            long mainTaskId = mainTask.getId();

            // 1、拿到此任务的运行时执行者记录
            MainTaskRunLog mtrl = mtrlCluster.get(mainTaskId);
            // A missing run log counts the same as a dead executor, so the task is restarted.
            if (mtrl != null && mtDetector.isExecutorAlive(mtrl)) {
                continue;
            }

            // 2、重启此主任务
            if (LOG.isDebugEnabled()) {
                LOG.debug("WTCMainExecutorRecycler determine to restart MT[id={}].", mainTaskId);
            }
            bootMT(mainTask);
        }
    }

    private static void bootMT(MainTask mainTask) {
        // The stored request string must decode from Base64 into a WTCTaskRequest; anything else
        // fails at the cast.
        WTCTaskRequest taskRequest = (WTCTaskRequest)WTCSerializationUtils.deSerializeFromBase64(mainTask.getTaskReqStr());
        String appId = taskRequest.getAppId();
        if (WTCStringUtils.isEmpty(appId)) {
            String guessAppId = getAppId(taskRequest.getCategory());
            // With no mapping, this only logs. The null appId is still set, and the dispatch still
            // goes ahead.
            if (guessAppId == null) {
                LOG.info("WTCMainExecutorRecycler can not find appId for restart MT={}\n, taskReq={}.", mainTask,
                    taskRequest);
            }
            taskRequest.setAppId(guessAppId);
        }
        JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(taskRequest, null);
        try {
            ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
        } catch (Exception e) {
            LOG.error("WTCMainExecutorRecycler dispatch error", e);
            throw new KDBizException(WTCBaseKDString.dispatchError());
        }
    }

    private static String getAppId(String category) {
        // Mostly the prefix before the underscore, with one exception: "wtis_payatt" maps to
        // "wts". Unlisted categories give null.
        if ("wtte_tie".equals(category)) {
            return "wtte";
        } else if ("wtpm_match".equals(category)) {
            return "wtpm";
        } else if ("wts_roster".equals(category)) {
            return "wts";
        } else if ("wtis_payatt".equals(category)) {
            return "wts";
        } else if ("wtpm_supsign".equals(category)) {
            return "wtpm";
        } else if ("wtpm_signcard".equals(category)) {
            return "wtpm";
        } else if ("wtte_qttie".equals(category)) {
            return "wtte";
        } else if ("wtte_settle".equals(category)) {
            return "wtte";
        } else if ("wtp_period".equals(category)) {
            return "wtp";
        } else if ("wtpm_billtask".equals(category)) {
            return "wtpm";
        } else {
            return null;
        }
    }
}
