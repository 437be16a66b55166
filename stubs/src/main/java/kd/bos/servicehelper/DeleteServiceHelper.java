// Stand-in for the platform: deletes rows from the stand-in's store.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entity, QFilter[] filters) {
        return DataStore.delete(entity, filters);
    }

    public static void delete(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object[] pks) {
        DataStore.delete(type.getName(), Arrays.asList(pks));
    }
}
