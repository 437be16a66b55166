// Stand-in for the platform: a transaction scope. The stand-in's store and databases write at
// once, so the handle does nothing (a rollback mark undoes nothing).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    public void commit() {
    }

    @Override
    public void close() {
    }
}
