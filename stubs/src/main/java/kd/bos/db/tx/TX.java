// Stand-in for the platform: opens transaction scopes on this thread (see TXHandle).
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    /** Joins the transaction open on this thread, or opens one. */
    public static TXHandle required() {
        return new TXHandle(true);
    }

    /** Opens a transaction of its own; the one open on the thread waits until it closes. */
    public static TXHandle requiresNew() {
        return new TXHandle(false);
    }
}
