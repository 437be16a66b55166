/*
 * The repository of a calculation-like task category. Its rows live in three entities named after
 * the category: <category>task (the business task, keyed by the business task id),
 * <category>subtask (one row per shard, keyed by the sub-task id) and <category>taskdetail (one row
 * per attendance file of a sub-task). Rows and entities are converted by the category's converter.
 */
package kd.wtc.wtbs.business.task.repository.std;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailConstant;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.converter.std.WTCCalTaskConverter;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * Maps one category's tasks, sub-tasks and task details between entities and stored rows, using
 * one service helper per entity. Task and sub-task rows go through wtcTaskConverter. Detail rows
 * go through calConverter, which prefers wtcCalTaskConverter and otherwise casts wtcTaskConverter.
 * So a converter must be set after construction and before any save or load, or those calls fail
 * on a null converter. Detail queries are scoped by task id and, unless the sub-task id is 0, by
 * sub-task id. Run-info updates match detail rows by sub-task id plus either the ATT_FILE or the
 * ATT_FILE_BO key.
 */
public class WTCCalTaskRepository implements WTCTaskRepository {

    private final HRBaseServiceHelper taskHelper;
    private final HRBaseServiceHelper subTaskHelper;
    private final HRBaseServiceHelper detailHelper;
    /**
     * Converts task and sub-task rows; calConverter also falls back to it for detail rows.
     */
    private WTCTaskConverter wtcTaskConverter;
    /**
     * Optional; when null, detail conversion relies on wtcTaskConverter also implementing
     * WTCCalTaskConverter.
     */
    private WTCCalTaskConverter wtcCalTaskConverter;

    /**
     * Entity names are plain concatenations: a category "wtte_tie" gives "wtte_tietask",
     * "wtte_tiesubtask" and "wtte_tietaskdetail".
     */
    public WTCCalTaskRepository(String category) {
        this.taskHelper = new HRBaseServiceHelper(category + "task");
        this.subTaskHelper = new HRBaseServiceHelper(category + "subtask");
        this.detailHelper = new HRBaseServiceHelper(category + "taskdetail");
    }

    @Override
    public WTCTaskConverter getWTCTaskConverter() {
        return wtcTaskConverter;
    }

    @Override
    public void setWTCTaskConverter(WTCTaskConverter converter) {
        this.wtcTaskConverter = converter;
    }

    public WTCCalTaskConverter getWTCCalTaskConverter() {
        return wtcCalTaskConverter;
    }

    public void setWTCCalTaskConverter(WTCCalTaskConverter converter) {
        this.wtcCalTaskConverter = converter;
    }

    // ---------------------------------------------------------------- task

    @Override
    public void saveTask(WTCTaskEntity task) {
        // A fresh empty row, so saveTask always inserts; an existing task goes through updateTask
        // instead.
        DynamicObject taskDyn = taskHelper.generateEmptyDynamicObject();
        wtcTaskConverter.transferTaskInfoAttribute(task, taskDyn);
        taskHelper.saveOne(taskDyn);
    }

    @Override
    public void updateTask(WTCTaskEntity task) {
        // Loads the stored row by the task's id and overwrites it in place, so any field the
        // converter does not write keeps its stored value.
        DynamicObject taskDyn = taskHelper.loadSingle(task.getTaskId());
        wtcTaskConverter.transferTaskInfoAttribute(task, taskDyn);
        taskHelper.updateOne(taskDyn);
    }

    @Override
    public WTCTaskEntity loadTaskByTaskId(Long taskId, QFilter customCondition) {
        DynamicObject taskDyn = loadTaskDynByTaskId(taskId, customCondition);
        return taskDyn == null ? null : wtcTaskConverter.convert2Task(taskDyn);
    }

    public DynamicObject loadTaskDynByTaskId(Long taskId, QFilter customCondition) {
        return taskHelper.loadDynamicObject(new QFilter("id", "=", taskId), customCondition);
    }

    public void updateTaskDyn(DynamicObject taskDyn) {
        taskHelper.updateOne(taskDyn);
    }

    // ---------------------------------------------------------------- sub-task

    @Override
    public void batchSaveSubTask(List<WTCSubTaskEntity> subTaskList) {
        // Rows are gathered first and written in two bulk saves at the end. An empty list still
        // reaches both saves, with empty arrays.
        List<DynamicObject> subTaskDyns = new ArrayList<>(subTaskList.size());
        List<DynamicObject> detailDyns = new ArrayList<>();
        for (WTCSubTaskEntity subTask : subTaskList) {
            DynamicObject subTaskDyn = subTaskHelper.generateEmptyDynamicObject();
            wtcTaskConverter.transferSubTaskInfoAttribute(subTask, subTaskDyn);
            subTaskDyns.add(subTaskDyn);
            // Only calculation sub-tasks carry details; any other sub-task type gets its sub-task
            // row and no detail rows.
            if (subTask instanceof WTCCalSubTaskEntity) {
                for (WTCCalTaskDetailEntity detail : ((WTCCalSubTaskEntity) subTask).getTaskDetails()) {
                    DynamicObject detailDyn = detailHelper.generateEmptyDynamicObject();
                    calConverter().convert2TaskDetailDyn(detail, detailDyn);
                    detailDyns.add(detailDyn);
                }
            }
        }
        // Sub-task rows are saved before their detail rows, each in one call.
        subTaskHelper.save(subTaskDyns.toArray(new DynamicObject[0]));
        detailHelper.save(detailDyns.toArray(new DynamicObject[0]));
    }

    @Override
    public WTCSubTaskEntity loadSubTaskByTaskId(Long subTaskId) {
        DynamicObject subTaskDyn = loadSubTaskDynByTaskId(subTaskId);
        return subTaskDyn == null ? null : wtcTaskConverter.convert2SubTask(subTaskDyn);
    }

    @Override
    public DynamicObject loadSubTaskDynByTaskId(Long subTaskId) {
        return subTaskHelper.loadSingle(subTaskId);
    }

    @Override
    public void updateSubTaskDyn(DynamicObject subTaskDyn) {
        subTaskHelper.updateOne(subTaskDyn);
    }

    public void updateSubTask(WTCSubTaskEntity subTask) {
        // Looks the row up by the sub-task's own id, then overwrites it in place like updateTask
        // does for tasks.
        DynamicObject subTaskDyn = loadSubTaskDynByTaskId(subTask.getId());
        wtcTaskConverter.transferSubTaskInfoAttribute(subTask, subTaskDyn);
        subTaskHelper.updateOne(subTaskDyn);
    }

    @Override
    public List<WTCSubTaskEntity> batchLoadSubTaskByTaskId(long taskId, QFilter customCondition) {
        // Sorted by the "index" field, so the result follows shard order.
        DynamicObject[] subTaskDyns = subTaskHelper.load(null,
                new QFilter[]{new QFilter("taskid", "=", taskId), customCondition}, "index");
        return Arrays.stream(subTaskDyns).map(wtcTaskConverter::convert2SubTask).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- task detail

    private WTCCalTaskConverter calConverter() {
        // If no dedicated converter was set and wtcTaskConverter is not a WTCCalTaskConverter,
        // this cast throws ClassCastException on the first detail operation.
        return wtcCalTaskConverter != null ? wtcCalTaskConverter : (WTCCalTaskConverter) wtcTaskConverter;
    }

    private QFilter[] detailFilters(long taskId, long subTaskId, QFilter customCondition) {
        // Example: task 7 with sub-task 0 filters on task id 7 only; task 7 with sub-task 12
        // filters on task 7 and sub-task 12. The caller's condition is passed as a second filter
        // either way.
        QFilter filter = new QFilter(WTCTaskDetailConstant.TASK_ID, "=", taskId);
        // sub-task id 0 stands for every sub-task of the task
        if (subTaskId != 0L) {
            filter.and(WTCTaskDetailConstant.SUB_TASK_ID, "=", subTaskId);
        }
        return new QFilter[]{filter, customCondition};
    }

    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId, QFilter customCondition) {
        // No order is given, so details come back in whatever order the store returns them.
        DynamicObject[] detailDyns = detailHelper.load(null, detailFilters(taskId, subTaskId, customCondition), null);
        return Arrays.stream(detailDyns).map(calConverter()::convert2TaskDetail).collect(Collectors.toList());
    }

    public List<DynamicObject> batchLoadTaskDetailDyn(String selectKey, long taskId, long subTaskId, QFilter customCondition, String orderBys) {
        // Returns raw rows holding only the selected fields, unconverted, which suits counting or
        // projection where full entities are not needed.
        return Arrays.asList(detailHelper.queryOriginalArray(selectKey, detailFilters(taskId, subTaskId, customCondition), orderBys));
    }

    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByPK(Object[] pks) {
        return Arrays.stream(batchLoadTaskDetailDynByPK(pks)).map(calConverter()::convert2TaskDetail).collect(Collectors.toList());
    }

    public DynamicObject[] batchLoadTaskDetailDynByPK(Object[] pks) {
        return detailHelper.loadDynamicObjectArray(pks);
    }

    public void batchUpdateTaskDetailById(List<WTCCalTaskDetailEntity> taskDetailList) {
        // Builds a map from stored id to row so each detail finds its row in one lookup. The rows
        // are loaded by primary key, so each id appears once in the map.
        Map<Long, DynamicObject> detailDyns = Arrays.stream(batchLoadTaskDetailDynByPK(
                taskDetailList.stream().map(WTCCalTaskDetailEntity::getId).toArray()))
                .collect(Collectors.toMap(dyn -> dyn.getLong(WTCTaskDetailConstant.ID), dyn -> dyn));
        List<DynamicObject> changed = new ArrayList<>(taskDetailList.size());
        for (WTCCalTaskDetailEntity detail : taskDetailList) {
            DynamicObject detailDyn = detailDyns.get(detail.getId());
            // A detail whose id has no stored row is skipped, without any error.
            if (detailDyn != null) {
                calConverter().transferTaskDetailDynAttribute(detail, detailDyn);
                changed.add(detailDyn);
            }
        }
        detailHelper.update(changed.toArray(new DynamicObject[0]));
    }

    public void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> taskDetailList) {
        updateDetailInfo(taskDetailList, WTCTaskDetailConstant.ATT_FILE, WTCCalTaskDetailEntity::getAttFileId);
    }

    public void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> taskDetailList) {
        updateDetailInfo(taskDetailList, WTCTaskDetailConstant.ATT_FILE_BO, WTCCalTaskDetailEntity::getAttFileBoId);
    }

    /** Writes the run info of each detail onto the stored rows of its sub-task with the same key. */
    private void updateDetailInfo(List<WTCCalTaskDetailEntity> taskDetailList, String keyField,
                                  ToLongFunction<WTCCalTaskDetailEntity> key) {
        // An empty list returns before querying, so no "in" filter is built from empty lists.
        if (taskDetailList.isEmpty()) {
            return;
        }
        List<Long> subTaskIds = taskDetailList.stream().map(WTCCalTaskDetailEntity::getSubTaskId).distinct().collect(Collectors.toList());
        List<Long> keys = taskDetailList.stream().map(key::applyAsLong).distinct().collect(Collectors.toList());
        // The two "in" filters match every combination of the given sub-task ids and keys, so rows
        // may come back for pairs no detail names. The exact-pair map below keeps those rows from
        // being changed.
        DynamicObject[] detailDyns = detailHelper.load(null, new QFilter[]{
                new QFilter(WTCTaskDetailConstant.SUB_TASK_ID, "in", subTaskIds), new QFilter(keyField, "in", keys)});
        Map<String, List<DynamicObject>> dynsByKey = new HashMap<>();
        for (DynamicObject dyn : detailDyns) {
            // Composite key of sub-task id and row key: sub-task 12 with key 345 becomes "12_345".
            // Several rows may share one key, so each key holds a list.
            dynsByKey.computeIfAbsent(dyn.getLong(WTCTaskDetailConstant.SUB_TASK_ID) + "_" + dyn.getLong(keyField),
                    k -> new ArrayList<>()).add(dyn);
        }
        List<DynamicObject> changed = new ArrayList<>();
        for (WTCCalTaskDetailEntity detail : taskDetailList) {
            // Every row sharing the detail's pair gets its run info, and a pair with no rows
            // changes nothing. If two details share a pair, the later one's values win on those
            // rows.
            for (DynamicObject dyn : dynsByKey.getOrDefault(detail.getSubTaskId() + "_" + key.applyAsLong(detail),
                    new ArrayList<>())) {
                calConverter().transferTaskDetailDynInfoAttribute(detail, dyn);
                changed.add(dyn);
            }
        }
        // One bulk update covers all matched rows; the array may be empty.
        detailHelper.update(changed.toArray(new DynamicObject[0]));
    }

    /** The number of details of the task (of one sub-task, or of all when 0) per detail state code. */
    public Map<String, Integer> taskDetailStateCount(long taskId, long subTaskId) {
        // Counts only the states that occur: rows with states A, A and B give {A=2, B=1}, and a
        // state no row has is absent from the map rather than 0.
        Map<String, Integer> counts = new HashMap<>();
        for (DynamicObject dyn : detailHelper.queryOriginalCollection(WTCTaskDetailConstant.TASK_DETAIL_STATE,
                detailFilters(taskId, subTaskId, null))) {
            counts.merge(dyn.getString(WTCTaskDetailConstant.TASK_DETAIL_STATE), 1, Integer::sum);
        }
        return counts;
    }
}
