/*
 * Deletes or corrects accumulation records (wtte_accmtrecord) and their accumulation periods
 * (wtte_accmtperiod) after personnel events. batchReviseAfterEventHappen groups the events by type
 * and dispatches each group. A file discard or an employment withdrawal removes every record and
 * period of the affected files. File changes and resignations load the records owned from the day
 * before the earliest change date or lying in a period that ends on or after that date, group them
 * by file, attendance item and cycle set, and collect the ids to delete plus the periods whose
 * value is reset. All of that is written at the end in one pass through a shared
 * ReviseDataCollector.
 */
package kd.wtc.wtbs.business.accmt;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 发生人事事件后，修正累计记录
 * 1，批量删除受影响的累计记录
 * 2，批量修正或删除关联的累计周期
 */
public class AccmtRecordReviseHelper {

    /**
     * Shared static helpers, one per entity; every revise call reads and writes through these two.
     */
    private static final HRBaseServiceHelper accmtPeriodHelper = new HRBaseServiceHelper("wtte_accmtperiod");
    private static final HRBaseServiceHelper accmtBaseHelper = new HRBaseServiceHelper("wtte_accmtrecord");

    /**
     * For file changes and resignations, the events are reduced to a map from file bo id to happen
     * date; when the same id appears twice, the first event's date wins. Event types not listed
     * here return true and change nothing.
     */
    private static boolean reviseAfterEventHappen(AccmtRecordReviseEvent.Type type,
                                                  List<AccmtRecordReviseEvent> events) {
        switch (type) {
            case ATTFILE_CHANGE:
                 Map<Long, LocalDate> boIdToHappenDateMap = events.stream()
                        .collect(Collectors.toMap(AccmtRecordReviseEvent::getBeforeAttFileBoId,
                                AccmtRecordReviseEvent::getHappenDate, (v1, v2) -> v1));
                 return reviseAfterAttFileBoChange(boIdToHappenDateMap);

            case PERSON_EMPLOYED_WITHDRAW:
            case ATTFILE_DISCARD:
                // Discard and withdrawal need no date, only the distinct file ids, because
                // everything for those files is removed.
                Set<Long> fileBoIdList = events.stream().map(AccmtRecordReviseEvent::getBeforeAttFileBoId)
                        .collect(Collectors.toSet());
                return reviseAfterAttFileBoDiscard(fileBoIdList);
            case PERSON_RESIGN:
                Map<Long, LocalDate> resignBoIdToHappenDateMap = events.stream()
                        .collect(Collectors.toMap(AccmtRecordReviseEvent::getBeforeAttFileBoId,
                                AccmtRecordReviseEvent::getHappenDate, (v1, v2) -> v1));
                return reviseAfterPersonResign(resignBoIdToHappenDateMap);
            default:
                return true;
        }
    }

    /**
     * 封装基于批量事件类型的考勤重算记录修正
     */
    public static boolean batchReviseAfterEventHappen(List<AccmtRecordReviseEvent> events) {
        if (events == null || events.isEmpty()) {
            return true;
        }
        // 按照事件类型分组，统一fire
        Map<AccmtRecordReviseEvent.Type, List<AccmtRecordReviseEvent>> eventGroupMap = events.stream()
                .collect(Collectors.groupingBy(AccmtRecordReviseEvent::getType));

        // Stops at the first group that returns false, so later groups are left unprocessed.
        for (Map.Entry<AccmtRecordReviseEvent.Type, List<AccmtRecordReviseEvent>> entry : eventGroupMap.entrySet()) {
            if (!reviseAfterEventHappen(entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 人员信息、与考勤档案相关字段发生变更。
     *
     */
    private static boolean reviseAfterAttFileBoChange(Map<Long, LocalDate> boIdToHappenDateMap) {
        return batchDoReviseAfterAttFileChange(boIdToHappenDateMap);
    }

    /**
     * An exact owndate match wins. Otherwise any record whose period contains the change date,
     * with both ends inclusive, is used; for example, a change on the 15th matches a record whose
     * period runs from the 1st to the 31st.
     */
    private static DynamicObject getDateMatchedRecordDy(Map<Date, DynamicObject> dateToReMap, Date boChangeDate) {
        DynamicObject matchReDy = dateToReMap.get(boChangeDate);
        if (null == matchReDy) {
            // 前面某一条记录恰好生命周期跨度，能覆盖boChangeDate
            matchReDy = dateToReMap.values().stream()
                    .filter(dy -> {
                        Date periodStartDate = dy.getDate("accmtperiodid.accmtstartdate");
                        Date periodEndDate = dy.getDate("accmtperiodid.accmtenddate");
                        return boChangeDate.compareTo(periodStartDate) >= 0 && boChangeDate.compareTo(periodEndDate) <= 0;
                    })
                    .findFirst()
                    .orElse(null);
        }
        return matchReDy;
    }

    /**
     * 考勤档案作废/入职撤销：所有关联的累计记录和累计周期都删除
     */
    private static boolean reviseAfterAttFileBoDiscard(Set<Long> discardAffFileBoIdList) {
        if (WTCCollections.isEmpty(discardAffFileBoIdList)) {
            return true;
        }
        // The same attfileid filter is used for both entities, so every record and every period of
        // those files is selected.
        QFilter attFileQFilter = new QFilter("attfileid", "in", discardAffFileBoIdList);
        batchQueryAndDelete(accmtBaseHelper, "wtte_accmtrecord", attFileQFilter);
        batchQueryAndDelete(accmtPeriodHelper, "wtte_accmtperiod", attFileQFilter);
        return true;
    }

    /**
     * 批量查询并删除
     */
    private static void batchQueryAndDelete(HRBaseServiceHelper helper, String entityName, QFilter filter) {
        // Rows per pass come from a system parameter, with a default of 200000.
        int top = WTCAppContextHelper.getWTCParamWithSystemCompat()
                .getIntValue("kd.wtc.wtte.accrecord.batch.query.delete.num", 200000);
        List<Long> ids;
        // Each pass reads up to top ids that still match and deletes them, so the next query finds
        // the rows that remain. The loop ends when a query returns nothing; for example, 450000
        // rows at the default take three deleting passes and one empty pass.
        do {
            ids = new ArrayList<>(10);
            try (DataSet rows = helper.queryDataSet(entityName, "id", new QFilter[]{filter}, null, top)) {
                while (rows.hasNext()) {
                    Row row = rows.next();
                    ids.add(row.getLong("id"));
                }
            }
            if (WTCCollections.isNotEmpty(ids)) {
                helper.delete(ids.toArray(new Long[0]));
            }
        } while (WTCCollections.isNotEmpty(ids));
    }

    /**
     * 员工离职：复用生效日期之后考勤档案记录修正逻辑
     */
    private static boolean reviseAfterPersonResign(Map<Long, LocalDate> boIdToHappenDateMap) {
        return batchDoReviseAfterAttFileChange(boIdToHappenDateMap);
    }

    /**
     * 考勤档案发生生效日期之后的变更的重算记录修正逻辑
     */
    private static boolean batchDoReviseAfterAttFileChange(Map<Long, LocalDate> boIdToHappenDateMap) {
        if (WTCCollections.isEmpty(boIdToHappenDateMap)) {
            return true;
        }
        // 1，查询所有的重算记录
        // 2，(考勤档案, 考勤项目, 重算记录)map
        Map<Long, Map<Long, List<DynamicObject>>> boIdToAttitemMap = batchGetAttitemToReDyMap(boIdToHappenDateMap);
        if (WTCCollections.isEmpty(boIdToAttitemMap)) {
            return true;
        }
        // Records of all files are merged per item only so that every referenced period can be
        // loaded in a single query.
        Map<Long, List<DynamicObject>> allAttitemToReDyMap = new HashMap<>(16);
        boIdToAttitemMap.values().forEach(attitemToReDyMap -> attitemToReDyMap.forEach((attItemId, list) -> {
            allAttitemToReDyMap.computeIfAbsent(attItemId, k -> new ArrayList<>()).addAll(list);
        }));
        //2，关联周期map
        Map<Long, DynamicObject> accmtPeriodDyMap = getBaseOrPeriodDyMap(allAttitemToReDyMap);
        // One collector gathers the deletes and updates of all files, so the writes happen once
        // after every file is processed.
        ReviseDataCollector collector = new ReviseDataCollector();
        boIdToHappenDateMap.forEach((beforeAttFileBoId, happenDate) -> {
            Map<Long, List<DynamicObject>> attitemToReDyMap = boIdToAttitemMap.get(beforeAttFileBoId);
            if (WTCCollections.isEmpty(attitemToReDyMap)) {
                return;
            }
            // Converted to Date so that it can be compared with owndate and the period start and
            // end dates.
            Date boChangeDate = WTCDateUtils.toDate(happenDate);
            collectReviseData(attitemToReDyMap, accmtPeriodDyMap, boChangeDate, collector);
        });
        flushReviseData(collector);
        return true;
    }

    /**
     * 收集所有受影响重算记录
     */
    private static void collectReviseData(Map<Long, List<DynamicObject>> attitemToReDyMap,
            Map<Long, DynamicObject> accmtPeriodDyMap, Date boChangeDate,
            ReviseDataCollector collector) {
        // Within each item, records are split by cycle set and keyed by owndate; two records with
        // the same owndate in one cycle set leave only the later one in the map.
        attitemToReDyMap.forEach((attitemId, reDys) -> {
            // cycsetId->(归属日期->记录)
            Map<Long, Map<Date, DynamicObject>> cycsetIdToReDyMap = new HashMap<>(16);
            reDys.forEach(dy -> {
                Map<Date, DynamicObject> sortRecords = cycsetIdToReDyMap.computeIfAbsent(dy.getLong("accmtperiodid.cycsetid.id"), key -> new HashMap<>());
                sortRecords.put(dy.getDate("owndate"), dy);
            });
            cycsetIdToReDyMap.forEach((cycsetId, dateToReMap) -> {
                // 1，boChangeDate匹配
                DynamicObject matchReDy = getDateMatchedRecordDy(dateToReMap, boChangeDate);
                // No record's date or period covers the change date, so this cycle set is left
                // untouched.
                if (null == matchReDy) {
                    return;
                }
                Date periodStartDate = matchReDy.getDate("accmtperiodid.accmtstartdate");
                Date periodEndDate = matchReDy.getDate("accmtperiodid.accmtenddate");

                // 2，付端重算结果
                if (boChangeDate.compareTo(periodStartDate) <= 0) {
                    // 匹配的记录整条都失效，并且难以确定在boChangeDate之前是否有记录
                    List<DynamicObject> toReviseReDys = dateToReMap.keySet().stream()
                            .filter(date -> date.compareTo(boChangeDate) >= 0)
                            .map(dateToReMap::get)
                            .collect(Collectors.toList());
                    for (DynamicObject toReviseReDy : toReviseReDys) {
                        // 重算记录修正
                        collector.deleteAccmtBaseIds.add(toReviseReDy.getLong("id"));
                        // 考勤周期修正
                        collector.deleteAccmtPeriodIds.add(
                                WTCDynamicObjectUtils.getBaseDataId(toReviseReDy, "accmtperiodid"));
                    }
                } else {
                    // 用前一条记录更新考勤周期
                    Optional<Date> preDateOpl = dateToReMap.keySet().stream()
                            .filter(date -> date.compareTo(boChangeDate) < 0)
                            .max(Date::compareTo);
                    if (preDateOpl.isPresent()) {
                        DynamicObject preReDy = dateToReMap.get(preDateOpl.get());
                        BigDecimal preValue = preReDy.getBigDecimal("valuelong");
                        DynamicObject updateValuePeriodDy =
                                accmtPeriodDyMap.get(WTCDynamicObjectUtils.getBaseDataId(preReDy, "accmtperiodid"));
                        // A period missing from the loaded map is skipped, so its value is not
                        // reset.
                        if (null != updateValuePeriodDy) {
                            // 这里后续更新
                            updateValuePeriodDy.set("valuelong", preValue);
                            collector.updateAccmtPeriodDys.add(updateValuePeriodDy);
                        }
                    }
                    // 在本期内更迭未刷掉
                    List<DynamicObject> toReviseReDys = dateToReMap.keySet().stream()
                            .filter(date -> date.compareTo(boChangeDate) >= 0 && date.compareTo(periodEndDate) <= 0)
                            .map(dateToReMap::get)
                            .collect(Collectors.toList());
                    for (DynamicObject toReviseReDy : toReviseReDys) {
                        collector.deleteAccmtBaseIds.add(toReviseReDy.getLong("id"));
                    }
                    // 次期内更迭未刷掉
                    List<DynamicObject> nextToReviseReDys = dateToReMap.keySet().stream()
                            .filter(date -> date.compareTo(periodEndDate) > 0)
                            .map(dateToReMap::get)
                            .collect(Collectors.toList());
                    for (DynamicObject nextToReviseReDy : nextToReviseReDys) {
                        collector.deleteAccmtBaseIds.add(nextToReviseReDy.getLong("id"));
                        collector.deleteAccmtPeriodIds.add(
                                WTCDynamicObjectUtils.getBaseDataId(nextToReviseReDy, "accmtperiodid"));
                    }
                }
            });
        });
    }

    /**
     * 一次性更新所有受影响重算记录
     */
    private static void flushReviseData(ReviseDataCollector collector) {
        // Record ids are deleted first, then period ids, and only after that are the updated
        // periods saved.
        batchDelete(accmtBaseHelper, collector.deleteAccmtBaseIds);
        batchDelete(accmtPeriodHelper, collector.deleteAccmtPeriodIds);
        if (WTCCollections.isNotEmpty(collector.updateAccmtPeriodDys)) {
            accmtPeriodHelper.save(collector.updateAccmtPeriodDys.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 分批删除
     */
    private static void batchDelete(HRBaseServiceHelper helper, List<Long> ids) {
        if (WTCCollections.isEmpty(ids)) {
            return;
        }
        // 默认20万
        final int batchSize = WTCAppContextHelper.getWTCParamWithSystemCompat()
                .getIntValue("kd.wtc.wtte.accrecord.batch.query.delete.num", 200000);
        // Splits the list into fixed-size slices; for example, 450000 ids at the default size
        // become deletes of 200000, 200000 and 50000.
        for (int i = 0; i < ids.size(); i += batchSize) {
            List<Long> batch = ids.subList(i, Math.min(i + batchSize, ids.size()));
            helper.delete(batch.toArray(new Long[0]));
        }
    }

    /**
     * Holds the pending writes that flushReviseData applies: record ids to delete, period ids to
     * delete, and period objects whose valuelong was already set.
     */
    private static class ReviseDataCollector {
        final List<Long> deleteAccmtBaseIds = new ArrayList<>(10);
        final List<Long> deleteAccmtPeriodIds = new ArrayList<>(10);
        final List<DynamicObject> updateAccmtPeriodDys = new ArrayList<>(10);
    }

    /**
     * 批量查询重算记录，按(考勤档案, 考勤项目)分组。
     *
     * @param boIdToHappenDateMap    档案id与变化日期
     */
    private static Map<Long, Map<Long, List<DynamicObject>>> batchGetAttitemToReDyMap(
            Map<Long, LocalDate> boIdToHappenDateMap) {
        if (WTCCollections.isEmpty(boIdToHappenDateMap)) {
            return Collections.emptyMap();
        }
        // 查询区间包括变动日期，因为至少有一条记录的生命周期包括变动日期，查询出来的考勤项目都是该档案下的
        List<Long> attFileBoIdList = new ArrayList<>(boIdToHappenDateMap.keySet());
        // Only the earliest happen date across all files bounds the query, so files with later
        // dates also get older records, and the per-file logic filters them by its own date.
        LocalDate minHappenDate = boIdToHappenDateMap.values().stream()
                .min(LocalDate::compareTo)
                .orElse(null);
        // Going back one day lets a record owned the day before the earliest change be loaded,
        // which can serve as the previous record in collectReviseData.
        minHappenDate = minHappenDate != null ? minHappenDate.minusDays(1) : null;
        QFilter attFileQFilter = new QFilter("attfileid", "in", attFileBoIdList);
        // 归属日期>=最早变动日期的前一天，或所属周期结束日期>=最早变动日期
        QFilter[] filters = minHappenDate == null ? new QFilter[] {attFileQFilter} :
                new QFilter[]{attFileQFilter, new QFilter("owndate", ">=", WTCDateUtils.toDate(minHappenDate))
                        .or(new QFilter("accmtperiodid.accmtenddate", ">=",
                                WTCDateUtils.toDate(minHappenDate.plusDays(1))))};
        // Loads full record objects, because the grouping and the revise step read the period
        // dates, cycle set, owndate and valuelong from them.
        DynamicObject[] accmtRecordDys = accmtBaseHelper.loadDynamicObjectArray(filters);
        if (accmtRecordDys.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, Map<Long, List<DynamicObject>>> result = new HashMap<>(16);
        for (DynamicObject accmtRecordDy : accmtRecordDys) {
            long boId = WTCDynamicObjectUtils.getBaseDataId(accmtRecordDy, "attfileid");
            long attItemId = WTCDynamicObjectUtils.getBaseDataId(accmtRecordDy, "attitemid");
            result.computeIfAbsent(boId, k -> new HashMap<>(16))
                    .computeIfAbsent(attItemId, k -> new ArrayList<>())
                    .add(accmtRecordDy);
        }

        return result;
    }

    /**
     * Collects the distinct period ids referenced by the records, loads them in one query, and
     * maps id to period; if an id repeats, the later object is kept.
     */
    private static Map<Long, DynamicObject> getBaseOrPeriodDyMap(
            Map<Long, List<DynamicObject>> attitemToReDyMap) {
        Set<Long> accmtPeriodIds = new HashSet<>(16);
        attitemToReDyMap.values().forEach(list -> accmtPeriodIds.addAll(
                        list.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "accmtperiodid"))
                                .collect(Collectors.toSet())));
        DynamicObject[] accmtPeriodDys = accmtPeriodHelper.loadDynamicObjectArray(
                        new QFilter[]{new QFilter("id", "in", accmtPeriodIds)});
        return Arrays.stream(accmtPeriodDys)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (v1, v2) -> v2));
    }
}
