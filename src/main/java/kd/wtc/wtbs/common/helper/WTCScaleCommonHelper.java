/*
 * The precision the wtc apps keep durations in: the number of decimals and the rounding mode set
 * in the wtc parameters (wtc.accuracy, wtc.accuracy.roundingmode); when unset, values keep the
 * scale the caller gives and round half up.
 */
package kd.wtc.wtbs.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;

public final class WTCScaleCommonHelper {

    private WTCScaleCommonHelper() {
    }

    /** The configured number of decimals, or null when none is set. */
    public static Integer getWTCAccuracy() {
        return WTCAppContextHelper.getWTCParamWithSystemCompat().getInteger("wtc.accuracy", null);
    }

    public static RoundingMode getWTCAccuracyRoundingMode() {
        String mode = WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.accuracy.roundingmode");
        return mode == null ? RoundingMode.HALF_UP : RoundingMode.valueOf(mode);
    }

    /** Rounds the value to the configured decimals, or to defaultScale when none is set. */
    public static BigDecimal handleBigDecimalAccuracy(BigDecimal value, int defaultScale) {
        if (value == null) {
            return null;
        }
        Integer accuracy = getWTCAccuracy();
        return value.setScale(accuracy == null ? defaultScale : accuracy, getWTCAccuracyRoundingMode());
    }

    /** Rounds a bill's hours and days to the configured decimals, six when none is set. */
    public static void handleBillTimeAccuracy(BillApplyTimeResult result) {
        if (result == null) {
            return;
        }
        result.setValHour(handleBigDecimalAccuracy(result.getValHour(), 6));
        result.setValDay(handleBigDecimalAccuracy(result.getValDay(), 6));
    }
}
