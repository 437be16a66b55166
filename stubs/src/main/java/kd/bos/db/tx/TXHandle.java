// Stand-in for the platform: a transaction scope on this thread. A handle of TX.required joins the
// transaction open on the thread; the other handles open their own, which ends when that handle
// closes: marked for rollback, it undoes the store writes and the raw SQL made inside it on this
// thread (commit() only leaves the end to close()).
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> OPEN = new ThreadLocal<>();

    private final TXHandle outer;
    private final TXHandle joined;
    private final Deque<Runnable> undo = new ArrayDeque<>();
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private boolean rollback;

    TXHandle(boolean join) {
        outer = OPEN.get();
        joined = join ? outer : null;
        if (joined == null) {
            OPEN.set(this);
        }
    }

    public void markRollback() {
        (joined == null ? this : joined).rollback = true;
    }

    public void commit() {
    }

    @Override
    public void close() {
        if (joined != null) {
            return;
        }
        OPEN.set(outer);
        if (rollback) {
            undo.forEach(Runnable::run);
        }
        for (Connection connection : connections.values()) {
            try (Connection c = connection) {
                if (rollback) {
                    c.rollback();
                } else {
                    c.commit();
                }
            } catch (SQLException e) {
                throw new IllegalStateException("transaction end failed: " + e.getMessage(), e);
            }
        }
    }

    /** Keeps how to undo a store write made on this thread, when a transaction is open on it. */
    public static void onRollback(Runnable step) {
        TXHandle open = OPEN.get();
        if (open != null) {
            open.undo.push(step);
        }
    }

    /**
     * The connection of the transaction open on this thread for a route (opened on first use,
     * without auto-commit), or null when none is open.
     */
    public static Connection connection(String route, Function<String, Connection> opener) {
        TXHandle open = OPEN.get();
        if (open == null) {
            return null;
        }
        return open.connections.computeIfAbsent(route, key -> {
            Connection connection = opener.apply(key);
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return connection;
        });
    }
}
