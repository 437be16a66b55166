/*
 * One shift day of an attendance file as the take-card rule service sees it: the day it belongs to
 * and the day its take-card rule version is chosen on, the rule, whether it is an off or
 * unplanned day ("true"), the work start and end, and the punch window the service works out.
 */
package kd.wtc.wtbs.business.model.takecardrule;

import java.io.Serializable;
import java.util.Date;

public class ShiftDateVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoId;
    private Date belongDate;
    private Date splitDate;
    private Long ruleBid;
    private String offNonPlan;
    private Date workStartDate;
    private Date workEndDate;
    private Date startScopeDate;
    private Date endScopeDate;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getBelongDate() {
        return belongDate;
    }

    public void setBelongDate(Date belongDate) {
        this.belongDate = belongDate;
    }

    public Date getSplitDate() {
        return splitDate;
    }

    public void setSplitDate(Date splitDate) {
        this.splitDate = splitDate;
    }

    public Long getRuleBid() {
        return ruleBid;
    }

    public void setRuleBid(Long ruleBid) {
        this.ruleBid = ruleBid;
    }

    public String getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(String offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public Date getWorkStartDate() {
        return workStartDate;
    }

    public void setWorkStartDate(Date workStartDate) {
        this.workStartDate = workStartDate;
    }

    public Date getWorkEndDate() {
        return workEndDate;
    }

    public void setWorkEndDate(Date workEndDate) {
        this.workEndDate = workEndDate;
    }

    public Date getStartScopeDate() {
        return startScopeDate;
    }

    public void setStartScopeDate(Date startScopeDate) {
        this.startScopeDate = startScopeDate;
    }

    public Date getEndScopeDate() {
        return endScopeDate;
    }

    public void setEndScopeDate(Date endScopeDate) {
        this.endScopeDate = endScopeDate;
    }
}
