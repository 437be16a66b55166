/*
 * The developer (ISV) the environment develops as, and the name prefixes its own tables and
 * fields get: the platform's own developer ("kingdee", or none set) uses "t_" and "f"; another
 * ISV uses "tk_<isv>_" and "fk_<isv>_".
 */
package kd.wtc.wtbs.common.util;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;

public final class WtcIsvHelper {

    private static final String KINGDEE = "kingdee";

    private WtcIsvHelper() {
    }

    /** The current ISV id; "kingdee" when none is set. */
    public static String getIsvId() {
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        return isvInfo == null || WTCStringUtils.isEmpty(isvInfo.getId()) ? KINGDEE : isvInfo.getId();
    }

    public static boolean isKingdeeIsv() {
        return KINGDEE.equalsIgnoreCase(getIsvId());
    }

    public static String getTablePrefix() {
        return isKingdeeIsv() ? "t_" : "tk_" + getIsvId().toLowerCase() + "_";
    }

    public static String getFieldPrefix() {
        return isKingdeeIsv() ? "f" : "fk_" + getIsvId().toLowerCase() + "_";
    }
}
