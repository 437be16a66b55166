/*
 * Shared messages of the wtc services.
 */
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

public final class WTCBaseKDString {

    private WTCBaseKDString() {
    }

    /**
     * Resolves the text on each call through ResManager by key WTCBaseKDString_0, with the Chinese
     * text as the default.
     */
    public static String dispatchError() {
        return ResManager.loadKDString("任务调度失败，请稍后重试。", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}
