/*
 * The wtc copy of commons-lang3's BooleanUtils: each method hands its arguments to
 * org.apache.commons.lang3.BooleanUtils unchanged.
 */
package kd.wtc.wtbs.common.util.third.util;

public final class BooleanUtils {

    private BooleanUtils() {
    }

    public static boolean isTrue(Boolean bool) {
        return org.apache.commons.lang3.BooleanUtils.isTrue(bool);
    }

    public static boolean isNotTrue(Boolean bool) {
        return org.apache.commons.lang3.BooleanUtils.isNotTrue(bool);
    }
}
