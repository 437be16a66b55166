// Stand-in for the platform: the designer metadata of forms, kept in the stand-in's store as rows
// of bos_formmeta (id, number, name, bizappid, isv, data = the designer model as JSON).
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class MetadataDao {

    public static final String FORM_META = "bos_formmeta";

    private MetadataDao() {
    }

    /** The id of the form metadata with that number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        for (DynamicObject row : DataStore.load(FORM_META, new QFilter[]{new QFilter("number", "=", number)},
                null, 0, 1)) {
            return row.getString("id");
        }
        return null;
    }

    /** A fresh copy of the designer model of a form (nested maps and lists), or null. */
    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        DynamicObject row = id == null ? null : DataStore.loadSingle(FORM_META, id);
        if (row == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> model = (Map<String, Object>) plain(JSON.parse(row.getString("data")));
        return model;
    }

    /** Writes a designer model under its id and number (DesignerData saves through this). */
    public static void saveDesignerMetadata(Map<String, Object> model) {
        String id = String.valueOf(model.get("id"));
        DynamicObject row = DataStore.loadSingle(FORM_META, id);
        if (row == null) {
            row = DataStore.newRow(FORM_META);
            row.set("id", id);
        }
        row.set("number", model.get("number"));
        Object formMeta = model.get("formmeta");
        row.set("name", formMeta instanceof Map ? ((Map<?, ?>) formMeta).get("Name") : model.get("name"));
        row.set("bizappid", model.get("bizappid"));
        row.set("isv", model.get("isv"));
        row.set("data", JSON.toJSONString(model));
        DataStore.save(row);
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
