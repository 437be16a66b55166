/*
 * Renders an error with its causes as text, keeping at most a given number of stack lines.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorMsgUtils {

    private ErrorMsgUtils() {
    }

    public static String getStackTraceMessage(Throwable throwable, int maxLine) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        String[] lines = writer.toString().split("\\R");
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
