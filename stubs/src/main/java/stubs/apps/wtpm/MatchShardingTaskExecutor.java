// Stand-in for app wtpm: its executor of one card-match shard. It marks the sub-task running,
// matches each task detail (an attendance file that still exists matches, a missing one fails),
// reporting progress as it goes, saves the details and the sub-task's counters, and ends the
// sub-task. A stop asked for while it runs resets the sub-task as terminated and stops the shard; a
// shard found stopped before it ran is skipped. Another app's calculation-like shard runs the same
// way by a subclass that names its category.
package stubs.apps.wtpm;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;

public class MatchShardingTaskExecutor extends WTCShardingAbleTask {

    private final String category;

    public MatchShardingTaskExecutor() {
        this(MatchTaskFormProcessorService.CATEGORY);
    }

    protected MatchShardingTaskExecutor(String category) {
        this.category = category;
    }

    @Override
    protected void execute(RequestContext requestContext, WTCTaskParam taskParam) {
        long subTaskId = taskParam.getTaskId();
        WTCTaskServiceHelper.transferToSpecialStateSub(subTaskId, taskParam.getMainTaskId(), WTCSubTaskStatus.RUNNING, category);
        List<WTCCalTaskDetailEntity> details = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(category,
                taskParam.getMainTaskId(), subTaskId, null);
        HRBaseServiceHelper attFileHelper = new HRBaseServiceHelper("wtp_attfilebase");
        for (int i = 0; i < details.size(); i++) {
            if (WTCShardingTaskHelper.isStop(subTaskId)) {
                subTaskTerminated(taskParam, WTCSubTaskStatus.TERMINATED);
                WTCShardingTaskHelper.stop(getTerminatedStr());
            }
            WTCCalTaskDetailEntity detail = details.get(i);
            if (attFileHelper.isExists(new QFilter[]{new QFilter("id", "=", detail.getAttFileId())})) {
                detail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            } else {
                detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                detail.setExInfo("Attendance file " + detail.getAttFileId() + " not found.");
            }
            WTCShardingTaskHelper.reportProgress(subTaskId, (i + 1) * 100 / details.size());
        }
        WTCTaskServiceHelper.batchUpdateTaskDetailById(details, category);
        WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(category, subTaskId);
        WTCTaskServiceHelper.sumAttPersonCalSubTask(details, subTask);
        subTask.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
        WTCTaskServiceHelper.updateTaskSub(category, subTask);
    }

    @Override
    protected boolean isBizEnd(long subTaskId) {
        WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(category, subTaskId);
        return subTask != null && subTask.getSubTaskStatus() == WTCSubTaskStatus.FINISHED;
    }

    @Override
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        subTaskTerminated(taskParam, WTCSubTaskStatus.TERMINATED);
        return false;
    }
}
