/*
 * Keeps the QT tie task, its subtasks' concurrency records and its calculation-result row in step
 * with the main task's lifecycle. On boot and end, the main state is moved first. Then the result
 * row is found by task id and gets both `calstatus` (business status sign) and `tietaskstatus` (a
 * coarse code mapped from the task status). That path picks the result table from the
 * `accountmode` request parameter held for the current thread. Termination instead searches mode
 * B, then mode C. Failed, crashed or error-judged subtasks have their concurrency-control records
 * deleted. After each measurement, the task's statistics are recomputed from all its subtasks.
 */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;

public class QTTieTaskStatusCallBack implements MainTaskLifeCycleCallBack {

    public static final String CLEAR_DIRTY_RECORD = "CLEAR_DIRTY_RECORD";

    /**
     * These sets bucket task statuses into the four tie codes. A status in none of them maps to
     * null.
     */
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_RUNNING = ImmutableSetUtil.of(WTCTaskStatus.NEW, WTCTaskStatus.RUNNING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_FINISHED = ImmutableSetUtil.of(WTCTaskStatus.PARTIALLY_FINISHED, WTCTaskStatus.ALL_FINISHED, WTCTaskStatus.ALL_ERROR);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATING = ImmutableSetUtil.of(WTCTaskStatus.TERMINATING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATED = ImmutableSetUtil.of(WTCTaskStatus.TERMINATED);

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        // 将calstatus与主任务状态统一
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
        // This goes through the private overload, so the request parameters with `accountmode`
        // must already be set for this thread.
        statusChangeCallBack(mainTask.getBizTaskId(),WTCTaskStatus.RUNNING, mainTask.getCategory());
    }

    @Override
    public Map<String,Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        /**
         *
         * 将calstatus和主任务状态统一
         * */
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        statusChangeCallBack(bizTaskId, wtcTaskStatus, category);
        return null;
    }

    private void statusChangeCallBack(Long taskId, WTCTaskStatus wtcTaskStatus, String category) {
        // If no parameters were set on this thread, `params` is null and the `get` below throws a
        // `NullPointerException`.
        Map<String, Object> params = takeReqParams();
        HRBaseServiceHelper calResultDao = QTAccountModeHelper.getDaoByAccountMode((String) params.get("accountmode"));
        statusChangeCallBack(calResultDao, taskId, wtcTaskStatus, category);
    }


    public void statusChangeCallBack(HRBaseServiceHelper calResultDao, Long taskId, WTCTaskStatus wtcTaskStatus, String category) {

        // A result row with this `taskid` must exist. A null row fails inside `setCalTaskStatus`.
        DynamicObject calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", taskId)});
        setCalTaskStatus(taskId, calBusinessDyn,category);
        // The business status is set before the tie status. Both changes go out in the single
        // `updateOne` that follows.
        setTieTaskStatus(wtcTaskStatus, calBusinessDyn);

        calResultDao.updateOne(calBusinessDyn);
    }

    private void setTieTaskStatus(WTCTaskStatus wtcTaskStatus, DynamicObject calBusinessDyn) {
        String statusCode = null;
        if (TIE_TASK_STATUS_RUNNING.contains(wtcTaskStatus)) {
            statusCode = "RUNNING";
        } else if (TIE_TASK_STATUS_FINISHED.contains(wtcTaskStatus)) {
            statusCode = "FINISHED";
        } else if (TIE_TASK_STATUS_TERMINATING.contains(wtcTaskStatus)) {
            statusCode = "TERMINATING";
        } else if (TIE_TASK_STATUS_TERMINATED.contains(wtcTaskStatus)) {
            statusCode = "TERMINATED";
        }
        // Example: `PARTIALLY_FINISHED` and `ALL_ERROR` both become "FINISHED", and `NEW` becomes
        // "RUNNING". Unmapped statuses write null, clearing the field.
        calBusinessDyn.set("tietaskstatus", statusCode);
    }

    private void setCalTaskStatus(Long taskId, DynamicObject calBusinessDyn,String category) {
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, taskId);
        calBusinessDyn.set("calstatus", wtcTaskBusinessStatusEnum.getSign());
    }

    @Override
    public void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
        // Only this subtask's concurrency records under the QT tie category are deleted. Neither
        // `bizTaskId` nor `cause` is used.
        TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }

    @Override
    public void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }

    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        // The concurrency records are removed before the error state is recorded. A failure in the
        // state update therefore still leaves them deleted.
        TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(),Collections.singletonList(bizSubTaskId));
        WTCTaskServiceHelper.updateStateOnShardingTaskBeJudgedError(bizTaskId, bizSubTaskId, TaskCategoryEnum.QT_TIE.getCode());
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        // This path needs no per-thread request parameters. It probes both account modes instead.
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);

        // 更新计算结果的任务状态，先按B模式查找，找不到再按C模式查找
        HRBaseServiceHelper calResultDao = QTAccountModeHelper.getDaoByAccountMode("B");
        DynamicObject calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", bizTaskId)});
        // Mode C is queried only when mode B has no row for the task.
        if (null == calBusinessDyn) {
            calResultDao = QTAccountModeHelper.getDaoByAccountMode("C");
            calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", bizTaskId)});
        }
        // When neither mode has a row, only the main task state is changed.
        if (null != calBusinessDyn) {
            setTieTaskStatus(WTCTaskStatus.TERMINATING, calBusinessDyn);
            calResultDao.updateOne(calBusinessDyn);
        }
    }

    @Override
    public void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {
        // The repository is fixed to the QT tie entity, and `curProgress` is not used.
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository("wtte_qttie");
        WTCCalTaskEntity task = (WTCCalTaskEntity) repository.loadTaskByTaskId(bizTaskId, null);
        List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(bizTaskId, null);
        // Every subtask of the task is loaded and passed with `false` to `statisticsTask`. The
        // task entity it works on is then saved.
        WTCTaskStateTransfer.statisticsTask(subTaskList, task, false);
        repository.updateTask(task);
    }
}
