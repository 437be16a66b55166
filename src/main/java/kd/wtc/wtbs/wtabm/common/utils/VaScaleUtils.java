/*
 * The precision leave durations are kept in: the wtc precision, six decimals when none is set.
 */
package kd.wtc.wtbs.wtabm.common.utils;

import java.math.RoundingMode;

import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;

public final class VaScaleUtils {

    private VaScaleUtils() {
    }

    public static int getScale() {
        Integer accuracy = WTCScaleCommonHelper.getWTCAccuracy();
        return accuracy == null ? 6 : accuracy;
    }

    public static RoundingMode getRoundingMode() {
        return WTCScaleCommonHelper.getWTCAccuracyRoundingMode();
    }
}
