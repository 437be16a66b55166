// Stand-in for the platform: saves rows into the stand-in's store (rows without an id get one).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] rows) {
        return DataStore.save(rows);
    }
}
