/*
 * Maps each person's requested dates to an attendance period entry and its period.
 * getPeriodBillCheckResult loads every person's attendance period records within fifty years
 * either side of today, plus the entries of the periods those records reference, grouped by period
 * id. It then calls initPeriodBillCheckResult once per person, which picks a record relative to
 * today and writes an (entry id, period id) pair, or null, for each requested date.
 * getLastPerAttPeriod, getTuple and getTupleByPeriodEntry serve that per-person step, and
 * getLastPerAttPeriod relies on the record list having been sorted by start date first.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.model.period.PeriodEntryBaseModel;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class AttPeriodCommonService {
    private static final String END_DATE = "enddate";
    private static final String KEY_BEGIN_DATE = "begindate";

    /**
     * Fetches the instance from the application context rather than constructing one, so callers
     * share whatever instance the context holds.
     */
    public static AttPeriodCommonService getInstance() {
        return WTCAppContextHelper.getBean(AttPeriodCommonService.class);
    }


    /**
     * 获取人员对应日期的考勤期间数据
     * 1、根据考勤期间档案获取，获取当前日期所在的生效期间数据，当前日期无生效期间时：
     * (1)传入日期早于当前日期，找出结束日期早于当前日期的最后一条档案记录取该期间
     * (2)传入日期不早于当前日期，找出开始日期晚于当前日期的第一条档案记录取该期间
     * (3)上述情况都没有，则没有考勤期间数据，单据可以传null
     */
    public PeriodBillCheckResult getPeriodBillCheckResult(Map<Long, List<LocalDate>> dateListMap) {
        // Both maps are presized to the number of people and given to the result while still
        // empty; the rest of the method fills these same maps in place.
        Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryMap = Maps.newHashMapWithExpectedSize(dateListMap.size());
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap = Maps.newHashMapWithExpectedSize(dateListMap.size());
        PeriodBillCheckResult periodBillCheckResult = new PeriodBillCheckResult(personToDateToPeriodEntryMap, periodEntryBaseModelMap);
        // An empty input map returns the result with two empty maps and runs no query.
        if (WTCCollections.isEmpty(dateListMap)) {
            return periodBillCheckResult;
        }
        Set<Long> personSet = dateListMap.keySet();
        // More than 500 distinct people is rejected with a business exception before any query
        // runs; exactly 500 is allowed.
        if (WTCCollections.isNotEmpty(personSet) && personSet.size() > 500) {
            throw new KDBizException(ResManager.loadKDString("最多处理500人数据。", "AttPeriodCommonService_0",
                    "wtc-wtbs-business",
                    new Object[0]));
        }
        // The query window is today minus and plus fifty years, so records and entries outside
        // that range are never considered.
        LocalDate now = LocalDate.now();
        LocalDate minLocalDate = now.minusYears(50L);
        LocalDate maxLocalDate = now.plusYears(50L);
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setEmployeeIdSet(personSet);
        perAttPeriodQueryParam.setStartDate(WTCDateUtils.toDate(minLocalDate));
        perAttPeriodQueryParam.setEndDate(WTCDateUtils.toDate(maxLocalDate));
        perAttPeriodQueryParam.setProperties("startdate, enddate, periodentry, period, employee, employee.id");
        List<DynamicObject> perAttPeriodDyArr = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(perAttPeriodQueryParam);
        // Records are grouped by employee id so each person's list can be sorted and searched on
        // its own; the collected period ids drive the entry query below.
        Map<Long, List<DynamicObject>> perAttPeriodMap = perAttPeriodDyArr.stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")));
        Set<Long> periodIdSet = perAttPeriodDyArr.stream().map(dy -> (dy.getLong("period"))).collect(Collectors.toSet());
        // 获取考勤期间档明细数据
        HRBaseServiceHelper periodEntryServiceHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // Entries are kept only if they overlap the fifty-year window: ending on or after its
        // start and beginning on or before its end.
        QFilter qFilter = new QFilter("masterid", "in", periodIdSet);
        qFilter.and(new QFilter(END_DATE, ">=", minLocalDate));
        qFilter.and(new QFilter(KEY_BEGIN_DATE, "<=", maxLocalDate));
        // Sorting by begindate ascending here means each per-period list built below is in
        // ascending start order.
        DynamicObject[] periodEntryDyArr = periodEntryServiceHelper.query("begindate,enddate,masterid,id", new QFilter[]{qFilter}, "begindate asc");
        for (DynamicObject dynamicObject : periodEntryDyArr) {
            long periodId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "masterid");
            List<PeriodEntryBaseModel> periodEntryBaseModels = periodEntryBaseModelMap.computeIfAbsent(periodId, key -> Lists.newArrayListWithExpectedSize(10));
            PeriodEntryBaseModel periodEntryBaseModel = new PeriodEntryBaseModel();
            periodEntryBaseModel.setEndDate(WTCDateUtils.toLocalDate(dynamicObject.getDate(END_DATE)));
            periodEntryBaseModel.setStartDate(WTCDateUtils.toLocalDate(dynamicObject.getDate(KEY_BEGIN_DATE)));
            periodEntryBaseModel.setId(dynamicObject.getLong("id"));
            periodEntryBaseModel.setPeriodId(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "masterid"));
            periodEntryBaseModels.add(periodEntryBaseModel);
        }
        // Every requested person gets a date map in the result, even with no records, in which
        // case all of that person's dates map to null.
        dateListMap.forEach((personId, dates) -> {
            initPeriodBillCheckResult(personToDateToPeriodEntryMap, periodEntryBaseModelMap, now, perAttPeriodMap, personId, dates);
        });
        return periodBillCheckResult;
    }

    private void initPeriodBillCheckResult(Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryMap, Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap, LocalDate now, Map<Long, List<DynamicObject>> perAttPeriodMap, Long personId, List<LocalDate> dates) {
        List<DynamicObject> perAttPeriodList = perAttPeriodMap.get(personId);
        Map<LocalDate, Tuple<Long, Long>> localDateTupleMap = personToDateToPeriodEntryMap.computeIfAbsent(personId, (key) -> Maps.newHashMapWithExpectedSize(dates.size()));
        if (WTCCollections.isNotEmpty(perAttPeriodList)) {
            // Sorts the person's list in place by start date, which the backward scan in
            // getLastPerAttPeriod depends on.
            perAttPeriodList.sort(Comparator.comparing(d -> d.getDate("startdate")));
            // A record covering today (start on or before and end on or after, both inclusive)
            // wins for every requested date regardless of the date itself, and that record's own
            // periodentry and period ids are used.
            Optional<DynamicObject> any = perAttPeriodList.stream().filter(d ->
                    ((!WTCDateUtils.toLocalDate(d.getDate("startdate")).isAfter(now))
                            && (!WTCDateUtils.toLocalDate(d.getDate("enddate")).isBefore(now)))).findAny();
            if (any.isPresent()) {
                DynamicObject dynamicObject = any.get();
                Tuple<Long, Long> tuple = getTuple(dynamicObject);
                for (LocalDate localDate : dates) {
                    localDateTupleMap.put(localDate, tuple);
                }
            } else {
                for (LocalDate localDate : dates) {
                    // With no record covering today, each date is only compared with today, not
                    // matched to a record by its own value. Example: one record ended ten days ago
                    // and another starts twenty days from now; a date of today or later gets the
                    // later record's period, an earlier date gets the earlier one.
                    int compareResult = localDate.compareTo(now);
                    // 如果这个日期等于当前日期或晚于当前日期
                    if (compareResult >= 0) {
                        Optional<DynamicObject> next = perAttPeriodList.stream().filter(d -> WTCDateUtils.toLocalDate(d.getDate("startdate")).isAfter(now)).findFirst();
                        if (next.isPresent()) {
                            DynamicObject dynamicObject = next.get();
                            // Here the pair comes from the period's loaded entry list, matched by
                            // the record's periodentry field, and is null when that entry was not
                            // loaded in the window.
                            Tuple<Long, Long> tuple = getTupleByPeriodEntry(dynamicObject, periodEntryBaseModelMap);
                            localDateTupleMap.put(localDate, tuple);
                            continue;
                        }
                        localDateTupleMap.put(localDate, null);
                    } else { // 时间小于当前日期
                        DynamicObject lastPerAttPeriod = getLastPerAttPeriod(now, perAttPeriodList);
                        if (lastPerAttPeriod != null) {
                            Tuple<Long, Long> tuple = getTupleByPeriodEntry(lastPerAttPeriod, periodEntryBaseModelMap);
                            localDateTupleMap.put(localDate, tuple);
                            continue;
                        }
                        localDateTupleMap.put(localDate, null);
                    }
                }
            }
        } else {
            for (LocalDate localDate : dates) {
                localDateTupleMap.put(localDate, null);
            }
        }
    }

    /**
     * Walks from the latest start date backwards and returns the first record ending strictly
     * before today, or null if there is none.
     */
    private DynamicObject getLastPerAttPeriod(LocalDate now, List<DynamicObject> perAttPeriodList) {
        for (int i = perAttPeriodList.size() - 1; i >= 0; i--) {
            DynamicObject dynamicObject = perAttPeriodList.get(i);
            if (WTCDateUtils.toLocalDate(dynamicObject.getDate(END_DATE)).isBefore(now)) {
                return dynamicObject;
            }
        }
        return null;
    }

    private Tuple<Long, Long> getTuple(DynamicObject dynamicObject) {
        return new Tuple<>(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "periodentry"),
                WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "period"));
    }

    /**
     * Looks up the entries loaded for the record's period and returns the one matching the
     * record's periodentry as (entry id, period id); returns null when no such entry was loaded.
     */
    private Tuple<Long, Long> getTupleByPeriodEntry(DynamicObject dynamicObject, Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap) {
        long periodId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "period");
        long periodEntryId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "periodentry");
        List<PeriodEntryBaseModel> periodEntryBaseModels = periodEntryBaseModelMap.get(periodId);
        if (WTCCollections.isNotEmpty(periodEntryBaseModels)) {
            Optional<PeriodEntryBaseModel> any = periodEntryBaseModels.stream()
                    .filter(m -> Long.valueOf(periodEntryId).equals(m.getId())).findAny();
            if (any.isPresent()) {
                PeriodEntryBaseModel periodEntryBaseModel = any.get();
                return Tuple.of(periodEntryBaseModel.getId(), periodEntryBaseModel.getPeriodId());
            }
        }
        return null;
    }


}
