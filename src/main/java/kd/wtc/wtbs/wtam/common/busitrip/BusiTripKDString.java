/*
 * Localized messages of the business trip bill checks: the fields a trip type requires, and why
 * a trip bill cannot be changed.
 */
package kd.wtc.wtbs.wtam.common.busitrip;

import kd.bos.dataentity.resource.ResManager;

public final class BusiTripKDString {

    private BusiTripKDString() {
    }

    public static String reason(String typeName) {
        return ResManager.loadKDString("出差类型“{0}”要求填写出差事由。", "BusiTripKDString_0", "wtc-wtam-common", typeName);
    }

    public static String tool(String typeName) {
        return ResManager.loadKDString("出差类型“{0}”要求填写交通工具。", "BusiTripKDString_1", "wtc-wtam-common", typeName);
    }

    public static String from(String typeName) {
        return ResManager.loadKDString("出差类型“{0}”要求填写出发地。", "BusiTripKDString_2", "wtc-wtam-common", typeName);
    }

    public static String to(String typeName) {
        return ResManager.loadKDString("出差类型“{0}”要求填写目的地。", "BusiTripKDString_3", "wtc-wtam-common", typeName);
    }

    /** The changed bill was itself already changed, so only its newest version may be changed. */
    public static String validateIsNewBillTip() {
        return ResManager.loadKDString("原单据已被变更，请对最新的单据进行变更。", "BusiTripKDString_4", "wtc-wtam-common");
    }

    /** The changed bill was marked as a trip that did not take place. */
    public static String validateIsNoTripTip() {
        return ResManager.loadKDString("原单据已标记为未出差，不能变更。", "BusiTripKDString_5", "wtc-wtam-common");
    }
}
