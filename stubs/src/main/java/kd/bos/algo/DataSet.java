// Stand-in for the platform: a query result as an in-memory row list, read once like a cursor.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.DataStore;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<DynamicObject> rows;
    private int position;

    public DataSet(List<DynamicObject> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        DynamicObject row = rows.get(position++);
        return new Row() {
            @Override
            public Object get(String field) {
                return row.get(field);
            }

            @Override
            public Long getLong(String field) {
                Object v = row.get(field);
                return v == null ? null : row.getLong(field);
            }

            @Override
            public Object get(int index) {
                return new ArrayList<>(row.values().values()).get(index);
            }
        };
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    public DataSet top(int n) {
        return limit(0, n);
    }

    /** The number of the rest of the rows (distinct: of distinct non-null values of the field); reads them. */
    public int count(String field, boolean distinct) {
        List<DynamicObject> rest = new ArrayList<>(rows.subList(position, rows.size()));
        position = rows.size();
        if (!distinct) {
            return rest.size();
        }
        return (int) rest.stream().map(row -> row.get(field)).filter(java.util.Objects::nonNull).distinct().count();
    }

    public DataSet limit(int start, int size) {
        List<DynamicObject> rest = rows.subList(position, rows.size());
        return new DataSet(rest.stream().skip(start).limit(size).collect(Collectors.toList()));
    }

    public DataSet orderBy(String[] fields) {
        List<DynamicObject> rest = new ArrayList<>(rows.subList(position, rows.size()));
        java.util.Comparator<DynamicObject> comparator = null;
        for (String part : fields) {
            String[] words = part.trim().split("\\s+");
            java.util.Comparator<DynamicObject> c = (a, b) -> DataStore.order(a.get(words[0]), b.get(words[0]));
            c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        if (comparator != null) {
            rest.sort(comparator);
        }
        return new kd.bos.algo.dataset.order.OrderDataSet(rest);
    }

    /** Groups the rest of the rows by the fields, groups in ascending (true) or descending key order per field. */
    public GroupbyDataSet groupBy(String[] groupFields, boolean[] ascending) {
        return new GroupbyDataSet(new ArrayList<>(rows.subList(position, rows.size())), groupFields, ascending);
    }

    /** The rows not yet read (the stand-in keeps them in memory). */
    protected List<DynamicObject> rest() {
        return rows.subList(position, rows.size());
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
