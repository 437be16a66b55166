/*
 * Validates the requested duration of one trip entry row and returns a BillValidationResult that
 * holds at most one entry error. checkApplyTime runs the checks in this order: an optional
 * zero-duration check (for imported rows it first tests roster days against the allowed date
 * range), then the minimum duration, then the maximum duration. After that,
 * checkApplyTimeTypeAndUnitTime checks the start/end method combination and hands off to
 * checkUnitTime for the unit-span multiple. Every step reads the current row, its row/bill/entry
 * ids and the check context from base-class state. Each step returns at the first failure, so a
 * later check runs only when the earlier ones passed.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillDurationZeroCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtam.common.busitrip.TimeTypeEnum;

public class TpApplyTimeCheckService extends AbstractBillService {

    public TpApplyTimeCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 校验申请时长
     */
    public BillValidationResult checkApplyTime(BigDecimal applyTime, boolean isFlagByBusTrip) {
        BillValidationResult billValidationResult = new BillValidationResult();

        // The zero-duration branch runs only when the business rule config enables that validator.
        // Otherwise a zero duration goes straight to the min/max checks below.
        boolean canZero = check.getBizRuleConfig().canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillDurationZeroValidator");
        if (canZero) {
            // A null applyAttr means the row is not treated as imported.
            boolean isFromImport = applyAttr != null && applyAttr.getSourceType() == BillSourceTypeEnum.IMPORT;
            // 仅导入场景：申请时长为0时，检查排班日期是否满足日期范围
            if (isFromImport && BigDecimal.ZERO.compareTo(applyTime) == 0) {
                // A non-null result is the date attribute name of the first roster day that fails
                // the range test. Null means every day passed, and the general zero-duration check
                // runs next.
                String dateRangeMismatchDesc = findDateRangeMismatchDesc();
                if (dateRangeMismatchDesc != null) {
                    // 取出差类型名称
                    DynamicObject tripType = entryDy.getDynamicObject("busitriptype");
                    // A missing trip type puts an empty name into the message instead of
                    // dereferencing null.
                    String typeName = tripType != null ? tripType.getString("name") : "";
                    String errorMsg = String.format(
                            ResManager.loadKDString("%1$s不可在%2$s下申请，请更换出差类型或联系考勤员。", "TpApplyTimeCheckService_0", "wtc-wtbs-business"),
                            typeName, dateRangeMismatchDesc);
                    billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.LARGETZERO);
                    return billValidationResult;
                }
            }

            // Errors from the general zero-duration check are merged and end validation, so the
            // min/max rules never also report on the same zero value.
            BillDurationZeroCheckService billDurationZeroValidation = new BillDurationZeroCheckService(params);
            BillValidationResult zeroResult = billDurationZeroValidation.checkApplyTimeZero(applyTime);
            if (!zeroResult.isSuccess()) {
                billValidationResult.merge(zeroResult);
                return billValidationResult;
            }
        }

        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        // Both dates go through the same timestampToDate conversion used in checkUnitTime and
        // findDateRangeMismatchDesc, so all three query the base setting and roster with the same
        // range.
        endDate = BillValidationUtils.timestampToDate(endDate);
        //出差类型
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        //按出差日期范围获取出差基础设置
        Map<Date, DynamicObject> baseSetDyMap = check.getBaseSetDy(attFileBoId, startDate, endDate, type);
        if (baseSetDyMap == null || baseSetDyMap.isEmpty()) {
            return checkApplyTimeTypeAndUnitTime(applyTime, isFlagByBusTrip);
        }
        // The value of the first map entry, in the map's iteration order, is used as the base
        // setting for the whole range.
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        //获取最小时长
        BigDecimal minApplyTime = baseSetDy.getBigDecimal(checkEnum.getApplyBillBaseSetEnum().getMinApplyTime());

        //获取单位
        String unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        //根据单位格式化最小时长
        String timeWithUnit ;
        // Unit "A" is shown as days and any other unit as hours. stripTrailingZeros prints 1.50 as
        // "1.5" and 2.00 as "2".
        if (StringUtils.equals(unit, "A")) {
            timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtbs-business"), minApplyTime.stripTrailingZeros().toPlainString());
        } else {
            timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtbs-business"), minApplyTime.stripTrailingZeros().toPlainString());
        }
        // compareTo ignores scale, so 1.0 against a minimum of 1 passes. A minimum of 0.5 with an
        // applyTime of 0.25 fails with MINTIME.
        if (applyTime.compareTo(minApplyTime) < 0) {
            String errorMsg = String.format(ResManager.loadKDString("最小%1$s时长需大于等于%2$s。", "BillCommonCheckHelper_14", "wtc-wtbs-business"), check.getUnifyBillEnum().getDescriptionStr(), timeWithUnit);
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.MINTIME);
            return billValidationResult;
        }
        // The maximum is rounded to two places HALF_UP before comparing, so 3.005 becomes 3.01. A
        // maximum of zero or below turns off the upper bound.
        BigDecimal maxApplyTime = baseSetDy.getBigDecimal("travelmaxnumber");
        //最大申请时长不为0，判断申请时长是否超出最大可申请时长
        maxApplyTime = maxApplyTime.setScale(2, RoundingMode.HALF_UP);
        if (BigDecimal.ZERO.compareTo(maxApplyTime) < 0
                && applyTime.compareTo(maxApplyTime) > 0) {
            String maxTimeWithUnit ;
            if (StringUtils.equals(unit, "A")) {
                maxTimeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtbs-business"), maxApplyTime.stripTrailingZeros().toPlainString());
            } else {
                maxTimeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtbs-business"), maxApplyTime.stripTrailingZeros().toPlainString());
            }
            // The maximum is redisplayed in the same day/hour unit as the minimum message, with
            // trailing zeros stripped.
            String errorMsg = String.format(ResManager.loadKDString("申请时长不可超过%1$s。", "BillCommonCheckHelper_39", "wtc-wtbs-business"), maxTimeWithUnit);
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.MAXTIME);
            return billValidationResult;
        }
        //校验申请时长的时长申请方式
        return checkApplyTimeTypeAndUnitTime(applyTime, isFlagByBusTrip);
    }

    /**
     * 校验时长申请方式，同时进行单位时长校验
     */
    private BillValidationResult checkApplyTimeTypeAndUnitTime( BigDecimal applyTime, boolean isFlagByBusTrip) {
        BillValidationResult billValidationResult = new BillValidationResult();
        //只计算申请时长、出差生成的单据不需要校验时长申请方式
        if (onlyCalApplyTime || isFlagByBusTrip) {
            // Rows marked onlyCalApplyTime, or generated from a business trip, skip both the
            // method check and the unit-span check and return an empty result.
            return billValidationResult;
        }
        // startmethod and endmethod hold WtcTimeRangeBtnTypeEnum codes.
        int startMethod = entryDy.getInt("startmethod");
        int endMethod = entryDy.getInt("endmethod");
        String travelMode = "";
        // Both ends half-day, in any mix of HALF_UP and HALF_DOWN, map to HALF_FOR_DAY. Both DAY
        // map to ALL_DAY, and both CUSTOM map to TIME_HOUR. A mixed pair such as DAY start with
        // CUSTOM end leaves travelMode empty, and that can never match the allowed list because
        // blank items are filtered out.
        if ((startMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code || startMethod == WtcTimeRangeBtnTypeEnum.HALF_DOWN.code)
                && (endMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code || endMethod == WtcTimeRangeBtnTypeEnum.HALF_DOWN.code)) {
            travelMode = ApplicationTypeEnum.HALF_FOR_DAY.getCode();
        } else if (startMethod == WtcTimeRangeBtnTypeEnum.DAY.code && endMethod == WtcTimeRangeBtnTypeEnum.DAY.code) {
            travelMode = ApplicationTypeEnum.ALL_DAY.getCode();
        } else if (startMethod == WtcTimeRangeBtnTypeEnum.CUSTOM.code && endMethod == WtcTimeRangeBtnTypeEnum.CUSTOM.code) {
            travelMode = ApplicationTypeEnum.TIME_HOUR.getCode();
        }
        DynamicObject busiTripType = entryDy.getDynamicObject("busitriptype");
        String applyTimeType = busiTripType.getString("applytimetype");
        // applytimetype is a comma-separated list of codes. Blank items are dropped, so "a,,b"
        // gives [a, b]; kept items are not trimmed.
        String[] applyTimeTypeList = applyTimeType.split(",");
        List<String> applyTimeTypes = Arrays.stream(applyTimeTypeList)
                .filter(str -> !str.trim().isEmpty())
                .collect(Collectors.toList());
        StringBuilder typeStr = new StringBuilder();
        // 时长申请方式校验
        if (!applyTimeTypes.contains(travelMode) && CollectionUtils.isNotEmpty(applyTimeTypes)) {
            for (String timeType : applyTimeTypes) {
                String description = ApplicationTypeEnum.getEnumByKey(timeType).getDescription();
                typeStr.append(description).append("、");
            }
            String errorMsg = ResManager.loadKDString("出差时间请按%1$s的方式申请。","BillCommonCheckHelper_41", "wtc-wtbs-business",
                    typeStr.substring(0,typeStr.length()-1));
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.METHOD);
            return billValidationResult;
        }
        // 单位时长校验
        BillValidationResult unitCheckResult = checkUnitTime(applyTime);
        // The unit-span check runs only after the method check passed, and its result is passed
        // back unchanged.
        billValidationResult.merge(unitCheckResult);
        return billValidationResult;
    }

    /**
     * 单位时长校验
     */
    private BillValidationResult checkUnitTime(BigDecimal applyTime) {
        BillValidationResult billValidationResult = new BillValidationResult();
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        //出差类型
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        // This repeats the base-setting lookup from checkApplyTime with the same converted dates
        // and type. An absent or empty map counts as success here.
        Map<Date, DynamicObject> baseSetDyMap = check.getBaseSetDy(attFileBoId, startDate, endDate, type);
        if (baseSetDyMap == null || baseSetDyMap.isEmpty()) {
            return billValidationResult;
        }
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        // 获取单位及是否申请单位时长
        String unit = baseSetDy.getString("unit");
        // The unit span is enforced only when isapplyspan is set and the span is non-zero.
        boolean isApplySpan = baseSetDy.getBoolean("isapplyspan");
        if (isApplySpan) {
            // 获取单位时长
            BigDecimal applySpan = baseSetDy.getBigDecimal("applyspan");
            LOG.info("获取单位时长数值：{}", applySpan);
            String timeWithUnit;
            // The unit is compared with the TimeTypeEnum DAY code, and the span is printed through
            // BigDecimal.toString, so trailing zeros stay, for example "0.50".
            if (StringUtils.equals(unit, TimeTypeEnum.DAY.getCode())) {
                timeWithUnit = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtbs-business"),
                        applySpan);
            } else {
                timeWithUnit = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtbs-business"),
                        applySpan);
            }
            if (applySpan != null && applySpan.compareTo(BigDecimal.ZERO) != 0) {
                // With a span of 0.5, an applyTime of 1.5 leaves remainder 0 and passes. An
                // applyTime of 1.2 leaves 0.2 and gets a TIMESTEP error. No early return is needed
                // because this is the last check.
                if (applyTime.remainder(applySpan).compareTo(BigDecimal.ZERO) != 0) {
                    String errorMsg = ResManager.loadKDString("出差申请时长不符合单位时长%1$s的整数倍。", "BillCommonCheckHelper_42", "wtc-wtbs-business",
                            timeWithUnit);
                    billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.TIMESTEP);
                }
            }
        }
        return billValidationResult;
    }

    /**
     * 寻找未满足日期范围匹配的排班日期描述
     * <p>
     * 功能：
     * 1. 格式化出差开始日期和结束日期，并校验其有效性
     * 2. 获取指定日期范围内的所有排班信息
     * 3. 检查排班日期是否满足日期范围匹配
     * 4. 返回第一个不满足匹配的排班日期属性描述
     * 5. 如果全部满足或没有排班信息，返回null
     * </p>
     *
     * @return 未满足日期范围匹配的排班日期属性描述，null表示全部满足或无数据
     */
    private String findDateRangeMismatchDesc() {
        // 1. 提取出差日期并格式化
        Date startDate = BillValidationUtils.timestampToDate(entryDy.getDate(checkEnum.getStartDate()));
        Date endDate = BillValidationUtils.timestampToDate(entryDy.getDate(checkEnum.getEndDate()));
        // 校验：日期不能为null
        if (startDate == null || endDate == null) {
            // A missing start or end date counts as no mismatch, so the caller goes on to the
            // ordinary zero-duration check.
            return null;
        }
        // 2. 获取日期范围内的排班信息
        List<Tuple<DutyShift, Shift>> dutyShifts = check.getDutyShiftsRange(attFileBoId, startDate, endDate);
        if (CollectionUtils.isEmpty(dutyShifts)) {
            return null;
        }

        // 3. 检查排班日期是否满足日期范围匹配
        for (Tuple<DutyShift, Shift> tuple : dutyShifts) {
            // 3.1 获取排班日期
            Date rosterDate = tuple.item1.getRosterDate();
            // Roster entries without a date are ignored rather than treated as mismatches.
            if (rosterDate == null) {
                continue;
            }

            // 3.2 只检查在出差开始日期和结束日期之间的排班日期
            if (rosterDate.before(startDate) || rosterDate.after(endDate)) {
                // before/after are strict, so roster days equal to the start or end date are still
                // checked.
                continue;
            }
            // 3.3 使用BillValidationService中的方法判断是否满足日期范围匹配
            boolean satisfy = BillValidationService.isSatisfyDateRange(check,
                    applyAttr.getBillEntityCheckContext(), rosterDate);

            // applyAttr is non-null here because the only caller reaches this method only for
            // imported rows.
            if (!satisfy) {
                // 4. 获取属性描述并返回
                DateAttribute dateAttr = tuple.item1.getDateAttribute();
                // A missing attribute gives an empty description. The caller treats only null as
                // "no mismatch", so an empty description is still reported.
                return dateAttr != null ? dateAttr.getName() : "";
            }
        }
        return null;
    }

}
