/*
 * The conversions of calculation-like tasks, with hooks for a business to add its own detail
 * attributes. A task is made from a WTCTaskRequestStd (its range and, from the detail rows, the
 * number of distinct attendance files and persons, all not run yet); a sub-task from a shard,
 * carrying one task detail per shard detail (mapped by afterConvert2TaskDetail, then set to not
 * accounted). Detail rows are written in three groups, each followed by its hook: the core ids,
 * the organisation ids that permission checks read, and the run info.
 */
package kd.wtc.wtbs.business.task.converter.std;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCCalTaskConstant;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailConstant;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * Subclasses supply the seven hooks and convert2ShardingDetail; everything else is a fixed mapping
 * of fields to row keys. Each after-hook runs once its group of fields has been written or read,
 * so it can overwrite any of them.
 */
public abstract class AbstractWTCCalTaskConverter implements WTCCalTaskConverter {

    /** Length of the short text field beside a long text (the _tag field keeps the whole text). */
    private static final int SHORT_TEXT_LENGTH = 255;

    /**
     * transferTaskDetailDynAttribute calls this last, after all three groups and their own hooks.
     * It therefore sees a row whose core, organisation and run info are all written.
     */
    public abstract void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * This runs at the end of the core group, after the six core fields and, for a non-zero id,
     * the ID.
     */
    public abstract void afterTransferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * This runs after the ten organisation fields that permission checks read, so it can add more
     * of them.
     */
    public abstract void afterTransferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * This runs after the run dates, the state code and both exception text fields are written.
     */
    public abstract void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * convert2TaskDetailDyn calls this once the whole transfer, including
     * afterTransferTaskDetailDynAttribute, has finished.
     */
    public abstract void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * This runs after every stored field has been read into the entity, so it can add business
     * fields or overwrite any of them.
     */
    public abstract void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail);

    /**
     * convert2SubTask calls this after setting the task and sub-task ids, then overwrites the
     * detail's state. The attendance file and employee ids it sets feed the sub-task's distinct
     * counts, so it must fill them in.
     */
    public abstract void afterConvert2TaskDetail(Object shardingDetail, WTCCalTaskDetailEntity taskDetail);

    @Override
    public abstract Object convert2ShardingDetail(WTCCalTaskDetailEntity detail);

    // ---------------------------------------------------------------- task

    @Override
    public WTCTaskEntity convert2Task(WTCTaskRequest request) {
        // The result is always a WTCCalTaskEntity, even for a request that is not a
        // WTCTaskRequestStd; the calculation range then stays null.
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setTaskId(request.getTaskId());
        task.setCategory(request.getCategory());
        task.setVersion(request.getVersion());
        task.setSource(request.getSource());
        task.setDesc(request.getDesc());
        task.setCreatorId(request.getCreatorId());
        task.setTaskStatus(WTCTaskStatus.NEW);
        // The start and refresh times share one instant. The end date, time cost, finished count
        // and total sub-task count stay null or 0.
        Date now = new Date();
        task.setStartDate(now);
        task.setRefreshTime(now);
        // Only the standard request type carries a calculation range, so this cast is guarded.
        if (request instanceof WTCTaskRequestStd) {
            task.setCalStartDate(((WTCTaskRequestStd) request).getStartDate());
            task.setCalEndDate(((WTCTaskRequestStd) request).getEndDate());
        }
        // Ids are counted as strings, so a Long 5 and a String "5" count once, and a row without
        // the key counts as "null". For example, rows (file 1, person 10), (file 1, person 11) and
        // (file 2, person 11) give 2 files and 2 persons.
        Set<Object> files = new HashSet<>();
        Set<Object> persons = new HashSet<>();
        // A null detail list gives totals of zero rather than an exception.
        if (request.getDetail() != null) {
            for (Map<String, Object> row : request.getDetail()) {
                files.add(String.valueOf(row.get(WTCCalTaskConstant.ATT_FILE_ID)));
                persons.add(String.valueOf(row.get(WTCCalTaskConstant.ATT_PERSON_ID)));
            }
        }
        // Nothing has run yet, so each not-run count starts equal to its total, and the run,
        // succeeded and failed counts stay 0.
        task.setTotalAttFile(files.size());
        task.setNotRunAttFile(files.size());
        task.setTotalAttPerson(persons.size());
        task.setNotRunAttPerson(persons.size());
        return task;
    }

    @Override
    public WTCTaskEntity convert2Task(DynamicObject taskDyn) {
        // This reads every field of a calculation task row, whatever the task's kind. An unknown
        // status code yields a null status.
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setTaskId(taskDyn.getLong(WTCCalTaskConstant.ID));
        task.setCategory(taskDyn.getString(WTCCalTaskConstant.CATEGORY));
        task.setVersion(taskDyn.getString(WTCCalTaskConstant.VERSION));
        task.setSource(taskDyn.getString(WTCCalTaskConstant.SOURCE));
        task.setDesc(taskDyn.getString(WTCCalTaskConstant.TASK_DESC));
        task.setCreatorId(taskDyn.getLong(WTCCalTaskConstant.CREATOR));
        task.setTaskStatus(WTCTaskStatus.from(taskDyn.getString(WTCCalTaskConstant.TASK_STATUS)));
        task.setStartDate(taskDyn.getDate(WTCCalTaskConstant.START_DATE));
        task.setEndDate(taskDyn.getDate(WTCCalTaskConstant.END_DATE));
        task.setRefreshTime(taskDyn.getDate(WTCCalTaskConstant.REFRESH_TIME));
        task.setTimeCost(taskDyn.getLong(WTCCalTaskConstant.TIME_COST));
        task.setTotalSubTask(taskDyn.getInt(WTCCalTaskConstant.TOTAL_SUB_TASK));
        task.setFinishedSubTask(taskDyn.getInt(WTCCalTaskConstant.FINISHED_SUB_TASK));
        // The key constant is used exactly as it is spelled; the same constant is used when
        // writing, so reads and writes stay paired.
        task.setCalStartDate(taskDyn.getDate(WTCCalTaskConstant.CAL_STAR_TDATE));
        task.setCalEndDate(taskDyn.getDate(WTCCalTaskConstant.CAL_END_DATE));
        task.setTotalAttFile(taskDyn.getInt(WTCCalTaskConstant.TOTAL_ATT_FILE));
        task.setRunAttFile(taskDyn.getInt(WTCCalTaskConstant.RUN_ATT_FILE));
        task.setSucceedAttFile(taskDyn.getInt(WTCCalTaskConstant.SUCCEED_ATT_FILE));
        task.setFailedAttFile(taskDyn.getInt(WTCCalTaskConstant.FAILED_ATT_FILE));
        task.setNotRunAttFile(taskDyn.getInt(WTCCalTaskConstant.NOT_RUN_ATT_FILE));
        task.setTotalAttPerson(taskDyn.getInt(WTCCalTaskConstant.TOTAL_ATT_PERSON));
        task.setRunAttPerson(taskDyn.getInt(WTCCalTaskConstant.RUN_ATT_PERSON));
        task.setSucceedAttPerson(taskDyn.getInt(WTCCalTaskConstant.SUCCEED_ATT_PERSON));
        task.setFailedAttPerson(taskDyn.getInt(WTCCalTaskConstant.FAILED_ATT_PERSON));
        task.setNotRunAttPerson(taskDyn.getInt(WTCCalTaskConstant.NOT_RUN_ATT_PERSON));
        return task;
    }

    @Override
    public void transferTaskInfoAttribute(WTCTaskEntity task, DynamicObject taskDyn) {
        // The row's ID is set from the business task id on every call, so saving the entity ties
        // the row to that task.
        taskDyn.set(WTCCalTaskConstant.ID, task.getTaskId());
        taskDyn.set(WTCCalTaskConstant.CATEGORY, task.getCategory());
        taskDyn.set(WTCCalTaskConstant.VERSION, task.getVersion());
        taskDyn.set(WTCCalTaskConstant.SOURCE, task.getSource());
        taskDyn.set(WTCCalTaskConstant.TASK_DESC, task.getDesc());
        taskDyn.set(WTCCalTaskConstant.CREATOR, task.getCreatorId());
        // A null status is stored as a null code instead of failing.
        taskDyn.set(WTCCalTaskConstant.TASK_STATUS, task.getTaskStatus() == null ? null : task.getTaskStatus().getCode());
        taskDyn.set(WTCCalTaskConstant.START_DATE, task.getStartDate());
        taskDyn.set(WTCCalTaskConstant.END_DATE, task.getEndDate());
        taskDyn.set(WTCCalTaskConstant.REFRESH_TIME, task.getRefreshTime());
        taskDyn.set(WTCCalTaskConstant.TIME_COST, task.getTimeCost());
        taskDyn.set(WTCCalTaskConstant.TOTAL_SUB_TASK, task.getTotalSubTask());
        // A plain WTCTaskEntity leaves the calculation columns of the row as they were; only the
        // calculation subclass writes them.
        if (task instanceof WTCCalTaskEntity) {
            WTCCalTaskEntity calTask = (WTCCalTaskEntity) task;
            taskDyn.set(WTCCalTaskConstant.FINISHED_SUB_TASK, calTask.getFinishedSubTask());
            taskDyn.set(WTCCalTaskConstant.CAL_STAR_TDATE, calTask.getCalStartDate());
            taskDyn.set(WTCCalTaskConstant.CAL_END_DATE, calTask.getCalEndDate());
            taskDyn.set(WTCCalTaskConstant.TOTAL_ATT_FILE, calTask.getTotalAttFile());
            taskDyn.set(WTCCalTaskConstant.RUN_ATT_FILE, calTask.getRunAttFile());
            taskDyn.set(WTCCalTaskConstant.SUCCEED_ATT_FILE, calTask.getSucceedAttFile());
            taskDyn.set(WTCCalTaskConstant.FAILED_ATT_FILE, calTask.getFailedAttFile());
            taskDyn.set(WTCCalTaskConstant.NOT_RUN_ATT_FILE, calTask.getNotRunAttFile());
            taskDyn.set(WTCCalTaskConstant.TOTAL_ATT_PERSON, calTask.getTotalAttPerson());
            taskDyn.set(WTCCalTaskConstant.RUN_ATT_PERSON, calTask.getRunAttPerson());
            taskDyn.set(WTCCalTaskConstant.SUCCEED_ATT_PERSON, calTask.getSucceedAttPerson());
            taskDyn.set(WTCCalTaskConstant.FAILED_ATT_PERSON, calTask.getFailedAttPerson());
            taskDyn.set(WTCCalTaskConstant.NOT_RUN_ATT_PERSON, calTask.getNotRunAttPerson());
        }
    }

    // ---------------------------------------------------------------- sub-task

    @Override
    public WTCSubTaskEntity convert2SubTask(WTCShardingTask shardingTask) {
        // The sub-task takes its id, task id and index from the shard. Its status starts as NEW
        // and its refresh time as now, while the start and end dates stay null until it runs.
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(shardingTask.getSubTaskId());
        subTask.setTaskId(shardingTask.getTaskId());
        subTask.setIndex(shardingTask.getIndex());
        subTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
        subTask.setRefreshTime(new Date());
        List<WTCCalTaskDetailEntity> details = new ArrayList<>();
        // These sets count distinct attendance files and persons within this shard only. For
        // example, three details where two share one employee give a total of 2 persons.
        Set<Long> files = new HashSet<>();
        Set<Long> persons = new HashSet<>();
        // A shard without details yields an empty detail list and zero counts.
        if (shardingTask.getTaskShardingDetails() != null) {
            for (Object shardingDetail : shardingTask.getTaskShardingDetails()) {
                WTCCalTaskDetailEntity detail = new WTCCalTaskDetailEntity();
                detail.setTaskId(shardingTask.getTaskId());
                detail.setSubTaskId(shardingTask.getSubTaskId());
                afterConvert2TaskDetail(shardingDetail, detail);
                // a new detail has not run yet, whatever state the mapping gives a rerun
                detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                details.add(detail);
                files.add(detail.getAttFileId());
                persons.add(detail.getEmployeeId());
            }
        }
        subTask.setTaskDetails(details);
        subTask.setTotalAttFile(files.size());
        // As for a task, the not-run counts start equal to the totals.
        subTask.setNotRunAttFile(files.size());
        subTask.setTotalAttPerson(persons.size());
        subTask.setNotRunAttPerson(persons.size());
        return subTask;
    }

    @Override
    public WTCSubTaskEntity convert2SubTask(DynamicObject subTaskDyn) {
        // This reads the status and position by the literal keys "subtaskstatus" and "index". They
        // must match the keys used by transferSubTaskInfoAttribute.
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(subTaskDyn.getLong(WTCCalTaskConstant.ID));
        subTask.setTaskId(subTaskDyn.getLong(WTCCalTaskConstant.TASK_ID));
        subTask.setIndex(subTaskDyn.getInt("index"));
        subTask.setSubTaskStatus(WTCSubTaskStatus.from(subTaskDyn.getString("subtaskstatus")));
        subTask.setStartDate(subTaskDyn.getDate(WTCCalTaskConstant.START_DATE));
        subTask.setEndDate(subTaskDyn.getDate(WTCCalTaskConstant.END_DATE));
        subTask.setRefreshTime(subTaskDyn.getDate(WTCCalTaskConstant.REFRESH_TIME));
        subTask.setTotalAttFile(subTaskDyn.getInt(WTCCalTaskConstant.TOTAL_ATT_FILE));
        subTask.setRunAttFile(subTaskDyn.getInt(WTCCalTaskConstant.RUN_ATT_FILE));
        subTask.setSucceedAttFile(subTaskDyn.getInt(WTCCalTaskConstant.SUCCEED_ATT_FILE));
        subTask.setFailedAttFile(subTaskDyn.getInt(WTCCalTaskConstant.FAILED_ATT_FILE));
        subTask.setNotRunAttFile(subTaskDyn.getInt(WTCCalTaskConstant.NOT_RUN_ATT_FILE));
        subTask.setTotalAttPerson(subTaskDyn.getInt(WTCCalTaskConstant.TOTAL_ATT_PERSON));
        subTask.setRunAttPerson(subTaskDyn.getInt(WTCCalTaskConstant.RUN_ATT_PERSON));
        subTask.setSucceedAttPerson(subTaskDyn.getInt(WTCCalTaskConstant.SUCCEED_ATT_PERSON));
        subTask.setFailedAttPerson(subTaskDyn.getInt(WTCCalTaskConstant.FAILED_ATT_PERSON));
        subTask.setNotRunAttPerson(subTaskDyn.getInt(WTCCalTaskConstant.NOT_RUN_ATT_PERSON));
        return subTask;
    }

    @Override
    public void transferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        // Unlike a task detail, the sub-task's ID is written even when it is 0.
        subTaskDyn.set(WTCCalTaskConstant.ID, subTask.getId());
        subTaskDyn.set(WTCCalTaskConstant.TASK_ID, subTask.getTaskId());
        subTaskDyn.set("index", subTask.getIndex());
        subTaskDyn.set("subtaskstatus", subTask.getSubTaskStatus() == null ? null : subTask.getSubTaskStatus().getCode());
        subTaskDyn.set(WTCCalTaskConstant.START_DATE, subTask.getStartDate());
        subTaskDyn.set(WTCCalTaskConstant.END_DATE, subTask.getEndDate());
        subTaskDyn.set(WTCCalTaskConstant.REFRESH_TIME, subTask.getRefreshTime());
        // The per-shard counts are written only for the calculation subclass; other sub-tasks
        // leave those columns unchanged.
        if (subTask instanceof WTCCalSubTaskEntity) {
            WTCCalSubTaskEntity calSubTask = (WTCCalSubTaskEntity) subTask;
            subTaskDyn.set(WTCCalTaskConstant.TOTAL_ATT_FILE, calSubTask.getTotalAttFile());
            subTaskDyn.set(WTCCalTaskConstant.RUN_ATT_FILE, calSubTask.getRunAttFile());
            subTaskDyn.set(WTCCalTaskConstant.SUCCEED_ATT_FILE, calSubTask.getSucceedAttFile());
            subTaskDyn.set(WTCCalTaskConstant.FAILED_ATT_FILE, calSubTask.getFailedAttFile());
            subTaskDyn.set(WTCCalTaskConstant.NOT_RUN_ATT_FILE, calSubTask.getNotRunAttFile());
            subTaskDyn.set(WTCCalTaskConstant.TOTAL_ATT_PERSON, calSubTask.getTotalAttPerson());
            subTaskDyn.set(WTCCalTaskConstant.RUN_ATT_PERSON, calSubTask.getRunAttPerson());
            subTaskDyn.set(WTCCalTaskConstant.SUCCEED_ATT_PERSON, calSubTask.getSucceedAttPerson());
            subTaskDyn.set(WTCCalTaskConstant.FAILED_ATT_PERSON, calSubTask.getFailedAttPerson());
            subTaskDyn.set(WTCCalTaskConstant.NOT_RUN_ATT_PERSON, calSubTask.getNotRunAttPerson());
        }
    }

    @Override
    public WTCTaskDispatchRequest convert2WTCTaskDispatchRequest(WTCShardingTask shardingTask, WTCTaskRequest request) {
        // The dispatch request only pairs the shard with its originating request; nothing is
        // converted here.
        WTCTaskDispatchRequest dispatchRequest = new WTCTaskDispatchRequest();
        dispatchRequest.setShardingTask(shardingTask);
        dispatchRequest.setTaskRequest(request);
        return dispatchRequest;
    }

    // ---------------------------------------------------------------- task detail

    @Override
    public WTCCalTaskDetailEntity convert2TaskDetail(DynamicObject taskDetailDyn) {
        // The literal keys read here ("position", "job", "org" and the rest) must match those
        // written in transferTaskDetailDynPermAttribute. An unknown state code yields a null
        // state.
        WTCCalTaskDetailEntity detail = new WTCCalTaskDetailEntity();
        detail.setId(taskDetailDyn.getLong(WTCTaskDetailConstant.ID));
        detail.setTaskId(taskDetailDyn.getLong(WTCTaskDetailConstant.TASK_ID));
        detail.setSubTaskId(taskDetailDyn.getLong(WTCTaskDetailConstant.SUB_TASK_ID));
        detail.setEmployeeId(taskDetailDyn.getLong(WTCTaskDetailConstant.EMPLOYEE));
        detail.setAttFileId(taskDetailDyn.getLong(WTCTaskDetailConstant.ATT_FILE));
        detail.setAttFileBoId(taskDetailDyn.getLong(WTCTaskDetailConstant.ATT_FILE_BO));
        detail.setAttTagId(taskDetailDyn.getLong(WTCTaskDetailConstant.ATT_TAG));
        detail.setPositionId(taskDetailDyn.getLong("position"));
        detail.setJobId(taskDetailDyn.getLong("job"));
        detail.setCompanyId(taskDetailDyn.getLong("company"));
        detail.setAdminOrgId(taskDetailDyn.getLong("adminorg"));
        detail.setAgreedLocationId(taskDetailDyn.getLong(WTCTaskDetailConstant.KEY_AGREEDLOCATION));
        detail.setOrgId(taskDetailDyn.getLong("org"));
        detail.setAffiliateAdminOrgId(taskDetailDyn.getLong("affiliateadminorg"));
        detail.setEmpGroupId(taskDetailDyn.getLong("empgroup"));
        detail.setDependencyId(taskDetailDyn.getLong("dependency"));
        detail.setWorkplaceId(taskDetailDyn.getLong("workplace"));
        detail.setRealCalStartDate(taskDetailDyn.getDate(WTCTaskDetailConstant.REAL_CAL_START_DATE));
        detail.setRealCalEndDate(taskDetailDyn.getDate(WTCTaskDetailConstant.REAL_CAL_END_DATE));
        detail.setTaskDetailState(WTCTaskDetailStatus.of(taskDetailDyn.getString(WTCTaskDetailConstant.TASK_DETAIL_STATE)));
        detail.setExCode(taskDetailDyn.getString(WTCTaskDetailConstant.EX_CODE));
        // The exception text is read from the _tag field, which holds the full text, not from the
        // shortened EX_INFO field.
        detail.setExInfo(taskDetailDyn.getString(WTCTaskDetailConstant.EX_INFO_TAG));
        afterConvert2TaskDetail(taskDetailDyn, detail);
        return detail;
    }

    @Override
    public void convert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        // The attributes are transferred first, so the hook that follows sees a fully written row.
        transferTaskDetailDynAttribute(taskDetail, taskDetailDyn);
        afterConvert2TaskDetailDyn(taskDetail, taskDetailDyn);
    }

    @Override
    public void transferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        // The order is fixed: core ids, then organisation ids, then run info, each group ending
        // with its own hook, and the overall hook comes last.
        transferTaskDetailDynCoreAttribute(taskDetail, taskDetailDyn);
        transferTaskDetailDynPermAttribute(taskDetail, taskDetailDyn);
        transferTaskDetailDynInfoAttribute(taskDetail, taskDetailDyn);
        afterTransferTaskDetailDynAttribute(taskDetail, taskDetailDyn);
    }

    protected void transferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        // An id of 0 is not written, so a new detail does not overwrite the id the row already
        // holds with 0.
        if (taskDetail.getId() != 0L) {
            taskDetailDyn.set(WTCTaskDetailConstant.ID, taskDetail.getId());
        }
        taskDetailDyn.set(WTCTaskDetailConstant.TASK_ID, taskDetail.getTaskId());
        taskDetailDyn.set(WTCTaskDetailConstant.SUB_TASK_ID, taskDetail.getSubTaskId());
        taskDetailDyn.set(WTCTaskDetailConstant.EMPLOYEE, taskDetail.getEmployeeId());
        taskDetailDyn.set(WTCTaskDetailConstant.ATT_FILE, taskDetail.getAttFileId());
        taskDetailDyn.set(WTCTaskDetailConstant.ATT_FILE_BO, taskDetail.getAttFileBoId());
        taskDetailDyn.set(WTCTaskDetailConstant.ATT_TAG, taskDetail.getAttTagId());
        afterTransferTaskDetailDynCoreAttribute(taskDetail, taskDetailDyn);
    }

    protected void transferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        // The literal keys here must stay identical to those convert2TaskDetail reads, or values
        // will not round-trip.
        taskDetailDyn.set("position", taskDetail.getPositionId());
        taskDetailDyn.set("job", taskDetail.getJobId());
        taskDetailDyn.set("company", taskDetail.getCompanyId());
        taskDetailDyn.set("adminorg", taskDetail.getAdminOrgId());
        taskDetailDyn.set(WTCTaskDetailConstant.KEY_AGREEDLOCATION, taskDetail.getAgreedLocationId());
        taskDetailDyn.set("org", taskDetail.getOrgId());
        taskDetailDyn.set("affiliateadminorg", taskDetail.getAffiliateAdminOrgId());
        taskDetailDyn.set("empgroup", taskDetail.getEmpGroupId());
        taskDetailDyn.set("dependency", taskDetail.getDependencyId());
        taskDetailDyn.set("workplace", taskDetail.getWorkplaceId());
        afterTransferTaskDetailDynPermAttribute(taskDetail, taskDetailDyn);
    }

    @Override
    public void transferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        taskDetailDyn.set(WTCTaskDetailConstant.REAL_CAL_START_DATE, taskDetail.getRealCalStartDate());
        taskDetailDyn.set(WTCTaskDetailConstant.REAL_CAL_END_DATE, taskDetail.getRealCalEndDate());
        // A null state is stored as a null code.
        taskDetailDyn.set(WTCTaskDetailConstant.TASK_DETAIL_STATE,
                taskDetail.getTaskDetailState() == null ? null : taskDetail.getTaskDetailState().code);
        taskDetailDyn.set(WTCTaskDetailConstant.EX_CODE, taskDetail.getExCode());
        String exInfo = taskDetail.getExInfo();
        // The full text always goes to the _tag field.
        taskDetailDyn.set(WTCTaskDetailConstant.EX_INFO_TAG, exInfo);
        // The short field keeps at most the first 255 characters. A 300-character text stores all
        // 300 in the tag and 255 here, a text of 255 or fewer is stored whole in both fields, and
        // null is stored as null in both.
        taskDetailDyn.set(WTCTaskDetailConstant.EX_INFO,
                exInfo == null || exInfo.length() <= SHORT_TEXT_LENGTH ? exInfo : exInfo.substring(0, SHORT_TEXT_LENGTH));
        afterTransferTaskDetailDynInfoAttribute(taskDetail, taskDetailDyn);
    }
}
