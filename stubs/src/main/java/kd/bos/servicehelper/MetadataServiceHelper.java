// Stand-in for the platform: entity metadata, made on demand in the stand-in's store.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import stubs.platform.DataStore;

public final class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return DataStore.type(entity);
    }
}
