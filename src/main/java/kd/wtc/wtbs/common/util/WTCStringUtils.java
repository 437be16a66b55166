/*
 * String helpers: emptiness, comparison, joining and cutting, built on commons-lang3.
 */
package kd.wtc.wtbs.common.util;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return StringUtils.isNotEmpty(cs);
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return Strings.CS.equals(cs1, cs2);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static String join(Iterable<?> iterable, String separator) {
        return StringUtils.join(iterable, separator);
    }

    /** Joins the parts with commas, e.g. ("id", "name") gives "id,name". */
    public static String joinOnComma(String... parts) {
        return StringUtils.join(parts, ',');
    }

    /** Concatenates the parts with no separator, e.g. ("plan", ".", "id") gives "plan.id". */
    public static String joinStr(String... parts) {
        return StringUtils.join(parts);
    }

    /** The first maxLength characters of the text, or the whole text when it is shorter. */
    public static String subStr(String str, int maxLength) {
        return StringUtils.left(str, maxLength);
    }

    /** The text of the object, or "" for null. */
    public static String toStr(Object obj) {
        return Objects.toString(obj, "");
    }

    public static String delPrefixWithIgnoreCase(String str, String prefix) {
        return Strings.CI.removeStart(str, prefix);
    }
}
