/*
 * Rounds a value to the step of a rounding rule, in the rule's direction. By area id, the rule is
 * the one stored on the rounding area (wtbd_roundarea: step, roundmode).
 */
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

public class RoundCalCulateServiceImpl {

    private static final HRBaseServiceHelper AREA_HELPER = new HRBaseServiceHelper("wtbd_roundarea");

    public static RoundCalCulateServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(RoundCalCulateServiceImpl.class);
    }

    public BigDecimal roundCalculate(Long areaId, BigDecimal oriValue) {
        DynamicObject area = areaId == null ? null : AREA_HELPER.loadSingle(areaId);
        if (area == null) {
            throw new KDBizException(ResManager.loadKDString("圆整区域不存在：%s", "RoundCalCulateServiceImpl_0",
                    "wtc-wtbs-business", areaId));
        }
        return roundCalculate(new RoundWrapper(area.getBigDecimal("step"), area.getString("roundmode")), oriValue);
    }

    /** value / step rounded to a whole number in the rule's direction, times step; no value gives null. */
    public BigDecimal roundCalculate(RoundWrapper roundRule, BigDecimal oriValue) {
        if (oriValue == null) {
            return null;
        }
        BigDecimal step = roundRule.getStep();
        if (step == null || step.signum() <= 0) {
            return oriValue;
        }
        return oriValue.divide(step, 0, roundRule.getRoundingMode()).multiply(step);
    }
}
