/*
 * Splits one archive-control record along whole or half days, in two stages supplied to
 * AbstractArchiveControlSplit. splitByPeriodSch clips the record to each attendance-period range
 * from the context's period map for the record's attendance file and stamps each piece with that
 * period's minimum business date. splitByMinBizDate then cuts a piece at that date into an earlier
 * part marked for storage and a later part that is not. A boundary that is moved gets the day
 * method if the original start method was the day method, otherwise a half-day method.
 */
package kd.wtc.wtbs.business.archctrl.split;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class HalfOrAllDayArchiveControlSplit extends AbstractArchiveControlSplit {

    @Override
    protected List<ArchiveControlSplitData> splitByPeriodSch(ArchiveControlSplitDataContext context, ArchiveControlSplitData data) {
        // Each entry maps an attendance-period date range to that period's minimum business date.
        // The value may be null, which splitByMinBizDate treats as nothing to split.
        Map<DateRange, Date> periodSchMap = context.getPeriodSchMap(data.getAttfileBoId());
        List<ArchiveControlSplitData> dataList = new ArrayList<>();
        for (Map.Entry<DateRange, Date> entry : periodSchMap.entrySet()) {
            DateRange periodSchRange = entry.getKey();
            Date minBizDate = entry.getValue();
            // A period that covers the whole record ends the loop at once. The original object is
            // stamped and returned, and any clones already collected for earlier periods are
            // dropped.
            if (data.hasFullyContainsBy(periodSchRange.getStartDate(), periodSchRange.getEndDate())) {
                data.setMinBizDate(minBizDate);
                return Lists.newArrayList(data);
            }
            // A partial overlap yields a clone clipped to the period. For example, a record from 1
            // Jan to 20 Feb against a period from 1 to 31 Jan gives a piece from 1 to 31 Jan whose
            // end method is DAY or HALF_DOWN.
            if (data.hasIntersectionWith(periodSchRange.getStartDate(), periodSchRange.getEndDate())) {
                ArchiveControlSplitData newData = data.clone();
                if (data.getStartDate().compareTo(periodSchRange.getStartDate()) < 0) {
                    newData.setStartDate(periodSchRange.getStartDate());
                    newData.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.value.equals(data.getStartMethod()) ? WtcTimeRangeBtnTypeEnum.DAY.value : WtcTimeRangeBtnTypeEnum.HALF_UP.value);
                }
                if (data.getEndDate().compareTo(periodSchRange.getEndDate()) > 0) {
                    newData.setEndDate(periodSchRange.getEndDate());
                    // The end method is chosen from the original start method, not the end method:
                    // DAY if the start was DAY, otherwise HALF_DOWN.
                    newData.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.value.equals(data.getStartMethod()) ? WtcTimeRangeBtnTypeEnum.DAY.value : WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
                }
                newData.setMinBizDate(minBizDate);
                dataList.add(newData);
            }
        }
        // A record that touches no period is returned unchanged, without a minimum business date.
        return dataList.isEmpty() ? Lists.newArrayList(data) : dataList;
    }

    /**
     * 根据最小业务日期拆分：
     * 1.无最小业务日期则不拆分，直接返回
     * 2.终止日期早于最小业务日期，不拆分，存储=是
     * 3.起始日期不早于最小业务日期，不拆分，存储=否
     * 4.否则拆分为两条记录：
     * 第一条的终止日期为最小业务日期的前一天，起始方式为日的终止方式为日，否则为向前半天，存储=是
     * 第二条的起始日期为最小业务日期，起始方式为日的保留，否则为向后半天，存储=否
     *
     * @param context 上下文
     * @param data    归档控制数据
     * @return 归档控制拆分数据
     */
    @Override
    protected List<ArchiveControlSplitData> splitByMinBizDate(ArchiveControlSplitDataContext context, ArchiveControlSplitData data) {
        if (null == data.getMinBizDate()) {
            return Lists.newArrayList(data);
        }
        // Truncating to the start of the day lets whole dates be compared. For example, 5 Mar
        // 14:00 becomes 5 Mar, so a record from 1 to 10 Mar splits into 1–4 Mar (stored) and 5–10
        // Mar (not stored).
        Date minBizDate = WTCDateUtils.getZeroDate(data.getMinBizDate());
        if (data.getEndDate().compareTo(minBizDate) < 0) {
            data.setStorage(true);
            return Lists.newArrayList(data);
        }
        if (data.getStartDate().compareTo(minBizDate) >= 0) {
            data.setStorage(false);
            return Lists.newArrayList(data);
        }
        // Both halves are clones, so each keeps the original's other boundary and its other
        // fields.
        ArchiveControlSplitData firstData = data.clone();
        firstData.setEndDate(WTCDateUtils.addDays(minBizDate, -1));
        firstData.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.value.equals(data.getStartMethod()) ? WtcTimeRangeBtnTypeEnum.DAY.value : WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        firstData.setStorage(true);
        ArchiveControlSplitData secondData = data.clone();
        secondData.setStartDate(minBizDate);
        secondData.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.value.equals(data.getStartMethod()) ? WtcTimeRangeBtnTypeEnum.DAY.value : WtcTimeRangeBtnTypeEnum.HALF_UP.value);
        secondData.setStorage(false);
        return Lists.newArrayList(firstData, secondData);
    }

}
