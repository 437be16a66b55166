/*
 * Business exception of the wtc services: wraps a cause (with an optional message), or carries one
 * of the WTCErrorCodes with the arguments of its message.
 */
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class WTCBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public WTCBizException(Throwable cause) {
        super(cause, new ErrorCode("", cause == null ? null : cause.getMessage()));
    }

    public WTCBizException(Throwable cause, String message) {
        super(cause, new ErrorCode("", message));
    }

    public WTCBizException(ErrorCode errorCode, Object... args) {
        super(null, errorCode, args);
    }
}
