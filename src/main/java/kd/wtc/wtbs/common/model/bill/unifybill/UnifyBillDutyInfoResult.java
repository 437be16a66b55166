/*
 * One duty date of a bill entry as the unified bill services work it out. Only the duty date is
 * held so far; the rule-condition matching keys its matched rule calculations by this object
 * (identity).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

public class UnifyBillDutyInfoResult {

    private Date dutyDate;

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }
}
