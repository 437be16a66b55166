/*
 * Reads shifts (wtbd_shift rows, current rows or history versions) as the evaluation model Shift:
 * id and bo id, name, whether it is a day off and whether an off day counts as non-plan time, the
 * clock (take-card) rule, the time segments (entry "shiftentry", in order) and the middle point
 * (middlepoint seconds, middlerefdate the day it refers to).
 */
package kd.wtc.wtbs.business.shift;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCCollections;

public class ShiftService {

    private static final HRBaseServiceHelper SHIFT_HELPER = new HRBaseServiceHelper("wtbd_shift");

    public static ShiftService getInstance() {
        return WTCAppContextHelper.getBean(ShiftService.class);
    }

    /** The shifts with the given row ids (version ids), by id; ids without a row are absent. */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Set<Long> vids) {
        Map<Long, Shift> shifts = new HashMap<>();
        if (WTCCollections.isEmpty(vids)) {
            return shifts;
        }
        DynamicObject[] rows = SHIFT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", vids)});
        for (DynamicObject row : rows) {
            Shift shift = new Shift(row.getLong("id"), row.getLong("boid"), row.getString("name"));
            shift.setOff(row.getBoolean("isoff"));
            shift.setOffNonPlan(row.getBoolean("offnonplan"));
            shift.setClockRuleId(row.getLong("clockrule.id"));
            DynamicObjectCollection segments = row.getDynamicObjectCollection("shiftentry");
            segments.forEach(segment -> shift.getShiftDetailList().add(WTCRosterService.genShiftDetailObj(segment)));
            String middleRefDate = row.getString("middlerefdate");
            shift.setShiftMiddleRule(new ShiftMiddleRule(row.getInt("middlepoint"),
                    RefDateType.NEXTDAY.code.equals(middleRefDate) ? RefDateType.NEXTDAY : RefDateType.TODAY,
                    row.getBigDecimal("allday"), row.getBigDecimal("alldayhour")));
            shifts.put(shift.getId(), shift);
        }
        return shifts;
    }
}
