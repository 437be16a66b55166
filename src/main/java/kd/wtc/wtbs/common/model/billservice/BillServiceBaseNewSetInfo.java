/*
 * One bill entry handed to the apply-period check: the bill, the person (attendance file and
 * employee), the base setting that holds the limits, and the dates to check, in order.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.LinkedHashSet;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceBaseNewSetInfo {

    private DynamicObject billDy;
    private long attFileBoId;
    private long employeeBoId;
    private DynamicObject baseSetDy;
    private LinkedHashSet<LocalDate> checkDates;

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public LinkedHashSet<LocalDate> getCheckDates() {
        return checkDates;
    }

    /** The dates to check, in the order given. */
    public void setCheckDates(java.util.Collection<LocalDate> checkDates) {
        this.checkDates = checkDates == null ? null : new LinkedHashSet<>(checkDates);
    }
}
