/*
 * Decides whether attendance business dates may still be changed under archive control, and
 * computes the earliest date each attendance file may still change. validateDateRange checks the
 * switches in isEnableCtrl and lets ArchiveControlExtPlugin exempt all files or some of them. It
 * then cuts each item's date range at schedule and period-entry boundaries through
 * splitItem2DateRanges and splitDateRange, and validateByDateRanges checks each piece against the
 * file's storage date and its period's deadline. generateMinBizDate queries schedules, period
 * entries and state info itself and turns them into a minimum date per schedule range. For
 * validation, all per-file data is read from an ArchiveControlRequestContext, which a caller may
 * pass in; the class keeps no mutable state of its own.
 */
package kd.wtc.wtbs.business.archctrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlDate;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.sdk.wtc.wtp.business.archctrl.model.OnArchiveControlValidateEventArgs;
import kd.sdk.wtc.wtp.business.archctrl.plugin.ArchiveControlExtPlugin;
import kd.wtc.wtbs.business.archctrl.model.ArchRuleAttPeriodCross;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlRequestContext;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 归档控制类
 */
public class ArchiveControlSupport {

    private static final Log LOG = LogFactory.getLog(ArchiveControlSupport.class);

    /**
     * Single instance taken from the application context when the class loads; getInstance hands
     * out this bean rather than creating objects.
     */
    private static final ArchiveControlSupport INS = WTCAppContextHelper.getBean(ArchiveControlSupport.class);

    public static ArchiveControlSupport getInstance() {
        return INS;
    }

    /**
     * 归档校验
     *
     * @param request 请求参数
     * @return 响应结果
     */
    public ArchiveControlValidateResponse validateDateRange(ArchiveControlValidateRequest request) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("ArchiveControlSupport.validate request:" + request);
        }
        // A missing request, no items or no business type gives a failed response with a null
        // result list, before any switch or plugin is consulted. The overload repeats this check
        // because it is public too.
        if(request == null || WTCCollections.isEmpty(request.getArchiveControlItems())
                || request.getBizType() == null){
            return ArchiveControlValidateResponse.of(false, null);
        }
        // Passing null makes the overload build its context from the request items.
        return validateDateRange(request, null);
    }

    /**
     * 归档校验
     *
     * @param request 请求参数
     * @param context  校验上下文，为空时按请求明细创建
     * @return 响应结果
     */
    public ArchiveControlValidateResponse validateDateRange(ArchiveControlValidateRequest request,
                                                            ArchiveControlRequestContext context) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("ArchiveControlSupport.validate request:" + request);
        }
        if(request == null || WTCCollections.isEmpty(request.getArchiveControlItems())
                || request.getBizType() == null){
            return ArchiveControlValidateResponse.of(false, null);
        }
        // A context supplied by the caller is used as is, so the storage dates, schedules and
        // deadlines it holds are what every check below reads.
        if (context == null) {
            context = ArchiveControlRequestContext.of(request.getArchiveControlItems());
        }
        List<ArchiveControlValidateResult> allResults = new ArrayList<>(request.getArchiveControlItems().size());
        // When archive control is off for this business type, every item passes with an empty
        // result list and no plugin is invoked.
        boolean isEnableValidate = isEnableCtrl(request.getBizType());
        if (!isEnableValidate) {
            //归档控制参数没有开启，不校验
            return ArchiveControlValidateResponse.of(true, new ArrayList<>(0));
        }
        // 执行归档控制校验拓展插件
        OnArchiveControlValidateEventArgs extEventArgs = new OnArchiveControlValidateEventArgs(request);
        // The plugin receives the whole request and may mark everything, or individual attendance
        // files, as exempt by changing the event.
        invokeArchiveControlExtPlugin(extEventArgs);
        // Skip-all returns a passing response without splitting or checking any item.
        if (extEventArgs.isSkipAll()) {
            return ArchiveControlValidateResponse.of(true, new ArrayList<>(0));
        }
        Set<Long> skipAttFileBoIds = extEventArgs.getSkipAttFileBoIds();

        // Items are checked independently and their failures are appended in item order; an item
        // without a business date range or with an exempt file adds nothing.
        for (ArchiveControlItem archiveControlItem : request.getArchiveControlItems()) {
            DateRange bizDateRange = archiveControlItem.getBizDateRange();
            if (null == bizDateRange) {
                continue;
            }
            Long attFileBoId = archiveControlItem.getAttFileBoId();
            if (skipAttFileBoIds.contains(attFileBoId)) {
                // 忽略此考勤档案的归档校验
                continue;
            }
            //切分日期，按排班切分
            List<DateRange> dateRanges = splitItem2DateRanges(request, context, archiveControlItem, bizDateRange, attFileBoId);
            List<ArchiveControlValidateResult> results = validateByDateRanges(request, context, archiveControlItem, attFileBoId, dateRanges);
            allResults.addAll(results);
        }
        // The response passes only when no item produced any failure, whether storage or deadline.
        ArchiveControlValidateResponse response = ArchiveControlValidateResponse.of(WTCCollections.isEmpty(allResults), allResults);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ArchiveControlSupport.validate response:{}", response);
        }
        return response;
    }

    /**
     * Checks the ordered pieces of one item. The part of a piece on or before the file's storage
     * date is a storage failure (type 0); the rest is checked against the deadline of the period
     * it starts in (type 1). Example: storage date day 10 and piece days 5–20 give a storage
     * failure for days 5–10, then the deadline check runs for days 11–20.
     */
    private List<ArchiveControlValidateResult> validateByDateRanges(ArchiveControlValidateRequest request,
                                                                    ArchiveControlRequestContext context,
                                                                    ArchiveControlItem archiveControlItem,
                                                                    Long attFileBoId,
                                                                    List<DateRange> dateRanges) {
        // Room for one deadline failure per piece plus the single merged storage failure.
        List<ArchiveControlValidateResult> results = new ArrayList<>(dateRanges.size() + 1);
        // Trace records, one per piece with a 1-based index, exist only to be written to the debug
        // log at the end.
        List<ArchRuleAttPeriodCross> archRuleAttPeriodCrosses = Lists.newArrayListWithCapacity(dateRanges.size());
        // All storage failures of this item collapse into this one result.
        ArchiveControlValidateResult storageResult = null;
        for (DateRange dateRange : dateRanges) {
            ArchRuleAttPeriodCross archRuleAttPeriodCross = new ArchRuleAttPeriodCross();
            archRuleAttPeriodCross.setEntryIndex(archiveControlItem.getDataIndex());
            archRuleAttPeriodCross.setOperateTime(request.getOperateTime());
            archRuleAttPeriodCross.setIndex(archRuleAttPeriodCrosses.size() + 1);
            archRuleAttPeriodCrosses.add(archRuleAttPeriodCross);
            // 已归档校验
            Date startDate = dateRange.getStartDate();
            // The storage date is per attendance file, so it is the same for every piece; null
            // means nothing is archived.
            Date storageto = context.getStorageTo(attFileBoId);
            archRuleAttPeriodCross.setStorageTo(storageto);
            // A piece starting after the storage date is not archived at all, and in storage-only
            // mode nothing else is checked for it.
            if (storageto == null || startDate.after(storageto)) {
                // 没归档，不处理
                if (request.isOnlyCheckStorage()){
                    continue;
                }
            } else {
                // 已归档，记录到没有合并的失败区间中
                if (storageResult == null) {
                    // The first archived piece opens the failure range at its own start, with the
                    // end clipped to the storage date.
                    storageResult = new ArchiveControlValidateResult();
                    storageResult.setDataIndex(archiveControlItem.getDataIndex());
                    storageResult.setItem(archiveControlItem);
                    storageResult.setAttFileBoId(archiveControlItem.getAttFileBoId());
                    storageResult.setValidateType(0);
                    storageResult.setStorageTo(storageto);
                    storageResult.setFailDateRange(DateRange.of(startDate,
                            WTCDateUtils.getMinDate(dateRange.getEndDate(), storageto)));
                    results.add(storageResult);
                } else {
                    // Later archived pieces keep the first start and only move the end, which
                    // gives one continuous range because the pieces arrive in ascending order from
                    // splitting.
                    storageResult.setFailDateRange(
                            DateRange.of(storageResult.getFailDateRange().getStartDate(),
                                    WTCDateUtils.getMinDate(dateRange.getEndDate(), storageto)));
                }
                // A piece ending on or before the storage date is fully archived, so no deadline
                // applies to it.
                if (!dateRange.getEndDate().after(storageto)) {
                    // 已归档，不需要再处理归档单
                    continue;
                }
                // Only the unarchived tail goes on to the deadline check, starting the day after
                // the storage date.
                startDate = WTCDateUtils.addDays(storageto, 1);
            }

            // 归档单校验
            if (request.isOnlyCheckStorage()){
                // 仅校验是否已归档
                continue;
            }

            // The schedule in force on the possibly moved start date decides the period; with no
            // schedule there is nothing to check.
            DynamicObject periodSch = context.getPeriodSch(attFileBoId, startDate);
            if (periodSch == null) {
                continue;
            }
            archRuleAttPeriodCross.setPeriodId(WTCDynamicObjectUtils.getBaseDataId(periodSch, "period"));
            // The deadline flag is read through the period referenced by the schedule row.
            archRuleAttPeriodCross.setEnableDeadLine(periodSch.getBoolean("period.isdeadline"));
            if (!archRuleAttPeriodCross.isEnableDeadLine()) {
                // 期间方案没有启用归档单，不处理
                continue;
            }
            // 获取开始日期所在期间的归档单日期
            Date deadLine = context.getDeadLine(archRuleAttPeriodCross.getPeriodId(), startDate);
            archRuleAttPeriodCross.setDeadLine(deadLine);
            // Only the deadline of the period containing the start date is used, and a missing
            // deadline never fails. An operate time equal to the deadline passes because after is
            // strict. The failure covers the rest of the piece up to its end.
            if (deadLine != null && (request.getOperateTime().after(deadLine))) {
                // 操作时间晚于归档单日期，校验失败
                ArchiveControlValidateResult result = new ArchiveControlValidateResult();
                result.setItem(archiveControlItem);
                // Each failing piece gives its own deadline result; unlike storage failures, these
                // are not merged.
                result.setValidateType(1);
                result.setDataIndex(archiveControlItem.getDataIndex());
                result.setAttFileBoId(archiveControlItem.getAttFileBoId());
                result.setFailDateRange(DateRange.of(startDate, dateRange.getEndDate()));
                result.setDeadline(deadLine);
                results.add(result);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("ArchiveControlSupport.validate.tmpInfo:{}", archRuleAttPeriodCrosses);
        }
        return results;
    }

    /**
     * Cuts an item's business range into pieces. One-day items and storage-only requests stay
     * whole, since the storage check compares only against one date. Otherwise the range is cut
     * wherever the file's schedule ranges begin or end, after those ranges are themselves cut at
     * period-entry boundaries. A file with no schedules in the context leaves the range whole.
     */
    private List<DateRange> splitItem2DateRanges(ArchiveControlValidateRequest request,
                                                 ArchiveControlRequestContext context,
                                                 ArchiveControlItem archiveControlItem,
                                                 DateRange bizDateRange, Long attFileBoId) {
        List<DateRange> dateRanges;
        if (archiveControlItem.isOneDay() || request.isOnlyCheckStorage()) {
            dateRanges = Lists.newArrayList(DateRange.of(bizDateRange.getStartDate(), bizDateRange.getEndDate()));
        } else {
            //查询人员会经历的所有周期排班
            List<DynamicObject> periodSchDys = context.getAttFilePeriodSchDyMap().get(attFileBoId);
            LinkedHashMap<Long, List<DateRange>> periodDateRangeMap = getDateRangesByPeriodSchesMap(
                    periodSchDys);
            List<DateRange> periodEntryDateRanges = new ArrayList<>(0);
            setPeriodEntryDates(context, periodDateRangeMap, periodEntryDateRanges);
            dateRanges = splitDateRange(bizDateRange,
                    Collections.singletonList(periodEntryDateRanges));
        }
        return dateRanges;
    }

    /**
     * Fills periodEntryDateRanges, the output list, with each period's merged schedule ranges cut
     * at that period's entry boundaries. Periods without entries in the context add nothing, so
     * their schedule dates do not cut the business range.
     */
    private void setPeriodEntryDates(ArchiveControlRequestContext context,
                                     LinkedHashMap<Long, List<DateRange>> periodDateRangeMap,
                                     List<DateRange> periodEntryDateRanges) {
        for (Map.Entry<Long, List<DateRange>> rangeEntry : periodDateRangeMap.entrySet()) {
            List<DynamicObject> periodEntryDys = context.getPeriodEntryDysMap()
                    .get(rangeEntry.getKey());
            if (WTCCollections.isEmpty(periodEntryDys)) {
                continue;
            }
            List<DateRange> periodEntryAllDateRanges = periodEntryDys.stream().map(
                            periodEntryDy -> DateRange.of(periodEntryDy.getDate("begindate"),
                                    periodEntryDy.getDate("enddate")))
                    .collect(Collectors.toList());
            for (DateRange dateRange : rangeEntry.getValue()) {
                periodEntryDateRanges.addAll(splitDateRange(dateRange,
                        Collections.singletonList(periodEntryAllDateRanges)));
            }
        }
    }

    /**
     * Splits dateRange at the boundaries of every range that overlaps it. resultDates holds sorted
     * start/end pairs; an overlap start s inserts (s-1, s) and an overlap end e inserts (e, e+1)
     * inside the pair that contains it. Example: range days 1–10 with overlap 4–6 goes [1,10] to
     * [1,3,4,10] to [1,3,4,6,7,10], giving 1–3, 4–6 and 7–10. With no overlapping range, the whole
     * range comes back.
     */
    private static List<DateRange> splitDateRange(DateRange dateRange,
                                                  List<List<DateRange>> allDateRanges) {
        List<DateRange> dateRanges = allDateRanges.stream().flatMap(Collection::stream)
                .collect(Collectors.toList());
        List<Date> resultDates = new ArrayList<>(dateRanges.size() * 4 + 2);
        resultDates.add(dateRange.getStartDate());
        resultDates.add(dateRange.getEndDate());
        for (DateRange range : dateRanges) {
            DateRange crossDateRange = dateRange.crossDateRange(range);
            if (crossDateRange == null) {
                continue;
            }
            // Finds the first boundary at or after the overlap start. If that boundary equals the
            // start, nothing is inserted, and a later boundary at index 0 is left alone.
            for (int i = 0; i < resultDates.size(); i++) {
                int compare = resultDates.get(i).compareTo(crossDateRange.getStartDate());
                if (compare < 0) {
                    continue;
                } else if (compare > 0) {
                    if (i > 0) {
                        resultDates.addAll(i, Lists.newArrayList(
                                WTCDateUtils.addDays(crossDateRange.getStartDate(), -1),
                                crossDateRange.getStartDate()));
                    }
                }
                break;
            }
            // Same search for the overlap end, cutting before the first boundary that lies after
            // it.
            for (int i = 0; i < resultDates.size(); i++) {
                int compare = resultDates.get(i).compareTo(crossDateRange.getEndDate());
                if (compare < 0) {
                    continue;
                } else if (compare > 0) {
                    if (i > 0) {
                        resultDates.addAll(i, Lists.newArrayList(crossDateRange.getEndDate(),
                                WTCDateUtils.addDays(crossDateRange.getEndDate(), 1)));
                    }
                } else if (crossDateRange.isOneDay()
                        && (i + 1 == resultDates.size() || resultDates.get(i + 1).compareTo(
                                crossDateRange.getEndDate()) != 0)) {
                    // The end already equals a boundary, but a one-day overlap still needs its own
                    // pair. At a pair start (even index), (d, d+1) is inserted after it; at a pair
                    // end (odd index), (d-1, d) is inserted before it. Examples: range 1–10 with
                    // overlap 1–1 becomes [1,1,2,10], and with overlap 10–10 becomes [1,9,10,10].
                    if (i % 2 == 0) {
                        // 起始日期
                        if (i + 1 < resultDates.size()) {
                            resultDates.addAll(i + 1, Lists.newArrayList(
                                    crossDateRange.getEndDate(),
                                    WTCDateUtils.addDays(crossDateRange.getEndDate(), 1)));
                        } else {
                            resultDates.addAll(Lists.newArrayList(crossDateRange.getEndDate(),
                                    WTCDateUtils.addDays(crossDateRange.getEndDate(), 1)));
                        }
                    } else {
                        resultDates.addAll(i, Lists.newArrayList(
                                WTCDateUtils.addDays(crossDateRange.getStartDate(), -1),
                                crossDateRange.getStartDate()));
                    }
                }
                break;
            }
        }
        // Consecutive pairs become the pieces in ascending order; an odd trailing date would be
        // dropped.
        List<DateRange> resultDateRanges = new ArrayList<>(resultDates.size() / 2);
        for (int i = 0; i < resultDates.size() - 1; i += 2) {
            resultDateRanges.add(DateRange.of(resultDates.get(i), resultDates.get(i + 1)));
        }
        return resultDateRanges;
    }

    /**
     * Groups schedule rows by period id in first-seen order, each period holding its
     * startdate–enddate ranges, then replaces each list with the output of
     * DateRange.mergeDateRanges. Empty or null input gives an empty map.
     */
    private LinkedHashMap<Long, List<DateRange>> getDateRangesByPeriodSchesMap(
            List<DynamicObject> periodSchDys) {
        if (WTCCollections.isEmpty(periodSchDys)) {
            return new LinkedHashMap<>(0);
        }
        LinkedHashMap<Long, List<DateRange>> dateRangeLinkedMap = Maps.newLinkedHashMapWithExpectedSize(
                periodSchDys.size());
        for (DynamicObject periodSchDy : periodSchDys) {
            List<DateRange> dateRanges = dateRangeLinkedMap.computeIfAbsent(
                    WTCDynamicObjectUtils.getBaseDataId(periodSchDy, "period"),
                    (key) -> Lists.newArrayList());
            dateRanges.add(DateRange.of(periodSchDy.getDate("startdate"),
                    periodSchDy.getDate("enddate")));
        }
        // Collecting into LinkedHashMap::new keeps the period order; the keys are already unique,
        // so the merge function is never called.
        dateRangeLinkedMap = dateRangeLinkedMap.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey,
                        entry -> DateRange.mergeDateRanges(entry.getValue()),
                        (oldValue, newValue) -> newValue, LinkedHashMap::new));
        return dateRangeLinkedMap;
    }

    /**
     * 是否开启归档
     * @param archiveKey 业务
     * @return 是否
     */
    public boolean isEnableCtrl(String archiveKey) {
        // The grayscale switch overrides everything: when it is closed, no business type is
        // controlled.
        if (!WTCGrayscaleUtils.isArchCtrlOpen()) {
            return false;
        }
        // Parameters are read from the cache for the wtte app at the root attendance org, so the
        // answer does not depend on the caller's org.
        long orgId = SystemParamQueryUtil.getWTCRootOrg();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();

        AppParam appParam = new AppParam(appId, orgId);
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        boolean isOpen = false;
        if(paramMap != null){
            Object enablearchctrl = paramMap.get("enablearchctrl");
            Object enableArchiveKey = paramMap.get(archiveKey);
            // Both the global enablearchctrl flag and the flag named by archiveKey must be Boolean
            // true. A missing or non-Boolean value, or a null map, counts as off.
            if(enableArchiveKey instanceof  Boolean && enablearchctrl instanceof Boolean){
                isOpen = (boolean)enableArchiveKey && (boolean)enablearchctrl;
            }
        }
        return isOpen;


    }

    /**
     * 计算考勤档案可操作的最小业务日期
     * @param archiveControlDate 请求参数
     * @return 填充了最小业务日期的请求对象
     */
    public ArchiveControlDate generateMinBizDate(ArchiveControlDate archiveControlDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("generateMinBizDate.start:{},{},{}", archiveControlDate.getOperateTime(),
                    archiveControlDate.getBizType(), archiveControlDate.getAttFileBoIds());
        }
        // With control off, the input comes back without a minimum-date map set.
        if(!isEnableCtrl(archiveControlDate.getBizType())){
            //如果归档控制没有开启则返回原对象
            return archiveControlDate;
        }
        // The outer key is the attendance file and the inner key is one merged schedule range of a
        // period. The value is the earliest business date still open in that range, or null when
        // neither a storage date nor a deadline applies.
        Map<Long, Map<DateRange, Date>> minBizDateMap = Maps.newHashMapWithExpectedSize(archiveControlDate.getAttFileBoIds().size());
        //查询档案排班信息
        Map<Long, List<DynamicObject>> periodSchDyMap = ArchiveControlRequestContext.queryAttFilePeriodSchDysMap(
                new ArrayList<>(archiveControlDate.getAttFileBoIds()), null, null);

        if (LOG.isDebugEnabled()) {
            LOG.debug("generateMinBizDate.periodSchDyMap:{}", periodSchDyMap);
        }

        // Period ids from all files are collected so entries are fetched once for every file.
        Set<Long> periodIds = periodSchDyMap.values().stream().flatMap(Collection::stream).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "period")).collect(Collectors.toSet());
        //考勤期间方案
        Map<Long, List<DynamicObject>> periodEntrysMap = ArchiveControlRequestContext.queryPeriodEntryMap(periodIds, null, null);
        // State info supplies each file's storageto.
        Map<Long, DynamicObject> attStateInfoDyMap = ArchiveControlRequestContext.queryAttStateInfoDyMap(archiveControlDate.getAttFileBoIds());
        // Files without any schedule get no entry in the result map.
        for (Long attFileBoId : archiveControlDate.getAttFileBoIds()) {
            List<DynamicObject> periodSchDys = periodSchDyMap.get(attFileBoId);
            if (WTCCollections.isEmpty(periodSchDys)) {
                continue;
            }
            // When several schedule rows share a period, the deadline flag of the last one wins.
            Map<Long, Boolean> periodEnableCodMap = periodSchDys.stream().collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "period"), dy -> dy.getBoolean("period.isdeadline"), (v1, v2) -> v2));

            Map<DateRange, Date> minBizDateMapByAttFileBoId = Maps.newHashMapWithExpectedSize(periodSchDys.size());
            LinkedHashMap<Long, List<DateRange>> dateRangesByPeriodSches = getDateRangesByPeriodSchesMap(periodSchDys);
            dateRangesByPeriodSches.forEach((periodId, dateRanges) -> {
                List<DynamicObject> periodEntryDys = periodEntrysMap.get(periodId);
                Boolean enableCod = periodEnableCodMap.get(periodId);
                for (DateRange dateRange : dateRanges) {
                    // Without entries for the period, or with its deadline flag off, only storage
                    // limits the range: the day after storageto, or null when nothing is stored.
                    // An empty but non-null entry list instead goes to getMinBizDate, which
                    // returns its fixed early floor when nothing is stored.
                    if (periodEntryDys == null || enableCod == null || !enableCod) {
                        DynamicObject attstateInfoDy = attStateInfoDyMap.get(attFileBoId);
                        if (attstateInfoDy != null && attstateInfoDy.getDate("storageto") != null) {
                            minBizDateMapByAttFileBoId.put(dateRange, WTCDateUtils.addDays(attstateInfoDy.getDate("storageto"), 1));
                        } else {
                            minBizDateMapByAttFileBoId.put(dateRange, null);
                        }
                    } else {
                        // Every range of this period gets the same minimum, since getMinBizDate
                        // does not look at the range.
                        Date minBizDate = getMinBizDate(periodEntryDys, attStateInfoDyMap.get(attFileBoId), archiveControlDate.getOperateTime());
                        minBizDateMapByAttFileBoId.put(dateRange, minBizDate);
                    }
                }
            });
            minBizDateMap.put(attFileBoId,minBizDateMapByAttFileBoId);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("generateMinBizDate.minBizDateMap.result:{}", minBizDateMap);
        }
        // The request object itself is filled in and returned.
        archiveControlDate.setMinBizDateMap(minBizDateMap);
        return archiveControlDate;
    }


    /**
     * Returns the later of the storage bound and the begin date of the first entry, in list order,
     * whose deadline has not passed at operateTime. Example: storage date day 10, entries 1–15
     * with deadline 20 and 16–30 with deadline 35, operate time day 25: the first deadline has
     * passed and the second has not, so the result is max(11, 16) = 16.
     */
    private Date getMinBizDate(List<DynamicObject> periodEntryDys, DynamicObject attStateInfoDy, Date operateTime){
        Date minNotStorage;
        //大于归档日期
        if (attStateInfoDy != null && attStateInfoDy.getDate("storageto") != null) {
            minNotStorage = WTCDateUtils.addDays(attStateInfoDy.getDate("storageto"),1);
        }else{
            // With nothing stored, a fixed early date is the lower bound, so the max below
            // normally picks the entry date.
            minNotStorage = WTCDateUtils.str2Date("1900-01-01", "yyyy-MM-dd");
        }

        if(WTCCollections.isNotEmpty(periodEntryDys)){
            for (DynamicObject periodEntryDy : periodEntryDys) {
                Date deadLine = ArchiveControlRequestContext.getDeadLine(periodEntryDy);
                // An operate time equal to the deadline still counts as open.
                if (!operateTime.after(deadLine)) {
                    return WTCDateUtils.getMaxDate(minNotStorage, periodEntryDy.getDate("begindate"));
                }
            }
            // Every deadline has passed, so the earliest open day is the one after the last listed
            // entry's end.
            Date enddate = periodEntryDys.get(periodEntryDys.size() - 1).getDate("enddate");
            return WTCDateUtils.getMaxDate(minNotStorage, WTCDateUtils.addDays(enddate,1));
        }

        // With no entries, only storage limits the date.
        return minNotStorage;

    }


    /**
     * 执行归档校验拓展插件
     *
     * @param event 校验事件参数
     */
    public void invokeArchiveControlExtPlugin(
            OnArchiveControlValidateEventArgs event) {
        // A proxy for the ArchiveControlExtPlugin extension point is created on every call.
        WTCPluginProxy<ArchiveControlExtPlugin> pluginProxy = WTCPluginProxyFactory.create(ArchiveControlExtPlugin.class, "kd.sdk.wtc.wtp.business.archctrl.plugin.ArchiveControlExtPlugin");
        if (pluginProxy.hasPlugin()) {
            // Plugins change the event in place, and the caller reads isSkipAll and
            // getSkipAttFileBoIds afterwards.
            pluginProxy.invokeReplaceIfPresent((plugin) -> {
                plugin.beforeValidate(event);
            });
            // The outcome is logged at info level, and only when a plugin exists.
            LOG.info("invokeArchiveControlExtPlugin.success:{},{}",
                    event.isSkipAll(), event.getSkipAttFileBoIds());
        }
    }

}
