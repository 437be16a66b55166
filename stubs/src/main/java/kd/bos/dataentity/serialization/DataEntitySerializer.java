// Stand-in for the platform: data (rows, or objects holding them) to JSON; a row is written as its
// values by property name, with referenced rows whole or as their ids (see the option).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class DataEntitySerializer {

    private DataEntitySerializer() {
    }

    public static String serializerToString(Object data, DataEntitySerializerOption option) {
        ValueFilter rows = (owner, name, value) -> plain(value, option, false);
        return JSON.toJSONString(plain(data, option, true), rows);
    }

    private static Object plain(Object value, DataEntitySerializerOption option, boolean whole) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(plain(row, option, true)));
            return rows;
        }
        if (!(value instanceof DynamicObject)) {
            return value;
        }
        DynamicObject row = (DynamicObject) value;
        if (!whole && !option.isIncludeComplexProperty()) {
            return row.getPkValue();
        }
        Map<String, Object> values = new LinkedHashMap<>();
        row.values().forEach((name, v) -> values.put(name, plain(v, option, false)));
        return values;
    }
}
