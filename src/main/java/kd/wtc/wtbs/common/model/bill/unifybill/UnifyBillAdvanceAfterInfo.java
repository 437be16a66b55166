/*
 * The apply-period limits that hold on one duty date of a bill entry (from the base setting its
 * rule matched), and whether the advance and the after limit are checked for this bill.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

public class UnifyBillAdvanceAfterInfo {

    private final Date dutyDate;
    private final UnifyAdvanceAndAfterDetail advanceInfo;
    private final UnifyAdvanceAndAfterDetail afterInfo;
    private boolean checkAdvance = true;
    private boolean checkAfter = true;

    public UnifyBillAdvanceAfterInfo(Date dutyDate, UnifyAdvanceAndAfterDetail advanceInfo, UnifyAdvanceAndAfterDetail afterInfo) {
        this.dutyDate = dutyDate;
        this.advanceInfo = advanceInfo;
        this.afterInfo = afterInfo;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public UnifyAdvanceAndAfterDetail getAdvanceInfo() {
        return advanceInfo;
    }

    public UnifyAdvanceAndAfterDetail getAfterInfo() {
        return afterInfo;
    }

    public boolean isCheckAdvance() {
        return checkAdvance;
    }

    public void setCheckAdvance(boolean checkAdvance) {
        this.checkAdvance = checkAdvance;
    }

    public boolean isCheckAfter() {
        return checkAfter;
    }

    public void setCheckAfter(boolean checkAfter) {
        this.checkAfter = checkAfter;
    }
}
