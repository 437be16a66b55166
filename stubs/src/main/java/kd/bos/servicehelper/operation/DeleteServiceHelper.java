// Stand-in for the platform: deletes the rows of an entity that meet the filters from the
// stand-in's store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entity, QFilter[] filters) {
        return DataStore.delete(entity, filters);
    }
}
