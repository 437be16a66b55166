/*
 * A repair (compensatory rest) or advance request on an attendance file: the baseline and compare
 * dates it spans and the workdays it needs. The roster service fills in the ordered roster range,
 * the workday count between the two dates and the latest date that still gives the needed days.
 * Instances are keys of result maps, so they keep identity equality.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class RosterRepairAndAdvance implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoId;
    private Date baselineDate;
    private Date compareDate;
    private Integer needRepairDays;
    private Date rosterStartDate;
    private Date rosterEndDate;
    private Date latestDate;
    private int workDays;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getBaselineDate() {
        return baselineDate;
    }

    public void setBaselineDate(Date baselineDate) {
        this.baselineDate = baselineDate;
    }

    public Date getCompareDate() {
        return compareDate;
    }

    public void setCompareDate(Date compareDate) {
        this.compareDate = compareDate;
    }

    public Integer getNeedRepairDays() {
        return needRepairDays;
    }

    public void setNeedRepairDays(Integer needRepairDays) {
        this.needRepairDays = needRepairDays;
    }

    public Date getRosterStartDate() {
        return rosterStartDate;
    }

    public void setRosterStartDate(Date rosterStartDate) {
        this.rosterStartDate = rosterStartDate;
    }

    public Date getRosterEndDate() {
        return rosterEndDate;
    }

    public void setRosterEndDate(Date rosterEndDate) {
        this.rosterEndDate = rosterEndDate;
    }

    public Date getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }

    public int getWorkDays() {
        return workDays;
    }

    public void setWorkDays(int workDays) {
        this.workDays = workDays;
    }
}
