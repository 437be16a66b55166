/*
 * The duty date matched for one bill span, or why none was: whether it matched, the date and the
 * error.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;

public class BillOptionDutyDateResp {

    private boolean correctMatch;
    private Date dutyDate;
    private ApplyBillDutyDateErrorEnum errorEnum;

    public boolean isCorrectMatch() {
        return correctMatch;
    }

    public void setCorrectMatch(boolean correctMatch) {
        this.correctMatch = correctMatch;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public ApplyBillDutyDateErrorEnum getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(ApplyBillDutyDateErrorEnum errorEnum) {
        this.errorEnum = errorEnum;
    }

}
