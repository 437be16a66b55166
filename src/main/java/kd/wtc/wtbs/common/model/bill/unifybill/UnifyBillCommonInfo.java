/*
 * What all entries of a unified bill call share: the earliest and latest day their query ranges
 * reach (each widened by three days). The span starts inverted (latest possible day to earliest),
 * so the first entry sets both ends and a call without entries keeps an empty span.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyBillCommonInfo {

    private Date minDate = WTCDateUtils.getMaxEndDate();
    private Date maxDate = WTCDateUtils.getMinEndDate();

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
