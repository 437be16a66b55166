/*
 * Splits custom-time spans that may run past 24 hours, with boundaries set by actual shift times
 * taken from the context rather than by midnight. The period stage clips the span to each
 * attendance period. It bounds each period by the shift start on its first day and the shift end
 * on its last day. The minimum-business-date stage then cuts at the shift start of that day and
 * flags the earlier piece storage true and the later piece false.
 */
package kd.wtc.wtbs.business.archctrl.split;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description: 跨24小时方式，拆分日期
 */
public class Cross24TimeArchiveControlSplit extends AbstractArchiveControlSplit {
    @Override
    protected List<ArchiveControlSplitData> splitByPeriodSch(ArchiveControlSplitDataContext context, ArchiveControlSplitData data) {
        Map<DateRange, Date> periodSchMap = context.getPeriodSchMap(data.getAttfileBoId());
        List<ArchiveControlSplitData> dataList = new ArrayList<>();
        for (Map.Entry<DateRange, Date> entry : periodSchMap.entrySet()) {
            DateRange periodSchRange = entry.getKey();
            Date minBizDate = entry.getValue();
            //按考勤期间起止日对应班次的起止时间确定期间边界，无班次时取期间日期
            Tuple<Date, Date> periodStartShiftTuple = context.getShiftFirstAndLastDateTuple(data.getAttfileBoId(),
                    periodSchRange.getStartDate());
            // When the period's first day has no shift tuple, the period start date itself is
            // used.
            Date shiftPeriodStartDate = periodStartShiftTuple != null
                    ? periodStartShiftTuple.getKey() : periodSchRange.getStartDate();
            Tuple<Date, Date> periodEndShiftTuple = context.getShiftFirstAndLastDateTuple(data.getAttfileBoId(),
                    periodSchRange.getEndDate());
            Date shiftPeriodEndDate;
            if (null != periodEndShiftTuple) {
                shiftPeriodEndDate = periodEndShiftTuple.getValue();
            } else {
                Date maxEndDate = WTCDateUtils.getMaxEndDate();
                // With no shift on the last day, the bound is the midnight after that day. A
                // period ending on the maximum end date keeps that date, so nothing is added past
                // it.
                if (null != maxEndDate && periodSchRange.getEndDate().compareTo(maxEndDate) == 0) {
                    shiftPeriodEndDate = maxEndDate;
                } else {
                    shiftPeriodEndDate = WTCDateUtils.addDays(periodSchRange.getEndDate(), 1);
                }
            }
            // A span lying wholly inside one period is returned alone, without looking at the
            // remaining periods.
            if (data.hasFullyContainsBy(shiftPeriodStartDate, shiftPeriodEndDate)) {
                data.setMinBizDate(minBizDate);
                return Lists.newArrayList(data);
            }
            //判断是否有交集,如果有交集才进行后续判断
            if (data.hasIntersectionWith(shiftPeriodStartDate, shiftPeriodEndDate)) {
                ArchiveControlSplitData newData = data.clone();
                // The clone is clipped only on the sides that stick out of the period's shift
                // bounds.
                if (data.getStartDate().compareTo(shiftPeriodStartDate) < 0) {
                    newData.setStartDate(shiftPeriodStartDate);
                }
                if (data.getEndDate().compareTo(shiftPeriodEndDate) > 0) {
                    newData.setEndDate(shiftPeriodEndDate);
                }
                newData.setMinBizDate(minBizDate);
                dataList.add(newData);
            }
        }
        // A span touching no period comes back unchanged, with no minimum business date set.
        return dataList.isEmpty() ? Lists.newArrayList(data) : dataList;
    }

    @Override
    protected List<ArchiveControlSplitData> splitByMinBizDate(ArchiveControlSplitDataContext context, ArchiveControlSplitData data) {
        // With no minimum business date, the span is returned without a storage flag being set
        // here.
        if (null == data.getMinBizDate()) {
            return Lists.newArrayList(data);
        }
        //因跨24小时方式，会查询班次，所以也需对最小业务日进行班次区间的进一步划分
        Date minBizDate = WTCDateUtils.getZeroDate(data.getMinBizDate());
        Tuple<Date, Date> shiftTuple = context.getShiftFirstAndLastDateTuple(data.getAttfileBoId(), minBizDate);
        Date shiftMinBizDate = shiftTuple != null ? shiftTuple.getKey() : minBizDate;

        // The boundary is the start of the shift on the minimum business day, or that day's
        // midnight when it has no shift.
        if (data.getEndDate().compareTo(shiftMinBizDate) <= 0) {
            data.setStorage(true);
            return Lists.newArrayList(data);
        }
        if (data.getStartDate().compareTo(shiftMinBizDate) >= 0) {
            data.setStorage(false);
            return Lists.newArrayList(data);
        }
        //如果开始在最小业务日前面，结束在最小业务日后面，那么就得拆分成两段
        Date preMinBizDate = WTCDateUtils.addDays(minBizDate, -1);
        ArchiveControlSplitData firstData = data.clone();
        Tuple<Date, Date> preMinBizDateShiftTuple = context.getShiftFirstAndLastDateTuple(data.getAttfileBoId(),
                preMinBizDate);
        firstData.setEndDate(preMinBizDateShiftTuple != null
                ? preMinBizDateShiftTuple.getValue() : minBizDate);
        firstData.setStorage(true);

        ArchiveControlSplitData secondData = data.clone();
        Tuple<Date, Date> minBizDateShiftTuple = context.getShiftFirstAndLastDateTuple(data.getAttfileBoId(), minBizDate);
        secondData.setStartDate(minBizDateShiftTuple != null
                ? minBizDateShiftTuple.getKey() : minBizDate);
        secondData.setStorage(false);
        return Lists.newArrayList(firstData, secondData);
    }
}
