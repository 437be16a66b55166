// Stand-in for the platform: the result of an order-by, its rows held in a copy store.
package kd.bos.algo.dataset.order;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

public class OrderDataSet extends DataSet {

    public OrderDataSet(List<DynamicObject> rows) {
        super(rows);
    }

    /** The rows not yet read. */
    public List<DynamicObject> getCopyStore() {
        return new ArrayList<>(rest());
    }
}
