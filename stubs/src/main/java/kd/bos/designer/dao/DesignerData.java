// Stand-in for the platform: the form designer's data service. A model is a map: id, number,
// name, bizappid, ... and the layers formmeta, entitymeta (their "Items" lists; the first item is
// the root) and entitytree, plus ListMeta for bill lists. Models are kept by MetadataDao.
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.id.ID;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class DesignerData {

    /** Whether a form with this number exists. */
    public boolean checkNumber(String number) {
        return MetadataDao.getIdByNumber(number, MetaCategory.Form) != null;
    }

    /**
     * A new model (not saved) for the form whose number the "id" parameter gives, with a root form
     * panel, a root entity and a bill list; null without a number.
     */
    public Map<String, Object> createBlankModel(Map<String, Object> param) {
        Object number = param.get("id");
        if (number == null || number.toString().trim().isEmpty()) {
            return null;
        }
        String id = ID.genStringId();
        Object name = param.get("name");
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", id);
        model.put("number", number.toString());
        model.put("name", name);
        model.put("modelType", param.get("modelType") == null ? "BillFormModel" : param.get("modelType"));
        model.put("parentId", param.get("parentId"));
        model.put("bizunitid", param.get("bizunitid"));
        model.put("bizappid", param.get("bizappid"));
        model.put("formmeta", layer(id, number, name, item("BillFormAp", id, number, name)));
        model.put("entitymeta", layer(id, number, name, item("BillEntity", id, number, name)));
        model.put("entitytree", layer(id, number, name, item("BillEntity", id, number, name)));
        model.put("ListMeta", layer(ID.genStringId(), number, name,
                item("BillListAp", ID.genStringId(), "_billlist_", name),
                item("FilterContainerAp", ID.genStringId(), "_filtercontainer_", name)));
        return model;
    }

    /**
     * Saves a model. With verify, item keys must be unique within formmeta and within entitymeta,
     * and every item needs a key and an id; the number must be set and not used by another form.
     */
    public Map<String, Object> save(Map<String, Object> model, boolean verify) {
        List<String> errors = new ArrayList<>();
        Object number = model.get("number");
        String otherId = number == null ? null : MetadataDao.getIdByNumber(number.toString(), MetaCategory.Form);
        if (number == null || number.toString().trim().isEmpty()) {
            errors.add("number is empty");
        } else if (otherId != null && !otherId.equals(String.valueOf(model.get("id")))) {
            errors.add("number " + number + " is used by form " + otherId);
        }
        if (verify) {
            verifyItems(model.get("formmeta"), "formmeta", errors);
            verifyItems(model.get("entitymeta"), "entitymeta", errors);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (!errors.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("errors", errors);
            return result;
        }
        if (model.get("id") == null) {
            model.put("id", ID.genStringId());
        }
        MetadataDao.saveDesignerMetadata(model);
        result.put("success", Boolean.TRUE);
        result.put("id", model.get("id"));
        return result;
    }

    private static void verifyItems(Object layer, String name, List<String> errors) {
        Object items = layer instanceof Map ? ((Map<?, ?>) layer).get("Items") : null;
        if (!(items instanceof List)) {
            return;
        }
        Set<Object> keys = new HashSet<>();
        for (Object item : (List<?>) items) {
            Map<?, ?> map = (Map<?, ?>) item;
            if (map.get("Key") == null || map.get("Id") == null) {
                errors.add(name + ": an item has no Key or Id");
            } else if (!keys.add(map.get("Key"))) {
                errors.add(name + ": duplicate Key " + map.get("Key"));
            }
        }
    }

    @SafeVarargs
    private static Map<String, Object> layer(Object id, Object key, Object name, Map<String, Object>... items) {
        Map<String, Object> layer = new LinkedHashMap<>();
        layer.put("Id", id);
        layer.put("Key", key);
        layer.put("Name", name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : items) {
            list.add(item);
        }
        layer.put("Items", list);
        return layer;
    }

    private static Map<String, Object> item(String type, Object id, Object key, Object name) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_Type_", type);
        item.put("Id", id);
        item.put("Key", key);
        item.put("Name", name);
        return item;
    }
}
