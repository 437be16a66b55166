/*
 * The item lists of the three metadata layers (formmeta, entitymeta, entitytree) that new fields
 * are added to.
 */
package kd.wtc.wtbs.common.meta;

import java.util.List;
import java.util.Map;

/**
 * The three lists are stored as given, without copying. Adding an item through a getter changes
 * the caller's list directly.
 */
public class ThreeLayerTarget {

    private final List<Map<String, Object>> formItems;
    private final List<Map<String, Object>> entityItems;
    private final List<Map<String, Object>> treeItems;

    public ThreeLayerTarget(List<Map<String, Object>> formItems, List<Map<String, Object>> entityItems,
                            List<Map<String, Object>> treeItems) {
        // No null check is made, so a getter returns null if null was passed for that layer.
        this.formItems = formItems;
        this.entityItems = entityItems;
        this.treeItems = treeItems;
    }

    public List<Map<String, Object>> getFormItems() {
        return formItems;
    }

    public List<Map<String, Object>> getEntityItems() {
        return entityItems;
    }

    public List<Map<String, Object>> getTreeItems() {
        return treeItems;
    }
}
