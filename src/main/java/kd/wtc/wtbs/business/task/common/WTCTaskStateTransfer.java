/*
 * Moves tasks and their sub-tasks into a new status and saves the change. For a main task,
 * transferToSpecialState takes a per-task distributed lock and, while holding it, loads the entity
 * through the repository chosen by category. It stamps refresh, end and cost times, rolls sub-task
 * counters up when the entity is a calculation task, and then writes it. For a sub-task, the new
 * status is first compared with the stored row. Only a real change stamps start or end time, copies
 * the entity onto the stored dynamic object and saves it. The public statisticsTask can also be
 * called on its own to recount or add sub-task figures onto a main task.
 */
package kd.wtc.wtbs.business.task.common;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class WTCTaskStateTransfer {
    private static final Log LOG= LogFactory.getLog(WTCTaskStateTransfer.class);

    /**
     * 完全更新状态
     *
     * @param taskId
     * @param wtcTaskStatus
     */
    public static boolean transferToSpecialState(Long taskId, WTCTaskStatus wtcTaskStatus, String taskCategory) {
        // The category decides which repository loads and saves the task, so the same transfer
        // steps serve every category.
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        WTCTaskRequest request = new WTCTaskRequest();
        request.setCategory(taskCategory);
        return changeState(taskId, wtcTaskStatus, repository, request);
    }

    /**
     * Returns true only if the update ran while the lock was held. It returns false when every
     * lock attempt timed out, or when locking, loading or updating threw; the exception is then
     * logged, not rethrown. Loading, timestamps and counters are all done while the lock is held,
     * so a change made meanwhile by another thread is never overwritten with older values.
     */
    private static boolean changeState(Long taskId, WTCTaskStatus wtcTaskStatus, WTCTaskRepository repository, WTCTaskRequest taskRequest) {
        // One lock per task id, so writes to different tasks never wait on each other.
        String lockKey = "wtc_changeState" + taskId;
        boolean lockSuccess = false;
        try (DLock lock = DLock.create(lockKey, "wtc_changeState")) {
            int lockTimes = 3000; //单位毫秒
            // Up to three attempts of 3000 ms each, so a caller waits roughly 9 seconds at most
            // before giving up; try-with-resources closes the lock after the write.
            for (int i = 0; i < 3; i++) {
                if (lock.tryLock(lockTimes)) {
                    WTCTaskEntity wtcTaskEntity = repository.loadTaskByTaskId(taskId,null);
                    wtcTaskEntity.setTaskStatus(wtcTaskStatus);

                    // Must run after setTaskStatus and before the write, because the stamps and
                    // rolled-up counters it puts on the entity are what updateTask persists.
                    beforeStateChange(taskId, wtcTaskStatus, wtcTaskEntity, repository);
                    repository.updateTask(wtcTaskEntity);
                    lockSuccess = true;
                    break;
                }
            }
        } catch (Exception ex) {
            LOG.warn("updateTask failed", ex);
            return false;
        }

        if (lockSuccess) {
            return true;
        } else {
            LOG.warn("DLock tryLock failed");
        }

        return false;
    }

    private static void beforeStateChange(Long taskId, WTCTaskStatus wtcTaskStatus, WTCTaskEntity wtcTaskEntity, WTCTaskRepository repository) {
        // One timestamp is shared by refresh, end date and cost, so the three values agree
        // exactly.
        Date now = new Date();
        wtcTaskEntity.setRefreshTime(now);

        if (wtcTaskStatus.isEnd()) {
            wtcTaskEntity.setEndDate(now);
            // Cost is end minus start in milliseconds, e.g. start 10:00:00.000 and now
            // 10:00:05.000 gives 5000; getStartDate must be non-null here or this throws.
            wtcTaskEntity.setTimeCost(now.getTime() - wtcTaskEntity.getStartDate().getTime());
        }

        // The roll-up runs on every state change, not only on ending ones, so counters stay
        // current while the task runs.
        statisticsTask(wtcTaskEntity, repository);
    }

    /**
     * 汇总子任务的执行统计到核算主任务
     */
    private static void statisticsTask(WTCTaskEntity task, WTCTaskRepository repository) {
        // Sub-tasks are loaded for any entity, but they are only used when the task is a
        // calculation task.
        List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(task.getTaskId(), null);
        if(task instanceof WTCCalTaskEntity){
            WTCCalTaskEntity calTask = (WTCCalTaskEntity) task;
            statisticsTask(subTaskList, calTask, false);
        }
    }

    /**
     * Adds the counters of every sub-task in the list onto calTask. With inc false the run,
     * success, fail, not-run and finished counts start at zero, so the result is a full recount of
     * the list. With inc true they start from calTask's current values, so sub-tasks already
     * counted would be added twice. Example: calTask runAttFile 10 and sub-tasks with 3 and 4 give
     * 17 when inc is true and 7 when it is false.
     */
    public static void statisticsTask(List<WTCSubTaskEntity> subTaskList, WTCCalTaskEntity calTask,boolean inc) {
        if (calTask == null) {
            // A null main task fails with a localized business exception before any counter is
            // touched.
            throw new KDBizException(ResManager.loadKDString("业务主任务不存在。", "WTCTaskStateTransfer_0", "wtc-wtbs-business", new Object[0]));
        }
        int totalAttFile = 0;
        int totalAttPerson = 0;
        int runAttFile = 0;
        int succeedAttFile = 0;
        int failedAttFile = 0;
        int notRunAttFile = 0;
        int runAttPerson = 0;
        int succeedAttPerson = 0;
        int failedAttPerson = 0;
        int notRunAttPerson = 0;
        int finishShading = 0;

        // Totals are read here and written back as they are; they are never summed from sub-tasks.
        totalAttFile = calTask.getTotalAttFile();
        totalAttPerson = calTask.getTotalAttPerson();
        if (inc) {
            //增量统计时在主任务已有数据基础上累加
            runAttFile = calTask.getRunAttFile();
            succeedAttFile = calTask.getSucceedAttFile();
            failedAttFile = calTask.getFailedAttFile();
            notRunAttFile = calTask.getNotRunAttFile();
            runAttPerson = calTask.getRunAttPerson();
            succeedAttPerson = calTask.getSucceedAttPerson();
            failedAttPerson = calTask.getFailedAttPerson();
            notRunAttPerson = calTask.getNotRunAttPerson();
            // The finished sub-task count is carried over too, so in incremental mode it keeps
            // growing with each call.
            finishShading = calTask.getFinishedSubTask();
        }
        for (WTCSubTaskEntity wtcSubTaskEntity : subTaskList) {
            // Every element must be a WTCCalSubTaskEntity, or this cast throws ClassCastException.
            WTCCalSubTaskEntity subTask = (WTCCalSubTaskEntity) wtcSubTaskEntity;
            runAttFile += subTask.getRunAttFile();
            succeedAttFile += subTask.getSucceedAttFile();
            failedAttFile += subTask.getFailedAttFile();
            notRunAttFile += subTask.getNotRunAttFile();

            runAttPerson += subTask.getRunAttPerson();
            succeedAttPerson += subTask.getSucceedAttPerson();
            failedAttPerson += subTask.getFailedAttPerson();
            notRunAttPerson += subTask.getNotRunAttPerson();
            // Counts only sub-tasks whose status isEnd, e.g. three sub-tasks with one still
            // running add 2.
            finishShading = subTask.getSubTaskStatus().isEnd() ? finishShading + 1 : finishShading;
        }
        calTask.setTotalAttFile(totalAttFile);
        calTask.setRunAttFile(runAttFile);
        calTask.setSucceedAttFile(succeedAttFile);
        calTask.setFailedAttFile(failedAttFile);
        calTask.setNotRunAttFile(notRunAttFile);
        calTask.setTotalAttPerson(totalAttPerson);
        calTask.setRunAttPerson(runAttPerson);
        calTask.setSucceedAttPerson(succeedAttPerson);
        calTask.setFailedAttPerson(failedAttPerson);
        calTask.setNotRunAttPerson(notRunAttPerson);
        calTask.setFinishedSubTask(finishShading);
    }

    /**
     * 完全更新状态
     *
     * @param subTaskId
     * @param wtcSubTaskStatus
     * @param taskCategory
     */
    public static boolean transferToSpecialStateSub(Long subTaskId, Long taskId,
                                                 WTCSubTaskStatus wtcSubTaskStatus, String taskCategory) {
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        return changeStateSub(subTaskId, taskId, wtcSubTaskStatus, repository, taskCategory);
    }
    /**
     * 完全更新状态
     *
     * @param subTaskId
     * @param taskCategory
     */
    public static boolean transferToSpecialStateSub(Long subTaskId, Long taskId,WTCSubTaskEntity wtcSubTaskEntity,
                                                 String taskCategory) {
        // Unlike the overload above, this one takes a sub-task entity the caller has already
        // filled, so its fields are saved without reloading.
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        return doChangeStateSub(subTaskId, taskId, repository, taskCategory, wtcSubTaskEntity);
    }
    private static boolean changeStateSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus,
                                          WTCTaskRepository repository, String taskCategory) {
        // Loads the current sub-task and sets the wanted status before handing over.
        WTCSubTaskEntity wtcSubTaskEntity = repository.loadSubTaskByTaskId(subTaskId);
        wtcSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        return doChangeStateSub(subTaskId, taskId, repository, taskCategory, wtcSubTaskEntity);
    }

    private static boolean doChangeStateSub(Long subTaskId, Long taskId, WTCTaskRepository repository, String taskCategory, WTCSubTaskEntity wtcSubTaskEntity) {
        // The stored row, not the entity, supplies the previous status. A repeat call with the
        // same status therefore returns true without touching timestamps or saving.
        DynamicObject subTaskDyn =repository.loadSubTaskDynByTaskId(subTaskId);
        WTCSubTaskStatus wtcSubTaskStatus = wtcSubTaskEntity.getSubTaskStatus();
        WTCSubTaskStatus preSubTaskStatus = WTCSubTaskStatus.from(subTaskDyn.getString("subtaskstatus"));
        if (preSubTaskStatus == wtcSubTaskStatus) {
            return true;
        }
        wtcSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);

        // Stamps times before the copy on the next line, so the saved row carries the new refresh,
        // start or end date.
        beforeStateChangedSub(subTaskId, taskId, wtcSubTaskStatus, taskCategory, wtcSubTaskEntity);
        // Copies the entity's attributes onto the loaded dynamic object, so the save updates the
        // existing row rather than building a new one.
        repository.getWTCTaskConverter().transferSubTaskInfoAttribute(wtcSubTaskEntity,subTaskDyn);
        repository.updateSubTaskDyn(subTaskDyn);
        afterStateChangedSub(subTaskId, taskId, wtcSubTaskStatus, taskCategory);
        return true;
    }

    private static void beforeStateChangedSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus,
                                              String taskCategory, WTCSubTaskEntity wtcSubTaskEntity) {
        // 设置子任务执行开始时间和结束时间
        Date now = new Date();
        // Refresh time is set for every status change; start and end dates are set only for the
        // statuses below.
        wtcSubTaskEntity.setRefreshTime(now);

        // RUNNING sets the start date, and the four ending statuses set the end date. Any other
        // status changes only the refresh time, and an earlier start date is never cleared.
        if (wtcSubTaskStatus == WTCSubTaskStatus.RUNNING) {
            // 执行中，设置开始时间
            wtcSubTaskEntity.setStartDate(now);
        } else if (wtcSubTaskStatus == WTCSubTaskStatus.FINISHED
                || wtcSubTaskStatus == WTCSubTaskStatus.ERROR || wtcSubTaskStatus == WTCSubTaskStatus.TERMINATED
                || wtcSubTaskStatus == WTCSubTaskStatus.DISPATCH_FAILED) {
            // 执行完成，设置时间
            wtcSubTaskEntity.setEndDate(now);
        }
    }

    private static void afterStateChangedSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus,
                                             String taskCategory) {
    }


}
