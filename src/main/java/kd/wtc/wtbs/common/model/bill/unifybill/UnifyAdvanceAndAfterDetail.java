/*
 * One apply-period limit of a base setting on a duty date: whether it is checked, its unit and
 * its offset.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyAdvanceAndAfterDetail {

    private boolean needVerify;
    private final String unit;
    private final int number;

    public UnifyAdvanceAndAfterDetail(boolean needVerify, String unit, int number) {
        this.needVerify = needVerify;
        this.unit = unit;
        this.number = number;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public String getUnit() {
        return unit;
    }

    public int getNumber() {
        return number;
    }
}
