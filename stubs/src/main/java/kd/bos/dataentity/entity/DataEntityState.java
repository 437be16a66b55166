// Stand-in for the platform: the state flags of a data row (whether it came from the store).
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean fromDatabase;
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
}
