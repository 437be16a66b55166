// Stand-in for the platform: the HR data service of one entity, reading and writing the stand-in's store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newRow(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return DataStore.newRow(entity);
    }

    // full rows

    public DynamicObject loadSingle(Object pk) {
        return DataStore.loadSingle(entityName, pk);
    }

    public DynamicObject loadSingle(long pk) {
        return DataStore.loadSingle(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> rows = DataStore.load(entityName, filters, null, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        return DataStore.load(entityName, filters, null, 0, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return DataStore.load(entityName, new QFilter[]{new QFilter("id", "in", pks)}, null, 0, 0)
                .toArray(new DynamicObject[0]);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return load(selectFields, filters, null);
    }

    /**
     * Every field of each row is loaded in this stub whatever the selection; the selection only
     * adds "a as b" copies under b. The platform loads just the selected fields.
     */
    public DynamicObject[] load(String selectFields, QFilter[] filters, String orderBy) {
        return withAliases(DataStore.load(entityName, filters, orderBy, 0, 0), selectFields);
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = withAliases(DataStore.load(entityName, filters, orderBy, 0, 1), selectFields);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    /** Rows as loaded (references as rows); "a as b" in the selection also gives the value under b. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return load(selectFields, filters, orderBy);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(long pk) {
        return loadSingle(pk);
    }

    /**
     * The selection is ignored in this stub, and the whole row is loaded by id, whereas the
     * platform reads only the selected fields.
     */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return loadOne(selectFields, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadOne(selectFields, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        return loadOne(selectFields, filters, orderBy);
    }

    private static DynamicObject[] withAliases(List<DynamicObject> rows, String selectFields) {
        if (selectFields != null) {
            for (String part : selectFields.split(",")) {
                String[] as = part.trim().split("(?i)\\s+as\\s+|\\s+");
                if (as.length > 1) {
                    rows.forEach(row -> row.set(as[1].trim(), DataStore.path(row, as[0].trim())));
                }
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    // flat rows

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, selectFields, filters, null, 0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, selectFields, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObjectCollection rows = DataStore.query(entityName, selectFields,
                new QFilter[]{new QFilter("id", "=", pk)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = DataStore.query(entityName, selectFields, filters, orderBy, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null, 0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(DataStore.query(entityName, selectFields, filters, orderBy, top));
    }

    public int count(String algoKey, QFilter[] filters) {
        return DataStore.load(entityName, filters, null, 0, 0).size();
    }

    public boolean isExists(QFilter[] filters) {
        return DataStore.exists(entityName, filters);
    }

    // writes

    public Object[] save(DynamicObject[] rows) {
        return Arrays.stream(DataStore.save(rows)).map(DynamicObject::getPkValue).toArray();
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    /** Saves one row and returns it (now with its id). */
    public Object saveOne(DynamicObject row) {
        return DataStore.save(row)[0];
    }

    public Object[] update(DynamicObject[] rows) {
        return save(rows);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    /** Saves one changed row and returns it. */
    public Object updateOne(DynamicObject row) {
        return DataStore.save(row)[0];
    }

    public void delete(Object[] pks) {
        DataStore.delete(entityName, Arrays.asList(pks));
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }
}
