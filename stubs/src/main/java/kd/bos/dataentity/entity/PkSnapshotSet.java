// Stand-in for the platform: the primary-key snapshots of a row, one per table it is stored in.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.List;

public class PkSnapshotSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<PkSnapshot> Snapshots;
}
