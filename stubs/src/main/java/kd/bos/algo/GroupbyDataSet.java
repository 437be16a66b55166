// Stand-in for the platform: a DataSet being grouped; aggregations are declared, then finish()
// gives one row per group with the group fields and the aggregated fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.groupby.OrderBasedGroupByDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import stubs.platform.DataStore;

public class GroupbyDataSet {

    private final List<DynamicObject> rows;
    private final String[] groupFields;
    private final boolean[] ascending;
    /** output field -> [value field, kind] */
    private final Map<String, String[]> aggregations = new LinkedHashMap<>();

    GroupbyDataSet(List<DynamicObject> rows, String[] groupFields, boolean[] ascending) {
        this.rows = rows;
        this.groupFields = groupFields;
        this.ascending = ascending;
    }

    /** Per group, the output field of the row whose value field is largest. */
    public GroupbyDataSet maxP(String valueField, String outputField) {
        aggregations.put(outputField, new String[]{valueField, "maxP"});
        return this;
    }

    public OrderBasedGroupByDataSet finish() {
        Map<List<Object>, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<List<Object>> keys = new ArrayList<>(groups.keySet());
        Comparator<List<Object>> comparator = null;
        for (int i = 0; i < groupFields.length; i++) {
            int index = i;
            Comparator<List<Object>> c = (a, b) -> DataStore.order(a.get(index), b.get(index));
            c = ascending != null && index < ascending.length && !ascending[index] ? c.reversed() : c;
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        if (comparator != null) {
            keys.sort(comparator);
        }
        DynamicObjectType type = new DynamicObjectType("groupby");
        List<DynamicObject> result = new ArrayList<>();
        for (List<Object> key : keys) {
            DynamicObject out = type.createInstance();
            for (int i = 0; i < groupFields.length; i++) {
                out.set(groupFields[i], key.get(i));
            }
            List<DynamicObject> group = groups.get(key);
            aggregations.forEach((outputField, spec) -> {
                DynamicObject best = null;
                for (DynamicObject row : group) {
                    if (best == null || DataStore.order(row.get(spec[0]), best.get(spec[0])) > 0) {
                        best = row;
                    }
                }
                out.set(outputField, best == null ? null : best.get(outputField));
            });
            result.add(out);
        }
        return new OrderBasedGroupByDataSet(result);
    }
}
