/*
 * Turns the evaluation model of a shift into the shift that extension plug-ins see.
 */
package kd.wtc.wtbs.business.util.shift;

import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public final class ShiftConvertUtils {

    private ShiftConvertUtils() {
    }

    /** Null for null. */
    public static ShiftDto convertShift(Shift shift) {
        if (shift == null) {
            return null;
        }
        ShiftDto dto = new ShiftDto();
        dto.setId(shift.getId());
        dto.setBoId(shift.getBoId());
        dto.setName(shift.getName());
        dto.setOff(shift.isOff());
        dto.setOffNonPlan(shift.getOffNonPlan());
        return dto;
    }
}
