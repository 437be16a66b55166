/*
 * The context of one unified bill call: the kind of bill, the bills' results, and whether the
 * call checks a pre-holiday apply (then a rule calculation of another attendance type may still
 * match).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class UnifyBillInfoContext {

    private UnifyBillEnum billType;
    private List<UnifyBillResult> billResult = new ArrayList<>(4);
    private boolean checkPreHoliday;

    public UnifyBillInfoContext() {
    }

    public UnifyBillEnum getBillType() {
        return billType;
    }

    public void setBillType(UnifyBillEnum billType) {
        this.billType = billType;
    }

    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }

    public void setBillResult(List<UnifyBillResult> billResult) {
        this.billResult = billResult;
    }

    public boolean isCheckPreHoliday() {
        return checkPreHoliday;
    }

    public void setCheckPreHoliday(boolean checkPreHoliday) {
        this.checkPreHoliday = checkPreHoliday;
    }
}
