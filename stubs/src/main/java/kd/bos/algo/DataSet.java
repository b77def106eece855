package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.host.Expr;

/**
 * Stand-in for the platform's DataSet, held in memory. Every operation gives a new set and leaves
 * this one as it was, so iterating never consumes it. Expressions are those of {@link Expr}.
 */
public class DataSet implements Iterable<Row> {
    private final RowMeta meta;
    private final List<Object[]> rows;

    public DataSet(String[] fields, List<Object[]> rows) {
        this.meta = new RowMeta(fields);
        this.rows = Collections.unmodifiableList(rows);
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /**
     * This stub returns the same set, which works only because its iteration never consumes rows.
     * The platform's DataSet can be read only once, and there copy is the way to get a second,
     * independent read.
     */
    public DataSet copy() {
        return this;
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                return new Row(meta, it.next());
            }
        };
    }

    /** Resolves a name against one row of this set. */
    Function<String, Object> env(Object[] row) {
        return name -> row[meta.getFieldIndex(name)];
    }

    public DataSet select(String fields) {
        return select(new String[]{fields});
    }

    public DataSet select(String[] fields) {
        List<Expr.Item> items = Expr.parseSelect(fields);
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            Function<String, Object> env = env(row);
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = items.get(i).expr.eval(env);
            }
            out.add(values);
        }
        return new DataSet(items.stream().map(i -> i.alias).toArray(String[]::new), out);
    }

    public DataSet filter(String condition) {
        Expr expr = Expr.parse(condition);
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            if (Boolean.TRUE.equals(expr.eval(env(row)))) {
                out.add(row);
            }
        }
        return new DataSet(meta.getFieldNames(), out);
    }

    public DataSet addField(String expression, String name) {
        return addFields(new String[]{expression}, new String[]{name});
    }

    /** Adds computed fields; a name the set already holds gets the new values in its place. */
    public DataSet addFields(String[] expressions, String[] names) {
        List<String> fields = new ArrayList<>(Arrays.asList(meta.getFieldNames()));
        int[] target = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            int at = fields.indexOf(names[i]);
            if (at < 0) {
                fields.add(names[i]);
                at = fields.size() - 1;
            }
            target[i] = at;
        }
        Expr[] exprs = Arrays.stream(expressions).map(Expr::parse).toArray(Expr[]::new);
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            Object[] values = Arrays.copyOf(row, fields.size());
            Function<String, Object> env = env(row);
            for (int i = 0; i < exprs.length; i++) {
                values[target[i]] = exprs[i].eval(env);
            }
            out.add(values);
        }
        return new DataSet(fields.toArray(new String[0]), out);
    }

    public DataSet addNullField(String... names) {
        String[] nulls = new String[names.length];
        Arrays.fill(nulls, "null");
        return addFields(nulls, names);
    }

    public DataSet updateField(String name, String expression) {
        return addFields(new String[]{expression}, new String[]{name});
    }

    public DataSet updateFields(String[] names, String[] expressions) {
        return addFields(expressions, names);
    }

    public DataSet removeFields(String[] names) {
        List<String> drop = Arrays.asList(names);
        return select(Arrays.stream(meta.getFieldNames()).filter(f -> !drop.contains(f)).toArray(String[]::new));
    }

    /** Appends the rows of the others, field by field in order. */
    public DataSet union(DataSet... others) {
        List<Object[]> out = new ArrayList<>(rows);
        for (DataSet other : others) {
            if (other.meta.getFieldNames().length != meta.getFieldNames().length) {
                throw new IllegalArgumentException("union of " + Arrays.toString(meta.getFieldNames())
                        + " and " + Arrays.toString(other.meta.getFieldNames()));
            }
            out.addAll(other.rows);
        }
        return new DataSet(meta.getFieldNames(), out);
    }

    /** Stable sort by the fields, each optionally followed by "desc"; nulls first. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            int index = meta.getFieldIndex(parts[0]);
            Comparator<Object[]> one = (a, b) -> compareNullsFirst(a[index], b[index]);
            order = order.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? one.reversed() : one);
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort(order);
        return new DataSet(meta.getFieldNames(), out);
    }

    public static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return Expr.compare(a, b);
    }

    public DataSet distinct() {
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] row : rows) {
            seen.putIfAbsent(key(row, null), row);
        }
        return new DataSet(meta.getFieldNames(), new ArrayList<>(seen.values()));
    }

    /** The values of the given field indexes (all when null), normalized for equality. */
    static List<Object> key(Object[] row, int[] indexes) {
        List<Object> key = new ArrayList<>();
        if (indexes == null) {
            Arrays.stream(row).forEach(v -> key.add(Expr.norm(v)));
        } else {
            Arrays.stream(indexes).forEach(i -> key.add(Expr.norm(row[i])));
        }
        return key;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, false);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, true);
    }

    public DataSet map(MapFunction function) {
        List<Object[]> out = new ArrayList<>();
        for (Row row : this) {
            out.add(function.map(row));
        }
        return new DataSet(function.getResultRowMeta().getFieldNames(), out);
    }

    List<Object[]> rows() {
        return rows;
    }
}
