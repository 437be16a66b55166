/*
 * One rule-engine question of a plan: the attendance file version, the plan and the date (and the
 * roster shift of that date, where the caller has it).
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineInParam {

    private DynamicObject attFile;
    private DynamicObject plan;
    private Date date;
    private DynamicObject shift;

    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public DynamicObject getPlan() {
        return plan;
    }

    public void setPlan(DynamicObject plan) {
        this.plan = plan;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DynamicObject getShift() {
        return shift;
    }

    public void setShift(DynamicObject shift) {
        this.shift = shift;
    }
}
