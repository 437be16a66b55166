/*
 * Supplies localized messages and bill captions for mobile bill pages. Each method asks
 * ResManager.loadKDString for the text under its own resource key in the wtc-wtbs-business
 * project, with the Chinese text as the default. Numbered placeholders such as {0} are filled from
 * the method's arguments, and the caption methods take no arguments and pass an empty array.
 */
package kd.wtc.wtbs.business.mobile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据流下的移动端.KDString国际化
 */
public class BillContainerKDStringHelper {

    /**
     * Message for missing query permission on a bill; the bill name fills {0}, and the permission
     * part is fixed in the text.
     */
    public static String notRight(String selfBillName) {
        return ResManager.loadKDString("无“{0}”的“查询”权限，请联系管理员。", "BillContainerKDStringHelper_01", "wtc-wtbs-business",
                new Object[] { selfBillName });
    }


    /**
     * Two-argument variant: the caption fills {0} and the permission name fills {1}, so any
     * permission can be reported, not just query.
     */
    public static String notRight(String otherCaption, String permissionName) {
        return ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "BillContainerKDStringHelper_02", "wtc-wtbs-business",
                new Object[] { otherCaption, permissionName });
    }


    /**
     * The caption methods below each have a fixed key, and the keys do not follow method order;
     * for example, billChangeOther uses key 15 while vaBillChange uses 04.
     */
    public static String billChange() {
        return ResManager.loadKDString("变更申请", "BillContainerKDStringHelper_03", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String billChangeOther() {
        return ResManager.loadKDString("为他人变更申请", "BillContainerKDStringHelper_15", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String vaBillChange() {
        return ResManager.loadKDString("休假变更申请", "BillContainerKDStringHelper_04", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String tpBill() {
        return ResManager.loadKDString("出差申请", "BillContainerKDStringHelper_05", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String tpOtherBill() {
        return ResManager.loadKDString("为他人申请出差", "BillContainerKDStringHelper_06", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String vaBill() {
        return ResManager.loadKDString("休假申请", "BillContainerKDStringHelper_07", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String vaOtherBill() {
        return ResManager.loadKDString("为他人申请休假", "BillContainerKDStringHelper_08", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String otBill() {
        return ResManager.loadKDString("加班申请", "BillContainerKDStringHelper_09", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String otOtherBill() {
        return ResManager.loadKDString("为他人申请加班", "BillContainerKDStringHelper_10", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String adBill() {
        return ResManager.loadKDString("补签申请", "BillContainerKDStringHelper_11", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String adOtherBill() {
        return ResManager.loadKDString("为他人申请补签", "BillContainerKDStringHelper_12", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String swBill() {
        return ResManager.loadKDString("调班申请", "BillContainerKDStringHelper_13", "wtc-wtbs-business",
                new Object[] { });
    }

    public static String swOtherBill() {
        return ResManager.loadKDString("为他人申请调班", "BillContainerKDStringHelper_14", "wtc-wtbs-business",
                new Object[] { });
    }
}
