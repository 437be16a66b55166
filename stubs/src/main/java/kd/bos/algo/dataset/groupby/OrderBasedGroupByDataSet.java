// Stand-in for the platform: the result of a group-by, its rows held in a copy store.
package kd.bos.algo.dataset.groupby;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

public class OrderBasedGroupByDataSet extends DataSet {

    public OrderBasedGroupByDataSet(List<DynamicObject> rows) {
        super(rows);
    }

    /** The rows not yet read. */
    public List<DynamicObject> getCopyStore() {
        return new ArrayList<>(rest());
    }
}
