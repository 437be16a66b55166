/*
 * Marks which parts of each attendance file's date spans lie before the archive-control minimum
 * business date (storage true) and which lie from it onward (storage false). split() checks that
 * control is enabled and the request is valid, then lets extension plugins drop files or the whole
 * batch. It loads shared data into a context once through buildContext, picks a splitter per span
 * with findSplitService and merges the pieces back. getShiftFirstAndLastDateMap stores the shift
 * response in the context, and isCross24Time later reads it, so buildContext must run before any
 * splitter is chosen.
 */
package kd.wtc.wtbs.business.archctrl.split;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.wtc.wtp.business.archctrl.ArchiveControlService;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlDate;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitDataReq;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitDataRes;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.sdk.wtc.wtp.business.archctrl.model.OnArchiveControlValidateEventArgs;
import kd.wtc.wtbs.business.archctrl.ArchiveControlServiceImpl;
import kd.wtc.wtbs.business.archctrl.ArchiveControlSupport;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description: 对存在档案控制的日期数据进行切割服务类
 */
public class ArchiveControlSplitServiceImpl implements IArchiveControlSplitService{

    private static final long ONE_DAY_MILLIS =24*60*60*1000L;



    @Override
    public ArchiveControlSplitDataRes split(ArchiveControlSplitDataReq req) {

        ArchiveControlSplitDataRes res = new ArchiveControlSplitDataRes();
        ArchiveControlService archiveControlService = new ArchiveControlServiceImpl();
        //判断是否需要进行档案控制处理
        if(!archiveControlService.isEnableCtrl(req.getBizType())){
            res.setSuccess(false);
            return res;
        }
        //参数检查
        if(checkIllegalRequest(req)){
            res.setSuccess(false);
            return res;
        }
        //通过扩展获取当前档案控制，是否允许操作，存在不允许的操作，则直接跳过
        List<ArchiveControlItem> items = Lists.newArrayListWithCapacity(req.getOriginalSplitDatas().size());
        for (ArchiveControlSplitData originalSplitData : req.getOriginalSplitDatas()) {
            ArchiveControlItem item =  ArchiveControlItem.ofRange(originalSplitData.getDataIndex(),
                    originalSplitData.getAttfileBoId(), originalSplitData.getStartDate(), originalSplitData.getEndDate());
            item.setDataObj(originalSplitData.getEntryDy());
            items.add(item);
        }
        ArchiveControlValidateRequest validateRequest = new ArchiveControlValidateRequest();
        validateRequest.setBizType(req.getBizType());
        validateRequest.setOperateTime(req.getOperateTime());
        validateRequest.setArchiveControlItems(items);
        if(req.getParamMap() != null){
            validateRequest.getParamMap().putAll(req.getParamMap());
        }
        OnArchiveControlValidateEventArgs args = new OnArchiveControlValidateEventArgs(validateRequest);
        // Plugins report back through args, either with file ids to skip or with the skip-all
        // flag.
        ArchiveControlSupport.getInstance().invokeArchiveControlExtPlugin(args);

        if(WTCCollections.isNotEmpty(args.getSkipAttFileBoIds())){
            // This removes entries from the request's own list, so the caller sees the filtered
            // list. buildContext and the split loop also see only the remaining spans.
            req.getOriginalSplitDatas().removeIf(splitData -> args.getSkipAttFileBoIds().contains(splitData.getAttfileBoId()));
        }

        // The response is also a failure when every span was removed by the skip list.
        if(args.isSkipAll() ||WTCCollections.isEmpty(req.getOriginalSplitDatas())){
            res.setSuccess(false);
            return res;
        }
        //初始化数据
        List<ArchiveControlSplitData> originalSplitDatas = req.getOriginalSplitDatas();
        // Operate time and biz type are copied onto each span because buildContext and
        // findSplitService read the biz type from the span, not from the request.
        originalSplitDatas.forEach(splitData -> {
            splitData.setOperateTime(req.getOperateTime());
            splitData.setBizType(req.getBizType());
        });
        List<ArchiveControlSplitData> newSplitDatas  = new ArrayList<>(originalSplitDatas.size());
        //构建上下文 在里面一次性取出所需要的数据
        ArchiveControlSplitDataContext context = buildContext(req);
        for (ArchiveControlSplitData data : originalSplitDatas) {
            IArchiveControlSplit splitService = findSplitService(context,data);
            List<ArchiveControlSplitData> splitDatas = splitService.split(context,data);
            // Both flags are computed because a span is kept whole only when all of its pieces
            // agree.
            boolean allStorage = splitDatas.stream().allMatch(ArchiveControlSplitData::isStorage);
            boolean allNotStorage = splitDatas.stream().noneMatch(ArchiveControlSplitData::isStorage);
            // When all pieces agree, the original span is returned unchanged apart from the flag
            // taken from its first piece. For example, two pieces both false give back the
            // original span marked false. Mixed flags replace the span with its pieces, sorted by
            // start date.
            if(allStorage || allNotStorage){
                data.setStorage(splitDatas.get(0).isStorage());
                newSplitDatas.add(data);
            }else{
                splitDatas.sort(Comparator.comparing(ArchiveControlSplitData::getStartDate));
                newSplitDatas.addAll(splitDatas);
            }
        }
        res.setSuccess(true);
        res.setNewSplitDatas(newSplitDatas);

        return res;
    }

    /**
     * Returns true, meaning the request is rejected, for a null request, an empty biz type, a null
     * operate time, no spans, or any span lacking a start or end date. It also rejects a span
     * whose start and end methods are both given but map to different kinds. For example, HALF_UP
     * with DAY gives 1 against 2 and is rejected, while HALF_UP with HALF_DOWN gives 1 and 1 and
     * passes. A span with only one method set skips this comparison.
     */
    private boolean checkIllegalRequest(ArchiveControlSplitDataReq req){
        if(null == req
                || WTCStringUtils.isEmpty(req.getBizType())
                || null == req.getOperateTime()
                || WTCCollections.isEmpty(req.getOriginalSplitDatas())){
            return true;
        }
        List<ArchiveControlSplitData> originalSplitDatas = req.getOriginalSplitDatas();
        for (ArchiveControlSplitData data : originalSplitDatas) {
            if(null == data.getStartDate() || null == data.getEndDate()){
                return true;
            }
            if(!WTCStringUtils.isEmpty(data.getStartMethod())
                    && !WTCStringUtils.isEmpty(data.getEndMethod())){
                //判断开始和结束时间的方式是否一致
                if(getMethodType(data.getStartMethod()) != getMethodType(data.getEndMethod())){
                    return true;
                }
            }

        }

        return false;
    }

    /**时间方式
     * @param timeMethod
     * @return 1-半天；2-一天；3-时间段
     */
    private int getMethodType(String timeMethod){
        // Any other value, including an empty one, maps to -1, so two unrecognised methods compare
        // equal and pass the check.
        if(WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(timeMethod) ||
                WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(timeMethod)){
            return 1;
        }else if(WtcTimeRangeBtnTypeEnum.DAY.value.equals(timeMethod)) {
            return 2;
        }else if(WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(timeMethod)){
            return 3;
        }
        return -1;
    }

    private ArchiveControlSplitDataContext buildContext(ArchiveControlSplitDataReq req){
        ArchiveControlSplitDataContext context = new ArchiveControlSplitDataContext();
        List<ArchiveControlSplitData> originalSplitDatas = req.getOriginalSplitDatas();

        // Distinct file ids keep each file to a single entry in the bulk queries below.
        List<Long> attFileBoIdList = originalSplitDatas.stream().map(
                ArchiveControlSplitData::getAttfileBoId).distinct().collect(Collectors.toList());

        //获取起止日期的最值，因全量取班次和排班历史数据
        Optional<Date> minStartDateOpl = originalSplitDatas.stream().map(
                ArchiveControlSplitData::getStartDate).min(Date::compareTo);
        // These are the earliest start and the latest end over all spans, and they bound one
        // shared shift query. The optionals always hold values because the list was checked to be
        // non-empty.
        Optional<Date> minEndDateOpl = originalSplitDatas.stream().map(
                ArchiveControlSplitData::getEndDate).max(Date::compareTo);
        Date minStartDate = minStartDateOpl.get();
        Date minEndDate = minEndDateOpl.get();

        //判断是否需要初始化班次数据，因为自定义方式才需要查班次，性能考虑
        boolean needInitShift = originalSplitDatas.stream().anyMatch(
                data -> "acvabill".equals(data.getBizType())
                        && WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(data.getStartMethod()));
        // When no span is an acvabill span with a CUSTOM start method, neither the shift map nor
        // the shift response is set, and isCross24Time then returns false.
        if(needInitShift){
            Map<Long,Map<Date,Tuple<Date,Date>>> shiftFirstAndLastDateMap = getShiftFirstAndLastDateMap(context,
                    attFileBoIdList,minStartDate,minEndDate);
            context.setShiftFirstAndLastDateMap(shiftFirstAndLastDateMap);
        }

        // For each file, the minimum business date is keyed by date range, as returned by the
        // archive control service for this operate time and biz type.
        Map<Long,Map<DateRange,Date>> generateMinBizDate = generateMinBizDate(attFileBoIdList,req.getOperateTime(),
                req.getBizType());
        context.setMinBizDateMap(generateMinBizDate);

        // The flag depends only on biz type, and findSplitService requires it before it tries the
        // cross-24 splitter.
        boolean allowCross24Hour = BillCustomCross24HourService.isAllowCross24Hours(req.getBizType());
        context.setCrossOver24h(allowCross24Hour);

        return context;
    }

    /**
     * key 人员
     * value：key1:日期 value1:该日期班次的起止时间 由于可能出现日期班次和实际班次时间不同的情况
     * @param context
     * @param attFileBoIdList
     * @param startDate
     * @param endDate
     * @return
     */
    private Map<Long,Map<Date,Tuple<Date,Date>>> getShiftFirstAndLastDateMap(ArchiveControlSplitDataContext context,
                                                                              List<Long> attFileBoIdList,
                                                                              Date startDate,Date endDate) {
        //前后3天
        Date formDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(startDate), -3);
        // If the earliest start falls on day D and the latest end on day E, shifts are queried for
        // D-3 through E+3.
        Date toDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(endDate), 3);
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(attFileBoIdList, formDate, toDate);
        // With no response, an empty map is returned and no response is stored, so isCross24Time
        // will answer false.
        if (null == shiftResponse) {
            return Collections.emptyMap();
        }
        // The response is kept so that isCross24Time can reuse it without querying again.
        context.setShiftResponse(shiftResponse);
        Map<Long,Map<Date,Tuple<Date,Date>>> dutyShiftMap = new HashMap<>(attFileBoIdList.size());
        for(Long attFileBoId : attFileBoIdList){
            Map<Date,Tuple<Date,Date>> dateTupleMap = new HashMap<>();

            //前后1天 包含3天
            formDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(startDate), -1);
            // The walk restarts at D-1 for every file and runs through E+1 inclusive. When D
            // equals E, three dates are mapped for each file.
            toDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(endDate), 1);
            while (formDate.compareTo(toDate) <= 0) {
                Optional<Shift> shiftOpl = shiftResponse.getCurrShiftHis(attFileBoId, formDate);
                // A date with no shift history gets no key at all, whereas off or unplanned days
                // and shifts without details map to null.
                if (!shiftOpl.isPresent()) {
                    formDate = WTCDateUtils.addDays(formDate, 1);
                    continue;
                }
                Shift shift = shiftOpl.get();
                if(shift.getOffNonPlan()){
                    //不用计算休息日和没有计算班次的哥们
                    dateTupleMap.put(formDate,null);
                    formDate = WTCDateUtils.addDays(formDate, 1);
                    continue;
                }
                List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                if (WTCCollections.isNotEmpty(shiftDetailList)) {
                    //这里取实际班次的开始和结束日期，不作取班次逻辑
                    ShiftDetail firstShiftDetail = shiftDetailList.get(0);
                    ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() -1);

                    // The tuple pairs the first detail's absolute start with the last detail's
                    // absolute end, each read after the check date is set to the day being mapped.
                    // It can therefore differ from the calendar day itself.
                    firstShiftDetail.setCheckDate(formDate);
                    Date absoluteShiftStartDate = firstShiftDetail.getAbsoluteShiftStartDate();

                    lastShiftDetail.setCheckDate(formDate);
                    Date absoluteShiftEndDate = lastShiftDetail.getAbsoluteShiftEndDate();
                    dateTupleMap.put(formDate,Tuple.of(absoluteShiftStartDate,absoluteShiftEndDate));
                } else{
                    //匹配不到班次的情况下，也算休息日
                    dateTupleMap.put(formDate,null);
                }
                formDate = WTCDateUtils.addDays(formDate, 1);
            }
            dutyShiftMap.put(attFileBoId,dateTupleMap);
        }
        return dutyShiftMap;
    }

    /**获取最小业务日
     * @param attFileBoIdList
     * @param operateTime
     * @param bizType
     * @return
     */
    private Map<Long, Map<DateRange, Date>> generateMinBizDate(List<Long> attFileBoIdList, Date operateTime, String bizType) {
        ArchiveControlService archiveControlService = new ArchiveControlServiceImpl();
        // Only the per-file map of date range to minimum business date is used from the result.
        ArchiveControlDate archiveControlDate = archiveControlService.getArchiveControlDate(attFileBoIdList,operateTime,bizType);
        return archiveControlDate.getMinBizDateMap();
    }

    private IArchiveControlSplit findSplitService(ArchiveControlSplitDataContext context,ArchiveControlSplitData data){
        // Half-day and whole-day methods are tested first on either end, so they take precedence
        // over CUSTOM on the other end.
        if(WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(data.getStartMethod())
                || WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(data.getStartMethod())
                || WtcTimeRangeBtnTypeEnum.DAY.value.equals(data.getStartMethod())
                || WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(data.getEndMethod())
                || WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(data.getEndMethod())
                || WtcTimeRangeBtnTypeEnum.DAY.value.equals(data.getEndMethod())
        ){
            return new HalfOrAllDayArchiveControlSplit();
        }else if(WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(data.getStartMethod())
                || WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(data.getEndMethod())){
            // The cross-24 splitter needs all three conditions: the acvabill biz type, cross-24
            // permission for it, and shift data showing the span over 24 hours or across a shift.
            if("acvabill".equals(data.getBizType()) && context.isCrossOver24h()
                    && isCross24Time(context,data.getStartDate(),data.getEndDate(),
                    data.getAttfileBoId())){
                return new Cross24TimeArchiveControlSplit();
            }
            return new NotCross24TimeArchiveControlSplit();
        }
        return new NotCross24TimeArchiveControlSplit();
    }

    private boolean isCross24Time(ArchiveControlSplitDataContext context,Date startTime, Date endTime, long attFileBoId) {

        DutyShiftResponse shiftResponse = context.getShiftResponse();
        if (null == shiftResponse) {
            return false;
        }
        List<Date> dateRange = getDateRange(startTime, endTime);
        // A duty shift is looked up for each day in the window, and days without one are dropped.
        List<DutyShift> dutyShiftList = dateRange.stream().map(date ->
                shiftResponse.getDutyShift(attFileBoId, date)).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
        List<kd.bos.dataentity.Tuple<DutyShift, Shift>> matchShiftInfo = Lists.newArrayListWithExpectedSize(dateRange.size());
        for (DutyShift dutyShift : dutyShiftList) {
            // Each duty shift is paired with its shift history by version id; a duty shift without
            // history is left out.
            Optional<Shift> shiftOptional = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
            if (shiftOptional.isPresent()) {
                Shift shift = shiftOptional.get();
                matchShiftInfo.add(new kd.bos.dataentity.Tuple<>(dutyShift, shift));
            }
        }
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        // The decision itself is delegated; this method only gathers the matching duty-shift and
        // shift pairs.
        return dutyDateService.over24OrCrossShift(startTime, endTime, matchShiftInfo);
    }

    private List<Date> getDateRange(Date startTime, Date endTime) {
        // The window runs from three days before the start day through three days after the end
        // day, inclusive. A span starting and ending on the same day gives seven dates.
        Date startDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(startTime), -3L);
        Date endDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(endTime), 3L);
        List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        Date lastDate = startDate;
        while(lastDate.getTime() <= endDate.getTime()) {
            dateRange.add(lastDate);
            lastDate = HRDateTimeUtils.addDay(lastDate, 1L);
        }
        return dateRange;
    }

}
