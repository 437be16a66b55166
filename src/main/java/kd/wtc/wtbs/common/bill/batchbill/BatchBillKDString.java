/*
 * The texts of the batch bill forms and checks.
 */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public final class BatchBillKDString {

    private static final String PROJECT = "wtc-wtbs-common";

    private BatchBillKDString() {
    }

    /** The caption of the batch leave page. */
    public static String batchVa() {
        return ResManager.loadKDString("批量休假申请", "BatchBillKDString_0", PROJECT);
    }

    /** The caption of the batch leave change page. */
    public static String batchVaChange() {
        return ResManager.loadKDString("批量休假变更", "BatchBillKDString_1", PROJECT);
    }

    /** The title over a batch check result: rows that passed and rows that failed. */
    public static String checkResultTip(int successCount, int failCount) {
        return ResManager.loadKDString("校验完成：成功{0}条，失败{1}条。", "BatchBillKDString_2", PROJECT,
                successCount, failCount);
    }

    /** Asks for a field; {0} is the field's name. */
    public static String mustInputAsk() {
        return ResManager.loadKDString("请填写“{0}”。", "BatchBillKDString_3", PROJECT);
    }

    /** A period overlaps a batch bill; {0} is the bill name, {1} the batch bill's number. */
    public static String repeatHisBatch() {
        return ResManager.loadKDString("与现有批量{0}单{1}时段重叠，无法申请该时段。", "BatchBillKDString_4",
                PROJECT);
    }
}
