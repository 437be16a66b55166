/*
 * A request for the duty date of one bill span: the attendance file, the bill type, the start and
 * end, the roster shifts around the span, and, when set, whether the span may cross shifts or 24
 * hours (otherwise the bill type's setting applies).
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillOptionDutyDateReq {

    private long attFileBoId;
    private UnifyBillEnum billType;
    private Date startTime;
    private Date endTime;
    private List<Tuple<DutyShift, Shift>> shiftInfo;
    private Boolean allowCross24Hour;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public UnifyBillEnum getBillType() {
        return billType;
    }

    public void setBillType(UnifyBillEnum billType) {
        this.billType = billType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public List<Tuple<DutyShift, Shift>> getShiftInfo() {
        return shiftInfo;
    }

    public void setShiftInfo(List<Tuple<DutyShift, Shift>> shiftInfo) {
        this.shiftInfo = shiftInfo;
    }

    /** Null when not set. */
    public Boolean isAllowCross24Hour() {
        return allowCross24Hour;
    }

    public void setAllowCross24Hour(boolean allowCross24Hour) {
        this.allowCross24Hour = allowCross24Hour;
    }

}
