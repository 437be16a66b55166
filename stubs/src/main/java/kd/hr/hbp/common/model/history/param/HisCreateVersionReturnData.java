// Stand-in for the platform: what creating versions did: the ids of the new versions and the
// business ids (current rows) they belong to.
package kd.hr.hbp.common.model.history.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HisCreateVersionReturnData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Long> versionIds = new ArrayList<>();
    private final List<Long> boIds = new ArrayList<>();

    public List<Long> getVersionIds() {
        return versionIds;
    }

    public List<Long> getBoIds() {
        return boIds;
    }
}
