/*
 * Renders an error with its causes as text, keeping at most a given number of stack lines.
 */
package kd.wtc.wtbs.business.task.base;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class ErrorMsgUtils {

    private ErrorMsgUtils() {
    }

    public static String getStackTraceMessage(Throwable throwable, int maxLine) {
        if (throwable == null) {
            return "";
        }
        String[] lines = ExceptionUtils.getStackTrace(throwable).split("\\R");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length && i < maxLine; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(lines[i]);
        }
        return builder.toString();
    }
}
