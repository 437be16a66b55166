// Stand-in for the platform: a DynamicObject as it is serialized: its entity name and values, each
// entry's rows inline; it reads back as a new row of that entity (references as their own rows).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.platform.DataStore;

final class SerializedRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entity;
    private final LinkedHashMap<String, Object> values;

    SerializedRow(String entity, DynamicObject row) {
        this.entity = entity;
        this.values = valuesOf(row);
    }

    private static LinkedHashMap<String, Object> valuesOf(DynamicObject row) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        row.values().forEach((name, value) -> values.put(name, value instanceof DynamicObjectCollection
                ? new EntryRows((DynamicObjectCollection) value) : value));
        return values;
    }

    private static void fill(DynamicObject row, Map<String, Object> values) {
        values.forEach((name, value) -> {
            if (value instanceof EntryRows) {
                DynamicObjectCollection entry = row.getDynamicObjectCollection(name);
                ((EntryRows) value).rows.forEach(entryValues -> fill(entry.addNew(), entryValues));
            } else {
                row.set(name, value);
            }
        });
    }

    private Object readResolve() {
        DynamicObject row = DataStore.newRow(entity);
        fill(row, values);
        return row;
    }

    private static final class EntryRows implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ArrayList<LinkedHashMap<String, Object>> rows = new ArrayList<>();

        EntryRows(DynamicObjectCollection entry) {
            entry.forEach(row -> rows.add(valuesOf(row)));
        }
    }
}
