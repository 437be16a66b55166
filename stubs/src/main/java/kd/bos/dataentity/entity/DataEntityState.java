// Stand-in for the platform: the state flags of a data row (whether it came from the store, which
// properties the business changed).
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {

    private boolean fromDatabase;
    private final BitSet bizChanged = new BitSet();
    private PkSnapshotSet pkSnapshotSet;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public PkSnapshotSet getPkSnapshotSet() {
        return pkSnapshotSet;
    }

    public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
        this.pkSnapshotSet = pkSnapshotSet;
    }

    /** Marks whether the property at the ordinal counts as changed by the business. */
    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    /** Whether the property at the ordinal counts as changed by the business. */
    public boolean isBizChanged(int ordinal) {
        return bizChanged.get(ordinal);
    }
}
