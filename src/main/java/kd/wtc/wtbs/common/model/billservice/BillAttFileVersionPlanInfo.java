/*
 * An attendance file version with the plan side-table rows that hold in it.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BillAttFileVersionPlanInfo {

    /**
     * Primitive, so it reads 0 until set; a version id of 0 cannot be told apart from one that was
     * never set.
     */
    private long attFileVid;
    private List<DynamicObject> planDyInAttFileVid;

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public List<DynamicObject> getPlanDyInAttFileVid() {
        return planDyInAttFileVid;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setPlanDyInAttFileVid(List<DynamicObject> planDyInAttFileVid) {
        this.planDyInAttFileVid = planDyInAttFileVid;
    }

}
