// Stand-in for the platform: the cache of loaded rows of one entity (filled by the data service's
// load-from-cache calls). Saving or deleting rows through the store drops them from it; whoever
// writes behind the store (raw SQL) removes them by key or drops the entity's whole cache.
package kd.bos.orm.datamanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import stubs.platform.DataStore;

public class DataEntityCacheManager {

    private static final Map<String, Map<Object, DynamicObject>> CACHE = new ConcurrentHashMap<>();

    private final String entity;

    public DataEntityCacheManager(IDataEntityType type) {
        this.entity = type.getName();
    }

    /** A copy of the cached row, or null when the key is not cached. */
    public DynamicObject get(Object pk) {
        DynamicObject row = rows().get(key(pk));
        return row == null ? null : DataStore.copy(row);
    }

    public void put(DynamicObject row) {
        rows().put(key(row.getPkValue()), DataStore.copy(row));
    }

    public void removeByPrimaryKey(Object... pks) {
        for (Object pk : pks) {
            rows().remove(key(pk));
        }
    }

    public void removeByDt() {
        CACHE.remove(entity);
    }

    private Map<Object, DynamicObject> rows() {
        return CACHE.computeIfAbsent(entity, name -> new ConcurrentHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number || pk instanceof String && ((String) pk).matches("-?\\d+")
                ? Long.valueOf(pk.toString()) : pk;
    }

    /** Drops the cached rows of an entity by key (the store calls this on save and delete). */
    public static void evict(String entity, Object pk) {
        Map<Object, DynamicObject> rows = CACHE.get(entity);
        if (rows != null) {
            rows.remove(key(pk));
        }
    }

    /** Empties every cache (Host.reset). */
    public static void reset() {
        CACHE.clear();
    }
}
