// Stand-in for the platform: a transaction scope. The stand-in's store and databases write at
// once, so the handle only remembers whether it was marked for rollback.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public void commit() {
    }

    @Override
    public void close() {
    }
}
