/*
 * The spans of one bill whose duty dates are worked out: the bill, the attendance file, the bill
 * type, the spans (start, end), the roster shifts found for them, and the duty dates confirmed.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.util.Tuples;

public class BillDutyDateRealTimeParam {

    private final long billId;
    private final long attFileBoId;
    private final UnifyBillEnum billType;
    private final List<Tuples.Tuple2<Date, Date>> needQueryRealTime;
    private BillShiftParam shiftParam;
    private final Set<Date> confirmDutyDate = new HashSet<>();

    public BillDutyDateRealTimeParam(long billId, long attFileBoId, UnifyBillEnum billType,
            List<Tuples.Tuple2<Date, Date>> needQueryRealTime) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
        this.billType = billType;
        this.needQueryRealTime = needQueryRealTime;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public UnifyBillEnum getBillType() {
        return billType;
    }

    public List<Tuples.Tuple2<Date, Date>> getNeedQueryRealTime() {
        return needQueryRealTime;
    }

    public BillShiftParam getShiftParam() {
        return shiftParam;
    }

    public void setShiftParam(BillShiftParam shiftParam) {
        this.shiftParam = shiftParam;
    }

    public Set<Date> getConfirmDutyDate() {
        return confirmDutyDate;
    }

}
