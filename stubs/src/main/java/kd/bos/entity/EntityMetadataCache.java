// Stand-in for the platform: entity metadata cache, answering from the stand-in's metadata.
package kd.bos.entity;

import stubs.platform.DataStore;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return DataStore.type(entity);
    }

    public static java.util.Set<String> getPermissionItems(String entity) {
        return DataStore.type(entity).getPermissionItems();
    }

    /** The settings of an entity's operation, or null when the entity has none by that key. */
    public static java.util.Map<String, Object> getDataEntityOperate(String entity, String operateKey) {
        return DataStore.type(entity).getOperations().get(operateKey);
    }

    public static PermissionControlType getPermissionControlType(String entity) {
        return DataStore.type(entity).getPermissionControlType();
    }

    /** The app of an id (see AppMetadataCache). */
    public static AppInfo getAppInfo(String appId) {
        return AppMetadataCache.getAppInfo(appId);
    }

    /** Drops this node's copy of an entity's type after its metadata changed. */
    public static void removeDataEntityTypeLocalCache(String entity) {
        DataStore.forgetType(entity);
    }
}
