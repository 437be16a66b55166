/*
 * Checks rounding to a step with a mode, reading the rule either from a stored round area or from
 * a `RoundWrapper`. The result is a map with `resultStatus` and `resultValue`.
 */
package kd.wtc.wtbs.business.round;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

class RoundCalculateServiceTest extends HostTest {

    @Test
    void roundsByTheAreaRuleReadFromTheStore() {
        HRBaseServiceHelper areas = new HRBaseServiceHelper("wtbd_roundarea");
        DynamicObject area = areas.generateEmptyDynamicObject();
        area.set("step", new BigDecimal("0.5"));
        area.set("roundmode", "up");
        // The id of the saved area is the one `roundCalculate` loads the step and mode from.
        long areaId = (Long) ((DynamicObject) areas.saveOne(area)).getPkValue();

        // With step 0.5 and mode `up`, 7.1 lies between 7.0 and 7.5 and rounds up to 7.5.
        Map<String, Object> result = RoundCalculateService.roundCalculate(areaId, new BigDecimal("7.1"));

        assertEquals(Boolean.TRUE, result.get("resultStatus"));
        // `compareTo` ignores scale, so 7.5 and 7.50 count as equal.
        assertEquals(0, new BigDecimal("7.5").compareTo((BigDecimal) result.get("resultValue")));
        // An id with no stored area is expected to fail with a business exception rather than
        // return a failed status.
        assertThrows(KDBizException.class, () -> RoundCalculateService.roundCalculate(areaId + 1, BigDecimal.ONE));
    }

    @Test
    void roundsByRuleUpDownAndHalfToTheStep() {
        // Worked cases: 6.1 up to a step of 2 gives 8; 7.9 down gives 6; 7.13 is 28.52 quarters,
        // which rounds half up to 29, giving 7.25; and -7.1 up gives -7.5, so `up` moves away from
        // zero.
        assertEquals(0, new BigDecimal("8").compareTo(round("2", "up", "6.1")));
        assertEquals(0, new BigDecimal("6").compareTo(round("2", "down", "7.9")));
        assertEquals(0, new BigDecimal("7.25").compareTo(round("0.25", "half_up", "7.13")));
        assertEquals(0, new BigDecimal("-7.5").compareTo(round("0.5", "up", "-7.1")));
    }

    private static BigDecimal round(String step, String mode, String value) {
        return (BigDecimal) RoundCalculateService.roundCalculate(new RoundWrapper(new BigDecimal(step), mode),
                new BigDecimal(value)).get("resultValue");
    }
}
