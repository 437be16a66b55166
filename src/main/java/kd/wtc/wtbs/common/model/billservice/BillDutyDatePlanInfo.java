/*
 * One attendance file and date whose plan is looked up: the side-table row of the file that
 * covers the date and the plan version valid on it.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDatePlanInfo {

    private final long attFileBoId;
    private final Date queryDate;
    private DynamicObject sidePlanDy;
    private DynamicObject planDy;

    public BillDutyDatePlanInfo(long attFileBoId, Date queryDate) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getSidePlanDy() {
        return sidePlanDy;
    }

    public void setSidePlanDy(DynamicObject sidePlanDy) {
        this.sidePlanDy = sidePlanDy;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

}
