/*
 * Holds the selectable date range and display flags for the attendance-file F7 picker. The dates
 * and the allowEdit and visible flags are fixed at construction, while allowCustomDate stays
 * mutable. Both constructors force allowCustomDate to TRUE when editing is disallowed; otherwise
 * it keeps its FALSE default. A later setAllowCustomDate call overrides whatever a constructor
 * chose.
 */
package kd.wtc.wtbs.business.model.attfile;

import java.util.Date;

/**
 * 上下文-考勤档案F7的可选时间范围信息
 *
 */
public class AttFileF7DateScope {
    /**
     * 开始日期
     */
    private final Date startDate;
    /**
     * 结束日期
     */
    private final Date endDate;

    /**
     * 是否允许编辑日期
     */
    private final Boolean allowEdit;

    /**
     * 控制日期选择是否可见，三参构造默认为可见
     */
    private final Boolean visible;
    /**
     * 是否允许自定义日期，默认为false。当allowEdit为false时，allowCustomDate必然为true。
     */
    private Boolean allowCustomDate = Boolean.FALSE;

    /**
     * 构造函数
     *
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param allowEdit 是否允许编辑日期
     */
    public AttFileF7DateScope(Date startDate, Date endDate, boolean allowEdit) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.allowEdit = allowEdit;
        // 默认可见
        this.visible = Boolean.TRUE;
        // allowEdit is a primitive here and can never be null, so passing false always yields
        // allowCustomDate TRUE.
        if (!allowEdit) {
            // 不允许编辑则必然允许选择自定义
            this.allowCustomDate = Boolean.TRUE;
        }
    }

    /**
     * 构造函数
     *
     * @param startDate 查询区间的开始时间
     * @param endDate 查询区间的结束时间
     * @param allowEdit 是否允许编辑查询日期
     * @param visible 是否显示日期部件
     */
    public AttFileF7DateScope(Date startDate, Date endDate, Boolean allowEdit, Boolean visible) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.allowEdit = allowEdit;
        // Unlike the three-argument constructor, visible and allowEdit may be stored as null, and
        // isVisible and isAllowEdit then return null.
        this.visible = visible;

        // The null check avoids unboxing a null allowEdit; null is treated like true and leaves
        // allowCustomDate FALSE.
        if (allowEdit != null && !allowEdit) {
            // 不允许编辑则必然允许选择自定义
            this.allowCustomDate = Boolean.TRUE;
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Boolean isAllowEdit() {
        return allowEdit;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setAllowCustomDate(Boolean allowCustomDate) {
        this.allowCustomDate = allowCustomDate;
    }

    public boolean getAllowCustomDate() {
        // A null stored through the setter collapses to false, so callers always get a primitive
        // answer.
        return allowCustomDate != null && allowCustomDate;
    }
}
