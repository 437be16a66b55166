/*
 * Fills bill shift requests with the roster of each attendance file over its window: every roster
 * day, in date order, with the shift version valid on it.
 */
package kd.wtc.wtbs.business.web.billservice.shift;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.util.Tuples;

public class BillShiftService {

    /** Requests without a window keep an empty list. */
    public void fillShiftInfo(List<BillShiftParam> shiftParams) {
        for (BillShiftParam shiftParam : shiftParams) {
            Date start = shiftParam.getQueryStartDate();
            Date end = shiftParam.getQueryEndDate();
            if (start == null || end == null) {
                continue;
            }
            DutyShiftResponse response = ApplyUtil.getShift(Collections.singletonList(shiftParam.getAttFileBoId()), start, end);
            Map<Long, DutyShift> dutyShifts = response.getDutyShiftOfFileMap().get(shiftParam.getAttFileBoId());
            if (dutyShifts == null) {
                continue;
            }
            for (DutyShift dutyShift : new TreeMap<>(dutyShifts).values()) {
                response.getShiftHisData(dutyShift.getShiftVid()).ifPresent(
                        shift -> shiftParam.getDutyShiftAndShift().add(new Tuples.Tuple2<>(dutyShift, shift)));
            }
        }
    }
}
