// Stand-in for the platform: object checks of the HR platform (commons-lang3's emptiness: null,
// empty text, array, collection or map).
package kd.hr.hbp.common.util;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }

    public static boolean equals(Object left, Object right) {
        return Objects.equals(left, right);
    }
}
