/*
 * Holds one tracked link between an archive control rule and an attendance period entry: a date
 * range, two positions, the rule and period ids, a storage-to date, deadline settings and an
 * operate time. It is a plain mutable holder with no validation, so any unset field keeps Java's
 * default: 0 for index and entryIndex, false for the deadline flag, null for the rest.
 */
package kd.wtc.wtbs.business.archctrl.model;

import java.util.Date;

import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;

/**
 * @desc: 跟踪关联考勤期间明细
 */
public class ArchRuleAttPeriodCross {

    /**
     * 时间区间
     */
    private DateRange dateRange;

    /**
     * 考勤期间数组中的index
     */
    private int index;

    /**
     * 关联考勤期间分录中的id
     */
    private long entryIndex;

    /**
     * 控制规则主表id
     */
    private Long archCtrlRuleId;

    /**
     * 存档至日期
     */
    private Date storageTo;

    /**
     * 考勤期间ID
     */
    private Long periodId;

    // 是否启用截止时间
    private boolean isEnableDeadLine;

    /**
     * 具体截止时间
     */
    private Date deadLine;

    /**
     * 操作时间
     */
    private Date operateTime;

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * entryIndex is a primitive long, so an unset value reads as 0, while the boxed archCtrlRuleId
     * and periodId read as null when unset.
     */
    public long getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(long entryIndex) {
        this.entryIndex = entryIndex;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    /**
     * The getter and setter follow the JavaBean boolean form, so the bean property is named
     * enableDeadLine even though the field is isEnableDeadLine.
     */
    public boolean isEnableDeadLine() {
        return isEnableDeadLine;
    }

    public void setEnableDeadLine(boolean enableDeadLine) {
        isEnableDeadLine = enableDeadLine;
    }

    public Long getArchCtrlRuleId() {
        return archCtrlRuleId;
    }

    public void setArchCtrlRuleId(Long archCtrlRuleId) {
        this.archCtrlRuleId = archCtrlRuleId;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object changes this
     * holder's deadline too.
     */
    public Date getDeadLine() {
        return this.deadLine;
    }

    public void setDeadLine(Date deadLine) {
        this.deadLine = deadLine;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    @Override
    public String toString() {
        // Every field is printed through its own toString, so null fields show as "null".
        return "ArchRuleAttPeriodCross{" +
            "dateRange=" + dateRange +
            ", index=" + index +
            ", entryIndex=" + entryIndex +
            ", archCtrlRuleId=" + archCtrlRuleId +
            ", storageTo=" + storageTo +
            ", periodId=" + periodId +
            ", isEnableDeadLine=" + isEnableDeadLine +
            ", deadLine=" + deadLine +
            ", operateTime=" + operateTime +
            '}';
    }
}
