/*
 * Handles records that do not cross midnight, which are never split: the period stage returns the
 * record as it is. The business-date stage only sets the storage flag, comparing the record's duty
 * date with the minimum business date of the attendance period that contains it.
 */
package kd.wtc.wtbs.business.archctrl.split;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 不跨24点的归档拆分，考勤业务日期控制
 */
public class NotCross24TimeArchiveControlSplit extends AbstractArchiveControlSplit {

    /**
     * 不按考勤期间拆分，直接返回原数据
     */
    @Override
    protected List<ArchiveControlSplitData> splitByPeriodSch(ArchiveControlSplitDataContext context, ArchiveControlSplitData archiveControlSplitData) {
        return Lists.newArrayList(archiveControlSplitData);
    }

    /**
     * 根据最小业务数据进行分割：
     * 归属日期所在考勤期间的最小业务日期存在且归属日期早于它，则存储
     */
    @Override
    protected List<ArchiveControlSplitData> splitByMinBizDate(ArchiveControlSplitDataContext context, ArchiveControlSplitData archiveControlSplitData) {
        Date dutyDate = archiveControlSplitData.getDutyDate();
        if (null == dutyDate) {
            // Without a duty date the storage flag is left as it was.
            return Lists.newArrayList(archiveControlSplitData);
        }
        Map<DateRange, Date> periodSchMap = context.getPeriodSchMap(archiveControlSplitData.getAttfileBoId());
        for (Map.Entry<DateRange, Date> entry : periodSchMap.entrySet()) {
            DateRange periodSchRange = entry.getKey();
            Date minBizDate = entry.getValue();
            // Only the first range that contains the duty date counts, because of the break below.
            // If no range contains it, the storage flag is left unchanged.
            if (!periodSchRange.isInRange(dutyDate)) {
                continue;
            }
            // For example, a duty date of 10 Jan in a period from 1 to 31 Jan whose minimum
            // business date is 15 Jan gives storage=true. A null minimum business date always
            // gives false.
            archiveControlSplitData.setStorage(null != minBizDate && dutyDate.compareTo(minBizDate) < 0);
            break;
        }
        return Lists.newArrayList(archiveControlSplitData);
    }

}
