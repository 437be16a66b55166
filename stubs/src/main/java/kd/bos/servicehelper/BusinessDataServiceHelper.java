// Stand-in for the platform: loads and creates full rows from the stand-in's store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

/**
 * Every load here ignores selectFields and returns full rows, unlike the platform, which fills
 * only the selected fields and the id.
 */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return DataStore.newRow(entity);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.load(entity, filters, orderBy, 0, 0).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        return DataStore.load(entity, filters, orderBy, pageIndex * pageSize, pageSize).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return DataStore.load(type.getName(), new QFilter[]{new QFilter("id", "in", pks)}, null, 0, 0)
                .toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.loadSingle(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** Through the entity's cache (DataEntityCacheManager): a cached row, else the stored one, then cached. */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        DataEntityCacheManager cache = new DataEntityCacheManager(DataStore.type(entity));
        DynamicObject row = cache.get(pk);
        if (row == null) {
            row = DataStore.loadSingle(entity, pk);
            if (row != null) {
                cache.put(row);
            }
        }
        return row;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return loadSingleFromCache(pk, entity);
    }

    /**
     * Reads the store directly and skips the entity cache, unlike the platform, which serves
     * cached rows first.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return byPk(load(pks, DataStore.type(entity)));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        return byPk(load(entity, selectFields, filters));
    }

    private static Map<Object, DynamicObject> byPk(DynamicObject[] rows) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        Arrays.stream(rows).forEach(row -> map.put(row.getPkValue(), row));
        return map;
    }
}
