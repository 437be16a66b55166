/*
 * Collects, for one batch of ArchiveControlItem, the data that archive-control checks look up: the
 * period schedules of each attendance file, the attendance period entries those schedules
 * reference, and each file's state record with its storage-to date. Instances come only from of(),
 * which also derives the file ids from the items. Each map getter queries on first use over the
 * span from the earliest item start to the latest item end, then caches the result. The matching
 * setters sort each list by start date, so the per-date lookups return the earliest range that
 * contains the date. The period-entry map depends on the schedule map, because its period ids are
 * read from the loaded schedules.
 */
package kd.wtc.wtbs.business.archctrl.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class ArchiveControlRequestContext implements Serializable {
    private static final Log LOG = LogFactory.getLog(ArchiveControlRequestContext.class);

    private List<ArchiveControlItem> archiveControlItems;
    private List<Long> attFileBoIds;

    /**
     * 考勤档案-期间排班
     */
    private Map<Long, List<DynamicObject>> attFilePeriodSchDyMap;

    /**
     * 考勤期间明细
     */
    private Map<Long, List<DynamicObject>> periodEntryDysMap;

    /**
     * 考勤状态信息(考勤档案ID, 状态信息）
     */
    private Map<Long, DynamicObject> attStateInfoMap;

    /**
     * The private constructor makes this the only way to build a context, which ensures
     * attFileBoIds is derived from the items. A null list leaves both the items and the ids null.
     */
    public static ArchiveControlRequestContext of(List<ArchiveControlItem> archiveControlItems) {
        ArchiveControlRequestContext context = new ArchiveControlRequestContext();
        context.setArchiveControlItems(archiveControlItems);
        return context;
    }

    private ArchiveControlRequestContext() {
    }

    public List<ArchiveControlItem> getArchiveControlItems() {
        return archiveControlItems;
    }

    /**
     * Ids are rebuilt only for a non-null list, one per item, so duplicates are kept. A null
     * argument clears the items but keeps the ids from the previous call, and maps that are
     * already cached are never reset.
     */
    public void setArchiveControlItems(List<ArchiveControlItem> archiveControlItems) {
        if (archiveControlItems != null) {
            this.attFileBoIds = archiveControlItems.stream().map(ArchiveControlItem::getAttFileBoId)
                .collect(Collectors.toList());
        }
        this.archiveControlItems = archiveControlItems;
    }

    public List<Long> getAttFileBoIds() {
        return this.attFileBoIds;
    }

    /**
     * The query runs once. Any result, including an empty map, is cached, and later calls return
     * it without querying again.
     */
    public Map<Long, List<DynamicObject>> getAttFilePeriodSchDyMap() {
        if (this.attFilePeriodSchDyMap == null) {
            Map<Long, List<DynamicObject>> schDyMap =
                queryAttFilePeriodSchDysMap(getAttFileBoIds(), getMinDate(), getMaxDate());
            setAttFilePeriodSchDyMap(schDyMap);
        }
        return attFilePeriodSchDyMap;
    }

    public void setAttFilePeriodSchDyMap(Map<Long, List<DynamicObject>> attFilePeriodSchDyMap) {
        if (attFilePeriodSchDyMap != null) {
            for (List<DynamicObject> list : attFilePeriodSchDyMap.values()) {
                if (list != null) {
                    // Sorts the lists in place, so the caller's lists are reordered. Every
                    // startdate must be non-null, because natural-order comparison cannot handle
                    // null.
                    list.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
                }
            }
        }
        this.attFilePeriodSchDyMap = attFilePeriodSchDyMap;
    }

    public Map<Long, List<DynamicObject>> getPeriodEntryDysMap() {
        if (this.periodEntryDysMap == null) {
            // The period ids come from the "period" reference of every cached schedule, so calling
            // this first loads the schedule map if needed. A Set collapses schedules that share a
            // period.
            Set<Long> periodIdSet = getAttFilePeriodSchDyMap().values().stream().flatMap(Collection::stream)
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "period")).collect(Collectors.toSet());
            Map<Long, List<DynamicObject>> periodEntrysMap =
                queryPeriodEntryMap(periodIdSet, getMinDate(), getMaxDate());
            setPeriodEntryDysMap(periodEntrysMap);
        }

        return periodEntryDysMap;
    }

    public void setPeriodEntryDysMap(Map<Long, List<DynamicObject>> periodEntryDysMap) {
        if (periodEntryDysMap != null) {
            for (List<DynamicObject> list : periodEntryDysMap.values()) {
                if (list != null) {
                    list.sort(Comparator.comparing(dy -> dy.getDate("begindate")));
                }
            }
        }
        this.periodEntryDysMap = periodEntryDysMap;
    }

    public Map<Long, DynamicObject> getAttStateInfoMap() {
        if (this.attStateInfoMap == null) {
            this.attStateInfoMap = queryAttStateInfoDyMap(getAttFileBoIds());
        }
        return attStateInfoMap;
    }

    public void setAttStateInfoMap(Map<Long, DynamicObject> attStateInfoMap) {
        this.attStateInfoMap = attStateInfoMap;
    }

    /**
     * Scans the file's start-sorted schedules and returns the first one whose start and end dates
     * bracket the given date. It returns null when the file has no schedules or none match.
     */
    public DynamicObject getPeriodSch(Long attFileId, Date date) {
        List<DynamicObject> periodSchDys = getAttFilePeriodSchDyMap().get(attFileId);
        if (WTCCollections.isNotEmpty(periodSchDys)) {
            for (DynamicObject periodSchDy : periodSchDys) {
                if (WTCDateUtils.betweenDate(date, periodSchDy.getDate("startdate"), periodSchDy.getDate("enddate"))) {
                    return periodSchDy;
                }
            }
        }
        return null;
    }

    /**
     * Uses the begindate-sorted entries of the period, takes the first entry whose range holds the
     * date, and resolves its deadline through the static getDeadLine. It can therefore throw
     * KDBizException for an entry that has neither a deadline nor an end date.
     */
    public Date getDeadLine(Long periodId, Date date) {
        List<DynamicObject> periodEntryDys = getPeriodEntryDysMap().get(periodId);
        if (WTCCollections.isNotEmpty(periodEntryDys)) {
            for (DynamicObject periodEntryDy : periodEntryDys) {
                if (WTCDateUtils.betweenDate(date, periodEntryDy.getDate("begindate"), periodEntryDy.getDate("enddate"))){
                    return getDeadLine(periodEntryDy);
                }
            }
        }
        return null;
    }

    /**
     * Returns null both when the file has no state record and when that record has no storageto
     * value.
     */
    public Date getStorageTo(Long attFileBoId) {
        DynamicObject attStateInfoDy = getAttStateInfoMap().get(attFileBoId);
        if (attStateInfoDy != null) {
            return attStateInfoDy.getDate("storageto");
        }
        return null;
    }

    /**
     * The window is the earliest start and the latest end over all items, gaps included. For
     * ranges of day 1 to 10 and day 20 to 25, the queries cover day 1 to 25. An empty item list
     * yields null, and each item must have a non-null range and non-null start and end dates.
     */
    public Date getMinDate() {
        return getArchiveControlItems().stream()
            .map(ArchiveControlItem::getBizDateRange)
            .map(DateRange::getStartDate).min(Date::compareTo).orElse(null);
    }

    public Date getMaxDate() {
        return getArchiveControlItems().stream()
            .map(ArchiveControlItem::getBizDateRange)
            .map(DateRange::getEndDate).max(Date::compareTo).orElse(null);
    }

    public static Map<Long, DynamicObject> queryAttStateInfoDyMap(Collection<Long> attFileBoIds) {
        HRBaseServiceHelper stateHelper = HRBaseServiceHelper.create("wtp_attstateinfo");
        DynamicObject[] statedys = stateHelper
            .queryOriginalArray("id,fileboid,storageto",
                new QFilter[] {new QFilter("fileboid", "in", attFileBoIds)});
        // If several state records share a fileboid, the merge function keeps the one returned
        // last.
        return Arrays.stream(statedys)
            .collect(Collectors.toMap(dy -> dy.getLong("fileboid"), Function.identity(), (v1, v2) -> v2));
    }

    public static Map<Long, List<DynamicObject>> queryAttFilePeriodSchDysMap(List<Long> attFileBoIds, Date minDate,
        Date maxDate) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setStartDate(minDate);
        queryParam.setEndDate(maxDate);
        queryParam.setFileBoIdSet(new HashSet<>(attFileBoIds));
        queryParam.setProperties("id, attfileid,attfileid.id,attfilevid, startdate, enddate,period,period.isdeadline");
        List<DynamicObject> schDyList = AttFileScheduleServiceImpl.getInstance()
            .queryAttFileScheduleByList(AttFileScheduleConfig.PERIOD, queryParam);
        // Groups the schedules by their "attfileid" value. groupingBy never yields null, so an
        // empty result is an empty map.
        Map<Long, List<DynamicObject>> schDyMap =
            schDyList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("attfileid")));
        return schDyMap;
    }

    public static Map<Long, List<DynamicObject>> queryPeriodEntryMap(Set<Long> periodIdSet, Date minDate, Date maxDate) {
        HRBaseServiceHelper periodEntryHelper = HRBaseServiceHelper.create("wtp_attperiodentry");
        QFilter qFilter = new QFilter("masterid", "in", periodIdSet);
        // Together the two bounds keep every entry that overlaps the window, not just those inside
        // it. With a window of day 10 to 20, an entry from day 5 to 12 passes, since 5 <= 20 and
        // 12 >= 10. A null bound drops that side of the test.
        if(maxDate != null) {
            qFilter.and(new QFilter("begindate", "<=", maxDate));
        }
        if(minDate != null) {
            qFilter.and(new QFilter("enddate", ">=", minDate));
        }
        DynamicObject[] periodEntryDys = periodEntryHelper
            .queryOriginalArray("id,begindate,enddate,masterid,deadline",
                qFilter.toArray(), "masterid,begindate");
        return Arrays.stream(periodEntryDys).collect(Collectors.groupingBy(dy -> dy.getLong("masterid")));
    }

    public static Date getDeadLine(DynamicObject periodEntryDy){
        Date deadline = periodEntryDy.getDate("deadline");
        // A configured deadline on the entry takes precedence over the computed end-of-day value.
        if(deadline != null) {
            return deadline;
        }

        Date endDate = periodEntryDy.getDate("enddate");
        if(endDate == null) {
            // An entry with neither a deadline nor an end date is treated as broken data and
            // aborts the request.
            throw new KDBizException("attperiod entry data is error.");
        }

        // 未配置截止时间时取期间结束日的23:59:59
        Calendar instance = Calendar.getInstance();
        instance.setTime(endDate);
        instance.set(Calendar.HOUR_OF_DAY, 23);
        instance.set(Calendar.MINUTE, 59);
        instance.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed, so repeated calls for the same entry give equal Dates. For
        // example, an end date of day 31 at 00:00 becomes day 31 at 23:59:59.000.
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTime();
    }

}
