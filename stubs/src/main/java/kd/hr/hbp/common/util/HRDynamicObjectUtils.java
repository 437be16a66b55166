// Stand-in for the platform: copies every value of one data row onto another (entries as new rows
// with copied values; referenced rows shared).
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import stubs.platform.DataStore;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : new ArrayList<>(source.values().entrySet())) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(e.getKey());
                rows.clear();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(DataStore.copy(row)));
            } else {
                target.set(e.getKey(), value);
            }
        }
    }
}
