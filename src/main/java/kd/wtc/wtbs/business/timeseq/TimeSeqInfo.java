package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;

import kd.wtc.wtbs.business.IEntity;

/**
 * Describes one version's validity window: a business object id, a version id that defaults to the
 * entity id, and inclusive start and end dates. The two isDuring checks answer whether the window
 * contains one day and whether it overlaps a closed range.
 */
public interface TimeSeqInfo extends IEntity {

    /**
     * 编码
     */
    @Override
    String getNumber();

    /**
     * 版本ID
     *
     * @return 版本ID
     */
    default long getVid() {
        return getId();
    }

    /**
     * 业务对象ID(原BID)
     *
     * @return 业务对象ID
     */
    public long getBid();

    /**
     * 生效日期
     */
    LocalDate getBsed();

    /**
     * 失效日期
     *
     * @return 失效日期
     */
    LocalDate getBlsed();

    /**
     * 元数据编号
     *
     * @return 元数据编号
     */
    String getMetaNumber();

    /**
     * 判断指定日期是否在 {@link TimeSeqInfo#getBsed()} 和 {@link TimeSeqInfo#getBlsed()} 之间
     *
     * @param inDate 日期
     * @return 是否在之间
     */
    default boolean isDuring(LocalDate inDate) {
        // Both ends are inclusive: with start day 10 and end day 20, days 10 and 20 match and day
        // 21 does not.
        return !inDate.isBefore(getBsed()) && getBlsed().compareTo(inDate) >= 0;
    }

    /**
     * 判断指定的开始日期到结束日期之间 是否和当前对象的 {@link TimeSeqInfo#getBsed()} 和 {@link TimeSeqInfo#getBlsed()} 有重叠时间
     *
     * @param fromDate 开始日期
     * @param toDate   结束日期
     * @return 是否重合
     */
    default boolean isDuring(LocalDate fromDate, LocalDate toDate) {
        if (fromDate.isAfter(toDate)) {
            throw new IllegalArgumentException("fromDate could not large than toDate");
        }
        // The ranges overlap unless this window ends before fromDate or starts after toDate; for
        // example, window 10 to 20 overlaps range 15 to 25.
        if (getBlsed().isBefore(fromDate)) {
            return false;
        }
        return !getBsed().isAfter(toDate);
    }

}
