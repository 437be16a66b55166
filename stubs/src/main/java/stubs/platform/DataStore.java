// Stand-in for the platform: the one in-memory store behind the data service helpers, entity
// number -> rows by primary key, with the entity types made on demand.
package stubs.platform;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> ROWS = new ConcurrentHashMap<>();

    private DataStore() {
    }

    /** Empties the store and the metadata (tests call this between cases). */
    public static void reset() {
        TYPES.clear();
        ROWS.clear();
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, MainEntityType::new);
    }

    /** Puts a type of the host's own making (a query entity, say) in place of the one made on demand. */
    public static void putType(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** Forgets the type made for an entity that has no stored rows, so the next use makes it anew. */
    public static synchronized void forgetType(String entity) {
        if (table(entity).isEmpty()) {
            TYPES.remove(entity);
        }
    }

    public static DynamicObject newRow(String entity) {
        return type(entity).createInstance();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return ROWS.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- write

    /** Saves rows (new ids for rows without one) and returns them, now marked as stored. */
    public static synchronized DynamicObject[] save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            row.getDataEntityState().setFromDatabase(true);
            String entity = row.getDynamicObjectType().getName();
            Object pk = key(row.getPkValue());
            undoable(entity, pk, table(entity).put(pk, copy(row)));
            kd.bos.orm.datamanager.DataEntityCacheManager.evict(entity, pk);
        }
        return rows;
    }

    /** Keeps, for a rollback of the transaction open on this thread, the row a write replaced. */
    private static void undoable(String entity, Object pk, DynamicObject before) {
        kd.bos.db.tx.TXHandle.onRollback(() -> {
            synchronized (DataStore.class) {
                if (before == null) {
                    table(entity).remove(pk);
                } else {
                    table(entity).put(pk, before);
                }
                kd.bos.orm.datamanager.DataEntityCacheManager.evict(entity, pk);
            }
        });
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || "".equals(pk)) {
            row.set("id", ID.genLongId());
        }
        for (Object value : new ArrayList<>(row.values().values())) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    public static synchronized int delete(String entity, Collection<?> pks) {
        int deleted = 0;
        for (Object pk : pks) {
            kd.bos.orm.datamanager.DataEntityCacheManager.evict(entity, pk);
            Object key = key(pk);
            DynamicObject before = table(entity).remove(key);
            if (before != null) {
                undoable(entity, key, before);
                deleted++;
            }
        }
        return deleted;
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matchesAnyView(row, filters)) {
                pks.add(row.getPkValue());
            }
        }
        return delete(entity, pks);
    }

    // ---------------------------------------------------------------- read

    /** Full rows (references as rows, entries kept) that meet the filters, in the given order. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int start, int limit) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matchesAnyView(row, filters)) {
                result.add(row);
            }
        }
        sort(result, orderBy, (row, field) -> path(row, field));
        List<DynamicObject> page = page(result, start, limit);
        List<DynamicObject> copies = new ArrayList<>(page.size());
        page.forEach(row -> copies.add(loaded(row)));
        return copies;
    }

    public static synchronized DynamicObject loadSingle(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : loaded(row);
    }

    public static synchronized boolean exists(String entity, QFilter... filters) {
        return !load(entity, filters, null, 0, 1).isEmpty();
    }

    /**
     * Flat rows whose keys are the selected field strings ("id", "org.id", "a.b as c" gives "c");
     * a field of an entry gives one row per entry row.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                             String orderBy, int limit) {
        MainEntityType type = type(entity);
        List<String[]> fields = parseSelect(selectFields, type);
        Set<String> entries = new LinkedHashSet<>();
        fields.forEach(f -> addEntry(type, f[0], entries));
        collectFilterEntries(type, filters, entries);
        List<Map<String, Object>> views = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            for (Map<String, DynamicObject> choice : expand(row, entries)) {
                if (matches(filters, field -> viewValue(row, choice, field))) {
                    Map<String, Object> flat = new LinkedHashMap<>();
                    for (String[] f : fields) {
                        flat.put(f[1], plain(viewValue(row, choice, f[0])));
                    }
                    Map<String, Object> sortable = new LinkedHashMap<>(flat);
                    sortable.put("\u0000row", row);
                    sortable.put("\u0000choice", choice);
                    views.add(sortable);
                }
            }
        }
        sort(views, orderBy, (view, field) -> view.containsKey(field) ? view.get(field)
                : viewValue((DynamicObject) view.get("\u0000row"), castChoice(view.get("\u0000choice")), field));
        DynamicObjectType flatType = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(flatType, null);
        for (Map<String, Object> view : page(views, 0, limit)) {
            DynamicObject flat = flatType.createInstance();
            view.forEach((k, v) -> {
                if (k.charAt(0) != '\u0000') {
                    flat.set(k, v);
                }
            });
            result.add(flat);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> castChoice(Object choice) {
        return (Map<String, DynamicObject>) choice;
    }

    private static List<String[]> parseSelect(String selectFields, MainEntityType type) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            type.getProperties().forEach(p -> fields.add(new String[]{p.getName(), p.getName()}));
            if (fields.stream().noneMatch(f -> "id".equals(f[0]))) {
                fields.add(0, new String[]{"id", "id"});
            }
            return fields;
        }
        for (String part : selectFields.split(",")) {
            String field = part.trim();
            if (field.isEmpty()) {
                continue;
            }
            // "a.b as c" and "a.b c" both name the value c
            String[] as = field.split("(?i)\\s+as\\s+|\\s+");
            fields.add(new String[]{as[0].trim(), as.length > 1 ? as[1].trim() : as[0].trim()});
        }
        return fields;
    }

    private static void addEntry(DynamicObjectType type, String field, Set<String> entries) {
        int dot = field.indexOf('.');
        String first = dot > 0 ? field.substring(0, dot) : field;
        if (type.isEntryProperty(first)) {
            entries.add(first);
        }
    }

    private static void collectFilterEntries(DynamicObjectType type, QFilter[] filters, Set<String> entries) {
        if (filters == null) {
            return;
        }
        for (QFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            if (filter.getParams() == null && filter.getProperty() != null) {
                for (String property : filter.getProperty().split(",")) {
                    addEntry(type, property.trim(), entries);
                }
            }
            collectFilterEntries(type, filter.getNests().toArray(new QFilter[0]), entries);
        }
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject row, Set<String> entries) {
        List<Map<String, DynamicObject>> choices = new ArrayList<>();
        choices.add(new LinkedHashMap<>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection col = row.getDynamicObjectCollection(entry);
            for (Map<String, DynamicObject> choice : choices) {
                if (col.isEmpty()) {
                    Map<String, DynamicObject> nextChoice = new LinkedHashMap<>(choice);
                    nextChoice.put(entry, null);
                    next.add(nextChoice);
                }
                for (DynamicObject entryRow : col) {
                    Map<String, DynamicObject> nextChoice = new LinkedHashMap<>(choice);
                    nextChoice.put(entry, entryRow);
                    next.add(nextChoice);
                }
            }
            choices = next;
        }
        return choices;
    }

    private static Object viewValue(DynamicObject row, Map<String, DynamicObject> choice, String field) {
        int dot = field.indexOf('.');
        String first = dot > 0 ? field.substring(0, dot) : field;
        if (choice.containsKey(first)) {
            DynamicObject entryRow = choice.get(first);
            if (entryRow == null) {
                return null;
            }
            return dot > 0 ? path(entryRow, field.substring(dot + 1)) : entryRow.getPkValue();
        }
        return path(row, field);
    }

    private static boolean matchesAnyView(DynamicObject row, QFilter[] filters) {
        Set<String> entries = new LinkedHashSet<>();
        collectFilterEntries(row.getDynamicObjectType(), filters, entries);
        for (Map<String, DynamicObject> choice : expand(row, entries)) {
            if (matches(filters, field -> viewValue(row, choice, field))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- paths and references

    /** The value at a dotted path, walking through referenced rows (loaded from the store as needed). */
    public static Object path(DynamicObject row, String field) {
        Object current = row;
        String[] parts = field.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (current == null) {
                return null;
            }
            if (!(current instanceof DynamicObject)) {
                // an id held in place of a referenced row: "org.id" is the id itself
                return "id".equals(parts[i]) && i == parts.length - 1 ? current : null;
            }
            DynamicObject obj = (DynamicObject) current;
            String name = fieldName(obj, parts[i]);
            if (obj.values().containsKey(name)) {
                Object value = obj.values().get(name);
                String ref = obj.getDynamicObjectType().getRefEntity(name);
                if (ref != null && value != null && !(value instanceof DynamicObject) && i < parts.length - 1
                        && !"id".equals(parts[i + 1])) {
                    value = reference(ref, value);
                }
                current = value;
            } else if (i > 0 && !"id".equals(name)) {
                DynamicObject stored = storedOf(obj);
                current = stored == null ? null : stored.values().get(name);
            } else {
                current = null;
            }
        }
        return current;
    }

    /** Field names are matched as the platform's ORM does: an exact name first, else ignoring case. */
    private static String fieldName(DynamicObject obj, String name) {
        if (obj.values().containsKey(name)) {
            return name;
        }
        for (String key : obj.values().keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return name;
    }

    private static synchronized DynamicObject storedOf(DynamicObject obj) {
        Map<Object, DynamicObject> rows = ROWS.get(obj.getDynamicObjectType().getName());
        return rows == null || obj.getPkValue() == null ? null : rows.get(key(obj.getPkValue()));
    }

    /** The stored row of an entity by id, or a row holding only that id when none is stored. */
    public static synchronized DynamicObject reference(String entity, Object pk) {
        if (entity != null) {
            DynamicObject stored = table(entity).get(key(pk));
            if (stored != null) {
                return loaded(stored);
            }
        }
        DynamicObject stub = newRow(entity == null ? "unknown" : entity);
        stub.set("id", pk);
        return stub;
    }

    private static DynamicObject loaded(DynamicObject stored) {
        DynamicObject copy = copy(stored);
        for (Map.Entry<String, Object> e : new ArrayList<>(copy.values().entrySet())) {
            if (e.getValue() instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) e.getValue();
                DynamicObject refStored = storedOf(ref);
                if (refStored != null) {
                    copy.values().put(e.getKey(), copy(refStored));
                }
            }
        }
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** A copy of a row: its own values and entries copied, references shared. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = row.getDynamicObjectType().createInstance();
        row.values().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection col = new DynamicObjectCollection(src.getDynamicObjectType(), copy);
                src.forEach(entryRow -> col.add(copy(entryRow)));
                copy.set(k, col);
            } else {
                copy.values().put(k, v);
            }
        });
        copy.getDataEntityState().setFromDatabase(row.getDataEntityState().getFromDatabase());
        return copy;
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d+")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    // ---------------------------------------------------------------- filters

    /** All filters hold (a null filter holds). */
    public static boolean matches(QFilter[] filters, Function<String, Object> values) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(filter, values)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean matches(DynamicObject row, QFilter... filters) {
        return matchesAnyView(row, filters);
    }

    /** A filter and its nests, in order: each and/or joins all that stands before it with the nest. */
    private static boolean test(QFilter filter, Function<String, Object> values) {
        boolean result = testOne(filter, values);
        List<QFilter> nests = filter.getNests();
        for (int i = 0; i < nests.size(); i++) {
            result = filter.isNestAnd(i) ? result && test(nests.get(i), values) : result || test(nests.get(i), values);
        }
        return result;
    }

    private static boolean testOne(QFilter filter, Function<String, Object> values) {
        if (filter.getParams() != null) {
            return testExpression(filter.getProperty(), filter.getParams(), values);
        }
        String cp = filter.getCP();
        if (QCP.ftlike.equals(cp)) {
            String needle = String.valueOf(filter.getValue()).toLowerCase();
            for (String field : filter.getProperty().split(",")) {
                Object value = plain(values.apply(field.trim()));
                if (value != null && value.toString().toLowerCase().contains(needle)) {
                    return true;
                }
            }
            return false;
        }
        String property = filter.getProperty().trim();
        // a number in place of a field is that number ("1 = 1", "1 != 1")
        Object left = property.matches("-?\\d+") ? Long.valueOf(property) : plain(values.apply(property));
        return compare(left, cp, filter.getValue());
    }

    private static boolean testExpression(String expression, Object[] params, Function<String, Object> values) {
        int paramIndex = 0;
        for (String term : expression.split("(?i)\\s+and\\s+")) {
            String t = term.trim();
            if (t.replace(" ", "").equals("1=1")) {
                continue;
            }
            java.util.regex.Matcher m = Pattern.compile("(?i)^([\\w.]+)\\s*(<=|>=|!=|<>|=|<|>|not\\s+in|in|like)\\s*(\\(\\s*\\?\\s*\\)|\\?)$").matcher(t);
            if (!m.matches()) {
                throw new IllegalArgumentException("unsupported filter expression: " + t);
            }
            if (!compare(plain(values.apply(m.group(1))), m.group(2).toLowerCase().replaceAll("\\s+", " "), params[paramIndex++])) {
                return false;
            }
        }
        return true;
    }

    public static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case ">":
                return order(left, right) > 0;
            case ">=":
                return order(left, right) >= 0;
            case "<":
                return order(left, right) < 0;
            case "<=":
                return order(left, right) <= 0;
            case "in":
                return items(right).stream().anyMatch(item -> same(left, item));
            case "not in":
                return items(right).stream().noneMatch(item -> same(left, item));
            case "like":
                return left != null && like(left.toString(), String.valueOf(right));
            case "not like":
                return left == null || !like(left.toString(), String.valueOf(right));
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static List<Object> items(Object value) {
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return new ArrayList<>(Arrays.asList(value));
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean same(Object left, Object right) {
        left = normal(left);
        right = normal(right);
        if (left == null || right == null) {
            return left == null && right == null;
        }
        return order(left, right) == 0;
    }

    /** Values made comparable: rows as ids, booleans as "1"/"0", dates as Date. */
    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int order(Object left, Object right) {
        left = normal(left);
        right = normal(right);
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if (leftNumber != null && rightNumber != null) {
            return leftNumber.compareTo(rightNumber);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left.getClass() == right.getClass() && left instanceof Comparable) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(right.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    // ---------------------------------------------------------------- order and page

    private interface FieldReader<T> {
        Object read(T item, String field);
    }

    private static <T> void sort(List<T> items, String orderBy, FieldReader<T> reader) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<T> c = (a, b) -> order(reader.read(a, words[0]), reader.read(b, words[0]));
            c = desc ? c.reversed() : c;
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        items.sort(comparator);
    }

    private static <T> List<T> page(List<T> items, int start, int limit) {
        int from = Math.max(0, Math.min(start, items.size()));
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return new ArrayList<>(items.subList(from, to));
    }
}
