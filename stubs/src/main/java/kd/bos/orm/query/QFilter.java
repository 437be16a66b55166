// Stand-in for the platform: a query condition (property, operator, value) with and/or nests,
// evaluated in memory by the stand-in's store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();
    private final Object[] params;

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, Object[] params) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
        this.params = params;
    }

    /** An expression "a = ? and b > ?" of plain comparisons joined by and; "1=1" always holds. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, null, null, params);
    }

    /** Full-text like over the comma-separated fields. */
    public static QFilter ftlike(String value, String fields) {
        return new QFilter(fields, QCP.ftlike, value);
    }

    /** Full-text like over the given fields. */
    public static QFilter ftlike(String value, String[] fields) {
        return new QFilter(String.join(",", fields), QCP.ftlike, value);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(filter);
            nestIsAnd.add(Boolean.TRUE);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(filter);
            nestIsAnd.add(Boolean.FALSE);
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The expression's parameters when made by {@link #of}, else null. */
    public Object[] getParams() {
        return params;
    }

    public List<QFilter> getNests() {
        return Collections.unmodifiableList(nests);
    }

    public boolean isNestAnd(int index) {
        return nestIsAnd.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(params != null ? property : property + " " + cp + " " + value);
        for (int i = 0; i < nests.size(); i++) {
            sb.append(nestIsAnd.get(i) ? " AND (" : " OR (").append(nests.get(i)).append(')');
        }
        return sb.toString();
    }
}
