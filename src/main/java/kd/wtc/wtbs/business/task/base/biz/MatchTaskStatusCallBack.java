/*
 * Keeps the card-match task record and its match result in step with the main task's state. On
 * boot and on end, the main task state is first moved to the target status. Then
 * `statusChangeCallBack` copies the resulting business-status sign into the task row's
 * `matchstatus` field. Last, the `wtpm_matchresult` row for the task is loaded and saved back.
 * Termination only moves the state, and a sharding task judged as an error updates state under the
 * card-match category.
 */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

/**
 * 主任务状态CallBack
 *
 */

public class MatchTaskStatusCallBack implements MainTaskLifeCycleCallBack {

    @Override
    public Map<String,Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {

        /**
         *
         * 将matchstatus和主任务状态统一
         * */
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        // This runs after the state transfer. The business status it reads is therefore the one
        // left by that transfer.
        statusChangeCallBack(bizTaskId, WTCTaskInstanceHelper.getRepository(category), category);

        // 更新匹配结果
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
        DynamicObject resultDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("task.id", "=", bizTaskId)});
        // No field is set on the row in this code, so the load-and-save only persists it as
        // loaded. The end hook always returns null and adds no result map.
        serviceHelper.updateOne(resultDy);
        return null;
    }

    public void statusChangeCallBack(Long taskId, WTCTaskRepository repository, String category) {
        // The category's repository must be a `WTCCalTaskRepository`. Any other type throws a
        // `ClassCastException` here.
        WTCCalTaskRepository matchRepository = (WTCCalTaskRepository) repository;
        DynamicObject dyn = matchRepository.loadTaskDynByTaskId(taskId, null);
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, taskId);
        // The task row must exist. A null `dyn` fails at this set, and so does a null status enum.
        // Example: a task just moved to RUNNING gets the sign of whatever business status the
        // helper reports for it.
        dyn.set("matchstatus", wtcTaskBusinessStatusEnum.getSign());
        matchRepository.updateTaskDyn(dyn);
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        // 将matchstatus与主任务状态统一
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
        statusChangeCallBack(mainTask.getBizTaskId(), WTCTaskInstanceHelper.getRepository(mainTask.getCategory()), mainTask.getCategory());
        // 更新匹配结果
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
        DynamicObject resultDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("task.id", "=", mainTask.getBizTaskId())});
        serviceHelper.updateOne(resultDy);
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        // Unlike boot and end, `matchstatus` and the match result are not rewritten here.
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);
    }

    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        // The category is fixed to card match, whatever category the task was started with.
        WTCTaskServiceHelper.updateStateOnShardingTaskBeJudgedError(bizTaskId, bizSubTaskId, TaskCategoryEnum.CARD_MATCH.getCode());
    }
}
