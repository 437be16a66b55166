/*
 * Argument checks that fail with a KDBizException carrying the given message.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.exception.KDBizException;

public final class WTCAssert {

    private WTCAssert() {
    }

    public static void nonNull(Object obj, String message) {
        if (obj == null) {
            throw new KDBizException(message);
        }
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new KDBizException(message);
        }
    }
}
