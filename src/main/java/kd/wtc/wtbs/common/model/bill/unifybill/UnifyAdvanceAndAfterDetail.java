/*
 * One side (advance or after) of a bill's advance-and-after check: whether it is to be verified
 * at all. It is verified unless a caller switches it off.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyAdvanceAndAfterDetail {

    private boolean needVerify = true;

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }
}
