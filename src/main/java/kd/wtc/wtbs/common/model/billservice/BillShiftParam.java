/*
 * The roster shifts of one attendance file over a date window: the request and, once filled, each
 * roster day with its shift.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;

public class BillShiftParam {

    /**
     * The file and the window are final and fixed by the constructor; only the shift list can
     * change afterwards.
     */
    private final long attFileBoId;
    private final Date queryStartDate;
    private final Date queryEndDate;
    /**
     * Starts as an empty list, so a param whose shifts were never filled reads as no roster days
     * rather than null.
     */
    private List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift = new ArrayList<>();

    public BillShiftParam(long attFileBoId, Date queryStartDate, Date queryEndDate) {
        this.attFileBoId = attFileBoId;
        this.queryStartDate = queryStartDate;
        this.queryEndDate = queryEndDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryStartDate() {
        return queryStartDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    /**
     * Returns the stored list itself, so a caller may fill it in place; after setDutyShiftAndShift
     * it is whatever list was passed, null included.
     */
    public List<Tuples.Tuple2<DutyShift, Shift>> getDutyShiftAndShift() {
        return dutyShiftAndShift;
    }

    public void setDutyShiftAndShift(List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift) {
        this.dutyShiftAndShift = dutyShiftAndShift;
    }

}
