/*
 * Builds the localized messages used by bill validators: each static method loads a text through
 * ResManager.loadKDString by a fixed resource key and resource project, then fills the text's {0},
 * {1}, {2} placeholders with its arguments in the order they are passed.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 用于统一管理单据校验器的字符常量
 *
 */
public class BillUnifyKDStringHelper {

    /**
     * Reports that the bill is already open on the current page; billNo fills the single
     * placeholder, so repeat("A01") puts A01 between the quotes.
     */
    public static String repeat(String billNo) {
        return ResManager.loadKDString("当前页面已打开“{0}”的单据信息，请勿重复打开。", "BillUnifyKDStringHelper_0", "wtc-wtbs-business", billNo);
    }

    /**
     * @deprecated
     */
    @SdkDeprecated
    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("该{0}单已被变更，不可再次变更。", "BillUnifyKDStringHelper_1", "wtc-wtbs-business", billName);
    }

    /**
     * @deprecated
     */
    @SdkDeprecated
    public static String emptyAttFile(String billName) {
        return ResManager.loadKDString("员工档案编号“{0}”匹配不到考勤档案。", "BillUnifyKDStringHelper_2", "wtc-wtbs-business", billName);
    }

    /**
     * @deprecated
     */
    @SdkDeprecated
    public static String notEffAttFile(String billName, String number) {
        // Has two placeholders: billName fills {0} and number fills {1}, so callers must pass them
        // in this order.
        return ResManager.loadKDString("{0}员工.档案编号“{1}”已废弃，请核对。", "BillUnifyKDStringHelper_3", "wtc-wtbs-business", billName, number);
    }

    /**
     * @deprecated
     */
    @SdkDeprecated
    public static String notOrgAttFile(String billName, String timeField, String orgNumber) {
        // billName, timeField and orgNumber fill {0}, {1} and {2} in that order.
        return ResManager.loadKDString("员工{0}{1}对应考勤档案不属于考勤管理组织{2}。", "BillUnifyKDStringHelper_6", "wtc-wtbs-business", billName, timeField, orgNumber);
    }

    /**
     * Takes no arguments because its text has no placeholders; it reports that the current
     * organization has no attendance file.
     */
    public static String notEffAttFileInCurrOrg() {
        return ResManager.loadKDString("您当前组织下未创建考勤档案，请先创建考勤档案。", "BillUnifyKDStringHelper_4", "wtc-wtbs-business");
    }

    public static String notFileAuthInCurrOrg() {
        return ResManager.loadKDString("没有“考勤档案”权限，请联系管理员。", "BillUnifyKDStringHelper_5", "wtc-wtbs-business");
    }

    /**
     * This method and the three after it load from the wtc-wtam-business project, so a lookup
     * needs both the key and this project to match.
     */
    public static String personNumError() {
        return ResManager.loadKDString("工号不存在。", "BillUnifyKDStringHelper_8", "wtc-wtam-business");
    }

    public static String attErrorByPersonNum(String personNum) {
        return ResManager.loadKDString("没有找到工号为{0}的有效考勤档案。", "BillUnifyKDStringHelper_11", "wtc-wtam-business", personNum);
    }

    public static String personNumForAttError(String billName) {
        return ResManager.loadKDString("工号所在的{0}日期，找不到有效的考勤档案。", "BillUnifyKDStringHelper_9", "wtc-wtam-business", billName);
    }

    public static String attFileNotEmpty(String billName) {
        return ResManager.loadKDString("“{0}员工.档案编号”不能为空。", "BillUnifyKDStringHelper_7", "wtc-wtam-business", billName);
    }

    /**
     * Loads from wtc-wtbs-business again; it reports that the bill's attendance period is sealed
     * or past its cutoff, so the bill cannot be changed.
     */
    public static String allEntryIsStorage() {
        return ResManager.loadKDString("单据发生的考勤周期已封存或晚于截止时间，无法变更单据。", "BillUnifyKDStringHelper_10", "wtc-wtbs-business");
    }
}
