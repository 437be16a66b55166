// Stand-in for the platform: string checks.
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotBlank(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean isBlank(CharSequence text) {
        return !isNotBlank(text);
    }
}
