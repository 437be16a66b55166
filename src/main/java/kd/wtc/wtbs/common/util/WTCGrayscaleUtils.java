/*
 * The grayscale (gradual release) switches of wtc features. Each is a WTC parameter (project
 * parameter, else system property) that is off unless set to true: "kd.wtc.grayscale.qtformula"
 * for quota formulas, "kd.wtc.grayscale.archctrl" for archive control.
 */
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class WTCGrayscaleUtils {

    public static final String QT_FORMULA = "kd.wtc.grayscale.qtformula";
    public static final String ARCH_CTRL = "kd.wtc.grayscale.archctrl";

    private WTCGrayscaleUtils() {
    }

    public static boolean isQTFormulaOpen() {
        return isOpen(QT_FORMULA);
    }

    public static boolean isArchCtrlOpen() {
        return isOpen(ARCH_CTRL);
    }

    public static boolean isOpen(String feature) {
        return WTCAppContextHelper.getWTCParams().getBoolean(feature, Boolean.FALSE);
    }
}
