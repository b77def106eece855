package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the platform's ORM filter: a condition on a field path (=, !=, >, >=, <, <=, in,
 * not in, is null). and/or join another filter to this one in place and return this
 * filter; the joined filters group from the left, so a.or(b).and(c) means (a or b) and c.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Every field path this filter and its joined filters name. */
    public void collectProperties(Collection<String> out) {
        out.add(property);
        nests.forEach(n -> ((QFilter) n[1]).collectProperties(out));
    }

    /** SQL for this filter, with each path given by column and each value added to params. */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql = condition(column.apply(property), params);
        for (Object[] nest : nests) {
            sql = "(" + sql + " " + nest[0] + " " + ((QFilter) nest[1]).toSql(column, params) + ")";
        }
        return sql;
    }

    @Override
    public String toString() {
        String text = property + " " + cp + (cp.endsWith("null") ? "" : " " + value);
        for (Object[] nest : nests) {
            text = "(" + text + " " + nest[0] + " " + nest[1] + ")";
        }
        return text;
    }

    private String condition(String col, List<Object> params) {
        switch (cp) {
            case "is null":
                return col + " IS NULL";
            case "in":
            case "not in": {
                List<Object> values = values();
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1=0" : "1=1";
                }
                values.forEach(v -> params.add(param(v)));
                return col + ("in".equals(cp) ? " IN (" : " NOT IN (") + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
            }
            case "=":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
                params.add(param(value));
                return col + " " + ("!=".equals(cp) ? "<>" : cp) + " ?";
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        List<Object> one = new ArrayList<>();
        one.add(value);
        return one;
    }

    private static Object param(Object v) {
        return v instanceof Date ? new java.sql.Timestamp(((Date) v).getTime()) : v;
    }
}
