/*
 * Static entry points for reading and updating calculation tasks, their subtasks and their
 * per-file task details. Almost every method resolves the repository for a task category through
 * WTCTaskInstanceHelper, attaches the matching converter, and delegates the call. The class also
 * holds three pieces of its own logic. The first fails details left in accounting after repeated
 * server restarts and adds them to the subtask's counters. The second recounts all subtask person
 * and file statistics from a detail list. The third maps a task's status and counters to a
 * business status.
 */
package kd.wtc.wtbs.business.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.converter.std.WTCCalTaskConverter;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class WTCTaskServiceHelper {
    private static final Log LOG = WTCLogFactory.getLog(WTCTaskServiceHelper.class);

    /**
     * Updates with a subtask status go through WTCTaskStateTransfer, which receives the whole
     * entity. Updates without a status go straight to the repository.
     */
    public static void updateTaskSub(String taskCategory, WTCSubTaskEntity wtcSubTaskEntity) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        WTCSubTaskStatus subTaskStatus = wtcSubTaskEntity.getSubTaskStatus();
        if (subTaskStatus!=null){
            WTCTaskStateTransfer.transferToSpecialStateSub(wtcSubTaskEntity.getId(),wtcSubTaskEntity.getTaskId(), wtcSubTaskEntity, taskCategory);
        }else {
            repository.updateSubTask(wtcSubTaskEntity);
        }
    }

    public static boolean transferToSpecialStateSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus, String taskCategory) {
        return WTCTaskStateTransfer.transferToSpecialStateSub(subTaskId, taskId, wtcSubTaskStatus, taskCategory);
    }

    /**
     * The loaded task is cast to WTCCalTaskEntity, so a category whose repository returns another
     * task type fails with ClassCastException. Callers such as
     * getWTCTaskBusinessStatusEnumByTaskId pass a null condition.
     */
    public static WTCCalTaskEntity loadTaskByTaskId(final String taskCategory, final long taskId, QFilter customCondition) {
        final WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        return (WTCCalTaskEntity) repository.loadTaskByTaskId(taskId,customCondition);
    }

    /**
     * 服务器重启并超过重试次数后，更新分表的数据状态为错误
     * @param bizTaskId
     * @param bizSubTaskId
     */
    public static void updateStateOnShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId, String category) {
        // Only details still in the ACCOUNTING state are selected, and only those are marked
        // failed.
        QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = batchLoadTaskDetailByTaskIdAndSubTaskId(category, bizTaskId, bizSubTaskId, countingStatus);
        // One employee can own several detail rows, so this set collects distinct employee ids for
        // the person counter. The detail list's size is used for the file counter.
        Set<Long> attPersonIdSet = Sets.newHashSetWithExpectedSize(wtcCalTaskDetailEntities.size());
        String errMsg = ResManager.loadKDString("服务器重启并超过重试次数，任务执行失败，请稍后重新执行。", "WTCTaskServiceHelper_0", "wtc-wtbs-business", new Object[0]);
        for (WTCCalTaskDetailEntity detail : wtcCalTaskDetailEntities) {
            // Bill-apply details also carry their own status, and it is set to FAIL alongside the
            // generic detail state.
            if(detail instanceof BillApplyTaskDetail) {
                ((BillApplyTaskDetail) detail).setStatus(BillApplyTaskDetailStatus.FAIL);
            }
            attPersonIdSet.add(detail.getEmployeeId());
            detail.setExInfo(errMsg);
            detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
        }
        // The failed details are saved, matched by subtask and attFileBoId, before the subtask
        // counters are changed.
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(wtcCalTaskDetailEntities, category);

        //更新子任务统计
        WTCCalSubTaskEntity subTask = loadSubTaskById(category, bizSubTaskId);
        // The existing counters are increased rather than recounted. For example, with
        // failedAttFile at 2 and three stuck details belonging to two employees, failedAttFile
        // becomes 5 and failedAttPerson rises by 2.
        subTask.setFailedAttFile(subTask.getFailedAttFile() + wtcCalTaskDetailEntities.size());
        subTask.setFailedAttPerson(subTask.getFailedAttPerson() + attPersonIdSet.size());
        // These lines read the failed counters that were just raised, so they must stay after the
        // increments above. For example, 4 succeeded files plus 5 failed files give a runAttFile
        // of 9.
        subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
        subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
        // Because the status is now non-null, updateTaskSub saves the subtask through the
        // state-transfer path.
        subTask.setSubTaskStatus(WTCSubTaskStatus.ERROR);
        WTCTaskServiceHelper.updateTaskSub(category, subTask);
    }

    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String taskCategory, long taskId) {
        final WTCCalTaskEntity wtcCalTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId(taskCategory, taskId, null);
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum;
        // ALL_ERROR maps to UNEXECUTED rather than FAILED, and RUNNING is reported directly. Only
        // other statuses are judged by the person counters.
        if (WTCTaskStatus.ALL_ERROR == wtcCalTaskEntity.getTaskStatus()) {
            wtcTaskBusinessStatusEnum= WTCTaskBusinessStatusEnum.UNEXECUTED;
        } else if (WTCTaskStatus.RUNNING == wtcCalTaskEntity.getTaskStatus()) {
            wtcTaskBusinessStatusEnum= WTCTaskBusinessStatusEnum.RUNNING;
        }else {
            int totalAttPerson = wtcCalTaskEntity.getTotalAttPerson();
            int notRunAttPerson = wtcCalTaskEntity.getNotRunAttPerson();
            int succeedAttPerson = wtcCalTaskEntity.getSucceedAttPerson();
            int failedAttPerson = wtcCalTaskEntity.getFailedAttPerson();
            // The checks run in order and the first match wins. If total equals notRun (including
            // a total of 0), the result is UNEXECUTED. For example, total 10, notRun 0, succeed 6
            // and failed 4 pass the first three checks and match the fourth, giving HALFSUCCEED.
            if (totalAttPerson == notRunAttPerson) {
                wtcTaskBusinessStatusEnum =  WTCTaskBusinessStatusEnum.UNEXECUTED;
            } else if (totalAttPerson == succeedAttPerson) {
                wtcTaskBusinessStatusEnum =  WTCTaskBusinessStatusEnum.SUCCEED;
            } else if (totalAttPerson == notRunAttPerson + failedAttPerson) {
                wtcTaskBusinessStatusEnum =  WTCTaskBusinessStatusEnum.FAILED;
            }else if (totalAttPerson == notRunAttPerson + failedAttPerson + succeedAttPerson) {
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.HALFSUCCEED;
            } else {
                // Counters that do not add up to the total are logged and reported as FAILED.
                LOG.info("No wtcTaskBusinessStatusEnum can match the status, wtcCalTaskEntity {} ", wtcCalTaskEntity.toString());
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.FAILED;
            }
        }

        return wtcTaskBusinessStatusEnum;
    }

    /**
     * Recomputes every person and file counter of the subtask from the given details and
     * overwrites the old values. A null subtask or an empty list returns without changing
     * anything.
     */
    public static void sumAttPersonCalSubTask(List<? extends WTCCalTaskDetailEntity> calTaskDetailEntityList, WTCCalSubTaskEntity wtcCalSubTaskEntity) {
        if (wtcCalSubTaskEntity == null) {
            LOG.info("sumAttPersonCalSubTask wtcCalSubTaskEntity is null");
            return;
        }
        if (CollectionUtils.isEmpty(calTaskDetailEntityList)) {
            LOG.info("sumAttPersonCalSubTask calTaskDetailEntityList isEmpty,subTaskId {}",wtcCalSubTaskEntity.getId());
            return;
        }
        int taskDetailsSize = calTaskDetailEntityList.size();
        Set<Long> totalPersonIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        Set<Long> runPersonIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        Set<Long> successPersonIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        Set<Long> totalFileIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        Set<Long> notRunFileIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        Set<Long> failFileIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        //按人员对任务明细分组
        Map<Long, List<WTCCalTaskDetailEntity>> collect = calTaskDetailEntityList.stream().collect(Collectors.groupingBy(WTCCalTaskDetailEntity::getEmployeeId));
        for (Map.Entry<Long, List<WTCCalTaskDetailEntity>> entries : collect.entrySet()) {
            List<WTCCalTaskDetailEntity> value = entries.getValue();
            Long attPersonId = entries.getKey();
            totalPersonIds.add(attPersonId);
            int successFileSize = 0;
            for (WTCCalTaskDetailEntity calTaskDetail : value) {
                long attFileId = calTaskDetail.getAttFileId();
                totalFileIds.add(attFileId);
                WTCTaskDetailStatus taskDetailState = calTaskDetail.getTaskDetailState();
                // NOT_ACCOUNT means not run and SUCCESS means succeeded. Any other state,
                // including ACCOUNTING, counts as failed. An employee becomes "run" as soon as any
                // of their details is not NOT_ACCOUNT.
                if (WTCTaskDetailStatus.NOT_ACCOUNT == taskDetailState) {
                    notRunFileIds.add(attFileId);
                } else if (WTCTaskDetailStatus.SUCCESS == taskDetailState) {
                    runPersonIds.add(attPersonId);
                    successFileSize++;
                } else {
                    failFileIds.add(attFileId);
                    runPersonIds.add(attPersonId);
                }
            }
            // An employee whose details are SUCCESS and NOT_ACCOUNT is run but not successful.
            // Such an employee therefore lands in the failed person count computed below.
            if (successFileSize == value.size()) {
                successPersonIds.add(attPersonId);
            }
        }
        // An existing start date is kept. A new one is only set when none is present.
        if (wtcCalSubTaskEntity.getStartDate() == null) {
            wtcCalSubTaskEntity.setStartDate(new Date());
        }
        // 数据统计
        int totalAttPerson = totalPersonIds.size();
        int runAttPerson = runPersonIds.size();
        int successAttPerson = successPersonIds.size();
        int totalAttFile = totalFileIds.size();
        int notRunAttFile = notRunFileIds.size();
        int failAttFile = failFileIds.size();

        wtcCalSubTaskEntity.setTotalAttPerson(totalAttPerson);
        wtcCalSubTaskEntity.setRunAttPerson(runAttPerson);
        // Failed persons are derived as run minus fully successful. Not-run persons are derived as
        // total minus run.
        wtcCalSubTaskEntity.setFailedAttPerson(runAttPerson - successAttPerson);
        wtcCalSubTaskEntity.setNotRunAttPerson(totalAttPerson - runAttPerson);
        wtcCalSubTaskEntity.setSucceedAttPerson(successAttPerson);

        wtcCalSubTaskEntity.setTotalAttFile(totalAttFile);
        wtcCalSubTaskEntity.setNotRunAttFile(notRunAttFile);
        wtcCalSubTaskEntity.setFailedAttFile(failAttFile);
        // File counts come from sets of distinct ids. For example, 3 files with 1 not run and 1
        // failed give a runAttFile of 2 and a succeededAttFile of 1. If one file id appears in
        // both the not-run and the failed set, the succeeded count can fall below zero.
        wtcCalSubTaskEntity.setRunAttFile(totalAttFile - notRunAttFile);
        wtcCalSubTaskEntity.setSucceedAttFile(totalAttFile - notRunAttFile - failAttFile);
        // All setters have already run when this check throws KDBizException. The entity is then
        // left holding the negative values.
        if(wtcCalSubTaskEntity.getSucceedAttPerson() < 0
                || wtcCalSubTaskEntity.getNotRunAttPerson() < 0
                || wtcCalSubTaskEntity.getRunAttFile() < 0
                || wtcCalSubTaskEntity.getSucceedAttFile() < 0) {
            LOG.info("subTask sum error,There is data less than zero, subTaskId {},successAttPerson {},notRunAttPerson {},runAttFile {},successAttFile {}",
                    wtcCalSubTaskEntity.getId(),
                    wtcCalSubTaskEntity.getSucceedAttPerson(),
                    wtcCalSubTaskEntity.getNotRunAttPerson(),
                    wtcCalSubTaskEntity.getRunAttFile(),
                    wtcCalSubTaskEntity.getSucceedAttFile());
            throw new KDBizException("settleSubTask sum error");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("sumAttPersonCalSubTask.wtcCalSubTaskEntity {}", wtcCalSubTaskEntity.toString());
        }
    }

    public static WTCCalSubTaskEntity loadSubTaskById(final String taskCategory, final long subTaskId) {
        final WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        // The subtask is loaded by its own id and cast to WTCCalSubTaskEntity.
        return (WTCCalSubTaskEntity) repository.loadSubTaskByTaskId(subTaskId);
    }

    public static List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(String taskCategory, long taskId, QFilter customCondition) {
        final WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(taskId, customCondition);
        // Every element is cast to WTCCalSubTaskEntity, so a non-calculation subtask causes
        // ClassCastException.
        return subTaskList.stream().map(subTask -> (WTCCalSubTaskEntity)subTask).collect(Collectors.toList());
    }

    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(final String taskCategory, final long taskId, long subTaskId, QFilter customCondition) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // getCalTaskRepository has already attached the calculation converter. This line also sets
        // the generic converter for the category, so the repository holds both.
        repository.setWTCTaskConverter(WTCTaskInstanceHelper.getConverter(taskCategory));
        return repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskId, customCondition);
    }

    public static List<DynamicObject> batchLoadTaskDetailDyn(String taskCategory, String selectKey, final long taskId, long subTaskId, QFilter customCondition, String orderBys) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        repository.setWTCTaskConverter(WTCTaskInstanceHelper.getConverter(taskCategory));
        return repository.batchLoadTaskDetailDyn(selectKey, taskId, subTaskId, customCondition, orderBys);
    }

    public static WTCCalTaskDetailEntity loadWTCCalTaskDetailEntity(String taskCategory, long detailId) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // The detail is looked up by primary key, and null is returned when no row matches.
        List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByPK(new Object[]{detailId});
        if(detailList.size() == 0) {
            return null;
        }
        return detailList.get(0);
    }

    public static List<Map<String, Object>> batchTaskDetailByTaskIdToMap(final String taskCategory, final long taskId) {
        // The call passes 0 as the subtask id and applies no custom condition.
        List<WTCCalTaskDetailEntity> taskDetails = batchLoadTaskDetailByTaskIdAndSubTaskId(taskCategory, taskId,0, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // Each detail becomes a map with fixed keys, and several keys differ from the getter
        // names. For example, getPositionId goes to "position" and getAgreedLocationId goes to
        // "agreedWorkplace", so readers of these maps must use these exact keys.
        return taskDetails.stream().map(tieTaskDetail -> {
            Map<String, Object> reqMap = Maps.newHashMap();
            reqMap.put("attPersonId", tieTaskDetail.getEmployeeId());
            reqMap.put("attFileId", tieTaskDetail.getAttFileId());
            reqMap.put("attFileBoId", tieTaskDetail.getAttFileBoId());
            reqMap.put("attTagId", tieTaskDetail.getAttTagId());
            reqMap.put("position", tieTaskDetail.getPositionId());
            reqMap.put("job", tieTaskDetail.getJobId());
            reqMap.put("company", tieTaskDetail.getCompanyId());
            reqMap.put("adminorg", tieTaskDetail.getAdminOrgId());
            reqMap.put("agreedWorkplace", tieTaskDetail.getAgreedLocationId());
            reqMap.put("org", tieTaskDetail.getOrgId());
            reqMap.put("affiliateAdminOrg", tieTaskDetail.getAffiliateAdminOrgId());
            reqMap.put("empGroup", tieTaskDetail.getEmpGroupId());
            reqMap.put("dependency", tieTaskDetail.getDependencyId());
            reqMap.put("workplace", tieTaskDetail.getWorkplaceId());
            return reqMap;
        }).collect(Collectors.toList());
    }

    public static DynamicObject[] batchLoadTaskDetailDynByPK(String taskCategory, Object[] pks) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        return repository.batchLoadTaskDetailDynByPK(pks);
    }

    private static WTCCalTaskRepository getCalTaskRepository(final String taskCategory) {
        // Each call resolves a fresh factory lookup and casts both the repository and the
        // converter to their calculation types. A category whose factory produces other types
        // fails here with ClassCastException.
        final WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(taskCategory);
        repository.setWTCCalTaskConverter((WTCCalTaskConverter) WTCTaskInstanceHelper.getConverter(taskCategory));
        return repository;
    }

    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> taskDetailList, final String taskCategory) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Rows are matched by subtask id and attFileId.
        repository.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(taskDetailList);
    }

    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> taskDetailList, final String taskCategory) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Rows are matched by subtask id and attFileBoId. The restart recovery above uses this
        // method.
        repository.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(taskDetailList);
    }

    public static void batchUpdateTaskDetailById(List<WTCCalTaskDetailEntity> taskDetailList, final String taskCategory) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Rows are matched by each detail's own id.
        repository.batchUpdateTaskDetailById(taskDetailList);
    }

    public static Map<String, Integer> taskDetailStateCount(String taskCategory, long taskId, long subTaskId) {
        final WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Returns detail counts keyed by state for the given task and subtask.
        return repository.taskDetailStateCount(taskId, subTaskId);
    }
}
