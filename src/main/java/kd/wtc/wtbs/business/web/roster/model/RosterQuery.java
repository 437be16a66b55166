/*
 * Holds the criteria for one roster lookup: the fields to read, the attendance file business ids,
 * a start date and an end date, an explicit date list and an extra QFilter. The object is mutable
 * and is filled through the full constructor, the of factories or the setters. It does no
 * validation, so any field may be null.
 */
package kd.wtc.wtbs.business.web.roster.model;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 查询排班条件
 */
public class RosterQuery {

    /**
     * Default select list for roster reads; employee.id and shift.id are aliased as employee and
     * shift, so readers get those ids under the short names.
     */
    public static final String ROSTER_SELECT_PROPS = "id,boid,employee.id employee,ischange,workschedule,rosterdate,rostersource,islock,plancomplete,"
            + "rostertype,datetype,holiday,shift.id shift, dateproperty, orgindatetype, orgindateproperty,attfilebase,createtime,modifytime";

    /** 指定查询出的字段名称 */
    private String selectFields;

    /** 考勤档案 */
    private Collection<Long> attFileBoIds;

    /** 指定开始查询日期 */
    private Date startDate;

    /** 指定结束查询日期 */
    private Date endDate;

    /** 指定查询日期列表 */
    private List<Date> dateList;

    /** 过滤条件信息 */
    private QFilter qFilter;

    /**
     * Stores every argument as given; the collections are kept by reference, so later changes made
     * by the caller show through this object.
     */
    public RosterQuery(String selectFields, Collection<Long> attFileBoIds, Date startDate, Date endDate,
                       List<Date> dateList, QFilter qFilter) {
        this.selectFields = selectFields;
        this.attFileBoIds = attFileBoIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateList = dateList;
        this.qFilter = qFilter;
    }

    /**
     * Leaves selectFields null; the other overload takes the field list, such as
     * ROSTER_SELECT_PROPS, as its first argument.
     */
    public static RosterQuery of(Collection<Long> attAttFileBoIdList, Date startDate, Date endDate,
                                 List<Date> dateList, QFilter commonQFilter) {
        return new RosterQuery(null, attAttFileBoIdList, startDate, endDate, dateList, commonQFilter);
    }

    public static RosterQuery of(String selectProperty, Collection<Long> attAttFileBoIdList, Date startDate,
                                 Date endDate, List<Date> dateList, QFilter commonQFilter) {
        return new RosterQuery(selectProperty, attAttFileBoIdList, startDate, endDate, dateList, commonQFilter);
    }


    /**
     * No-argument form for filling by setters; every field starts null.
     */
    public RosterQuery() {
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public Collection<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Collection<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Date> getDateList() {
        return dateList;
    }

    public void setDateList(List<Date> dateList) {
        this.dateList = dateList;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    /**
     * Prints every field, including the whole id collection and date list, which is useful in log
     * output.
     */
    @Override
    public String toString() {
        return "RosterQuery{" +
                "selectFields='" + selectFields + '\'' +
                ", attFileBoIds=" + attFileBoIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", dateList=" + dateList +
                ", qFilter=" + qFilter +
                '}';
    }
}
