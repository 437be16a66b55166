/*
 * Messages shared by the bill checks.
 */
package kd.wtc.wtbs.common.bill;

import kd.bos.dataentity.resource.ResManager;

public final class BillCommonKDString {

    private BillCommonKDString() {
    }

    /** The prefix of an entry's message; {0} is the one-based entry number. */
    public static String entryName() {
        return ResManager.loadKDString("分录{0}：", "BillCommonKDString_0", "wtc-wtbs-common");
    }

    public static String notInAttFileWorkExp() {
        return ResManager.loadKDString("申请日期不在考勤档案的任职经历内。", "BillCommonKDString_1", "wtc-wtbs-common");
    }
}
