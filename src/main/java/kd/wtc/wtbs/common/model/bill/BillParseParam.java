/*
 * What a bill parser needs besides the bills: the span to parse (start and end day) and the
 * rostered shifts of the attendance file over it.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;

public abstract class BillParseParam {

    private Date startDate;
    private Date endDate;
    private DutyShiftResponse dutyShiftResponse;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public DutyShiftResponse getDutyShiftResponse() {
        return dutyShiftResponse;
    }

    public void setDutyShiftResponse(DutyShiftResponse dutyShiftResponse) {
        this.dutyShiftResponse = dutyShiftResponse;
    }
}
