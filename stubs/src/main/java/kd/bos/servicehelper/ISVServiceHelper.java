// Stand-in for the platform: the current developer (ISV) of this environment, as the host set it
// (setISVInfo); none until then.
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

public final class ISVServiceHelper {

    private static volatile ISVInfo current;

    private ISVServiceHelper() {
    }

    public static ISVInfo getISVInfo() {
        return current;
    }

    /** For the host: the ISV this environment develops as (null: none). */
    public static void setISVInfo(ISVInfo isvInfo) {
        current = isvInfo;
    }
}
