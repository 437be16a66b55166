/*
 * Holds versions that must form one unbroken, non-overlapping chain. Construction and addAll sort
 * the caller's list in place by start date, then compare each neighbouring pair. An end on or after the
 * next start counts as an overlap, and a missing day between versions counts as a break; either
 * one throws IllegalStateException. getTimelineInfo scans for the version covering a given date.
 */
package kd.wtc.wtbs.business.timeline;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 无间断、无重叠的时间轴
 *
 * @param <T>
 */
public class TimeLineNonOverlap<T extends AbstractTimeLineInfo> implements TimeLine {
    private static final Log LOG = LogFactory.getLog(TimeLineNonOverlap.class);
    private List<T> timelineInfos;

    /**
     * The given list is not copied. It is sorted in place, so it must be mutable.
     */
    public TimeLineNonOverlap(List<T> timelineInfos) {
        this.timelineInfos = timelineInfos;
        check();
    }

    void addAll(List<T> timelineInfos) {
        // Appends first and validates afterwards. If check throws, the appended items stay in the
        // list.
        this.timelineInfos.addAll(timelineInfos);
        check();
    }

    public List<T> getTimelineInfos() {
        return timelineInfos;
    }

    @Override
    public void check() {
        if (WTCCollections.isEmpty(timelineInfos)) {
            return;
        }
        //检查不重叠，且要求连续
        Collections.sort(timelineInfos, (a, b) -> a.getTimeLineInfo().getStartDate().compareTo(b.getTimeLineInfo().getStartDate()));

        for (int i = 1; i < timelineInfos.size(); i++) {
            TimeLineInfo pre = timelineInfos.get(i - 1).getTimeLineInfo();
            TimeLineInfo current = timelineInfos.get(i).getTimeLineInfo();

            // Date ranges are inclusive, so an end equal to the next start is reported as an
            // overlap.
            if (!pre.getEndDate().isBefore(current.getStartDate())) {
                LOG.warn("TimeLine has error,number:{0},current enddate:{1},next startdate:{2}", pre.getNumber(), pre.getEndDate(), current.getStartDate());
                throw new IllegalStateException(ResManager.loadKDString("数据对象时序异常，“{0}”多个版本之间日期存在重叠：“{1}”与“{2}”。",
                        "AbstractTimeLineNonOverlap_0", "wtc-wtbs-business",
                        new Object[]{pre.getNumber(), pre.getEndDate(), current.getStartDate()}));
            }
            // The next start must fall no later than the day after the previous end. For example,
            // an end on 10 Jan followed by a start on 11 Jan passes, while a start on 12 Jan
            // throws.
            if (pre.getEndDate().plusDays(1).isBefore(current.getStartDate())) {
                LOG.warn("TimeLine has error,number:{0},current enddate:{1},next startdate:{2} ", pre.getNumber(), pre.getEndDate(), current.getStartDate());
                throw new IllegalStateException(ResManager.loadKDString("数据对象时序异常，“{0}”多个版本之间日期存在不连续：“{1}”与“{2}”。",
                        "TimeSeqSupport_2", "wtc-wtbs-business",
                        new Object[]{pre.getNumber(), pre.getEndDate(), current.getStartDate()}));
            }
        }
    }


    /**
     * Returns the first version containing the date, or null when the date lies before the first
     * version or after the last.
     */
    public T getTimelineInfo(LocalDate localDate) {
        for (T timelineInfo : timelineInfos) {
            TimeLineInfo timeLineInfo = timelineInfo.getTimeLineInfo();
            if (timeLineInfo.isDuring(localDate)) {
                return timelineInfo;
            }
        }
        return null;
    }
}
