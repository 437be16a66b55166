// Stand-in for the platform: a filter column of a list, by its field, with its default values.
package kd.bos.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilterColumn {

    private final String fieldName;
    private List<Object> defaultValues = Collections.emptyList();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** One default value; null clears the defaults. */
    public void setDefaultValue(String value) {
        defaultValues = value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    public void setDefaultValues(Object... values) {
        defaultValues = Arrays.asList(values);
    }
}
