/*
 * The wtc copy of commons-lang3's StringUtils: each method hands its arguments to
 * org.apache.commons.lang3.StringUtils unchanged.
 */
package kd.wtc.wtbs.common.util.third.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Empty means null or length zero. A string of spaces is not empty.
     */
    public static boolean isEmpty(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isEmpty(cs);
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(cs);
    }

    /**
     * Blank also covers whitespace-only text, so "  " is blank but not empty.
     */
    public static boolean isBlank(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isBlank(cs);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(cs);
    }

    /**
     * Two nulls are equal, and a null never equals a non-null. The text is compared character by
     * character, so a String and a StringBuilder holding the same text match.
     */
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }

    /**
     * True when string equals any of searchStrings by the same rule. With no search strings it
     * gives false.
     */
    public static boolean equalsAny(CharSequence string, CharSequence... searchStrings) {
        return org.apache.commons.lang3.StringUtils.equalsAny(string, searchStrings);
    }

    /**
     * Returns defaultStr when str is null, empty or whitespace-only; otherwise returns str itself.
     */
    public static <T extends CharSequence> T defaultIfBlank(T str, T defaultStr) {
        return org.apache.commons.lang3.StringUtils.defaultIfBlank(str, defaultStr);
    }

    /**
     * Null elements join as empty text, and a null iterable gives null.
     */
    public static String join(Iterable<?> iterable, String separator) {
        return org.apache.commons.lang3.StringUtils.join(iterable, separator);
    }

    public static String join(Object[] array, String separator) {
        return org.apache.commons.lang3.StringUtils.join(array, separator);
    }
}
