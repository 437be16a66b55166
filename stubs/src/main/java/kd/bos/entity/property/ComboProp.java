// Stand-in for the platform: a drop-down (combo) field's property.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {

    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }

    /** Adds a drop-down item: its stored value and the name shown for it. */
    public void addItem(String value, String name) {
        items.put(value, name);
    }

    /** The name shown for a stored value; a value without an item is shown as it is. */
    public String getItemByName(String value) {
        return items.getOrDefault(value, value);
    }
}
