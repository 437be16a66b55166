/*
 * Localized messages of the grayscale switches.
 */
package kd.wtc.wtbs.common.i18n;

import kd.bos.dataentity.resource.ResManager;

public final class GrayScaleKDStringHelper {

    private GrayScaleKDStringHelper() {
    }

    /**
     * Message shown when switching a grayscale feature on fails, resolved from the wtc-wtbs-common
     * resources.
     */
    public static String openErr() {
        return ResManager.loadKDString("灰度开启失败。", "GrayScaleKDStringHelper_0", "wtc-wtbs-common");
    }

    /**
     * The counterpart for a failed switch-off, under its own resource key.
     */
    public static String closeErr() {
        return ResManager.loadKDString("灰度关闭失败。", "GrayScaleKDStringHelper_1", "wtc-wtbs-common");
    }
}
