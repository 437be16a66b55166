// Stand-in for the platform: entity metadata cache, answering from the stand-in's metadata.
package kd.bos.entity;

import stubs.platform.DataStore;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return DataStore.type(entity);
    }
}
