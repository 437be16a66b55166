/*
 * Wraps a map of duty shifts per attendance file id and builds derived lookups from it on first
 * demand: a per-file map keyed by roster date time, each shift's version and clock-rule ids,
 * clock-rule version ids, and shift details by version id. setDutyShiftMap fixes the source and
 * its date range. initDateMap then indexes the source and writes shift version and clock-rule ids
 * into the DutyShift objects. initTakeRuleVId and initShiftHisMap read those written ids, so
 * initDateMap must run first. The caches are plain fields with no locking, and the DutyShift
 * objects are changed in place.
 */
package kd.wtc.wtbs.business.shift;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class DutyShiftQueryResponse implements DutyShiftResponse {

    private static final Log LOG = LogFactory.getLog(DutyShiftQueryResponse.class);

    /**
     * Earliest and latest roster dates over all duty shifts, or null when there are none; they
     * bound both history version queries.
     */
    private Date startDate;
    private Date endDate;
    // key: attFileId , value: attFile排班信息
    protected Map<Long, List<DutyShift>> dutyShiftMap;
    // key: shiftId
    private Map<Long, Shift> shiftDetailMap;

    // key: attFileId ; key: 排班日期.getTime(); value: dutyShift
    private Map<Long, Map<Long,DutyShift>> dutyShiftDateMap;

    // key: shiftVId
    private Map<Long, Shift> shiftHisMap;

    /**
     * Set once initTakeRuleVId has filled the clock-rule version ids, so that work runs at most
     * once per instance.
     */
    private boolean initOfTakeRuleVersion = false;

    public DutyShiftQueryResponse() {
    }

    public DutyShiftQueryResponse(Map<Long, List<DutyShift>> dutyShiftMap) {
        setDutyShiftMap(dutyShiftMap);
    }

    public Map<Long, Shift> getShiftDetailMap() {
        if (shiftDetailMap == null) {
            Set<Long> shiftBoIdSet = dutyShiftMap.values().stream().flatMap(Collection::stream)
                    .map(DutyShift::getShiftId)
                    .collect((Collectors.toSet()));
            shiftDetailMap = ShiftService.getInstance().getShiftEvalVoMapByVids(shiftBoIdSet);
        }
        return shiftDetailMap;
    }

    public Map<Long, List<DutyShift>> getDutyShiftMap() {
        return dutyShiftMap;
    }

    /**
     * Matches the day by comparing dates as yyyy-MM-dd strings, so the time of day is ignored.
     * Returns empty when the file has no entries, has no entry on that day, or has no detail for
     * the chosen shift id.
     */
    public Optional<Shift> getShiftByAttFileBoId(Long attFileBaseBoId, Date date) {
        List<DutyShift> dutyShifts = dutyShiftMap.get(attFileBaseBoId);
        if (dutyShifts == null || dutyShifts.isEmpty()) {
            return Optional.empty();
        }
        List<DutyShift> matchDateData = dutyShifts.stream().filter(ds -> WTCDateUtils.date2Str(date, "yyyy-MM-dd").equals(WTCDateUtils.date2Str(ds.getRosterDate(), "yyyy-MM-dd"))).collect(Collectors.toList());
        if (matchDateData.isEmpty()) {
            return Optional.empty();
        }
        // When one day has several entries, an entry whose roster type is "1" wins; otherwise the
        // first matching entry in list order is used.
        if (matchDateData.size() > 1) {
            Optional<DutyShift> any = matchDateData.stream().filter(ds -> "1".equals(ds.getRosterType()))
                    .findAny();
            if (!any.isPresent()) {
                Shift shift = getShiftDetailMap().get(matchDateData.get(0).getShiftId());
                if (shift == null) {
                    return Optional.empty();
                }
                return Optional.of(shift);
            }
            Shift shift = getShiftDetailMap().get(any.get().getShiftId());
            if (shift == null) {
                return Optional.empty();
            }
            return Optional.of(shift);
        } else {
            Shift shift = getShiftDetailMap().get(matchDateData.get(0).getShiftId());
            if (shift == null) {
                return Optional.empty();
            }
            return Optional.of(shift);
        }
    }

    public final void setDutyShiftMap(Map<Long, List<DutyShift>> dutyShiftMap) {
        if (dutyShiftMap == null) {
            // A null map becomes an empty one, so the date-range streams below yield null dates
            // instead of failing.
            dutyShiftMap = new HashMap<>(0);
        }
        if (dutyShiftMap.size() == 1 && PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            LOG.info("setDutyShiftMap.infos:{}", dutyShiftMap);
        }
        this.dutyShiftMap = dutyShiftMap;
        startDate = dutyShiftMap.values().stream().flatMap(Collection::stream)
                .map(DutyShift::getRosterDate)
                .min(Date::compareTo).orElse(null);
        endDate = dutyShiftMap.values().stream().flatMap(Collection::stream)
                .map(DutyShift::getRosterDate)
                .max(Date::compareTo).orElse(null);
    }

    @Override
    public Optional<DutyShift> getDutyShift(Long id, Date date) {
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        Map<Long, DutyShift> dateMap = dutyShiftDateMap.get(id);
        if (dateMap != null) {
            long time = date.getTime();
            return Optional.ofNullable(dateMap.get(time));
        }
        return Optional.empty();
    }

    @Override
    public Optional<Shift> getCurrShiftHis(Long id, Date date) {
        Optional<DutyShift> dutyShift = getDutyShift(id, date);
        if (dutyShift.isPresent()) {
            return getShiftHisData(dutyShift.get().getShiftVid());
        }
        return Optional.empty();
    }

    @Override
    public Optional<Shift> getShiftHisData(Long vid) {
        // initDateMap must run before initShiftHisMap because initDateMap sets the shift version
        // ids that initShiftHisMap collects.
        if (shiftHisMap == null) {
            initDateMap();
            initShiftHisMap();
        }
        return Optional.ofNullable(shiftHisMap.get(vid));
    }

    @Override
    public Map<Long, Map<Long, DutyShift>> getDutyShiftOfFileMap() {
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        return dutyShiftDateMap;
    }

    public Map<Long, Shift> getAllShiftHisVersionMap() {
        if (shiftHisMap == null) {
            initShiftHisMap();
        }
        return shiftHisMap;
    }

    /**
     * Unlike the lazy getters, always rebuilds shiftHisMap, then fills the clock-rule version ids
     * if that has not been done yet.
     */
    public void loadAll() {
        initShiftHisMap();
        initTakeRuleVId();
    }

    /**
     * 获取打卡规则版本id
     * @param id 考勤档案id
     * @param date 日期
     * @return 打卡规则vid，无排班时为0
     */
    public long getTakeCardRuleVid(Long id, Date date) {
        // Returns 0 when the file has no duty shift on that date; if no rule version matched, it
        // returns whatever value the DutyShift already held.
        if (!initOfTakeRuleVersion) {
            initTakeRuleVId();
        }
        Optional<DutyShift> dutyShift = getDutyShift(id, date);
        if (dutyShift.isPresent()) {
            return dutyShift.get().getTakeCardRuleVId();
        }
        return 0;
    }

    /**
     * Returns clock-rule BO ids and version ids mixed in one set, read from the date-indexed map
     * after making sure the version ids are filled.
     */
    public Set<Long> getAllTakeCardRuleIds() {
        initTakeRuleVId();
        Set<Long> ids = new HashSet<>();
        this.dutyShiftDateMap.values().stream()
                .flatMap(map -> map.values().stream())
                .forEach(
                        dutyShift -> {
                            ids.add(dutyShift.getTakeCardRuleId());
                            ids.add(dutyShift.getTakeCardRuleVId());
                        }
                );
        return ids;
    }

    private void initTakeRuleVId() {
        if (initOfTakeRuleVersion) {
            return;
        }
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        // Reads takeCardRuleId from the source lists. These are the same DutyShift objects that
        // initDateMap indexed and updated from the shift versions, which is why initDateMap must
        // run first.
        Set<Long> ruleBoIdSet = Sets.newHashSet();
        for (Map.Entry<Long, List<DutyShift>> entry : dutyShiftMap.entrySet()) {
            ruleBoIdSet.addAll(entry.getValue().stream().map(DutyShift::getTakeCardRuleId)
                    .collect(Collectors.toSet()));
        }

        Map<Long, List<DynamicObject>> ruleHisDyMap = getRosterTakeCardRuleVersionMap(ruleBoIdSet, startDate, endDate);

        // For each duty shift, the rule version found for its rule id and roster date replaces
        // takeCardRuleVId; shifts with no matching version keep their old value.
        dutyShiftDateMap.values().stream()
                .map(Map::values).flatMap(Collection::stream)
                .forEach(ds -> {
                    DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(ruleHisDyMap, ds.getTakeCardRuleId(), ds.getRosterDate());
                    if (currVersionDy != null) {
                        ds.setTakeCardRuleVId(currVersionDy.getLong("id"));
                    }
                });

        initOfTakeRuleVersion = true;
    }

    private void initShiftHisMap() {
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        Set<Long> shiftVidSet = dutyShiftDateMap.values().stream()
                .map(Map::values)
                .flatMap(Collection::stream)
                .map(DutyShift::getShiftVid)
                .collect(Collectors.toSet());
        shiftHisMap = ShiftService.getInstance().getShiftEvalVoMapByVids(shiftVidSet);
    }

    private void initDateMap() {
        if (dutyShiftDateMap != null) {
            return;
        }
        // Keys each file's entries by roster date getTime(). When two entries share a date, the
        // earlier one is kept only if its roster type is "1"; otherwise the later one replaces it.
        dutyShiftDateMap = Maps.newHashMapWithExpectedSize(dutyShiftMap.size());
        Set<Long> shiftBoIdSet= Sets.newHashSet();
        for (Map.Entry<Long, List<DutyShift>> entry : dutyShiftMap.entrySet()) {
            dutyShiftDateMap.put(entry.getKey(), entry.getValue().stream().collect(
                    Collectors.toMap(ds -> ds.getRosterDate().getTime(), Function.identity(), (ds1, ds2)-> "1".equals(ds1.getRosterType()) ? ds1 : ds2)
            ));
            shiftBoIdSet.addAll(entry.getValue().stream().map(DutyShift::getShiftId)
                    .collect(Collectors.toSet()));
        }

        Map<Long, List<DynamicObject>> shiftHisDyMap = getRosterShiftBOHisVersionMap(shiftBoIdSet, startDate, endDate);

        dutyShiftDateMap.values().stream()
                .map(Map::values).flatMap(Collection::stream)
                .forEach(ds -> {
                    // Copies the matched shift version's id and clock-rule id onto the duty shift;
                    // when no version is found, both stay as they were.
                    DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisDyMap, ds.getShiftId(), ds.getRosterDate());
                    if (currVersionDy != null) {
                        ds.setShiftVid(currVersionDy.getLong("id"));
                        ds.setTakeCardRuleId(currVersionDy.getLong("clockrule.id"));
                    }
                });

        if (dutyShiftDateMap.size() == 1 && PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            LOG.info("DutyShiftQueryResponse.dutyShiftDateMap.infos:{}", dutyShiftDateMap);
        }
    }

    /**
     * Loads wtbd_shift history versions for the given ids within startDate..endDate, also reading
     * clockrule.id and bsed. The result is keyed by the same ids that initDateMap looks up with
     * getShiftId.
     */
    public Map<Long, List<DynamicObject>> getRosterShiftBOHisVersionMap(Collection<Long> boIds, Date startDate, Date endDate) {
        return WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", boIds, startDate, endDate, "clockrule.id,bsed");
    }

    /**
     * Runs the same kind of query against wtbd_takecardrule, selecting only bsed.
     */
    private Map<Long, List<DynamicObject>> getRosterTakeCardRuleVersionMap(Collection<Long> boIds, Date startDate, Date endDate) {
        return WTCHisServiceHelper.queryHisVersionDyMap("wtbd_takecardrule", boIds, startDate, endDate, "bsed");
    }
}
