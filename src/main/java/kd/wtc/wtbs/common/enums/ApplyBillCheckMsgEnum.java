/*
 * Messages of the apply-bill attachment check.
 */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ApplyBillCheckMsgEnum {

    OVERFILENUM("附件数量超过系统参数允许的最大上传个数。", "ApplyBillCheckMsgEnum_0"),
    OVERFILESIZE("附件大小超过系统参数允许的最大容量。", "ApplyBillCheckMsgEnum_1");

    /**
     * msg is the default text, and resKey is its resource id in the wtc-wtbs-common project.
     */
    private final String msg;
    private final String resKey;

    ApplyBillCheckMsgEnum(String msg, String resKey) {
        this.msg = msg;
        this.resKey = resKey;
    }

    /**
     * Loads the text on every call rather than caching it in the constant, so it follows the
     * current language.
     */
    public String getMsg() {
        return ResManager.loadKDString(msg, resKey, "wtc-wtbs-common");
    }
}
