/*
 * Unchecked exception of the wtc services for faults that are not the user's doing: a broken state
 * or a checked exception passed on.
 */
package kd.wtc.wtbs.common.lang;

public class WTCException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WTCException(String message) {
        super(message);
    }

    public WTCException(Throwable cause) {
        super(cause);
    }
}
