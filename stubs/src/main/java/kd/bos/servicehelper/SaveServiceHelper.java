// Stand-in for the platform: saves rows into the stand-in's store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] rows) {
        DataStore.save(rows);
        return rows;
    }

    public static void update(DynamicObject[] rows) {
        DataStore.save(rows);
    }
}
