/*
 * The retrieved values of one dimension (one person or bill entry) for configured conditions,
 * by the unique code of the scene field. A code that was retrieved may hold null; isValueExist
 * tells it apart from a code that was not retrieved at all.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.util.HashMap;
import java.util.Map;

public class RuleConditionValues {

    private final Map<String, Object> values;

    public RuleConditionValues(Map<String, Object> values) {
        this.values = values == null ? new HashMap<>(0) : new HashMap<>(values);
    }

    public boolean isValueExist(String uniqueCode) {
        return values.containsKey(uniqueCode);
    }

    public Object getValue(String uniqueCode) {
        return values.get(uniqueCode);
    }
}
