/*
 * The items of the base template by layer: a field type (the Key of a template form item) gives
 * the template id, and that id gives the form, entity and tree items to clone.
 */
package kd.wtc.wtbs.common.meta;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TemplateIndex {

    private final Map<String, String> keyIdMap = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> formItems = new HashMap<>();
    private final Map<String, Map<String, Object>> entityItems = new HashMap<>();
    private final Map<String, Map<String, Object>> treeItems = new HashMap<>();

    public void registerForm(String key, String id, Map<String, Object> item) {
        keyIdMap.put(key, id);
        formItems.put(id, item);
    }

    public void registerEntity(String id, Map<String, Object> item) {
        entityItems.put(id, item);
    }

    public void registerTree(String id, Map<String, Object> item) {
        treeItems.put(id, item);
    }

    public String getTemplateIdByKey(String key) {
        return keyIdMap.get(key);
    }

    public Map<String, Object> getFormItem(String id) {
        return formItems.get(id);
    }

    public Map<String, Object> getEntityItem(String id) {
        return entityItems.get(id);
    }

    public Map<String, Object> getTreeItem(String id) {
        return treeItems.get(id);
    }

    public Set<String> getKeys() {
        return keyIdMap.keySet();
    }
}
