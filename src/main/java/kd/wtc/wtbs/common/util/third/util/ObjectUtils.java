/*
 * The wtc copy of commons-lang3's ObjectUtils: each method hands its arguments to
 * org.apache.commons.lang3.ObjectUtils unchanged.
 */
package kd.wtc.wtbs.common.util.third.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean anyNull(Object... values) {
        return org.apache.commons.lang3.ObjectUtils.anyNull(values);
    }
}
