/*
 * The wtc copy of commons-collections' MapUtils: a map is empty when it is null or has no entry,
 * as commons-lang3's ObjectUtils.isEmpty says.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(map);
    }
}
