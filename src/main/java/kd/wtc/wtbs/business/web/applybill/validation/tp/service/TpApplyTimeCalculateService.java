/*
 * Computes how many hours and days a business-trip application entry covers, using the entry's
 * start and end dates and methods, the roster shifts over that span and the trip base-setting
 * record. generateApplyTime loads the shifts and base setting once, then takes one of two paths. A
 * custom start uses generateBustripApplyTime, which measures the elapsed interval minus shift
 * overtime. Any other start sums a half-day slice of the start date, a half-day slice of the end
 * date and whole-day standard hours for the days between, via calHalfDayHours and
 * calWholeDayHours. getShiftOtTime supplies the overtime milliseconds to deduct when the base
 * setting's isshiftot flag is false. Afterwards the unit is set, an extension plugin may replace
 * the numbers, and precision is applied last.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateEventArgs;
import kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateExtPlugin;
import kd.sdk.wtc.wtam.business.applytime.bean.TpApplyTimeCalculateResult;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * Holds no fields of its own; every method reads the entry, check, attendance file id and apply
 * attributes inherited from AbstractBillService, so it must be built with the params of the entry
 * being validated.
 */
public class TpApplyTimeCalculateService extends AbstractBillService {


    public TpApplyTimeCalculateService(BillValidationParams params) {
        super(params);
    }

    /**
     * 全天按标准工时，半天按班次中间点截取的工作时长生成 自定义时长：（结束时间 - 开始时间） - 班次里面加班的时长
     *
     * @return 出差申请时长结果
     */
    public BillApplyTimeResult generateApplyTime() {
        // The start method picks the calculation path; the end method only matters on the
        // non-custom path, where it decides whether the end date is sliced or counted whole.
        String startMethod = entryDy.getString(ApplyBillCheckEnum.BUSTRIP.getStartMethod());
        String endMethod = entryDy.getString(ApplyBillCheckEnum.BUSTRIP.getEndMethod());
        // Both dates must be present on the entry; they are copied into new Date objects so the
        // locals do not share an instance with the entry.
        Date startDate = new Date(entryDy.getDate(ApplyBillCheckEnum.BUSTRIP.getStartDate()).getTime());
        Date endDate = new Date(entryDy.getDate(ApplyBillCheckEnum.BUSTRIP.getEndDate()).getTime());
        String unit = null;
        // Shifts are fetched once for the whole span and reused for every per-day lookup below and
        // for the plugin's shift map.
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = check.getDutyShiftsRange(attFileBoId, startDate, endDate);

        DynamicObject baseSetDyn = getBustripBaseSetDy();
        // Without a base setting the method returns an empty result at once, so no unit is set, no
        // plugin runs and no precision is applied.
        if (baseSetDyn == null) {
            return new BillApplyTimeResult();
        }
        BillApplyTimeResult res;
        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            //自定义时间
            Date ownDate = entryDy.getDate(ApplyBillCheckEnum.BUSTRIP.getOwndate());
            // The owning date, when filled, chooses which roster day's shift supplies the all-day
            // hours and overtime segments; the measured interval is still the entry's start and
            // end.
            if (ownDate != null) {
                res = generateBustripApplyTime(dutyShiftsRange, ownDate, baseSetDyn);
            } else {
                res = generateBustripApplyTime(dutyShiftsRange, startDate, baseSetDyn);
            }
        } else {
            //开始日期截取半天时长(上午、下午)	结束日期截取半天时长（下午、上午）。 中间跨天时长（结束日期 - 开始日期  + 1） - 班次里面加班的时长。
            BillApplyTimeResult startDateCalResult = new BillApplyTimeResult();
            BillApplyTimeResult endDateCalResult = new BillApplyTimeResult();
            // A HALF_DOWN start takes the afternoon slice of the start day (isHalfUp false), from
            // the shift's middle point to its end.
            if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                startDateCalResult = calHalfDayHours(dutyShiftsRange, startDate, baseSetDyn, false, false);
            }

            // A HALF_UP end takes the morning slice of the end day, from the shift start to the
            // middle point.
            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                endDateCalResult = calHalfDayHours(dutyShiftsRange, endDate, baseSetDyn, true, false);
            }
            //如果起的是跨天，那么第一天算整天
            Date wholeDayStart;
            // When the first day counts as whole it joins the whole-day range; otherwise the range
            // starts a day later, because the first day was sliced above or is not counted whole.
            if (BillValidationUtils.beginDayIsHoleDay(startMethod, endMethod, startDate, endDate)) {
                wholeDayStart = startDate;
            } else {
                wholeDayStart = DateUtils.addDays(startDate, 1);
            }
            //结束的是跨天，那么最后一天算整天
            Date wholeDayEnd;
            // An end of HALF_DOWN or DAY keeps the end date in the whole-day range; otherwise it
            // is dropped from it. Example: a HALF_DOWN start on day 1 and a HALF_UP end on day 3
            // give day 1 afternoon + day 2 whole + day 3 morning.
            if (StringUtils.equalsAny(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                wholeDayEnd = endDate;
            } else {
                wholeDayEnd = DateUtils.addDays(endDate, -1);
            }
            //中间日期算完整天数
            BillApplyTimeResult middleCalResult = calWholeDayHours(dutyShiftsRange, wholeDayStart, wholeDayEnd, baseSetDyn, false);
            BigDecimal sumDay = startDateCalResult.getValDay().add(middleCalResult.getValDay()).add(endDateCalResult.getValDay());
            BigDecimal sumHour = startDateCalResult.getValHour().add(middleCalResult.getValHour()).add(endDateCalResult.getValHour());
            // Built with a null unit; the unit is filled in just below for both paths.
            res = new BillApplyTimeResult(unit, sumHour, sumDay);
        }
        // 设置单位，存在扩展插件时由插件替换计算结果
        unit = baseSetDyn.getString(ApplyBillCheckEnum.BUSTRIP.getApplyBillBaseSetEnum().getUnit());
        res.setUnit(unit);
        WTCPluginProxy<TpApplyTimeCalculateExtPlugin> plugin =
                WTCPluginProxyFactory.create(TpApplyTimeCalculateExtPlugin.class,
                        "kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateExtPlugin");
        if (plugin.hasPlugin()) {
            // Keyed by roster day; when two tuples share a day, the later put overwrites the
            // earlier.
            Map<LocalDate, ShiftDto> shiftDtoMap = Maps.newHashMapWithExpectedSize(dutyShiftsRange.size());
            for (Tuple<DutyShift, Shift> truple : dutyShiftsRange) {
                LocalDate dutyDate = WTCDateUtils.toLocalDate(truple.item1.getRosterDate());
                ShiftDto shiftDto = ShiftConvertUtils.convertShift(truple.item2);
                shiftDtoMap.put(dutyDate, shiftDto);
            }
            // The plugin receives the computed hours and days and may replace them in the event.
            // The values read back replace the result, while the unit already set is kept.
            TpApplyTimeCalculateResult calResult = new TpApplyTimeCalculateResult(res.getValHour(), res.getValDay());
            TpApplyTimeCalculateEventArgs event = new TpApplyTimeCalculateEventArgs(attFileBoId, entryDy, shiftDtoMap, calResult);
            plugin.invokeReplace(service -> service.onCalculateApplyTime(event));
            TpApplyTimeCalculateResult result = event.getResult();
            res = new BillApplyTimeResult(res.getUnit(), result.getValHour(), result.getValDay());
        }
        // Precision is applied after the plugin so that replaced values are rounded the same way.
        WTCScaleCommonHelper.handleBillTimeAccuracy(res);
        return res;
    }

    /**
     * 
     * 生成出差申请的时长
     *
     * @param dutyShiftsRange 班次信息
     * @return 出差申请时长结果
     */
    public BillApplyTimeResult generateBustripApplyTime(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date,
                                                        DynamicObject baseSetDyn) {
        // These stay zero when the date fails the date-range check, but the result still carries
        // the unit.
        BigDecimal valHour = BigDecimal.ZERO;
        BigDecimal valDay = BigDecimal.ZERO;
        Tuple<DutyShift,Shift> tupleDutyShift = null;
        String unit = baseSetDyn.getString("unit");
        // The first tuple whose roster day matches the given date is used; later duplicates for
        // that day are ignored.
        for (Tuple<DutyShift, Shift> truple : dutyShiftsRange){
            Date rosterDate = truple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate,date)){
                tupleDutyShift = truple;
                break;
            }
        }
        if (tupleDutyShift == null) {
            LOG.info("BillEntityCheckService.generateBustripApplyTime not tupleDutyShift。 date:{}", date);
            return new BillApplyTimeResult(unit, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(check, applyAttr.getBillEntityCheckContext(), date);
        if (satisfyDateRange) {
            ShiftMiddleRule shiftMiddleRule = tupleDutyShift.item2.getShiftMiddleRule();
            BigDecimal allDayHour = shiftMiddleRule.getAlldayhour();
            // The measured interval is the entry's own start and end instants; the date parameter
            // only selects the shift.
            Date startDate = new Date(entryDy.getDate(ApplyBillCheckEnum.BUSTRIP.getStartDate()).getTime());
            Date endDate = new Date(entryDy.getDate(ApplyBillCheckEnum.BUSTRIP.getEndDate()).getTime());
            // isOptional true clips each overtime segment to the entry interval, so only overtime
            // inside the trip is deducted.
            BigDecimal shiftOtTime = this.getShiftOtTime(baseSetDyn, tupleDutyShift, true, startDate, endDate);
            // Elapsed milliseconds minus overtime milliseconds. Example: 09:00 to 18:00 is
            // 32,400,000 ms; an overtime segment 17:00–19:00 clipped to 17:00–18:00 removes
            // 3,600,000, leaving 28,800,000 ms, which is 8 hours and, with 8 all-day hours, 1 day.
            BigDecimal multiply= new BigDecimal(endDate.getTime()).subtract(new BigDecimal(startDate.getTime()));
            multiply = multiply.subtract(shiftOtTime);
            Integer wtcAccuracy = WTCScaleCommonHelper.getWTCAccuracy();
            //换算成小时
            valHour = multiply.divide(new BigDecimal(3600000), wtcAccuracy == null ? 6 :wtcAccuracy, WTCScaleCommonHelper.getWTCAccuracyRoundingMode());
            valDay = valHour.divide(allDayHour, wtcAccuracy == null ? 6 :wtcAccuracy, WTCScaleCommonHelper.getWTCAccuracyRoundingMode());
        }
        return new BillApplyTimeResult(unit, valHour, valDay);
    }
    /**
     * Returns the base-setting object only when the base service reports success;
     * generateApplyTime treats null as having no settings.
     */
    private DynamicObject getBustripBaseSetDy() {
        BillPlanRuleBaseService baseService = new BillPlanRuleBaseService(params);
        BillValidationResult baseSetDy = baseService.getBaseSetDy();
        if (baseSetDy.isSuccess()) {
            return (DynamicObject) baseSetDy.getCustomData();
        }
        return null;
    }
    /**
     * @param baseSetDyn                基础设置
     * @param tupleDutyShift            班次信息
     * @param isOptional                true: 算最小时长(剔除不选择的部分)。用于计算开始日期和结束日期之间的时长 false: 算最大时长(全天只算班次最大时长)。用于计算中间时间段的时长
     * @param startDate                 开始时间
     * @param endDate                   结束时间
     */
    private BigDecimal getShiftOtTime(DynamicObject baseSetDyn, Tuple<DutyShift, Shift> tupleDutyShift, boolean isOptional, Date startDate, Date endDate) {

        // When isshiftot is true, overtime counts as trip time and nothing is deducted, so the
        // result is zero.
        boolean isShiftOt = baseSetDyn.getBoolean("isshiftot");
        BigDecimal shiftOtTime = BigDecimal.ZERO;
        if (!isShiftOt) {
            List<ShiftDetail> shiftDetailList = tupleDutyShift.item2.getShiftDetailList();
            // Sums the length in milliseconds of every overtime detail, anchored to the roster day
            // through ShiftParseUtil.
            for (ShiftDetail shiftDetail : shiftDetailList) {
                if (HRStringUtils.equals(OutWorkType.OT.code, shiftDetail.getOutWorkType())) {
                    Date detailStartDate = ShiftParseUtil.getRosterStartDate(shiftDetail, tupleDutyShift.item1.getRosterDate());
                    Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(shiftDetail, tupleDutyShift.item1.getRosterDate());
                    // In optional mode the segment is trimmed to the entry interval: its start is
                    // raised to startDate and its end lowered to endDate. Whole-day callers pass
                    // false and deduct the full segment.
                    if(isOptional){
                        if(detailStartDate.compareTo(startDate) <= 0){
                            detailStartDate = startDate;
                        }
                        if(detailEndDate.compareTo(endDate) >= 0 ){
                            detailEndDate = endDate;
                        }
                    }
                    shiftOtTime = shiftOtTime.add(new BigDecimal(detailEndDate.getTime())
                            .subtract(new BigDecimal(detailStartDate.getTime())).max(BigDecimal.ZERO));
                }
            }
        }
        return shiftOtTime;
    }

    /**
     * 计算半天工时
     *
     * @param dutyShiftsRange 排班+班次信息
     * @param date            日期
     * @param baseSetDyn      基础设置
     * @param isHalfUp        true 半天为上半天         false 半天为下半天
     * @param containBreak    true 包含休息时长    false 不包含休息时长
     * @return 半天时长结果
     */
    public BillApplyTimeResult calHalfDayHours(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date, DynamicObject baseSetDyn,
                                               boolean isHalfUp, boolean containBreak) {
       // The first tuple whose roster day matches the date supplies the shift; a day with no tuple
       // yields an empty result.
       Tuple<DutyShift,Shift> tupleDutyShift = null;
        for (Tuple<DutyShift, Shift> truple : dutyShiftsRange){
            Date rosterDate = truple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate,date)){
                tupleDutyShift = truple;
                break;
            }
        }

        if (tupleDutyShift == null) {
            //日期没有班次信息，半天时长为0
            LOG.info("日期无班次，不计算半天班时长，date:{}", date);
            return new BillApplyTimeResult();
        }

        // A date that fails the range check leaves both values at zero.
        boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(check, applyAttr.getBillEntityCheckContext(),date);
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        if (satisfyDateRange) {

            Integer wtcAccuracy = WTCScaleCommonHelper.getWTCAccuracy();

            ShiftMiddleRule shiftMiddleRule = tupleDutyShift.item2.getShiftMiddleRule();
            //未排班且休息的区分半天
            if (tupleDutyShift.item2.getOffNonPlan() && tupleDutyShift.item2.isOff()) {
                entryVaTimeHour =  shiftMiddleRule.getAlldayhour().divide(BigDecimal.valueOf(2), wtcAccuracy == null ? 6 :wtcAccuracy, RoundingMode.HALF_UP);
                entryVaTimeDay = shiftMiddleRule.getAllday().divide(BigDecimal.valueOf(2), wtcAccuracy == null ? 6 :wtcAccuracy, RoundingMode.HALF_UP);
            } else {
                double dateInsectionTimes = 0;

                // 1.获取上班开始时间 / 中间点时间 / 下班结束时间
                int lastShiftStartDate = tupleDutyShift.item2.getLastShiftStartDate();
                // 上班开始时间
                Date rosterBeginDate = WTCDateUtils.getDate(date, lastShiftStartDate);
                // 中间点时间
                RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                Date refMiddleDate = date;
                // For a shift whose middle point is referenced to the next day, the middle instant
                // is built on the following date.
                if (RefDateType.NEXTDAY == middleRefDate) {
                    refMiddleDate = DateUtils.addDays(date, 1);
                }

                // 中间点时间
                Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
                // 下班结束时间
                Date rosterEndDate = ShiftParseUtil.getRosterEndDate(tupleDutyShift.item2, date);
                // 2.拆分计算上半天 / 下半天时长
                List<ShiftDetail> shiftDetails = tupleDutyShift.item2.getShiftDetailList();
                boolean isShiftOt = baseSetDyn.getBoolean("isshiftot");
                for (ShiftDetail detail : shiftDetails) {
                    // Break details are skipped unless containBreak is set, and overtime details
                    // are skipped when isshiftot is false, matching the deduction made by
                    // getShiftOtTime on the other paths.
                    if ((StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code) && !containBreak)
                            || (!isShiftOt && HRStringUtils.equals(OutWorkType.OT.code, detail.getOutWorkType()))) {
                        continue;
                    }
                    Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, tupleDutyShift.item1.getRosterDate());
                    Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, tupleDutyShift.item1.getRosterDate());
                    // Each remaining detail adds its overlap with the chosen half: shift start to
                    // middle point for the morning, or middle point to shift end for the
                    // afternoon.
                    if (isHalfUp) {
                        dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(rosterBeginDate, middleDate, detailStartDate, detailEndDate);
                    } else {
                        dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(middleDate, rosterEndDate, detailStartDate, detailEndDate);
                    }
                }

                // 3.计算并处理数据精确位置
                entryVaTimeHour = WTCScaleCommonHelper.handleBigDecimalAccuracy(BigDecimal.valueOf(dateInsectionTimes / 3600), 6);
                // The day value is computed only when the all-day hours are non-zero, avoiding
                // division by zero; otherwise days stay 0. Example: 4 hours over 8 all-day hours
                // gives 0.5 days.
                if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), wtcAccuracy == null ? 6 :wtcAccuracy, RoundingMode.HALF_UP);
                }
            }
        }

        // The unit is left null; generateApplyTime sets it on the combined result.
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }

    /**
     * 计算整天工时
     *
     * @param dutyShifts    排班+班次信息
     * @param startDate     开始日期
     * @param endDate       结束日期
     * @param baseSetDyn    基础设置
     * @param containBreak  是否包含休息时长（当前未使用）
     */
    public BillApplyTimeResult calWholeDayHours(List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate, Date endDate, DynamicObject baseSetDyn, boolean containBreak) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("calWholeDayHours start startDate: {}, endDate :{}, vaBeSetId: {}, dutyShiftDayMap: {}", startDate, endDate, baseSetDyn.getPkValue(),dutyShifts );
        }
        // The formatter is created per call and used to match days by calendar date only, ignoring
        // the time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 1、整期间天数
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // 循环日期(中间整天时长)
        boolean before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        // When two tuples fall on the same day, the first one is kept.
        Map<String, Tuple<DutyShift, Shift>> tupleMap = dutyShifts.stream().collect(Collectors.toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (t1, t2) -> t1));
        while (before) {
            Tuple<DutyShift, Shift> tuple = tupleMap.get(dateFormat.format(startDate));
            // Days with no shift, or days that fail the range check, add nothing.
            if (tuple!=null) {
                boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(check,applyAttr.getBillEntityCheckContext(), startDate);
                if (satisfyDateRange) {
                    Integer wtcAccuracy = WTCScaleCommonHelper.getWTCAccuracy();
                    // Off days with no plan add the full all-day values instead of using the
                    // standard time.
                    if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                        entryVaTimeDay = entryVaTimeDay.add(tuple.item2.getShiftMiddleRule().getAllday());
                        entryVaTimeHour = entryVaTimeHour.add(tuple.item2.getShiftMiddleRule().getAlldayhour());
                    } else {
                        //  开始时间计算出 加班时长
                       BigDecimal shiftOtTime = this.getShiftOtTime(baseSetDyn, tuple, false, startDate, endDate);
                        //换算成小时
                       shiftOtTime =shiftOtTime.divide(new BigDecimal(3600000), wtcAccuracy == null ? 6 :wtcAccuracy, RoundingMode.HALF_UP);
                        //3 加本身的班次
                        BigDecimal standardHour = BigDecimal.valueOf(tuple.item2.getStandardTime()).divide(BigDecimal.valueOf(3600), wtcAccuracy == null ? 6 :wtcAccuracy, RoundingMode.HALF_UP);
                        // Standard time is in seconds. Example: 32,400 seconds is 9 hours; minus 1
                        // overtime hour leaves 8 hours, which is 1 day when the all-day hours are
                        // 8.
                        standardHour = standardHour.subtract(shiftOtTime);
                        entryVaTimeHour = entryVaTimeHour.add(standardHour);
                        BigDecimal allDayHour = tuple.item2.getShiftMiddleRule().getAlldayhour();
                        BigDecimal entryDay = standardHour.divide(allDayHour, wtcAccuracy == null ? 6 :wtcAccuracy, RoundingMode.HALF_UP);
                        entryVaTimeDay = entryVaTimeDay.add(entryDay);
                    }
                }
            }
            // 循环下一天
            startDate = DateUtils.addDays(startDate, 1);
            before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("calWholeDayHours end entryVaTimeHour: {}, entryVaTimeDay: {}",entryVaTimeHour, entryVaTimeDay);
        }
        //4 返回结果数据
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }

    

}
