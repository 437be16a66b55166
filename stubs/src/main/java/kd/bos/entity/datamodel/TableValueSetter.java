// Stand-in for the platform: the values of new entry rows, by field: the i-th value of each field
// goes to the i-th new row.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableValueSetter {

    private final Map<String, Object[]> fields = new LinkedHashMap<>();

    public void addField(String field, Object... values) {
        fields.put(field, values);
    }

    /** The values by field. */
    Map<String, Object[]> getFields() {
        return fields;
    }
}
