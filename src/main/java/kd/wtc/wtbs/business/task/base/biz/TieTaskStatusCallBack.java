/*
 * Keeps a task's status records in step with its main-task lifecycle events and pushes a follow-up
 * message when the task ends. Boot and end events move the task to the new state, then rewrite the
 * task's "wtte_calresult" row. That row gets a business status sign for "calstatus" and a coarse
 * "tietaskstatus" code. Progress events reload the task and its sub tasks through the "wtte_tie"
 * repository, recount them and save the task. Every sharding failure event first frees the sub
 * task's concurrency-control entry under the WTTE_TIE category code, then applies its own sub-task
 * state change.
 */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskConstant;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @program: wtc
 * @description: 任务开始，任务结束等一系类状态变更的回调函数
 */
public class TieTaskStatusCallBack implements MainTaskLifeCycleCallBack {
    private static final Log LOG = LogFactory.getLog(TieTaskStatusCallBack.class);

    /**
     * The four sets fold detailed statuses into the coarse codes used by setTieTaskStatus. NEW and
     * RUNNING both count as running. Any finished outcome, including ALL_ERROR, counts as
     * finished.
     */
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_RUNNING = ImmutableSetUtil.of(WTCTaskStatus.NEW, WTCTaskStatus.RUNNING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_FINISHED = ImmutableSetUtil.of(WTCTaskStatus.PARTIALLY_FINISHED, WTCTaskStatus.ALL_FINISHED, WTCTaskStatus.ALL_ERROR);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATING = ImmutableSetUtil.of(WTCTaskStatus.TERMINATING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATED = ImmutableSetUtil.of(WTCTaskStatus.TERMINATED);
    /**
     * 在主任务要启动时，被调用
     *
     * @return 任务监控配置
     */

    @Override
    public TaskMonitorConfig beforeMainTaskBoot() {
        // Boot and later monitoring share the same settings because this delegates to
        // getTaskMonitorConfig.
        return getTaskMonitorConfig();
    }

    @Override
    public TaskMonitorConfig getTaskMonitorConfig() {
        // Each call builds a fresh anonymous config. It allows up to 4 retries and 4 accident
        // errors, and it does not force a retry every time an STE crashes.
        return new TaskMonitorConfig() {
            @Override
            public boolean alwaysRetryWhenSTECrashed() {
                return false;
            }

            @Override
            public int maxRetryTimes() {
                return 4;
            }

            @Override
            public int maxAccidentErrorTimes() {
                return 4;
            }
        };
    }


    /**
     * 当主任务启动成功，状态发生变化时，被调用
     *
     * @param mainTask 主任务
     * @param restart  是否是本次调用是因为任务重启
     */
    @Override
    public void onMainTaskBootSuccess(MainTask mainTask, boolean restart) {
        //修改状态为运行中
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
        // The transfer runs before the result row is rewritten, so the business status looked up
        // in setCalTaskStatus already reflects RUNNING.
        statusChangeCallBack(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
        // On a restart, sub tasks may already hold progress from the earlier run. The task's
        // statistics are rebuilt from them so the task record starts out consistent.
        if (restart) {
            //重试触发
            WTCCalTaskRepository repository = (WTCCalTaskRepository)
                    WTCTaskInstanceHelper.getRepository("wtte_tie");
            WTCCalTaskEntity task = (WTCCalTaskEntity)
                    repository.loadTaskByTaskId(mainTask.getBizTaskId(), null);
            List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(task.getTaskId(), null);
            // With no sub tasks there is nothing to count, and the task record is left untouched.
            if (!subTaskList.isEmpty()) {
                WTCTaskStateTransfer.statisticsTask(subTaskList, task, true);
                repository.updateTask(task);
            }
        }
    }


    /**
     * 主任务结束时被调用
     *
     * @param bizTaskId       ID
     * @param category        任务类别
     * @param wtcTaskStatus   当前最新状态
     * @param shardingCustomDataList 自定义分片数据
     * @return null
     */
    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        // The order is fixed: task state first, then the result row built from it, then the bill
        // message. The method always returns null, so it passes no data back.
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        statusChangeCallBack(bizTaskId, wtcTaskStatus, category);
        // Any failure in sending the message is caught inside callBackQtDc, so the status writes
        // above stay in place.
        callBackQtDc(bizTaskId, category);
        return null;
    }


    /**
     * Loads the single "wtte_calresult" row whose task id matches. Both status fields are set on
     * it, and it is saved with one update.
     */
    private void statusChangeCallBack(Long taskId, WTCTaskStatus wtcTaskStatus,String category) {
        HRBaseServiceHelper calResultDao = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter(WTCTaskConstant.TASK_ID, QCP.equals, taskId)});
        setCalTaskStatus(taskId, calBusinessDyn,category);
        setTieTaskStatus(wtcTaskStatus, calBusinessDyn);
        calResultDao.updateOne(calBusinessDyn);
    }

    /**
     * Any status outside the four sets stores null in "tietaskstatus". For example, ALL_ERROR is
     * stored as "FINISHED", so the error shows only through calstatus.
     */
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
        calBusinessDyn.set("tietaskstatus", statusCode);
    }

    private void setCalTaskStatus(Long taskId, DynamicObject calBusinessDyn,String category) {
        // The sign comes from the business status found by category and task id, not from the
        // wtcTaskStatus argument.
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category,taskId);
        calBusinessDyn.set("calstatus", wtcTaskBusinessStatusEnum.getSign());
    }



    @Override
    public void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {
        WTCCalTaskRepository repository = (WTCCalTaskRepository)
                WTCTaskInstanceHelper.getRepository("wtte_tie");
        WTCCalTaskEntity task = (WTCCalTaskEntity)
                repository.loadTaskByTaskId(bizTaskId, null);
        // Sub tasks are loaded by bizTaskId and counted with the flag set to false. The restart
        // path in onMainTaskBootSuccess passes true instead.
        List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(bizTaskId, null);
        //统计进度
        WTCTaskStateTransfer.statisticsTask(subTaskList, task, false);
        repository.updateTask(task);
    }

    /**
     * 业务异常
     *
     * @param bizTaskId    任务ID
     * @param bizSubTaskId 子任务ID
     * @param cause        异常原因
     */
    @Override
    public void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
        // Only the concurrency-control entry is released here. The sub task's own state is not
        // changed by this callback.
        TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(),
                Collections.singletonList(bizSubTaskId));
    }

    /**
     * 分片任务崩溃，子任务状态重置为新建
     *
     * @param bizTaskId    任务ID
     * @param bizSubTaskId 子任务ID
     */
    @Override
    public void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(),
                Collections.singletonList(bizSubTaskId));
        // Resetting to NEW lets the crashed shard be picked up and run again.
        WTCTaskStateTransfer.transferToSpecialStateSub(
                bizSubTaskId, bizTaskId, WTCSubTaskStatus.NEW, TaskCategoryEnum.WTTE_TIE.getCode());
    }

    /**
     * 分片任务被判定出错
     *
     * @param bizTaskId    任务ID
     * @param bizSubTaskId 子任务ID
     */
    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(),
                Collections.singletonList(bizSubTaskId));
        // After the concurrency entry is freed, the state update is handed to the service helper
        // under the WTTE_TIE code.
        WTCTaskServiceHelper.updateStateOnShardingTaskBeJudgedError(bizTaskId, bizSubTaskId, TaskCategoryEnum.WTTE_TIE.getCode());

    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        // The task state moves to TERMINATING before the result row is loaded and marked. This
        // keeps the two records in the same order as the other status paths.
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);
        HRBaseServiceHelper calResultDao = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter(WTCTaskConstant.TASK_ID, QCP.equals, bizTaskId)});
        calBusinessDyn.set("tietaskstatus", "TERMINATING");
        calResultDao.updateOne(calBusinessDyn);
    }

    /**
     * 回调发送单据增量计算消息
     *
     * @param bizTaskId 任务id
     * @param category  任务类型
     */
    private void callBackQtDc(Long bizTaskId, String category) {
        // Reloads the main task and deserializes its Base64 request string to reach the extParams
        // stored when the task was created.
        try {
            TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
            MainTask mainTask = taskRepository.loadMT(bizTaskId, category);
            WTCTaskRequestStd taskReq = (WTCTaskRequestStd) WTCSerializationUtils.deSerializeFromBase64(mainTask.getTaskReqStr());
            Map<String, Object> extParams = taskReq.getExtParams();
            if (WTCCollections.isNotEmpty(extParams)) {
                // A message is sent only when "BILL_CALC_EXT_PARAM" holds a BillApply. It is
                // stamped with this task id and sent as a one-element list.
                Object obj = extParams.get("BILL_CALC_EXT_PARAM");
                if (obj instanceof BillApply) {
                    BillApply billApply = (BillApply) obj;
                    billApply.setTaskId(bizTaskId);
                    VaBillService.getInstance().sendBillIncrCalcMessage(Lists.newArrayList(billApply));
                }
            }
        } catch (Exception exception) {
            // Errors are logged at warn level and swallowed, so a failed message never interrupts
            // the end-of-task handling.
            LOG.warn("TieTaskStatusCallBack_callBackQtDc", exception);
        }
    }
}
