/*
 * The task repository over the platform's data service: wtbs_maintask, wtbs_shardingtask,
 * wtbs_maintaskrunlog, wtbs_shardingtaskrunlog and wtbs_shardingtaskexlog. Times are stored as
 * dates, statuses by their code, and the serialized request texts in long text (_tag) fields.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Each entity has a to/from pair. A save fills a freshly generated DynamicObject, saves it and
 * copies the generated id back onto the caller's object. An update loads the stored row by id,
 * overwrites every mapped field and writes it back. Loads return null when no row matches.
 */
public final class TaskRepositoryImpl implements TaskRepository {

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static final TaskRepositoryImpl INSTANCE = new TaskRepositoryImpl();

    /**
     * Codes of every sub-task status whose isEnd is true, computed once from the enum.
     * countNotEndST filters with "not in" against this list, so a new end status added to the enum
     * is picked up without editing any query.
     */
    private static final List<String> END_ST_STATUS = Arrays.stream(WTCSubTaskStatus.values())
            .filter(WTCSubTaskStatus::isEnd).map(WTCSubTaskStatus::getCode).collect(Collectors.toList());
    /**
     * Same rule for main task statuses; loadAllNotEndMT uses it.
     */
    private static final List<String> END_MT_STATUS = Arrays.stream(WTCTaskStatus.values())
            .filter(WTCTaskStatus::isEnd).map(WTCTaskStatus::getCode).collect(Collectors.toList());

    /**
     * One helper per entity. They are created with the singleton and shared by all callers.
     */
    private final HRBaseServiceHelper mtHelper = new HRBaseServiceHelper("wtbs_maintask");
    private final HRBaseServiceHelper stHelper = new HRBaseServiceHelper("wtbs_shardingtask");
    private final HRBaseServiceHelper mtrlHelper = new HRBaseServiceHelper("wtbs_maintaskrunlog");
    private final HRBaseServiceHelper strlHelper = new HRBaseServiceHelper("wtbs_shardingtaskrunlog");
    private final HRBaseServiceHelper stelHelper = new HRBaseServiceHelper("wtbs_shardingtaskexlog");

    private TaskRepositoryImpl() {
    }

    public static TaskRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The entities hold Date values and the model holds LocalDateTime. A null time is written as
     * null and never passed to WTCDateUtils.
     */
    private static Date toDate(LocalDateTime time) {
        return time == null ? null : WTCDateUtils.toDate(time);
    }

    /**
     * Reverse of toDate: an empty date field becomes a null time on the model object.
     */
    private static LocalDateTime toTime(Date date) {
        return date == null ? null : WTCDateUtils.toLocalDateTime(date);
    }

    // ---------------------------------------------------------------- main task

    @Override
    public MainTask loadMT(long mainTaskId) {
        DynamicObject dyn = mtHelper.loadSingle(mainTaskId);
        // A missing row gives null rather than a MainTask filled with defaults.
        return dyn == null ? null : toMT(dyn);
    }

    @Override
    public MainTask loadMT(long bizTaskId, String category) {
        // The two filters are combined, so only a row that matches both the business task id and
        // the category is returned.
        DynamicObject dyn = mtHelper.loadDynamicObject(new QFilter("biztaskid", "=", bizTaskId),
                new QFilter("category", "=", category));
        return dyn == null ? null : toMT(dyn);
    }

    @Override
    public List<MainTask> loadAllNotEndMT() {
        // Loads every main task whose status code is not among the end codes and maps each row
        // with toMT.
        return Arrays.stream(mtHelper.loadDynamicObjectArray(new QFilter("taskstatus", "not in", END_MT_STATUS)))
                .map(TaskRepositoryImpl::toMT).collect(Collectors.toList());
    }

    @Override
    public void saveMT(MainTask mainTask) {
        // Fills a new empty object; the id is generated during saveOne and is read back
        // afterwards.
        DynamicObject dyn = mtHelper.generateEmptyDynamicObject();
        fromMT(mainTask, dyn);
        mtHelper.saveOne(dyn);
        // Callers rely on mainTask.getId() after this call. Saving the same object again inserts a
        // second row rather than updating the first one.
        mainTask.setId(dyn.getLong("id"));
    }

    @Override
    public void updateMT(MainTask mainTask) {
        // Loads the stored row first, so columns that fromMT does not map keep their stored
        // values. Every mapped column is overwritten, so a MainTask with unset fields clears those
        // columns.
        DynamicObject dyn = mtHelper.loadSingle(mainTask.getId());
        fromMT(mainTask, dyn);
        mtHelper.updateOne(dyn);
    }

    private static MainTask toMT(DynamicObject dyn) {
        MainTask mainTask = new MainTask();
        // Each field of the model is read from its column; the creator field is read as a plain
        // long id.
        mainTask.setId(dyn.getLong("id"));
        mainTask.setBizTaskId(dyn.getLong("biztaskid"));
        mainTask.setCategory(dyn.getString("category"));
        mainTask.setTaskReqStr(dyn.getString("taskreqstr_tag"));
        mainTask.setTimeoutInSecond(dyn.getInt("timeoutinsecond"));
        mainTask.setHasShardingTask(dyn.getBoolean("hasshardingtask"));
        mainTask.setTotalShardingTask(dyn.getInt("totalshardingtask"));
        mainTask.setFinishedShardingTask(dyn.getInt("finishedshardingtask"));
        mainTask.setCreatorId(dyn.getLong("creator"));
        mainTask.setCreateTime(toTime(dyn.getDate("createtime")));
        mainTask.setStartDate(toTime(dyn.getDate("startdate")));
        mainTask.setEndDate(toTime(dyn.getDate("enddate")));
        mainTask.setTimeCost(dyn.getLong("timecost"));
        // The stored status code is turned back into the enum.
        mainTask.setTaskStatus(WTCTaskStatus.from(dyn.getString("taskstatus")));
        mainTask.setUpdateTime(toTime(dyn.getDate("updatetime")));
        return mainTask;
    }

    /**
     * Writes every field that toMT reads, except id, including null values.
     */
    private static void fromMT(MainTask mainTask, DynamicObject dyn) {
        dyn.set("biztaskid", mainTask.getBizTaskId());
        dyn.set("category", mainTask.getCategory());
        dyn.set("taskreqstr_tag", mainTask.getTaskReqStr());
        dyn.set("timeoutinsecond", mainTask.getTimeoutInSecond());
        dyn.set("hasshardingtask", mainTask.isHasShardingTask());
        dyn.set("totalshardingtask", mainTask.getTotalShardingTask());
        dyn.set("finishedshardingtask", mainTask.getFinishedShardingTask());
        dyn.set("creator", mainTask.getCreatorId());
        dyn.set("createtime", toDate(mainTask.getCreateTime()));
        dyn.set("startdate", toDate(mainTask.getStartDate()));
        dyn.set("enddate", toDate(mainTask.getEndDate()));
        dyn.set("timecost", mainTask.getTimeCost());
        // A null status is stored as null, because calling getCode on it would fail.
        dyn.set("taskstatus", mainTask.getTaskStatus() == null ? null : mainTask.getTaskStatus().getCode());
        dyn.set("updatetime", toDate(mainTask.getUpdateTime()));
    }

    // ---------------------------------------------------------------- sharding task

    @Override
    public ShardingTask loadST(long shardingTaskId) {
        DynamicObject dyn = stHelper.loadSingle(shardingTaskId);
        // A missing row gives null.
        return dyn == null ? null : toST(dyn);
    }

    @Override
    public ShardingTask loadST(long mainTaskId, long bizSubTaskId) {
        // Finds the shard of a main task that runs the given business sub-task; the two conditions
        // are combined.
        DynamicObject dyn = stHelper.loadDynamicObject(new QFilter("maintaskid", "=", mainTaskId),
                new QFilter("bizsubtaskid", "=", bizSubTaskId));
        return dyn == null ? null : toST(dyn);
    }

    @Override
    public void saveST(List<ShardingTask> shardingTasks) {
        // All shards go in one save call. Each list element i is paired with array slot i, and
        // after the save the ids are copied back by the same position.
        DynamicObject[] dyns = new DynamicObject[shardingTasks.size()];
        for (int i = 0; i < dyns.length; i++) {
            dyns[i] = stHelper.generateEmptyDynamicObject();
            fromST(shardingTasks.get(i), dyns[i]);
        }
        // A single batch save, so the generated ids only exist after this returns.
        stHelper.save(dyns);
        // Copies the ids back by position; e.g. shardingTasks.get(2) receives the id of dyns[2].
        for (int i = 0; i < dyns.length; i++) {
            shardingTasks.get(i).setId(dyns[i].getLong("id"));
        }
    }

    @Override
    public void updateST(ShardingTask shardingTask) {
        // Same load-overwrite-update order as updateMT.
        DynamicObject dyn = stHelper.loadSingle(shardingTask.getId());
        fromST(shardingTask, dyn);
        stHelper.updateOne(dyn);
    }

    @Override
    public List<DynamicObject> queryST(long mainTaskId, QFilter filter, String selectFields) {
        // The caller's filter is combined with the main task condition. Rows come back sorted by
        // index and hold only selectFields. Arrays.asList returns a fixed-size list, so callers
        // cannot add to it or remove from it.
        return Arrays.asList(stHelper.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("maintaskid", "=", mainTaskId), filter}, "index"));
    }

    @Override
    public int countST(long mainTaskId) {
        return stHelper.count("countST", new QFilter[]{new QFilter("maintaskid", "=", mainTaskId)});
    }

    @Override
    public int countNotEndST(long mainTaskId) {
        // Counts the shards whose status code is not an end code.
        return stHelper.count("countNotEndST", new QFilter[]{new QFilter("maintaskid", "=", mainTaskId),
                new QFilter("subtaskstatus", "not in", END_ST_STATUS)});
    }

    @Override
    public int countErrorST(long mainTaskId) {
        // A shard in ERROR and a shard in DISPATCH_FAILED both count as an error.
        return stHelper.count("countErrorST", new QFilter[]{new QFilter("maintaskid", "=", mainTaskId),
                new QFilter("subtaskstatus", "in", Arrays.asList(WTCSubTaskStatus.ERROR.getCode(),
                        WTCSubTaskStatus.DISPATCH_FAILED.getCode()))});
    }

    @Override
    public boolean existNotEndST(long mainTaskId) {
        // Built on the full count; true as soon as one shard of the main task has not ended.
        return countNotEndST(mainTaskId) > 0;
    }

    private static ShardingTask toST(DynamicObject dyn) {
        ShardingTask shardingTask = new ShardingTask();
        shardingTask.setId(dyn.getLong("id"));
        shardingTask.setMainTaskId(dyn.getLong("maintaskid"));
        shardingTask.setBizSubTaskId(dyn.getLong("bizsubtaskid"));
        shardingTask.setIndex(dyn.getInt("index"));
        shardingTask.setDispatchReqStr(dyn.getString("dispatchreqstr_tag"));
        // The stored status code is turned back into the enum.
        shardingTask.setSubTaskStatus(WTCSubTaskStatus.from(dyn.getString("subtaskstatus")));
        shardingTask.setCreateTime(toTime(dyn.getDate("createtime")));
        shardingTask.setEndDate(toTime(dyn.getDate("enddate")));
        shardingTask.setUpdateTime(toTime(dyn.getDate("updatetime")));
        return shardingTask;
    }

    private static void fromST(ShardingTask shardingTask, DynamicObject dyn) {
        dyn.set("maintaskid", shardingTask.getMainTaskId());
        dyn.set("bizsubtaskid", shardingTask.getBizSubTaskId());
        dyn.set("index", shardingTask.getIndex());
        dyn.set("dispatchreqstr_tag", shardingTask.getDispatchReqStr());
        // A null status is stored as null, because calling getCode on it would fail.
        dyn.set("subtaskstatus", shardingTask.getSubTaskStatus() == null ? null : shardingTask.getSubTaskStatus().getCode());
        dyn.set("createtime", toDate(shardingTask.getCreateTime()));
        dyn.set("enddate", toDate(shardingTask.getEndDate()));
        dyn.set("updatetime", toDate(shardingTask.getUpdateTime()));
    }

    // ---------------------------------------------------------------- main task run log

    @Override
    public MainTaskRunLog loadEffectiveMTRL(long mainTaskId) {
        // The effective log is the one with iscurrent set to true; at most one is expected per
        // main task.
        DynamicObject dyn = mtrlHelper.loadDynamicObject(new QFilter("maintaskid", "=", mainTaskId),
                new QFilter("iscurrent", "=", true));
        return dyn == null ? null : toMTRL(dyn);
    }

    @Override
    public List<MainTaskRunLog> loadEffectiveMTRL(List<Long> mainTaskIds) {
        // Batch form of the lookup. A main task without a current log is simply missing from the
        // result, and the list is not in the order of mainTaskIds.
        return Arrays.stream(mtrlHelper.loadDynamicObjectArray(new QFilter("maintaskid", "in", mainTaskIds),
                new QFilter("iscurrent", "=", true))).map(TaskRepositoryImpl::toMTRL).collect(Collectors.toList());
    }

    @Override
    public void saveMTRL(MainTaskRunLog runLog) {
        // Fills, saves and copies the generated id back, as saveMT does.
        DynamicObject dyn = mtrlHelper.generateEmptyDynamicObject();
        fromMTRL(runLog, dyn);
        mtrlHelper.saveOne(dyn);
        runLog.setId(dyn.getLong("id"));
    }

    @Override
    public void updateMTRL(MainTaskRunLog runLog) {
        // Overwrites every mapped column of the stored row, including iscurrent and executorid.
        DynamicObject dyn = mtrlHelper.loadSingle(runLog.getId());
        fromMTRL(runLog, dyn);
        mtrlHelper.updateOne(dyn);
    }

    /**
     * Reads the main task run log columns, including the schedule task id and the report text held
     * in reportdata_tag.
     */
    private static MainTaskRunLog toMTRL(DynamicObject dyn) {
        MainTaskRunLog runLog = new MainTaskRunLog();
        runLog.setId(dyn.getLong("id"));
        runLog.setMainTaskId(dyn.getLong("maintaskid"));
        runLog.setExecutorId(dyn.getString("executorid"));
        runLog.setScheduleTaskId(dyn.getString("scheduletaskid"));
        runLog.setCurrent(dyn.getBoolean("iscurrent"));
        runLog.setProgress(dyn.getInt("progress"));
        runLog.setReportData(dyn.getString("reportdata_tag"));
        runLog.setStartTime(toTime(dyn.getDate("starttime")));
        runLog.setUpdateTime(toTime(dyn.getDate("updatetime")));
        return runLog;
    }

    private static void fromMTRL(MainTaskRunLog runLog, DynamicObject dyn) {
        dyn.set("maintaskid", runLog.getMainTaskId());
        dyn.set("executorid", runLog.getExecutorId());
        dyn.set("scheduletaskid", runLog.getScheduleTaskId());
        dyn.set("iscurrent", runLog.isCurrent());
        dyn.set("progress", runLog.getProgress());
        dyn.set("reportdata_tag", runLog.getReportData());
        dyn.set("starttime", toDate(runLog.getStartTime()));
        dyn.set("updatetime", toDate(runLog.getUpdateTime()));
    }

    // ---------------------------------------------------------------- sharding task run log

    @Override
    public ShardingTaskRunLog loadEffectiveSTRL(long shardingTaskId) {
        // The effective log is the current one; a shard with only cleared logs gives null.
        DynamicObject dyn = strlHelper.loadDynamicObject(new QFilter("shardingtaskid", "=", shardingTaskId),
                new QFilter("iscurrent", "=", true));
        return dyn == null ? null : toSTRL(dyn);
    }

    @Override
    public List<ShardingTaskRunLog> loadAllEffectiveSTRL(long mainTaskId) {
        // All current logs of a main task, one per shard that has one; a shard without a current
        // log has no entry.
        return Arrays.stream(strlHelper.loadDynamicObjectArray(new QFilter("maintaskid", "=", mainTaskId),
                new QFilter("iscurrent", "=", true))).map(TaskRepositoryImpl::toSTRL).collect(Collectors.toList());
    }

    @Override
    public ShardingTaskRunLog loadLastFailSTRL(long shardingTaskId) {
        // Sorts the shard's non-current logs newest first and takes the top one. The id breaks
        // ties between logs with the same createtime, e.g. two logs stamped in the same second:
        // the one with the larger id wins.
        DynamicObject dyn = strlHelper.loadOne(null, new QFilter[]{new QFilter("shardingtaskid", "=", shardingTaskId),
                new QFilter("iscurrent", "=", false)}, "createtime desc, id desc");
        return dyn == null ? null : toSTRL(dyn);
    }

    @Override
    public int countSTRL(long shardingTaskId) {
        // Counts every log of the shard, current or not, so it is the number of attempts; e.g. two
        // cleared logs plus one current log give 3.
        return strlHelper.count("countSTRL", new QFilter[]{new QFilter("shardingtaskid", "=", shardingTaskId)});
    }

    @Override
    public Map<Long, Integer> queryAllSTRunTimes(long mainTaskId) {
        Map<Long, Integer> runTimes = new HashMap<>();
        // Reads only the shardingtaskid column of every run log of the main task, then counts rows
        // per shard with merge. For example, the ids 7, 7 and 9 give {7=2, 9=1}. A shard with no
        // log has no entry; it is not mapped to 0.
        for (DynamicObject dyn : strlHelper.queryOriginalArray("shardingtaskid",
                new QFilter[]{new QFilter("maintaskid", "=", mainTaskId)})) {
            runTimes.merge(dyn.getLong("shardingtaskid"), 1, Integer::sum);
        }
        return runTimes;
    }

    @Override
    public void saveSTRL(ShardingTaskRunLog runLog) {
        // Fills, saves and copies the generated id back, as saveMT does.
        DynamicObject dyn = strlHelper.generateEmptyDynamicObject();
        fromSTRL(runLog, dyn);
        strlHelper.saveOne(dyn);
        runLog.setId(dyn.getLong("id"));
    }

    @Override
    public void updateSTRL(ShardingTaskRunLog runLog) {
        // Overwrites every mapped field from the object, including iscurrent, executorid and
        // updatetime. For that reason reportProgress must pass a fully loaded log, not one that
        // only has progress set.
        DynamicObject dyn = strlHelper.loadSingle(runLog.getId());
        fromSTRL(runLog, dyn);
        strlHelper.updateOne(dyn);
    }

    private static ShardingTaskRunLog toSTRL(DynamicObject dyn) {
        ShardingTaskRunLog runLog = new ShardingTaskRunLog();
        runLog.setId(dyn.getLong("id"));
        runLog.setMainTaskId(dyn.getLong("maintaskid"));
        runLog.setShardingTaskId(dyn.getLong("shardingtaskid"));
        runLog.setExecutorId(dyn.getString("executorid"));
        runLog.setCurrent(dyn.getBoolean("iscurrent"));
        runLog.setProgress(dyn.getInt("progress"));
        runLog.setReportData(dyn.getString("reportdata_tag"));
        runLog.setCreateTime(toTime(dyn.getDate("createtime")));
        runLog.setStartTime(toTime(dyn.getDate("starttime")));
        runLog.setEndTime(toTime(dyn.getDate("endtime")));
        runLog.setUpdateTime(toTime(dyn.getDate("updatetime")));
        return runLog;
    }

    /**
     * Writes every field that toSTRL reads, except id.
     */
    private static void fromSTRL(ShardingTaskRunLog runLog, DynamicObject dyn) {
        dyn.set("maintaskid", runLog.getMainTaskId());
        dyn.set("shardingtaskid", runLog.getShardingTaskId());
        dyn.set("executorid", runLog.getExecutorId());
        dyn.set("iscurrent", runLog.isCurrent());
        dyn.set("progress", runLog.getProgress());
        dyn.set("reportdata_tag", runLog.getReportData());
        dyn.set("createtime", toDate(runLog.getCreateTime()));
        dyn.set("starttime", toDate(runLog.getStartTime()));
        dyn.set("endtime", toDate(runLog.getEndTime()));
        dyn.set("updatetime", toDate(runLog.getUpdateTime()));
    }

    // ---------------------------------------------------------------- sharding task error log

    @Override
    public void saveSTEL(ShardingTaskExLog exLog) {
        // Written field by field, with no to/from pair, because error logs are only ever saved and
        // counted.
        DynamicObject dyn = stelHelper.generateEmptyDynamicObject();
        dyn.set("shardingtaskid", exLog.getShardingTaskId());
        // 0 when the error is not tied to any run log.
        dyn.set("strunlogid", exLog.getStRunLogId());
        dyn.set("exstr_tag", exLog.getExStr());
        // The creation time is the moment of saving; ShardingTaskExLog has no time field of its
        // own.
        dyn.set("createtime", new Date());
        stelHelper.saveOne(dyn);
        exLog.setId(dyn.getLong("id"));
    }

    @Override
    public int countSTEL(long shardingTaskId) {
        // Counts the shard's error logs across all of its run logs, not only the current one.
        return stelHelper.count("countSTEL", new QFilter[]{new QFilter("shardingtaskid", "=", shardingTaskId)});
    }
}
