// Stand-in for the platform: the ids of the versions a revision changed.
package kd.hr.hbp.common.model.history.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HisReviseReturnData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Long> revisedIds = new ArrayList<>();

    public List<Long> getRevisedIds() {
        return revisedIds;
    }
}
