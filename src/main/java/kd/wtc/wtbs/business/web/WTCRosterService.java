/*
 * Reads, deduplicates, converts and saves person roster rows, reads organisation roster rows, and
 * counts workdays for repair and advance requests. Person roster reads go through
 * getPersonRosterDys or getPersonRosterWithFilter. These either load full objects by id or query
 * selected fields, then collapse duplicates with getDistinctDys, keeping the latest modifytime.
 * Raw rows become DutyShift models after their date types and date properties are loaded in bulk.
 * Writes go through saveRosterData, which assigns ids to new rows and saves them in batches, each
 * together with a history snapshot. deleteRosterData reuses both the query path and the save path
 * to stop rows instead of removing them, and the workday helpers first fix each request's ordered
 * date range before counting against one combined query.
 */
package kd.wtc.wtbs.business.web;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.roster.model.RosterQuery;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.lang.WTCErrorCodes;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.TimeUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 排班平台对外提供的service
 */
public class WTCRosterService {
    private static final Log LOG = LogFactory.getLog(WTCRosterService.class);

    /**
     * Shared helpers for the current person roster entity, its history entity and the date type
     * entity; saveRosterData writes current rows through the first and snapshots through the
     * second.
     */
    private static final HRBaseServiceHelper ROSTERHELPER = new HRBaseServiceHelper("wts_personroster");
    private static final HRBaseServiceHelper ROSTERHISHELPER = new HRBaseServiceHelper("wts_personrosterhis");
    private static final HRBaseServiceHelper DATETYPESERVICEHELPER = new HRBaseServiceHelper("wtbd_datetype");

    // orgroster(组织排班)字段
    private static final String ORG_ROSTER_SELECT_PROPERTY = "id,boid,adminorg.id adminorg,adminorg.name adminorgname,ischange,rosterdate,islock,plancomplete,shift.id shift,modifytime";

    // 工作日排班查询字段
    private static final String SELECT_WORKDAYS_PROPERTY = "id,boid,attfilebase,rosterdate,dateproperty,rostertype,modifytime";
    
    /**
     * 删除人员排班表
     */
    public static  int deleteRosterData(Map<Long,Map<Date,Date>> attFileDateRangeMap) {
        // Takes a map from attendance-file boid to a map of range start to range end. Matching
        // current roster rows are stopped rather than physically removed, and the number of
        // stopped rows is returned. A null or empty map returns 0 without querying.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTCRosterService.deleteRosterData:{}", attFileDateRangeMap);
        }
        if (WTCCollections.isEmpty(attFileDateRangeMap)) {
            return 0;
        }
            // 查询要删除的数据
            Set<Long> attFileBoIds = attFileDateRangeMap.keySet();
        // One query covers every file, with a window from the earliest range start to the latest
        // range end across all files; the exact per-file ranges are applied afterwards in memory.
        // For example, file A with day 1 to day 5 and file B with day 10 to day 12 query days 1 to
        // 12 for both, then keep only A's days 1 to 5 and B's days 10 to 12.
        Date startDate = attFileDateRangeMap.values().stream().filter(Objects::nonNull)
                .map(Map::keySet).flatMap(Collection::stream).filter(Objects::nonNull).min(Date::compareTo).orElse(null);
        Date endDate = attFileDateRangeMap.values().stream().filter(Objects::nonNull)
                .map(Map::values).flatMap(Collection::stream).filter(Objects::nonNull).max(Date::compareTo).orElse(null);

        // No select fields are given, so rows come back fully loaded through loadRosterDys, which
        // the later save needs; the date list and extra filter are null.
        RosterQuery rosterQuery = RosterQuery.of(new ArrayList<>(attFileBoIds), startDate, endDate, null, null);
        DynamicObject[] rosterDys = getPersonRosterDys(rosterQuery);
        if (rosterDys.length == 0) {
            return 0;
        }
        // 停用数据列表
        List<DynamicObject> stopRosterDys = Lists.newArrayListWithCapacity(rosterDys.length);
        // A row is stopped once it falls inside any one of its file's ranges, and the break keeps
        // a row from being added twice when ranges overlap. Rows with no roster date, and ranges
        // with a null bound, never match.
        for (DynamicObject rosterDy : rosterDys) {
            Date rosterdate = rosterDy.getDate("rosterdate");
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(rosterDy, "attfilebase");
            Map<Date, Date> dateDateMap = attFileDateRangeMap.get(fileBoId);
            if (rosterdate == null || dateDateMap == null) {
                continue;
            }
            for (Map.Entry<Date, Date> dateDateEntry : dateDateMap.entrySet()) {
                if (dateDateEntry.getKey() == null || dateDateEntry.getValue() == null) {
                    continue;
                }
                if (WTCDateUtils.betweenDay(rosterdate, dateDateEntry.getKey(), dateDateEntry.getValue())) {
                    stopRosterDys.add(rosterDy);
                    break;
                }
            }

        }
        // Stopping sets datastatus to -2 and rostersource to -1 and clears the shift; the row is
        // then written back by the save below, not deleted.
        for (DynamicObject stopRosterDy : stopRosterDys) {
            stopRosterDy.set("datastatus", "-2");
            stopRosterDy.set("rostersource", "-1");
            stopRosterDy.set("shift", null);// 置空
        }
        // These rows were loaded from the table and carry their boid, so saveRosterData takes its
        // update branch for them and writes a history snapshot for each batch.
        saveRosterData(stopRosterDys.toArray(new DynamicObject[0]));
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTCRosterService.deleteRosterData.size:{}", stopRosterDys.size());
        }
        return stopRosterDys.size();
    }

    /**
     * 根据人员范围和时间范围查询人员排班数据<br/>
     * 日期范围和日期列表分别查询后合并，同一人同一天同一排班类型只保留最新的一条
     *
     * @param rosterQuery {@link RosterQuery}
     * @return 人员排班数据
     */
    public static DynamicObject[] getPersonRosterDys(RosterQuery rosterQuery) {
        // Builds up to two date filters: a closed range when both start and end are set, and an
        // in-list when a date list is given. Both are combined with the current-version filter and
        // the query's own filter, run page by page, and the merged result is deduplicated.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTCRosterService.getPersonRosterDys.query:{}", rosterQuery);
        }

        QFilter currentVersionQFilter = WTCHisServiceHelper.isCurrentVersion(true);
        QFilter dateRangeFilter = null;
        // 添加日期范围过滤
        if (rosterQuery.getStartDate() != null && rosterQuery.getEndDate() != null) {
            dateRangeFilter = new QFilter("rosterdate", ">=", rosterQuery.getStartDate())
                    .and(new QFilter("rosterdate", "<=", rosterQuery.getEndDate()));
        }
        QFilter dateListFilter = null;
        // 添加日期过滤
        if (WTCCollections.isNotEmpty(rosterQuery.getDateList())) {
            // The list's earliest and latest dates are also added as range bounds on this same
            // filter object, next to the in condition.
            dateListFilter = new QFilter("rosterdate", "in", rosterQuery.getDateList());
            QFilter finalDateListFilter = dateListFilter;
            rosterQuery.getDateList().stream().min(Date::compareTo).ifPresent(minDate -> {
                finalDateListFilter.and(new QFilter("rosterdate", ">=", minDate));
            });
            rosterQuery.getDateList().stream().max(Date::compareTo).ifPresent(maxDate -> {
                finalDateListFilter.and(new QFilter("rosterdate", "<=", maxDate));
            });
        }

        DynamicObject[] allRosterDys;
        // No attendance-file ids means no query at all and an empty result, even when dates are
        // given.
        if (WTCCollections.isEmpty(rosterQuery.getAttFileBoIds())) {
            allRosterDys = new DynamicObject[0];
        } else {
            allRosterDys = batchQueryRosterData(rosterQuery.getSelectFields(), rosterQuery.getAttFileBoIds(), dateListFilter,
                    currentVersionQFilter, dateRangeFilter, rosterQuery.getqFilter());
        }
        // A row matched by both the range query and the list query is counted once here. Where one
        // file, day and roster type has several rows, the row with the latest modifytime is kept.
        DynamicObject[] distinctDys = getDistinctDys(allRosterDys);
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTCRosterService.getPersonRosterDys.result:{}", distinctDys.length);
        }
        return distinctDys;
    }

    private static DynamicObject[] batchQueryRosterData(String selectProperty, Collection<Long> attAttFileBoIdList,
        QFilter dateListFilter, QFilter currentVersionQFilter, QFilter dateRangeFilter, QFilter commonQFilter) {
        DynamicObject[] dateRangeRosterDyArr;
        DynamicObject[] dateListRosterDyArr;
        List<DynamicObject> list = new ArrayList<>(0);
        // Page size comes from the kd.wtc.wtbs.roster.querySize parameter, default 1000, and the
        // page count is the ceiling of ids over page size: 2500 ids give pages of 1000, 1000 and
        // 500 ids.
        int queryPageSize = WTCAppContextHelper.getWTCParams().getInteger("kd.wtc.wtbs.roster.querySize", 1000);
        int pageSize = attAttFileBoIdList.size() % queryPageSize == 0 ? attAttFileBoIdList.size() / queryPageSize : attAttFileBoIdList.size() / queryPageSize + 1;
        for (int i = 0; i < pageSize; i++) {
            // skip and limit walk the collection in its iteration order, so each id lands on
            // exactly one page as long as the collection is not changed during the loop.
            QFilter attFileBoIdFilter = new QFilter("attfilebase", "in", attAttFileBoIdList.stream()
                .skip((long)i * queryPageSize).limit(queryPageSize).collect(Collectors.toList()));
            // The array may hold null entries when no date range or no common filter was supplied.
            QFilter[] qFilters = new QFilter[]{attFileBoIdFilter, currentVersionQFilter, dateRangeFilter, commonQFilter};
            if (dateRangeFilter != null || dateListFilter == null) {
                dateRangeRosterDyArr =
                    HRStringUtils.isEmpty(selectProperty) ? loadRosterDys(qFilters) :
                        ROSTERHELPER.queryOriginalArray(selectProperty, qFilters);
                list.addAll(Arrays.stream(dateRangeRosterDyArr).collect(Collectors.toList()));
            }
            // The list query runs only when a date list was given and leaves out the range filter.
            // Its rows are appended to the same list, so a row inside both the range and the list
            // appears twice until getDistinctDys removes it.
            if (dateListFilter != null) {
                qFilters = new QFilter[] {attFileBoIdFilter, dateListFilter, currentVersionQFilter, commonQFilter};
                // 未指定查询字段时使用load查询,否则使用动态对象queryOriginalArray方式查询
                dateListRosterDyArr =
                    HRStringUtils.isEmpty(selectProperty) ? loadRosterDys(qFilters) :
                        ROSTERHELPER.queryOriginalArray(selectProperty, qFilters);
                list.addAll(Arrays.stream(dateListRosterDyArr).collect(Collectors.toList()));
            }
        }

        return list.toArray(new DynamicObject[0]);
    }

    private static DynamicObject[] loadRosterDys(QFilter[] qFilter) {
        // Works in two steps: only the ids matching the filters are read through a DataSet, then
        // the full objects are loaded by those ids. The DataSet is closed in finally, so it is
        // released even if iteration fails.
        DataSet ds = null;
        ArrayList<Object> listIds = new ArrayList<>();
        try {
            ds = QueryServiceHelper.queryDataSet("WTCRosterService.loadRosterDys", "wts_personroster", "id", qFilter, null);
            ds.forEach(row -> listIds.add(row.get(0)));
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        // 查询数据数量超限制，返回抛出异常
        if (listIds.size() > HugeInConfig.inMaxSize()) {
            throw new WTCBizException(WTCErrorCodes.QUERY_OVER_MAX_SIZE, new Object[]{"roster"});
        }
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType("wts_personroster");
        return  BusinessDataServiceHelper.load(listIds.toArray(), dataEntityType);

    }
    /**
     * 根据人员范围和时间范围查询人员排班数据<br/>
     *
     * @param attAttFileBoIdList 必须参数,人员范围
     * @return 人员排班数据
     */
    public static DynamicObject[] getPersonRosterWithFilter(String selectProperty, Collection<Long> attAttFileBoIdList,
        Date startDate, Date endDate, QFilter filter) {
        // Runs a single unpaged query. The file-id in-list carries the current-version condition,
        // the closed date range is always applied, and the caller's filter is added; duplicates
        // are then collapsed by getDistinctDys. Unlike getPersonRosterDys, it never splits the id
        // list and has no date-list branch.
        QFilter qFilter = new QFilter("attfilebase", "in", attAttFileBoIdList);
        QFilter dateQFilter = new QFilter("rosterdate", ">=", startDate).and(new QFilter("rosterdate", "<=", endDate));
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        // 未指定查询字段时使用load查询,否则使用动态对象queryOriginalArray方式查询
        DynamicObject[] queryArray;
        QFilter[] qFilters = new QFilter[] {qFilter, dateQFilter, filter};
        queryArray =
            HRStringUtils.isEmpty(selectProperty) ? loadRosterDys(qFilters) :
                ROSTERHELPER.queryOriginalArray(selectProperty, qFilters);
        return getDistinctDys(queryArray);
    }

    /**
     * 获取组织排班数据
     *
     * @param adminOrgIdList - 组织范围
     * @param startDate - 开始日期
     * @param endDate - 结束日期
     * @param qFilter 过滤条件
     * @return 组织排班记录
     */
    public static DynamicObject[] getAdminOrgRosterDy(Collection<Long> adminOrgIdList, Date startDate, Date endDate,
        final QFilter qFilter) {
        // Reads current-version organisation roster rows within the closed date range using the
        // fixed ORG_ROSTER_SELECT_PROPERTY field list, sorted by roster date in the query.
        QFilter dateQFilter = WTCRosterService.getDateFilter(startDate, endDate);
        QFilter adminOrgQFilter = WTCHisServiceHelper.isCurrentVersion(true);
        // A null organisation list adds no organisation condition, so every organisation's rows in
        // the range are read.
        if (adminOrgIdList != null) {
            adminOrgQFilter.and(new QFilter("adminorg", "in", adminOrgIdList));
        }
        HRBaseServiceHelper rosterServiceHelper = new HRBaseServiceHelper("wts_orgroster");
        DynamicObject[] orgRosterDys =
            rosterServiceHelper.queryOriginalArray(ORG_ROSTER_SELECT_PROPERTY, new QFilter[] {adminOrgQFilter,
                    dateQFilter, qFilter}, "rosterdate asc");
        // Duplicates are keyed by the organisation id text followed by the roster date in epoch
        // milliseconds; org 88 on a day at millis M gives "88" followed by M. The merge keeps the
        // later modifytime. An earlier-seen row with no modifytime wins; otherwise a later-seen
        // row without one wins, and equal times keep the later-seen row.
        return Arrays.stream(orgRosterDys).collect(Collectors
            .toMap(dy -> dy.getString("adminorg") + (dy.getDate("rosterdate") == null ? null : dy
                    .getDate("rosterdate").getTime()), Function.identity(), (dy1, dy2) -> {
                Date createTime1 = dy1.getDate("modifytime");
                if (createTime1 == null) {
                    return dy1;
                }
                Date createTime2 = dy2.getDate("modifytime");
                if (createTime2 == null) {
                    return dy2;
                }
                return createTime1.after(createTime2) ? dy1 : dy2;
            })).values().toArray(new DynamicObject[0]);

    }

    private static QFilter getDateFilter(Date startDate, Date endDate) {
        // Closed range on rosterdate, with both bounds inclusive.
        QFilter dateQFilter = new QFilter("rosterdate", ">=", startDate);
        dateQFilter.and(new QFilter("rosterdate", "<=", endDate));
        return dateQFilter;
    }

    /**
     * 获取班次详情基础数据，供出勤相关计算使用
     *
     * @param employeeIdList 员工ID列表
     * @param startDate resultStartDate
     * @param endDate resultEndDate
     * @param rosterDataArr rosterDataArr
     * @return 根据员工ID进行分组的基础排班日历数据
     */
    public static Map<Long, List<DutyShift>> getShiftDutyMap(Collection<Long> employeeIdList, Date startDate,
                                                             Date endDate, DynamicObject[] rosterDataArr) {

        // Works on a new list so that filterSameData can drop duplicates without touching the
        // caller's array; the first row for each file, day and roster type survives.
        List<DynamicObject> rosterDataList = Arrays.stream(rosterDataArr).collect(Collectors.toList());
        filterSameData(rosterDataList);
        // 数据赋默认值
        rosterDataList.forEach(d -> {
            // rostersource is overwritten with 0 on the row objects themselves, so the caller's
            // objects change too and every DutyShift built here carries source 0.
            d.set("rostersource", "0");
        });


        // 获取日期类型、原始日期类型
        Long[] dateTypeIds = rosterDataList.stream().map(dy -> dy.getLong("datetype")).distinct().toArray(Long[]::new);
        // This variant reads datetype, dateproperty and their originals with getLong directly, so
        // it expects plain id values in the rows. getShiftDutyMapByAttFileBaseBoId also accepts
        // referenced objects.
        Long[] originDateTypeIds = rosterDataList.stream().map(dy -> dy.getLong("orgindatetype")).distinct().toArray(Long[]::new);
        // 日期类型和原始日期类型
        Set<Long> typeSets = new HashSet<>(16);
        typeSets.addAll(Arrays.asList(dateTypeIds));
        typeSets.addAll(Arrays.asList(originDateTypeIds));
        // Current and original date types are loaded in one call from the union of their ids; on a
        // duplicate id the later object replaces the earlier.
        DynamicObject[] dateTypeDyArr = DATETYPESERVICEHELPER.loadDynamicObjectArray(typeSets.toArray());
        Map<Long, DynamicObject> dateTypeDyMap = Arrays.stream(dateTypeDyArr)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // 日期属性
        HRBaseServiceHelper datePropertyHelper = new HRBaseServiceHelper("wtbd_dateproperty");
        Long[] datePropertyIds = rosterDataList.stream().map(dy -> dy.getLong("dateproperty")).distinct().toArray(Long[]::new);
        Long[] orginDatePropertyIds = rosterDataList.stream().map(dy -> dy.getLong("orgindateproperty")).distinct().toArray(Long[]::new);
        Set<Long> propertySets = new HashSet<>(16);
        propertySets.addAll(Arrays.asList(datePropertyIds));
        propertySets.addAll(Arrays.asList(orginDatePropertyIds));

        // Date properties are reduced to their number text, which genDutyShiftObj passes to
        // DateAttribute.from.
        DynamicObject[] datePropertyArr = datePropertyHelper.loadDynamicObjectArray(propertySets.toArray());
        Map<Long, String> datePropertyMap = Arrays.stream(datePropertyArr)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("number"), (n1, n2) -> n1));
        // Grouped by the employee id set on each DutyShift, with one list per employee in the
        // deduplicated list's order.
        return rosterDataList.stream().map(dy -> WTCRosterService.genDutyShiftObj(dy, dateTypeDyMap, datePropertyMap))
                .collect(Collectors.groupingBy(DutyShift::getEmployeeId));
    }


    private static Long getAttFileBoId(DynamicObject rosterDy) {
        // attfilebase is taken directly when it is a Long; otherwise its boid is read through the
        // dotted path.
        return rosterDy.get("attfilebase") instanceof Long ? rosterDy.getLong("attfilebase") : rosterDy.getLong("attfilebase.boid");
    }

    /**
     * 获取班次详情基础数据，供出勤相关计算使用
     *
     * @param attFileBaseBoIdList        任职关系ID列表
     * @param startDate                  resultStartDate
     * @param endDate                    resultEndDate
     * @param rosterDataArr              rosterDataArr
     * @return 根据人员任职关系BoID进行分组的基础排班日历数据
     */
    public static Map<Long, List<DutyShift>> getShiftDutyMapByAttFileBaseBoId(Collection<Long> attFileBaseBoIdList,
                                                                              Date startDate, Date endDate, DynamicObject[] rosterDataArr) {

        // A null or empty array returns an empty map after an info log, before any date type or
        // property lookup.
        if (rosterDataArr == null || rosterDataArr.length == 0) {
            LOG.info("WTCRosterService.getShiftDutyMapByAttFileBaseBoId"+" rosterArr is null");
            return new HashMap<>(0);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("rosterArr.size\uff1a{}", rosterDataArr.length);
        }
        // A new modifiable list is made because filterSameData removes duplicates through the
        // iterator, and the caller's array must stay intact.
        List<DynamicObject> rosterDataList = Lists.newArrayList(rosterDataArr);

        filterSameData(rosterDataList);

        // 获取日期类型、原始日期类型
        Long[] dateTypeIds = rosterDataList.stream().map(WTCRosterService::getDateTypeId).distinct().toArray(Long[]::new);
        // The id getters accept either a plain Long or a referenced object, so rows holding either
        // form work here.
        Long[] originDateTypeIds = rosterDataList.stream().map(WTCRosterService::getOriginDateTypeId).distinct().toArray(Long[]::new);
        // 日期类型和原始日期类型
        Set<Long> typeSets = new HashSet<>(16);
        typeSets.addAll(Arrays.asList(dateTypeIds));
        typeSets.addAll(Arrays.asList(originDateTypeIds));
        DynamicObject[] dateTypeDyArr = DATETYPESERVICEHELPER.loadDynamicObjectArray(typeSets.toArray());
        Map<Long, DynamicObject> dateTypeDyMap = Arrays.stream(dateTypeDyArr)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (existing, replacement) -> replacement));

        // 日期属性
        HRBaseServiceHelper datePropertyHelper = new HRBaseServiceHelper("wtbd_dateproperty");
        Long[] datePropertyIds = rosterDataList.stream().map(WTCRosterService::getDatePropertyId).distinct().toArray(Long[]::new);
        Long[] orginDatePropertyIds = rosterDataList.stream().map(WTCRosterService::getOriginDatePropertyId).distinct().toArray(Long[]::new);

        Set<Long> propertySets = new HashSet<>(16);
        propertySets.addAll(Arrays.asList(datePropertyIds));
        propertySets.addAll(Arrays.asList(orginDatePropertyIds));

        DynamicObject[] datePropertyArr = datePropertyHelper.loadDynamicObjectArray(propertySets.toArray());
        Map<Long, String> datePropertyMap = Arrays.stream(datePropertyArr)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("number"), (n1, n2) -> n1));

        // Grouped by attendance-file boid read through getBaseDataId; a row whose attfilebase is
        // neither a Long nor an object lands under key 0.
        return rosterDataList.stream().map(dy -> WTCRosterService.genDutyShiftObjByBoId(dy, dateTypeDyMap, datePropertyMap))
                .collect(Collectors.groupingBy(DutyShift::getAttFileBaseBoId));
    }

    /**
     * 同一天、同一人、同一排班类型，只取第一条数据返回
     *
     * @param syncWsRosterList syncWsRosterList
     */
    private static void filterSameData(List<DynamicObject> syncWsRosterList) {
        // Null or empty input is left as it is.
        if (CollectionUtils.isEmpty(syncWsRosterList)) {
            return;
        }
        Iterator<DynamicObject> iterator = syncWsRosterList.iterator();
        // The map works as a seen-set of keys: an empty stored value marks a first sighting, and
        // anything else marks a repeat.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(syncWsRosterList.size());
        // 获取日期类型的SimpleDateFormat对象
        SimpleDateFormat simpleDateFormat = WTCDateUtils.getSimpleDateFormat("yyyy-MM-dd");
        // The day text ignores time of day, so two rows on the same day at different times count
        // as duplicates here, whereas getDistinctDys keys on exact milliseconds.
        while (iterator.hasNext()) {
            DynamicObject next = iterator.next();
            Long attFileBase = getAttFileBoId(next);
            Date rosterDate = next.getDate("rosterdate");
            String rosterType = next.getString("rostertype");
            // key:任职关系:日期:排班类型
            String key = attFileBase + ":" + WTCDateUtils.date2Str(rosterDate, simpleDateFormat) + ":" + rosterType;
            // For example, file 501 with roster type 0 gives 501:day:0, where day is yyyy-MM-dd.
            // The first row with that key is kept and any later one is removed from the list in
            // place, so the list must support removal.
            String existKey = map.get(key);
            if (HRStringUtils.isEmpty(existKey)) {
                map.put(key, key);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * 获取业务数据日历信息
     *
     * @param startDate 日期范围开始
     * @param endDate 日期范围结束
     * @param workScheduleIdSet 日历id集合
     * @return 业务数据日历信息
     */
    public static Map<String, DynamicObject> getWorkScheduleEntryMap(Date startDate, Date endDate, Set<Long> workScheduleIdSet) {
        // Reads work schedule entries for the given schedule ids whose workdate falls within the
        // closed range. Each entry is keyed by the schedule id text followed directly by the
        // workdate as yyyy-MM-dd, and on a repeated key the first entry is kept.
        HRBaseServiceHelper workScheduleServiceHelper = new HRBaseServiceHelper("wtbd_workscheduleentryq");
        String workScheduleSelectProperty = "fid,workdate,shiftid,holidayid,datetype,datepropertyid,oridatetype,oridatepropertyid";
        QFilter workScheduleQFilter = new QFilter("fid", "in", workScheduleIdSet);
        QFilter workScheduleDateQFilter = new QFilter("workdate", ">=", startDate);
        workScheduleDateQFilter.and(new QFilter("workdate", "<=", endDate));
        DynamicObject[] workScheduleEntryArr = workScheduleServiceHelper.query(workScheduleSelectProperty,
                new QFilter[] {workScheduleQFilter, workScheduleDateQFilter});
        return Arrays.stream(workScheduleEntryArr).collect(Collectors
            .toMap(dy -> getMapKey(dy, "fid", "workdate"), dy -> dy, (n1, n2) -> n1));
    }

    /**
     * 根据数据库动态对象构造DutyShift对象
     *
     * @param rosterDy 人员排班动态表数据
     * @param dateTypeDyMap 日期类型动态数据Map
     * @param datePropertyMap 日期属性动态数据Map
     */
    private static DutyShift genDutyShiftObj(DynamicObject rosterDy, Map<Long, DynamicObject> dateTypeDyMap,
        Map<Long, String> datePropertyMap) {
        // Copies the roster row into a DutyShift, reading employee, shift and attfilebase as plain
        // longs. Attributes and date types come from the preloaded maps and stay unset when their
        // id has no entry.
        DutyShift dutyShift = new DutyShift();
        dutyShift.setId(rosterDy.getLong("id"));
        dutyShift.setBoId(rosterDy.getLong("boid"));
        dutyShift.setEmployeeId(rosterDy.getLong("employee"));
        dutyShift.setShiftId(rosterDy.getLong("shift"));
        dutyShift.setRosterDate(rosterDy.getDate("rosterdate"));
        dutyShift.setAttFileBaseBoId(rosterDy.getLong("attfilebase"));
        // 日期属性
        String dateProperty = datePropertyMap.get(rosterDy.getLong("dateproperty"));
        // A missing number leaves the attribute unset instead of passing null to
        // DateAttribute.from.
        if (dateProperty != null) {
            dutyShift.setDateAttribute(DateAttribute.from(dateProperty));
        }
        // 原始日期属性
        String orginDateProperty = datePropertyMap.get(rosterDy.getLong("orgindateproperty"));
        if (orginDateProperty != null) {
            dutyShift.setOrginDateAttribute(DateAttribute.from(orginDateProperty));
        }
        // 日期类型
        DynamicObject dateTypeDy = dateTypeDyMap.get(rosterDy.getLong("datetype"));
        // The current date type model carries the name, its zh_CN text when a locale string is
        // present, and the raw locale value; the original date type below carries only id, number
        // and name.
        if (dateTypeDy != null) {
            long dateTypeId = dateTypeDy.getLong("id");
            String name = dateTypeDy.getString("name");
            ILocaleString localeString = dateTypeDy.getLocaleString("name");
            String chineseName = localeString != null ? localeString.getLocaleValue_zh_CN() : null;
            String number = dateTypeDy.getString("number");
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue)dateTypeDy.get("name");
            dutyShift.setDateTypeModel(new DateType(dateTypeId, number, name, chineseName, null, ormLocaleValue));
        }
        // 原始日期类型
        DynamicObject originDateTypeDy = dateTypeDyMap.get(rosterDy.getLong("orgindatetype"));
        if (originDateTypeDy != null) {
            long dateTypeId = originDateTypeDy.getLong("id");
            String name = originDateTypeDy.getString("name");
            String number = originDateTypeDy.getString("number");
            dutyShift.setOriginDateTypeModel(new DateType(dateTypeId, number, name, null));
        }

        // 排班类型
        dutyShift.setRosterType(rosterDy.getString("rostertype"));

        // 法定假日属性
        dutyShift.setHoliday(rosterDy.getString("holiday"));

        // 是否被锁定
        dutyShift.setLock(rosterDy.getBoolean("islock"));

        // 是否排满
        dutyShift.setPlanComplete(rosterDy.getBoolean("plancomplete"));

        // 数据来源
        dutyShift.setRosterSource(rosterDy.getString("rostersource"));


        return dutyShift;
    }


    private static DutyShift genDutyShiftObjByBoId(DynamicObject rosterDy, Map<Long, DynamicObject> dateTypeDyMap,
                                         Map<Long, String> datePropertyMap) {
        // Uses the same mapping as genDutyShiftObj, but every id goes through getBaseDataId or the
        // dual-form getters, so it works for rows holding either plain ids or referenced objects.
        // A missing employee, shift or file yields 0.
        DutyShift dutyShift = new DutyShift();
        dutyShift.setId(rosterDy.getLong("id"));
        dutyShift.setBoId(rosterDy.getLong("boid"));
        dutyShift.setEmployeeId(getBaseDataId(rosterDy, "employee"));
        dutyShift.setShiftId(getBaseDataId(rosterDy, "shift"));
        dutyShift.setRosterDate(rosterDy.getDate("rosterdate"));
        dutyShift.setAttFileBaseBoId(getBaseDataId(rosterDy, "attfilebase"));
        // 日期属性
        String dateProperty = datePropertyMap.get(getDatePropertyId(rosterDy));
        if (dateProperty != null) {
            dutyShift.setDateAttribute(DateAttribute.from(dateProperty));
        }
        // 原始日期属性
        String orginDateProperty = datePropertyMap.get(getOriginDatePropertyId(rosterDy));
        if (orginDateProperty != null) {
            dutyShift.setOrginDateAttribute(DateAttribute.from(orginDateProperty));
        }
        // 日期类型
        DynamicObject dateTypeDy = dateTypeDyMap.get(getDateTypeId(rosterDy));
        if (dateTypeDy != null) {
            long dateTypeId = dateTypeDy.getLong("id");
            String name = dateTypeDy.getString("name");
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue)dateTypeDy.get("name");
            ILocaleString localeString = dateTypeDy.getLocaleString("name");
            String chineseName = localeString != null ? localeString.getLocaleValue_zh_CN() : null;
            String number = dateTypeDy.getString("number");
            dutyShift.setDateTypeModel(new DateType(dateTypeId, number, name, chineseName, null, ormLocaleValue));
        }
        // 原始日期类型
        DynamicObject originDateTypeDy = dateTypeDyMap.get(getOriginDateTypeId(rosterDy));
        if (originDateTypeDy != null) {
            long dateTypeId = originDateTypeDy.getLong("id");
            String name = originDateTypeDy.getString("name");
            String number = originDateTypeDy.getString("number");
            dutyShift.setOriginDateTypeModel(new DateType(dateTypeId, number, name, null));
        }
        // 排班类型
        dutyShift.setRosterType(rosterDy.getString("rostertype"));
        // 法定假日属性
        dutyShift.setHoliday(rosterDy.getString("holiday"));
        // 是否被锁定
        dutyShift.setLock(rosterDy.getBoolean("islock"));
        // 是否排满
        dutyShift.setPlanComplete(rosterDy.getBoolean("plancomplete"));
        // 数据来源
        dutyShift.setRosterSource(rosterDy.getString("rostersource"));
        return dutyShift;
    }

    private static Long getBaseDataId(DynamicObject dynamicObject, String baseDataKey) {
        // Returns the Long as it is, the id of a referenced object, or 0 for anything else, null
        // included; a row whose shift was cleared therefore yields 0.
        Object obj = dynamicObject.get(baseDataKey);
        if (obj instanceof Long) {
            return (Long)obj;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id");
        }
        return 0L;
    }

    private static Long getDatePropertyId(DynamicObject rosterDy) {
        // This getter and the three below use a plain Long directly and read any other value
        // through the dotted id path.
        return rosterDy.get("dateproperty") instanceof Long ? rosterDy.getLong("dateproperty") :
            rosterDy.getLong("dateproperty.id");
    }

    private static Long getOriginDatePropertyId(DynamicObject rosterDy) {
        return rosterDy.get("orgindateproperty") instanceof Long ? rosterDy.getLong("orgindateproperty") :
            rosterDy.getLong("orgindateproperty.id");
    }


    private static Long getDateTypeId(DynamicObject rosterDy) {
        return rosterDy.get("datetype") instanceof Long ? rosterDy.getLong("datetype") :
            rosterDy.getLong("datetype.id");
    }

    private static Long getOriginDateTypeId(DynamicObject rosterDy) {
        return rosterDy.get("orgindatetype") instanceof Long ? rosterDy.getLong("orgindatetype") :
            rosterDy.getLong("orgindatetype.id");
    }

    /**
     * 根据班次明细动态对象构造ShiftDetail对象
     *
     * @param shiftEntryDy shiftEntryDy
     * @return 班次详情基础数据
     */
    public static ShiftDetail genShiftDetailObj(DynamicObject shiftEntryDy) {
        // Builds a ShiftDetail from one shift entry row, copying its flags, reference days and
        // out-work type.
        ShiftDetail shiftDetail = new ShiftDetail();
        shiftDetail.setWorkTimeEnd(shiftEntryDy.getBoolean("isworktimeend"));
        shiftDetail.setWorkTimeStart(shiftEntryDy.getBoolean("isworktimestart"));
        shiftDetail.setRefEndDay(shiftEntryDy.getString("refendday"));
        shiftDetail.setRefStartDay(shiftEntryDy.getString("refstartday"));
        shiftDetail.setOutWorkType(shiftEntryDy.getString("outworktype"));
        // 班次结束时间
        int shiftEndDate = shiftEntryDy.getInt("shiftenddate");
        shiftDetail.setShiftEndDate(shiftEndDate);
        // 班次开始时间
        int shiftStartDate = shiftEntryDy.getInt("shiftstartdate");
        shiftDetail.setShiftStartDate(shiftStartDate);

        // The start and end values are kept as stored ints and also rendered as hour-minute text
        // through TimeUtils.
        shiftDetail.setShiftStartDateStr(new TimeUtils(0, 0, 0, shiftStartDate).getHourMinuteString());
        shiftDetail.setShiftEndDateStr(new TimeUtils(0, 0, 0, shiftEndDate).getHourMinuteString());
        // 工作时长，为空时取0
        shiftDetail.setWorkTime(shiftEntryDy.getBigDecimal("worktime") == null ? BigDecimal.valueOf(0L)
                : shiftEntryDy.getBigDecimal("worktime"));
        // worktime fell back to 0 above when it was null, so the detail's work time is never null.
        return shiftDetail;
    }


    private static String getMapKey(DynamicObject dy, String workScheduleName, String dateName) {
        // There is no separator between the id text and the date text, so the key is the id digits
        // followed directly by yyyy-MM-dd.
        return dy.getString(workScheduleName) + HRDateTimeUtils.format(dy.getDate(dateName), "yyyy-MM-dd");
    }

    /**
     * 排班重复数据取最新版本
     * */
    public static DynamicObject[] getDistinctDys(DynamicObject[] rosterDys) {
        // Keeps one row per roster type, attendance-file id and exact roster date. On a collision
        // the later modifytime stays: a kept row with no modifytime stays, a newcomer without one
        // replaces a kept row that has one, and equal times keep the newcomer. For example, rows
        // stamped T1 then T2, where T2 is later, keep the T2 row.
        Map<String, DynamicObject> distinctMap = Maps.newHashMapWithExpectedSize(rosterDys.length);
        for (DynamicObject rosterDy : rosterDys) {
            String uniqueKey = genRosterDataUniqueKey(rosterDy);
            distinctMap.merge(uniqueKey, rosterDy, (rosterDy1, rosterDy2) -> {
                Date createTime1 = rosterDy1.getDate("modifytime");
                if (createTime1 == null) {
                    return rosterDy1;
                }
                Date createTime2 = rosterDy2.getDate("modifytime");
                if (createTime2 == null) {
                    return rosterDy2;
                }
                return createTime1.after(createTime2) ? rosterDy1 : rosterDy2;
            });
        }
        // The output order follows the map, not the input order.
        return distinctMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * 生成唯一键
     * */
    private static String genRosterDataUniqueKey(DynamicObject rosterDy) {
        // attfilebase may be a Long or a referenced object; getBaseDataId turns either form into
        // the id.
        Long attFileBaseId = getBaseDataId(rosterDy, "attfilebase");
        Date rosterDate = rosterDy.getDate("rosterdate");
        String rosterType = rosterDy.getString("rostertype");
        return genRosterDataUniqueKey(attFileBaseId, rosterDate, rosterType);
    }
    
    /**
     * 生成排班数据唯一键（防排班重复）
     * */
    public static String genRosterDataUniqueKey(Long attFileBoId, Date rosterDate, String rosterType) {
        // Roster type 0, file 501 and a roster date at millis M give 0_501_M. The date must not be
        // null because getTime is called on it, and a null type or file id appears as the text
        // null.
        return rosterType + '_' + attFileBoId + '_' + rosterDate.getTime();
    }

    /**
     * 保存人员排班表数据并存储历史数据
     *
     * @param rosterDys 人员排班表数据
     */
    public static void saveRosterData(DynamicObject[] rosterDys) {
        // An empty array only logs. The first row's entity alias names the table for the pk
        // snapshots, so all rows are expected to share one entity type.
        LOG.info("WTCRosterService.saveRosterData.start.size:{}", rosterDys.length);
        // Batch size comes from kd.wtc.wtbs.roster.batchSaveSize, default 999; 2500 rows then give
        // pages of 999, 999 and 502 rows.
        int BATCH_SAVE_SIZE = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtbs.roster.batchSaveSize", 999);
        if (rosterDys.length > 0) {
            int totalSize = rosterDys.length;
            int pages =
                totalSize % BATCH_SAVE_SIZE == 0 ? totalSize / BATCH_SAVE_SIZE : totalSize / BATCH_SAVE_SIZE + 1;

            List<DynamicObject> list = Arrays.asList(rosterDys);
            // 一次性生成boid,人员排班表新生成数据时用boid与id相同
            int addCount = (int)list.stream().filter(dy -> dy.getLong("boid") == 0L).count();
            // Ids are generated once for every row with boid 0, and the loop below consumes them
            // with the same test, so index never runs past the array.
            long[] ids = ID.genLongIds(addCount);
            int index = 0;
            String tableName = rosterDys[0].getDataEntityType().getAlias();
            long userId = RequestContext.get().getCurrUserId();
            for (DynamicObject rosterDy : list) {
                // 当boid为空时等于新增数据,新增数据生成boid,id
                long boid = rosterDy.getLong("boid");
                // A new row gets the same fresh value as id and boid, is marked current with
                // datastatus 1, and records the current user as creator.
                if (boid == 0L) {
                    long id = ids[index++];
                    rosterDy.set("id", id);
                    rosterDy.set("boid", id);
                    rosterDy.set("iscurrentversion", Boolean.TRUE);
                    rosterDy.set("datastatus", "1");
                    rosterDy.set("creator", userId);
                } else {
                    // 更新数据,生成PkSnapshotSet
                    if (rosterDy.getDataEntityState().getPkSnapshotSet() == null) {
                        // An existing row without a pk snapshot gets one naming this table and its
                        // boid, marked loaded, and its id is set to boid. Rows that already carry
                        // a snapshot keep their id, holiday and datastatus unchanged.
                        PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
                        PkSnapshot pkSnapshot = new PkSnapshot();
                        pkSnapshot.TableName = tableName;
                        pkSnapshot.Oids = new Object[] {boid};
                        pkSnapshot.setLoaded(true);
                        pkSnapshotSet.Snapshots = Collections.singletonList(pkSnapshot);
                        rosterDy.getDataEntityState().setPkSnapshotSet(pkSnapshotSet);
                        rosterDy.set("id", boid);
                        String holiday = rosterDy.getString("holiday");
                        // 法定假日为空时置为空格
                        if (HRStringUtils.isEmpty(holiday)) {
                            // An empty holiday is stored as a single space, and an empty
                            // datastatus as 1, only on this snapshot branch.
                            rosterDy.set("holiday", " ");
                        }

                        String datastatus = rosterDy.getString("datastatus");
                        if (HRStringUtils.isEmpty(datastatus)) {
                            rosterDy.set("datastatus", "1");
                        }
                    }
                }
            }

            for (int i = 0; i < pages; i++) {
                int startIndex = i * BATCH_SAVE_SIZE;
                int endIndex =  Math.min(totalSize, (i + 1) * BATCH_SAVE_SIZE);

                // subList is a view over the array-backed list, so each batch holds the same
                // objects prepared above.
                List<DynamicObject> subList = list.subList(startIndex, endIndex);

                if (!subList.isEmpty()) {
                    DynamicObjectCollection rosterSaveList =
                            new DynamicObjectCollection(subList.get(0).getDynamicObjectType(),
                                    null, subList);
                    // Each batch is saved and then snapshotted into history, keyed by boid, in a
                    // separate call.
                    WTCRosterService.snapHisAndCurrentSaveAssignBoField(ROSTERHELPER, ROSTERHISHELPER, rosterSaveList, "boid");
                }
            }
        }
    }

    /**
     * 现在数据保存并且快照历史数据
     *
     * @param currentHelper    基础服务帮组
     * @param hisHelper        历史数据服务帮组
     * @param currentCollection 动态对象集合
     * @param boFieldName      版本字段
     * @return fid和快照id的映射
     */
    private static Map<Long, Long> snapHisAndCurrentSaveAssignBoField(final HRBaseServiceHelper currentHelper, final HRBaseServiceHelper hisHelper,
            final DynamicObjectCollection currentCollection, final String boFieldName) {
        // The current save and the history snapshot run inside one required transaction. Any
        // exception from either marks it for rollback and is rethrown as a KDBizException carrying
        // the original message, so neither write is committed alone. The returned map pairs each
        // fid with the snapshot id reported by WTCSnapService.
        final Map<Long, Long> fidSnapIdMap = Maps.newHashMapWithExpectedSize(currentCollection.size());
        try (final TXHandle tx = TX.required()) {
            try {
                currentHelper.save(currentCollection);
                Map<Long, Long> longLongMap = WTCSnapService.snapHisSaveAssignBoField(hisHelper, currentCollection, boFieldName);
                fidSnapIdMap.putAll(longLongMap);
            } catch (Exception ex) {
                tx.markRollback();
                LOG.error("snapHisAndCurrentSave.Exception");
                throw new KDBizException(ex, new ErrorCode("", ex.getMessage()), new Object[0]);
            }
        }
        return fidSnapIdMap;
    }
    
    /**
     * 计算基准日期与对比日期之间（不含基准日期）的工作日天数，基准日期晚于对比日期时为负数
     * @param repairAndAdvanceSet 补休和消休信息
     * @return 补休/消休天数
     */
    public static Map<RosterRepairAndAdvance, Integer> calWorkDaysBetweenTwoDate(Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        
        // queryRosterWithWorkDays must run first: besides returning the workday map, it sets each
        // request's ordered roster start and end dates, which this loop reads.
        Map<String, Long> personRosterMap = queryRosterWithWorkDays(repairAndAdvanceSet);
        // 返回结果
        Map<RosterRepairAndAdvance, Integer> result = Maps.newHashMapWithExpectedSize(repairAndAdvanceSet.size());
        for (RosterRepairAndAdvance req : repairAndAdvanceSet) {
            // A strictly later baseline gives a negative result. Equal dates give a one-day range
            // made only of the baseline day, which is skipped, so the result is 0 either way.
            boolean isRepair = req.getBaselineDate().compareTo(req.getCompareDate()) > 0;
            Date rosterEndDate = req.getRosterEndDate();
            Date rosterStartDate = req.getRosterStartDate();
            int workdaysNum = 0;
            int daysBetween = WTCDateUtils.daysBetween(rosterStartDate, rosterEndDate);
            // Walks every day from start to end inclusive, skipping the baseline day and counting
            // days found in the workday map. Taking daysBetween as the day difference, baseline
            // day 10 and compare day 5 walk days 5 to 10 and skip day 10; if days 5, 6 and 9 are
            // workdays, the result is -3.
            for (int i = 0; i <= daysBetween; i++) {
                if (req.getBaselineDate().compareTo(rosterStartDate) == 0) {
                    rosterStartDate = WTCDateUtils.addDays(rosterStartDate, 1);
                } else {
                    // The key is the file boid digits followed directly by yyyy-MM-dd, matching
                    // the keys built in queryRosterWithWorkDays.
                    String key = req.getAttFileBoId() + WTCDateUtils.date2Str(rosterStartDate, "yyyy-MM-dd");
                    Long propId = personRosterMap.get(key);
                    if (propId != null) {
                        workdaysNum += 1;
                    }
                    rosterStartDate = WTCDateUtils.addDays(rosterStartDate, 1);
                }
            }
            result.put(req, isRepair ? -workdaysNum : workdaysNum);
        }
        return result;
    }
    
    private static Map<String,Long> queryRosterWithWorkDays(Set<RosterRepairAndAdvance> repairAndAdvanceSet){
        // Computes one window covering every request, storing each request's ordered start and end
        // as a side effect, then reads the rosters of all involved files in that window with a
        // single call.
        Tuple<Date, Date> minStartAndMaxEndDate = getMinStartAndMaxEndDate(repairAndAdvanceSet);
        Date minRosterStartDate = minStartAndMaxEndDate.getKey();
        Date maxRosterEndDate = minStartAndMaxEndDate.getValue();
        // 查询所有人员任职关系
        List<Long> attFileBoIdList = repairAndAdvanceSet.stream().map(RosterRepairAndAdvance::getAttFileBoId)
                .distinct().collect(Collectors.toList());
        // 查询所有人员的排班
        QFilter filter = new QFilter("shift", "!=", 0L);
        // Only rows with a shift, roster type 0 and the workday date property pass, so any day
        // present in the map counts as a workday; the stored property id is checked only for
        // presence.
        filter.and(new QFilter("rostertype", "=", '0'));
        filter.and(new QFilter("dateproperty", "=", Long.valueOf(DateAttribute.WORKDAY.getId())));
        DynamicObject[] personRosterDyArr =
                WTCRosterService.getPersonRosterWithFilter(SELECT_WORKDAYS_PROPERTY,
                        attFileBoIdList, minRosterStartDate, maxRosterEndDate, filter);
        // The key matches the lookup in both callers: file boid digits followed by yyyy-MM-dd.
        // Several rows for one file and day keep the first.
        return Arrays.stream(personRosterDyArr).collect(
                Collectors.toMap(
                        dy -> dy.getLong("attfilebase") + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"),
                        dy -> dy.getLong("dateproperty"), (e1, e2) -> e1));
    }
    
    /**
     *   查询出时间段内倒着数指定天数对应的日期且过滤掉非工作日
     * @param repairAndAdvanceSet 补休和消休信息
     * @return 设置了工作日天数和最近日期的补休和消休信息
     */
    public static Set<RosterRepairAndAdvance> getWorkDays(Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        
        // Updates each request in place and returns the same set. The shared query also sets each
        // request's ordered roster start and end, although this method walks its own range from
        // the baseline back to the compare date.
        Map<String, Long> personRosterMap = queryRosterWithWorkDays(repairAndAdvanceSet);
        for (RosterRepairAndAdvance req : repairAndAdvanceSet) {
            Date rosterEndDate = req.getBaselineDate();
            Date rosterStartDate = req.getCompareDate();
            
            Integer needRepairDays = req.getNeedRepairDays();
            int workdaysNum = 0;
            int daysBetween = WTCDateUtils.daysBetween(rosterStartDate, rosterEndDate);
            // 从结束往上穷举
            for (int i = daysBetween; i >= 0; i--) {
                // The walk goes backward day by day and skips the baseline day itself. When the
                // compare date is later than the baseline the day difference is negative, so if
                // daysBetween returns it that way, no day is walked and the count stays 0.
                if (rosterEndDate.compareTo(req.getBaselineDate()) == 0) {
                    rosterEndDate = WTCDateUtils.addDays(rosterEndDate, -1);
                } else {
                    String key = req.getAttFileBoId() + WTCDateUtils.date2Str(rosterEndDate, "yyyy-MM-dd");
                    Long propId = personRosterMap.get(key);
                    if (propId != null) {
                        workdaysNum += 1;
                    }
                    // The latest date is set every time the running count equals needRepairDays,
                    // including on non-workdays after the matching workday. It therefore ends on
                    // the earliest day before the next workday further back, or on the compare
                    // date. With need 2, baseline day 10, compare day 5 and workdays on days 9 and
                    // 7 only, it is set on day 7, then 6, then 5.
                    if (needRepairDays != null && needRepairDays.compareTo(workdaysNum) == 0) {
                        req.setLatestDate(rosterEndDate);
                    }
                    rosterEndDate = WTCDateUtils.addDays(rosterEndDate, -1);
                }
            }
            // 周期内工作日数量
            req.setWorkDays(workdaysNum);
        }
        return repairAndAdvanceSet;
    }

    private static Tuple<Date,Date> getMinStartAndMaxEndDate(Set<RosterRepairAndAdvance> repairAndAdvanceSet){
        // For each request the earlier of baseline and compare becomes the roster start and the
        // later becomes the roster end; equal dates count as repair and give a one-day range. The
        // overall window runs from the earliest start to the latest end, and an empty set returns
        // both as null.
        Date minRosterStartDate = null;
        Date maxRosterEndDate = null;
        // 设置起始结束时间，基准时间不早于对比时间时为补休，否则为消休
        for (RosterRepairAndAdvance req : repairAndAdvanceSet) {
            boolean isRepair = req.getBaselineDate().compareTo(req.getCompareDate()) >= 0;
            req.setRosterStartDate(isRepair ? req.getCompareDate() : req.getBaselineDate());
            req.setRosterEndDate(isRepair ? req.getBaselineDate() : req.getCompareDate());
            minRosterStartDate = minRosterStartDate == null ? req.getRosterStartDate() :
                    WTCDateUtils.getMinDate(minRosterStartDate, req.getRosterStartDate());
            maxRosterEndDate = maxRosterEndDate == null ? req.getRosterEndDate() :
                    WTCDateUtils.getMaxDate(maxRosterEndDate, req.getRosterEndDate());
        }
        return new Tuple<>(minRosterStartDate, maxRosterEndDate);
    }
}
