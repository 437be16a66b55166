/*
 * Holds versions that may have gaps between them but must not overlap. Construction and addAll
 * both sort the caller's list in place by start date, then throw if any version ends on or after the
 * next one starts. Lookups scan the sorted list for the version covering a date.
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
 * 存在间断的时间轴
 *
 * @param <T>
 */
public class TimeLineInterruptNonOverlap<T extends AbstractTimeLineInfo> implements TimeLine {
    private static final Log LOG = LogFactory.getLog(TimeLineInterruptNonOverlap.class);
    private List<T> timelineInfos;

    /**
     * The list is stored by reference, not copied. It must therefore be mutable, and later changes
     * made through other references skip check.
     */
    public TimeLineInterruptNonOverlap(List<T> timelineInfos) {
        this.timelineInfos = timelineInfos;
        check();
    }

    /**
     * Appends first and validates afterwards. If check throws, the appended items stay in the
     * list.
     */
    void addAll(List<T> timelineInfos) {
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
        //检查不重叠，不要求连续，检查时间先后合理性
        Collections.sort(timelineInfos, (a, b) -> a.getTimeLineInfo().getStartDate().compareTo(b.getTimeLineInfo().getStartDate()));

        for (int i = 1; i < timelineInfos.size(); i++) {
            TimeLineInfo pre = timelineInfos.get(i - 1).getTimeLineInfo();
            TimeLineInfo current = timelineInfos.get(i).getTimeLineInfo();

            // An end on the same day as the next start is rejected. For example, 1–9 Jan followed
            // by 10–20 Jan passes, while 1–10 Jan followed by 10–20 Jan throws.
            if (!pre.getEndDate().isBefore(current.getStartDate())) {
                LOG.warn("TimeLine has error,number:{},current enddate:{},next startdate:{}", pre.getBizKey(), pre.getEndDate(), current.getStartDate());
                throw new IllegalStateException(ResManager.loadKDString("数据对象时序异常，“{0}”多个版本之间日期存在重叠：“{1}”与“{2}”。",
                        "AbstractTimeLineNonOverlap_0", "wtc-wtbs-business",
                        new Object[]{pre.getBizKey(), pre.getEndDate(), current.getStartDate()}));
            }
        }
    }


    /**
     * Returns the first version whose inclusive range contains the date. It returns null for a
     * date in a gap, before the first version or after the last.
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
