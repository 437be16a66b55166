/*
 * The developer (ISV) the environment develops as, and the name prefixes its own tables and
 * fields get: the platform's own developer (no ISV set) uses "t_" and "f"; another ISV uses
 * "tk_<isv>_" and "fk_<isv>_".
 */
package kd.wtc.wtbs.common.util;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;

public final class WtcIsvHelper {

    private WtcIsvHelper() {
    }

    /** The current ISV id; null when none is set. */
    public static String getIsvId() {
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        return isvInfo == null ? null : isvInfo.getId();
    }

    /** Whether the environment develops as the platform's own developer, that is no ISV is set. */
    public static boolean isKingdeeIsv() {
        return WTCStringUtils.isEmpty(getIsvId());
    }

    public static String getTablePrefix() {
        return isKingdeeIsv() ? "t_" : "tk_" + getIsvId().toLowerCase() + "_";
    }

    public static String getFieldPrefix() {
        return isKingdeeIsv() ? "f" : "fk_" + getIsvId().toLowerCase() + "_";
    }
}
