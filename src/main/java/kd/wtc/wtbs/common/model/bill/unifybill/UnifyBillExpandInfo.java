/*
 * How the start and end of a bill entry were entered (the time-range button type: whole day, half
 * day, custom time ...).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillExpandInfo {

    private final String startMethod;
    private final String endMethod;

    public UnifyBillExpandInfo(String startMethod, String endMethod) {
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }
}
