// Stand-in for the other apps (stubs.apps.*): the helpers their stand-ins share, reading rows of
// the stand-in's store and the date check those apps make on dated versions.
package stubs.apps;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class AppRows {

    private AppRows() {
    }

    /** Full rows of an entity that meet the filters (references loaded). */
    public static List<DynamicObject> load(String entity, QFilter... filters) {
        return DataStore.load(entity, filters, null, 0, 0);
    }

    public static List<DynamicObject> load(String entity, String orderBy, QFilter... filters) {
        return DataStore.load(entity, filters, orderBy, 0, 0);
    }

    public static DynamicObject loadOne(String entity, Object pk) {
        return pk == null ? null : DataStore.loadSingle(entity, pk);
    }

    /** The value at a dotted path of a row. */
    public static Object value(DynamicObject row, String path) {
        return row == null ? null : DataStore.path(row, path);
    }

    public static Long longValue(DynamicObject row, String path) {
        Object value = value(row, path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public static String stringValue(DynamicObject row, String path) {
        Object value = value(row, path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    /** The name of a referred row when it has one, else its id as text. */
    public static String nameOrId(DynamicObject row, String field) {
        Object name = value(row, field + ".name");
        if (name != null) {
            return name.toString();
        }
        return stringValue(row, field);
    }

    public static Boolean booleanValue(DynamicObject row, String path) {
        Object value = value(row, path);
        if (value == null) {
            return null;
        }
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    /** Filters on the versions (boid, bsed, bsled) of the business objects in force at some time in [from, to]. */
    public static QFilter[] versionsIn(List<Long> boIds, Date from, Date to) {
        return new QFilter[]{new QFilter("boid", "in", boIds), new QFilter("bsed", "<=", to),
                new QFilter("bsled", ">=", from)};
    }

    /** Whether the row's [startField, endField] holds the date (a missing end is open). */
    public static boolean covers(DynamicObject row, String startField, String endField, Date date) {
        Date start = (Date) value(row, startField);
        Date end = (Date) value(row, endField);
        return (start == null || !start.after(date)) && (end == null || !end.before(date));
    }
}
