/*
 * Works out the attendance date that a bill's time span belongs to, using each attendance file's
 * rostered shifts. Callers either send a batch of BillOptionDutyDateReq through getDutyDate(List),
 * or wrap spans in BillDutyDateRealTimeParam objects, which handleRealTimeForDutyDate flattens
 * into requests and fills back with answers; convertShiftParam gives the shift query window those
 * params need. For each request it takes per-day ShiftDateVo scopes for the start day and its two
 * neighbours, trims their overlaps, and runs a chain of case checks that yields a match flag, an
 * error enum and a date. When the bill type allows crossing shifts or 24 hours and the span does
 * so, only the start or end instant is matched, chosen by an app parameter. Any registered
 * BillDutyDateExtPlugin may then replace the date and error before the response is built.
 */
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.bill.dutydate.BillDutyDateExtPlugin;
import kd.sdk.wtc.wtbs.business.bill.dutydate.OnMatchBillDutyDateEventArgs;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRealTimeParam;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class BillOptionalDutyDateService {

    private static final Log LOG = LogFactory.getLog(BillOptionalDutyDateService.class);
    /**
     * Resolved once from the application context when the class loads; getInstance hands out this
     * bean.
     */
    private static final BillOptionalDutyDateService INS =
            WTCAppContextHelper.getBean(BillOptionalDutyDateService.class);

    public static BillOptionalDutyDateService getInstance() {
        return BillOptionalDutyDateService.INS;
    }

    /**
     * 部分字段允许跨班次跨天，标志字段值
     */
    public static final String CROSS_SHIFT_OVER24_KEY = "allowCrossShiftAnd24h";
    public static final String CROSS_SHIFT_OVER24_VAL = "true";
    /**
     * One day in milliseconds as a BigDecimal, used by the 24-hour test in the private
     * getDutyDate; that comparison is strict, so a span of exactly 86400000 ms still passes.
     */
    public static final BigDecimal DAY_MILLIS = new BigDecimal("86400000");
    /**
     * Same day length as a long, used by over24OrCrossShift with the same strict greater-than
     * test.
     */
    private static final long  ONE_DAY_MILLIS = 86400000L;
    /**
     * 计算各档案查询班次的日期范围(前后各扩展3天)
     *
     * @return 班次查询参数
     */
    public List<BillShiftParam> convertShiftParam(List<BillDutyDateRealTimeParam> dutyDateParam) {
        // One BillShiftParam per input, in input order.
        List<BillShiftParam> shiftParams = Lists.newArrayListWithExpectedSize(dutyDateParam.size());

        // 计算许查询的人员最大和最小-时间
        Date min = WTCDateUtils.getMaxEndDate(),max = WTCDateUtils.getMinEndDate();
        for (BillDutyDateRealTimeParam dateInfoForDy : dutyDateParam) {
            List<Tuples.Tuple2<Date, Date>> needQueryRealTime = dateInfoForDy.getNeedQueryRealTime();
            // A param with no spans still gets an entry, with null start and end, so the output
            // keeps one element per input.
            if(WTCCollections.isEmpty(needQueryRealTime)){
                BillShiftParam billShiftParam = new BillShiftParam(dateInfoForDy.getAttFileBoId(), null, null);
                shiftParams.add(billShiftParam);
                continue;
            }
            for (Tuples.Tuple2<Date, Date> startEnd : needQueryRealTime) {
                if(startEnd.item1!=null && startEnd.item1.before(min)){
                    min = startEnd.item1;
                }
                if(startEnd.item2!=null && startEnd.item2.after(max)){
                    max = startEnd.item2;
                }
            }
            // The window is widened to whole days and padded by three days on each side; for
            // example spans from day D 14:00 to D+1 09:00 give D-3 00:00 to D+4 00:00, so
            // neighbouring days' shifts used by the duty date rules are fetched too.
            Date start = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(min), -3L);
            Date end   = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(max), 3L);
            shiftParams.add(new BillShiftParam(dateInfoForDy.getAttFileBoId(), start, end));
        }
        return shiftParams;
    }

    /**
     * Fills each param's confirmDutyDate set with the duty dates of its spans, computed in one
     * batch call; params whose spans all lack a start or an end are left unchanged.
     */
    public void handleRealTimeForDutyDate(List<BillDutyDateRealTimeParam> dateInfoForDyList) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillOptionalDutyDateService_handleRealTimeForDutyDate, before = {}", JSON.toJSONString(dateInfoForDyList));
        }

        if(WTCCollections.isEmpty(dateInfoForDyList)){
            return;
        }

        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        List<BillOptionDutyDateReq> billOptionDutyDateReqs = new ArrayList<>(10);
        // Maps each param to the inclusive range of indexes its requests take in the flat request
        // list, or (-1, -1) when it has none; the param object itself is the key, so params equal
        // under equals share one entry.
        Map<BillDutyDateRealTimeParam, Tuple<Integer, Integer>> dateInfoAndDutyDateReqIndex = Maps.newHashMapWithExpectedSize(dateInfoForDyList.size());
        for (BillDutyDateRealTimeParam dateInfoForDy : dateInfoForDyList) {
            BillShiftParam shiftParam = dateInfoForDy.getShiftParam();
            // This param's requests begin at the current size of the flat list.
            int startIndex = billOptionDutyDateReqs.size();
            for (Tuples.Tuple2<Date, Date> needRealTime : dateInfoForDy.getNeedQueryRealTime()) {
                BillOptionDutyDateReq dutyDateReq = new BillOptionDutyDateReq();
                dutyDateReq.setBillType(dateInfoForDy.getBillType());
                // Every request of the same param carries the same shift list, converted from
                // Tuple2 pairs to the Tuple form the request uses.
                if(shiftParam!=null){
                    dutyDateReq.setShiftInfo(transTuple(shiftParam.getDutyShiftAndShift()));
                }else{
                    dutyDateReq.setShiftInfo(Collections.emptyList());
                }
                // Only spans with both ends become requests; the (-1, -1) marker put for a
                // half-open span is always overwritten after this loop by the range of the param's
                // remaining spans.
                if(needRealTime.item1!=null && needRealTime.item2 !=null){
                    dutyDateReq.setAttFileBoId(dateInfoForDy.getAttFileBoId());
                    dutyDateReq.setStartTime(needRealTime.item1);
                    dutyDateReq.setEndTime(needRealTime.item2);
                    billOptionDutyDateReqs.add(dutyDateReq);
                }else{
                    //当时间为null可直接赋值null
                    dateInfoAndDutyDateReqIndex.put(dateInfoForDy, new Tuple<>(-1, -1));
                }
            }
            // Example: with two earlier requests and three complete spans here, startIndex is 2
            // and endIndex is 5, so the stored range is (2, 4).
            int endIndex = billOptionDutyDateReqs.size();
            if(startIndex == endIndex){
                dateInfoAndDutyDateReqIndex.put(dateInfoForDy, new Tuple<>(-1, -1));
                continue;
            }
            // entry 范围为[startIndex, endIndex)
            dateInfoAndDutyDateReqIndex.put(dateInfoForDy, new Tuple<>(startIndex, endIndex -1));

        }

        // The response list has one element per request in the same order, which lets the stored
        // indexes address it directly.
        List<BillOptionDutyDateResp> dutyDateRespList =  dutyDateService.getDutyDate(billOptionDutyDateReqs);

        // 处理数据
        for (BillDutyDateRealTimeParam dateInfoForDy : dateInfoForDyList) {
            Tuple<Integer, Integer> startEndIndex = dateInfoAndDutyDateReqIndex.get(dateInfoForDy);
            // Params with no requests are skipped; for the rest every response in the inclusive
            // range is read.
            if(dateInfoForDy == null || (startEndIndex.item1 == -1 && startEndIndex.item2 == -1)) {
                continue;
            }
            Set<Date> confirmDutyDate = dateInfoForDy.getConfirmDutyDate();
            // [a,b]
            for (int start = startEndIndex.item1;start <= startEndIndex.item2;start++) {
                if(start < 0){
                    continue;
                }
                BillOptionDutyDateResp billOptionDutyDateResp = dutyDateRespList.get(start);
                // Failed matches carry a null date and add nothing; since confirmDutyDate is a
                // Set, a date shared by several spans is kept once.
                if(billOptionDutyDateResp.getDutyDate() != null){
                    confirmDutyDate.add(billOptionDutyDateResp.getDutyDate());
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillOptionalDutyDateService_handleRealTimeForDutyDate, after = {}", JSON.toJSONString(dateInfoForDyList));
        }
    }
    /**
     * Converts Tuples.Tuple2 pairs into kd.bos Tuple pairs one by one; an empty input gives an
     * immutable empty list.
     */
    private List<Tuple<DutyShift, Shift>> transTuple(List<Tuples.Tuple2<DutyShift, Shift>> tuple2Data) {
        if (CollectionUtils.isEmpty(tuple2Data)) {
            return Collections.emptyList();
        } else {
            List<Tuple<DutyShift, Shift>> result = Lists.newArrayListWithExpectedSize(tuple2Data.size());
            for (Tuples.Tuple2<DutyShift, Shift> tuple2Datum : tuple2Data) {
                result.add(new Tuple<>(tuple2Datum.item1, tuple2Datum.item2));
            }
            return result;
        }
    }

    /**
     * 获取判定日期
     */
    public List<BillOptionDutyDateResp> getDutyDate(List<BillOptionDutyDateReq> optionDutyDateReqList) {
        // An empty batch returns an immutable empty list without reading any parameter or plugin.
        if(WTCCollections.isEmpty(optionDutyDateReqList)){
            return Collections.emptyList();
        }
        // 临时考勤考虑缓存提升一下性能
        List<Tuple<DutyShift, Shift>> shiftInfoAll = new ArrayList<>(10);
        // Shift tuples are merged across all requests and de-duplicated by duty shift id, first
        // occurrence kept, so take-card ranges are computed once for the whole batch; tuples with
        // no duty shift are left out.
        Set<Long> dutyShiftId = new HashSet<>(16);
        for (BillOptionDutyDateReq billOptionDutyDateReq : optionDutyDateReqList) {
            List<Tuple<DutyShift, Shift>> shiftInfo = billOptionDutyDateReq.getShiftInfo();
            if(shiftInfo==null) {
                continue;
            }
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfo) {
                if(dutyShiftShiftTuple.item1!=null && !dutyShiftId.contains(dutyShiftShiftTuple.item1.getId())){
                    shiftInfoAll.add(dutyShiftShiftTuple);
                    dutyShiftId.add(dutyShiftShiftTuple.item1.getId());
                }
            }
        }

        // The result is keyed by attendance file id, then by roster day; the per-request method
        // picks its own file's inner map.
        Map<Long, Map<Date, ShiftDateVo>> shiftDateVoMap = CollectionUtils.isEmpty(shiftInfoAll)?
                Collections.emptyMap():ApplyUtil.getTackCardRangeMapGroupByAttFileBoId(shiftInfoAll);

        // Sized to the batch because exactly one response is added per request.
        List<BillOptionDutyDateResp> respList = Lists.newArrayListWithExpectedSize(optionDutyDateReqList.size());

        // 如果存在二开基类,则替换
        WTCPluginProxy<BillDutyDateExtPlugin> plugin =
                WTCPluginProxyFactory.create(BillDutyDateExtPlugin.class,
                        "kd.sdk.wtc.wtbs.business.bill.dutydate.BillDutyDateExtPlugin");

        // 是否允许跨班次或跨天, 按第一条请求的单据类型统一判断
        boolean allowCross24Hour = isAllowCross24Hour(optionDutyDateReqList.get(0).getBillType());
        for (BillOptionDutyDateReq billOptionDutyDateReq : optionDutyDateReqList) {
            // Responses are added in request order; handleRealTimeForDutyDate reads them back by
            // index.
            respList.add(getDutyDate(billOptionDutyDateReq,shiftDateVoMap,plugin,allowCross24Hour));
        }
        return respList;

    }

    /**
     * Maps the three supported bill types to their own entity key for the cross-shift and 24-hour
     * switch; any other type, including null, returns false.
     */
    public boolean isAllowCross24Hour(UnifyBillEnum unifyBillEnum) {
        // 是否允许跨班次或跨天
        if(UnifyBillEnum.VA == unifyBillEnum) {
            return BillCustomCross24HourService.isAllowCross24Hours("acvabill");
        } else if(UnifyBillEnum.TP == unifyBillEnum) {
            return BillCustomCross24HourService.isAllowCross24Hours("acbubill");
        } else if(UnifyBillEnum.OT == unifyBillEnum) {
            return BillCustomCross24HourService.isAllowCross24Hours("acotbill");
        }
        return false;
    }

    /**
     * Matches one request: checks the span, selects this file's day scopes and shifts, chooses the
     * single-instant or whole-span rule, then lets plugins replace the result. Invalid spans
     * return early with an error and never reach the plugins.
     */
    private BillOptionDutyDateResp getDutyDate(BillOptionDutyDateReq optionDutyDateReq, Map<Long, Map<Date, ShiftDateVo>> shiftDateVoMap,
                                               WTCPluginProxy<BillDutyDateExtPlugin> plugin, boolean allowCross24Hour) {
        Date startTime = optionDutyDateReq.getStartTime();
        Date endTime = optionDutyDateReq.getEndTime();
        if (startTime == null || endTime == null) {
            BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
            resp.setCorrectMatch(false);
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.EMPTYSTARTDATE);
            return resp;
        }
        // Equal start and end pass; only a start strictly after the end is rejected.
        if (startTime.after(endTime)) {
            BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
            resp.setCorrectMatch(false);
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.START_END_ERROR);
            return resp;
        }

        List<Tuple<DutyShift, Shift>> dutyShiftRange = optionDutyDateReq.getShiftInfo();
        // When no shared map was given, as from the single-request overload, the scopes are built
        // from this request's own shift list.
        if(WTCCollections.isEmpty(shiftDateVoMap)) {
            shiftDateVoMap = CollectionUtils.isEmpty(dutyShiftRange) ?
                    Collections.emptyMap() : ApplyUtil.getTackCardRangeMapGroupByAttFileBoId(dutyShiftRange);
        }

        Map<Date, ShiftDateVo> shiftDateVoMapAfterFilter = new HashMap<>(16);
        // The file id is read as a primitive long and used both to pick the day map and to filter
        // shifts below.
        long attFileBoId = optionDutyDateReq.getAttFileBoId();
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillOptionalDutyDateService_getDutyDate attFileBoId = {},shiftDateVoMap.size = {},shiftDateVoMap = {}", attFileBoId, shiftDateVoMap.size(), JSON.toJSONString(shiftDateVoMap));
        }
        // Only this file's day map is used; a file missing from the map yields an empty map, so
        // every day lookup finds no scope and, unless the span is over 24 hours, the result is
        // NOSHIFT.
        if(WTCCollections.isNotEmpty(shiftDateVoMap)){
            shiftDateVoMapAfterFilter = shiftDateVoMap.get(attFileBoId);
            shiftDateVoMapAfterFilter =
                    shiftDateVoMapAfterFilter == null ? Collections.emptyMap() : shiftDateVoMapAfterFilter;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("BillOptionalDutyDateService_getDutyDate attFileBoId = {},shiftDateVoMap.size = {},shiftDateVoMap = {}", attFileBoId, shiftDateVoMap.size(), JSON.toJSONString(shiftDateVoMap));
        }
        List<Tuple<DutyShift, Shift>> dutyShiftRangeInOneBo = new ArrayList<>(10);
        if(WTCCollections.isNotEmpty(dutyShiftRange)){
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftRange) {
                // Keeps only shifts whose duty shift belongs to the request's file, comparing the
                // boxed id with equals; these feed the cross-shift test and the plugin arguments.
                if(dutyShiftShiftTuple.item1 != null && dutyShiftShiftTuple.item1.getAttFileBaseBoId()!=null && dutyShiftShiftTuple.item1.getAttFileBaseBoId().equals(optionDutyDateReq.getAttFileBoId())){
                    dutyShiftRangeInOneBo.add(dutyShiftShiftTuple);
                }
            }
        }

        Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> dutyDate = null;
        // The single-instant rule is used only when the bill type allows it and the span really
        // exceeds 24 hours or touches more than one shift; otherwise the whole span must fit one
        // day's scope.
        if(allowCross24Hour && over24OrCrossShift(startTime, endTime, dutyShiftRangeInOneBo)) {
            LOG.info("BillOptionalDutyDateService_getDutyDate crossShiftAndOver24");
            dutyDate = handleCrossShiftOr24(startTime, endTime, shiftDateVoMapAfterFilter);
        }else{
            if (LOG.isDebugEnabled()) {
                LOG.debug("BillOptionalDutyDateService_getDutyDate inShiftAndIn24");
            }
            dutyDate = getDutyDate(
                    optionDutyDateReq.getStartTime(), optionDutyDateReq.getEndTime(), shiftDateVoMapAfterFilter);
        }

        // Without registered plugins the computed tuple is copied into the response as is; with
        // plugins, the tuple is handed to them for replacement.
        if(plugin == null || CollectionUtils.isEmpty(plugin.getPlugins())) {
            BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
            resp.setCorrectMatch(dutyDate.item1);
            resp.setDutyDate(dutyDate.item3);
            resp.setErrorEnum(dutyDate.item2);
            return resp;
        } else {
            return getCrossShiftOr24Dutydate(startTime, endTime,dutyDate,dutyShiftRangeInOneBo,optionDutyDateReq.getAttFileBoId(), optionDutyDateReq.getBillType() == null ? null : optionDutyDateReq.getBillType().name(),plugin);
        }
    }
    /**
     * Single-request entry point: a cross flag set on the request wins over the bill type's
     * parameter, and the day scopes come from the request's own shift list because no shared map
     * is passed.
     */
    public BillOptionDutyDateResp getDutyDate(BillOptionDutyDateReq optionDutyDateReq) {
        WTCPluginProxy<BillDutyDateExtPlugin> plugin =
                WTCPluginProxyFactory.create(BillDutyDateExtPlugin.class,
                        "kd.sdk.wtc.wtbs.business.bill.dutydate.BillDutyDateExtPlugin");
        // 是否允许跨班次或跨天
        boolean allowCross24Hour = optionDutyDateReq.isAllowCross24Hour() == null
                ? isAllowCross24Hour(
            optionDutyDateReq.getBillType())
                : optionDutyDateReq.isAllowCross24Hour();
        // 获取班次信息
        return getDutyDate(optionDutyDateReq, null, plugin, allowCross24Hour);
    }

    /**
     * Turns the computed result into plugin event arguments, lets plugins replace the standard
     * date and error, and builds the response from what they leave. Errors move between
     * ApplyBillDutyDateErrorEnum and DutyDateErrorEnum by key in both directions.
     */
    @NotNull
    private static BillOptionDutyDateResp getCrossShiftOr24Dutydate(Date startTime, Date endTime,
                                                                    Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> dutyDate, List<Tuple<DutyShift, Shift>> shiftInfoInOneBoId, long attFileBoId, String billType, WTCPluginProxy<BillDutyDateExtPlugin> plugin) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryDutyDateOtService_getCrossShiftOr24Dutydate \u5b58\u5728\u4e8c\u5f00\u57cb\u70b9\uff0c\u8fdb\u884c\u91cd\u65b0\u8d4b\u503c\u5f52\u5c5e\u65e5\u671f");
        }
        Date standardDate = null;
        DutyDateErrorEnum dutyDateErrorEnum = null;
        standardDate = dutyDate.item3;
        // An error is translated only for a failed match; a successful match gives the plugins a
        // null error.
        if(!dutyDate.item1) {
            dutyDateErrorEnum =  DutyDateErrorEnum.getEnumByKey(dutyDate.item2.getKey());
        }

        Date finalStandardTime = null;
        if (standardDate != null) {
            finalStandardTime = new Date(standardDate.getTime());
        }

        // Start, end and standard date are passed as new Date copies, so a plugin changing these
        // objects does not touch the request or the computed tuple.
        OnMatchBillDutyDateEventArgs onMatchBillDutyDateEventArgs = new OnMatchBillDutyDateEventArgs(
                new Date(startTime.getTime()),
                new Date(endTime.getTime()),
                 finalStandardTime,
                dutyDateErrorEnum);

        // Only roster days from the day before the start day to the day after the end day,
        // inclusive, are offered; a span from day D 22:00 to D+1 06:00 admits rosters of D-1
        // through D+2.
        Date preDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(startTime), -1L);
        Date nextDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(endTime), 1L);
        //筛选出start-1,end+1之间的班次信息
        Map<LocalDate, ShiftDto> afterFilterDate = new HashMap<>(16);
        TimeZone sysTimeZone = KDDateUtils.getSysTimeZone();
        if(WTCCollections.isNotEmpty(shiftInfoInOneBoId)){
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfoInOneBoId) {
                DutyShift dutyShift = dutyShiftShiftTuple.item1;
                Shift shift = dutyShiftShiftTuple.item2;
                if(dutyShift==null || shift==null){
                    continue;
                }
                Date rosterDate = dutyShift.getRosterDate();
                if(rosterDate==null || rosterDate.before(preDate) || rosterDate.after(nextDate)){
                    continue;
                }
                // Keyed by calendar day in the system time zone, so of two shifts on the same
                // roster day only the later one stays in the map.
                afterFilterDate.put(WTCDateUtils.toLocalDate(rosterDate, sysTimeZone.toZoneId()), ShiftConvertUtils.convertShift(shift));
            }
        }
        onMatchBillDutyDateEventArgs.setShiftDtoMap(afterFilterDate);
        onMatchBillDutyDateEventArgs.setAttFileBoId(attFileBoId);
        onMatchBillDutyDateEventArgs.setBillType(billType);
        // With no registered plugins the arguments keep the computed date and error unchanged.
        if(CollectionUtils.isNotEmpty(plugin.getPlugins())) {
            // 替换默认返回的归属日期
            plugin.invokeReplace(service -> service.onMatchBillDutyDate(onMatchBillDutyDateEventArgs));
        }
        // 获取结果
        Date customizedDutyDate = onMatchBillDutyDateEventArgs.getStandardDate();
        // Whatever time a plugin sets is cut to the start of its day.
        if (customizedDutyDate != null) {
            customizedDutyDate = WTCDateUtils.getDayStart(customizedDutyDate);
        }
        BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
        resp.setDutyDate(customizedDutyDate);
        // 获取错误
        DutyDateErrorEnum customizedDutyDateErrorEnum = onMatchBillDutyDateEventArgs.getDutyDateErrorEnum();
        // 判断是否有错
        resp.setCorrectMatch(customizedDutyDateErrorEnum == null ? true:false);
        // The match counts as correct exactly when the final error is null, whatever date remains;
        // a plugin that clears the error without a date yields a correct match with a null date.
        if(customizedDutyDateErrorEnum!=null) {
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.getEnumByKey(customizedDutyDateErrorEnum.getKey()));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillOptionalDutyDateService_getCrossShiftOr24Dutydate resp = {}", SerializationUtils.toJsonString(resp));
        }
        return resp;
    }

    /**
     * Matches a span that crosses shifts or exceeds 24 hours by one instant only. Passing that
     * instant as both start and end makes the span zero-length, so the 24-hour test in the core
     * match never rejects it.
     */
    private Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> handleCrossShiftOr24(Date startTime, Date endTime, Map<Date, ShiftDateVo> shiftDateVoMap) {
        // 获取配置的是开始日期还是结束日期
        boolean checkStartOrEnd = sysIsBeginDate();
        // Example: a span from 20:00 to 10:00 two days later is judged at 20:00 when the parameter
        // is "0", and at 10:00 otherwise.
        Date verifyTime = checkStartOrEnd ? startTime : endTime;
        return getDutyDate(verifyTime, verifyTime, shiftDateVoMap);
    }

    /**
     * 根据配置确定跨班次或跨天规则检验时间
     */
    private boolean sysIsBeginDate() {
        // The parameter is read for the root attendance org of the wtp app; only the text "0"
        // selects the start time, any other value selects the end time.
        long orgId = SystemParamQueryUtil.getWTCRootOrg();
        String appId = AppMetadataCache.getAppInfo("wtp").getId();
        AppParam appParam = new AppParam(appId, orgId);
        // 获取单据规则配置
        String billcheckrule = (String)SystemParamServiceHelper.loadAppParameterFromCache(appParam, "billcheckrule");
        return StringUtils.equals("0",billcheckrule);
    }

    /**
     * 获取对应应用编码的自定义参数
     * @param key 跨班次和24小时参数
     * @return 参数值
     */
    public String getAppCustomParameter(String key) {
        AppCustomParam param = new AppCustomParam();
        param.setAppId(AppMetadataCache.getAppInfo("wtp").getId());
        param.setSearchKeySet(Sets.newHashSet(key));
        Map<String, String> paramMap = (Map)SystemParamServiceHelper.loadAppCustomParameterFromCache(param);
        // Returns the cached custom parameter of the wtp app for the key, or an empty string when
        // the map or the value is absent.
        return paramMap != null && paramMap.get(key) != null ? paramMap.get(key) : "";
    }


    /**
     * 判断请款单近一天内班次是否符合以下情况之一
     * 1、不在24小时内,跨多天的单据
     * 2、跨班次或跨天次数超过1次的
     */
    public boolean over24OrCrossShift(Date startTime, Date endTime, List<Tuple<DutyShift, Shift>> dutyShiftRange) {
        // The time-based check comes first and needs no shift data.
        long all = endTime.getTime() - startTime.getTime();
        // (endtime - starttime) 日期差超过24h直接认为是跨多天的
        if (all > ONE_DAY_MILLIS) {
            // Example: 08:00 to 08:00 the next day is exactly 86400000 ms, not more, so it goes on
            // to the shift check.
            return true;
        }

        // Without shifts, a span within 24 hours never counts as crossing.
        if(WTCCollections.isEmpty(dutyShiftRange)){
            return false;
        }

        // 1、原始班次信息需要根据多情况(存在班次跨天,请款单时间跨天的情况),在计算前进行去重，并按照时间排序
        // 2、跨班次是班次对应的班段集合与排版日期，请款单的起始时间是否有交集来确定，有交集则跨班次，无交集则不跨班次
        int crossShiftSize = 0;
        // The TreeSet ordered by roster date both sorts the shifts and drops tuples sharing a
        // roster date, keeping the first one met; the set is then copied to a list.
        List<Tuple<DutyShift, Shift>> dutyShift = dutyShiftRange.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing((Tuple<DutyShift, Shift> o) -> o.item1.getRosterDate()))), ArrayList::new));
        // 对单据请款覆盖班段信息进行处理
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShift) {
            // Each shift is expanded into segments with absolute start and end times; a shift
            // counts once if any of its segments intersects the bill span.
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime =
                    ApplyUtil.getShiftDetailAbsoluteTime(dutyShiftShiftTuple.item1, dutyShiftShiftTuple.item2);
            if(WTCCollections.isNotEmpty(shiftDetailAbsoluteTime)){
                for (Tuples.Tuple3<String, Date, Date> shiftInfo : shiftDetailAbsoluteTime) {
                    // 与任一班段有交集则该班次计为覆盖一次
                    if(WTCDateUtils.hasIntersectionLCRO(startTime,endTime,shiftInfo.item2,shiftInfo.item3)){
                        crossShiftSize++;
                        break;
                    }
                }
            }
            // Two covered shifts settle the answer, so the scan stops early. Example: shifts
            // 09:00-18:00 on two consecutive days and a span from 17:00 to 10:00 next day touch
            // both, giving 2 and true; a span from 20:00 to 10:00 touches only the second, giving
            // 1 and false.
            if(crossShiftSize>1) {
                break;
            }
        }

        return crossShiftSize>1;
    }



    /**
     * <p>
     * 获取判定日期
     *
     * @param startDate      开始日期
     * @param endDate        结束日期
     * @return Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> 判定日期信息
     */
    private Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> getDutyDate(Date startDate, Date endDate,
                                                                                       Map<Date, ShiftDateVo> tackCardRangeMap) {
        // Core match on one span: returns (matched, error, belong date) from the ShiftDateVo of
        // the start day and its two neighbours, looked up by the start's zero date, so the map
        // keys must be those day-start dates.
        if(startDate!=null &&endDate!=null) {
            BigDecimal all = new BigDecimal(endDate.getTime() + "").subtract(new BigDecimal(startDate.getTime() + ""));
            // (endtime - starttime) 日期差超过24h直接认为是跨多天的
            if (all.compareTo(DAY_MILLIS) > 0) {
                return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.OVER_24, null);
            }
        }

        // A null start is also reported with OVER_24.
        if (startDate == null) {
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.OVER_24, null);
        }
        // 获取开始时间前一天、当天、后一天的排班信息
        Date startZeroDate = WTCDateUtils.getZeroDate(startDate);
        // Only three days are examined, start day D with D-1 and D+1; the end time takes part in
        // only a few checks, which is why longer spans are rejected above.
        Date preDay = HRDateTimeUtils.addDay(startZeroDate, -1L);
        ShiftDateVo preDayRange = tackCardRangeMap.get(preDay);
        ShiftDateVo startDayRange = tackCardRangeMap.get(startZeroDate);
        Date nextDate = HRDateTimeUtils.addDay(startZeroDate, 1L);
        ShiftDateVo endDayRange = tackCardRangeMap.get(nextDate);

        // 各归属范围进行修正
        fixScope(preDayRange, startDayRange);
        fixScope(startDayRange, endDayRange);

        // 处理无排班的情况
        if (startDayRange == null) {
            // 无当天班次，依次判断次日或前一天班次范围
            if (endDayRange != null) {
                // With no start-day scope the next day is tried with the end time, and the day
                // before with the start time only when there is no next-day scope; anything else
                // is NOSHIFT.
                if (WTCDateUtils.betweenTimeEquals(endDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate())) {
                    return new Tuples.Tuple3<>(true, null, endDayRange.getBelongDate());
                }
            } else if (preDayRange != null &&
                    WTCDateUtils.betweenTimeEquals(startDate, preDayRange.getStartScopeDate(), preDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, preDayRange.getBelongDate());
            }
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        }

        // 只有当天班次 直接判断是否在范围内
        if (preDayRange == null && endDayRange == null) {
            // Example: a lone start-day scope of 08:00-20:00 accepts a span starting 09:00 that
            // day, while a start at 21:00 gets NOSHIFT.
            if (ApplyUtil.timeInRange(startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        }

        // 需判断是否有跨天跨班次
        // 1。前一天，今天，后一天的起止点在请假时间内并集(思考没有的情况)
        Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> tuple3 =
                getTupleInShiftRange(startDate, endDate, preDayRange, startDayRange, endDayRange);


        // From here the start-day scope exists and at least one neighbour does. A null from the
        // span test means the span fell in no scope, so the fallbacks run in order, two missing,
        // one missing, then full coverage, and the first non-null result wins.
        if (tuple3 == null) {
            // 2.有两处班次为空
            tuple3 = getTupleTwoNullShift(startDate, preDayRange, startDayRange, endDayRange);

            if (tuple3 == null) {
                // 3.有一处班次为空
                tuple3 = getTupleOneNullShift(startDate, endDate, preDayRange, startDayRange, endDayRange);
            }

            // 4.全覆盖
            if (tuple3 == null) {
                tuple3 = getTupleShift(startDate, preDayRange, startDayRange, endDayRange);
            }
        }

        return tuple3;
    }

    /**
     * 方法 重新矫正各日期的时间范围
     */
    private static void fixScope(ShiftDateVo shiftDateVoFirst, ShiftDateVo shiftDateVoSecond) {
        // Removes overlap between consecutive days: the first day's scope may not end after the
        // second day's work start, and the second's may not begin before the first's work end.
        // Example: if day D's scope runs to D+1 10:00 and D+1 work starts 09:00, D's scope end
        // becomes D+1 09:00. Either argument null leaves both unchanged.
        if (shiftDateVoFirst == null || shiftDateVoSecond == null) {
            return;
        }
        if (shiftDateVoFirst.getEndScopeDate() != null &&
                shiftDateVoSecond.getWorkStartDate() != null &&
                shiftDateVoFirst.getEndScopeDate().after(shiftDateVoSecond.getWorkStartDate())) {
            shiftDateVoFirst.setEndScopeDate(shiftDateVoSecond.getWorkStartDate());
        }
        if (shiftDateVoSecond.getStartScopeDate() != null &&
                shiftDateVoFirst.getWorkEndDate() != null &&
                shiftDateVoSecond.getStartScopeDate().before(shiftDateVoFirst.getWorkEndDate())) {
            shiftDateVoSecond.setStartScopeDate(shiftDateVoFirst.getWorkEndDate());
        }

    }

    /**
     * Tests the span against each existing day scope: being in both D-1 and D, or both D and D+1,
     * gives CROSSSHIFT; otherwise the first scope hit, checked D-1, D, D+1, supplies the date.
     * Being in D-1 and D+1 but not D resolves to D-1, and no hit returns null.
     */
    private static Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> getTupleInShiftRange(Date startDate, Date endDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange) {
        // 如果时间同时落在相邻两天的班次范围内则为跨班次
        boolean timeInPreShiftRange = false, timeInCurShiftRange = false, timeInNextShiftRange = false;
        if(startDate!=null && endDate !=null){
            if(preDayRange!=null){
                timeInPreShiftRange = ApplyUtil.timeInShiftRange(startDate, endDate, preDayRange);
            }
            if(startDayRange!=null){
                timeInCurShiftRange = ApplyUtil.timeInShiftRange(startDate, endDate, startDayRange);
            }

            if(endDayRange!=null){
                timeInNextShiftRange = ApplyUtil.timeInShiftRange(startDate, endDate, endDayRange);
            }
        }

        boolean preCur = timeInPreShiftRange && timeInCurShiftRange;
        boolean curNex = timeInCurShiftRange && timeInNextShiftRange;

        if(preCur || curNex){
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.CROSSSHIFT, null);
        }

        if(timeInPreShiftRange){
            return new Tuples.Tuple3<>(true, null, preDayRange.getBelongDate());
        }else if(timeInCurShiftRange){
            return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
        }else if(timeInNextShiftRange){
            return new Tuples.Tuple3<>(true, null, endDayRange.getBelongDate());
        }
        return null;
    }

    /**
     * Reached from the core match with both the day before and the start day present, while the
     * next day may be absent; the branch depends on whether the start day's offNonPlan holds the
     * text "true".
     */
    private Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> getTupleShift(Date startDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange) {

        if (startDayRange == null) {
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        }

        // Regular start day and a start at or after its work end: getTuple chooses between the
        // start day and the next day.
        if (!HRStringUtils.equals(startDayRange.getOffNonPlan(), "true")
                && startDayRange.getWorkEndDate() != null
                && ( startDate.compareTo(startDayRange.getWorkEndDate())) >= 0) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getTupleShift first match");
            }
            return getTuple(startDate, startDayRange, endDayRange);
        } else if (HRStringUtils.equals(startDayRange.getOffNonPlan(), "true")
                && startDayRange.getEndScopeDate() != null
                && startDate.compareTo(startDayRange.getEndScopeDate()) >= 0) {
            // 处理自由工时刚好结束时间 < 开始时间 < 次日开始时间的情况
            if (LOG.isDebugEnabled()) {
                LOG.debug("getTupleShift second match");
            }
            // offNonPlan start day and a start at or after its scope end: with no next-day scope
            // the start day is kept, otherwise the next day wins only when the start lies inside
            // its scope.
            if (endDayRange == null) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            // 次日开始时间 < 开始时间
            if (endDayRange.getStartScopeDate() != null && startDate.compareTo(endDayRange.getStartScopeDate()) >= 0) {
                // 如果开始时间不在次日范围时间内，选择当日
                if (!ApplyUtil.timeInRange(startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate())) {
                    return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
                } else {
                    // 否则选择次日
                    return new Tuples.Tuple3<>(true, null, endDayRange.getBelongDate());
                }
            } else {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }

        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getTupleShift final match");
            }
            // Remaining case, the start is before the work end or scope end: a start inside the
            // day-before scope belongs to that day.
            if (ApplyUtil.timeInRange(startDate, preDayRange.getStartScopeDate(), preDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, preDayRange.getBelongDate());
            }

            // 有上班时间说明不是做休代换，且要在上班时和后
            if (startDayRange.getStartScopeDate() != null && startDate.compareTo(startDayRange.getStartScopeDate()) >= 0) {
                // Example: a start-day scope of 08:00-20:00 with start 09:00 gives the start day;
                // a start after the scope start but outside the scope falls back to the day
                // before.
                if (ApplyUtil.timeInRange(startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate())) {
                    return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
                }
                // 时间可能是刚好放在休息区间的情况
                return new Tuples.Tuple3<>(true, null, preDayRange.getBelongDate());
            }

            // 非做休代换，直接给前一天日期
            return new Tuples.Tuple3<>(true, null, preDayRange.getBelongDate());
        }
    }


    /**
     * Handles a missing day-before scope; from the core match the next day is then present. It
     * tries the start inside today's scope, then a start past today's scope end (next day if
     * inside its scope), then the end inside today's scope, then an offNonPlan day, else NOSHIFT.
     * Returns null when both earlier days exist.
     */
    private Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> getTupleOneNullShift(Date startDate, Date endDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange) {

        if (preDayRange == null) {
            // 时间可能是第一种上班前一天为空的情况
            if (ApplyUtil.timeInRange(startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            if (startDayRange.getEndScopeDate() != null && startDate.compareTo(startDayRange.getEndScopeDate()) >= 0) {
                if (ApplyUtil.timeInRange(startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate())) {
                    return new Tuples.Tuple3<>(true, null, endDayRange.getBelongDate());
                } else {
                    return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
                }
            }
            if (WTCDateUtils.betweenTimeEquals(endDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            // 非计划休息时归属当日
            if (HRStringUtils.equals(startDayRange.getOffNonPlan(), "true")) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        } else if (startDayRange == null) {
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        } else {
            return null;
        }

    }

    /**
     * Settles cases where two of the three day scopes are missing and returns null when at most
     * one is missing; with only the day before present, that day is returned without any range
     * check.
     */
    private Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> getTupleTwoNullShift(Date startDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange) {
        if (preDayRange == null && startDayRange == null) {
            // 只有次日有班次
            if (ApplyUtil.timeInRange(startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, endDayRange.getBelongDate());
            }
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        } else if (preDayRange == null && endDayRange == null) {
            // 只有当天有班次
            if (ApplyUtil.timeInRange(startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            // 做休代换结束后且有次日没有工时
            if (startDayRange.getEndScopeDate() != null && startDate.compareTo(startDayRange.getEndScopeDate()) >= 0) {
                return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
            }
            return new Tuples.Tuple3<>(false, ApplyBillDutyDateErrorEnum.NOSHIFT, null);
        } else if (startDayRange == null && endDayRange == null) {
            return new Tuples.Tuple3<>(true, null, preDayRange.getBelongDate());
        } else {
            return null;
        }
    }

    /**
     * Chooses for a start past the start day's work end: the next day wins only when the start
     * lies outside today's scope and inside the next day's; every other case, including no next
     * day, keeps the start day.
     */
    private Tuples.Tuple3<Boolean, ApplyBillDutyDateErrorEnum, Date> getTuple(Date startDate, ShiftDateVo startDayRange, ShiftDateVo endDayRange) {

        // 开始时间不在当日范围内时，若在次日范围内则选择次日
        if (endDayRange != null && !ApplyUtil.timeInRange(startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate())) {
            if (ApplyUtil.timeInRange(startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate())) {
                return new Tuples.Tuple3<>(true, null, endDayRange.getBelongDate());
            }
            // 夜班情况人为设置
            return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
        }
        return new Tuples.Tuple3<>(true, null, startDayRange.getBelongDate());
    }


}
