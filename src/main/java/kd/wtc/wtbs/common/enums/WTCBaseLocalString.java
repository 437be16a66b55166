/*
 * Localized words that prefix form captions by form status ("view", "edit", "add new").
 */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum WTCBaseLocalString {

    VIEW("查看", "WTCBaseLocalString_0"),
    EDIT("编辑", "WTCBaseLocalString_1"),
    ADDNEW("新增", "WTCBaseLocalString_2");

    private final String text;
    private final String resourceId;

    WTCBaseLocalString(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getName() {
        return ResManager.loadKDString(text, resourceId, "wtc-wtbs-common");
    }
}
