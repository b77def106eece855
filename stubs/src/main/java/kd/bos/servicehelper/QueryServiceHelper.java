package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.host.Expr;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's ORM query. A field path walks a reference (a column with a foreign
 * key) or an entry (the table named entity_entry, linked by its foreign key to the entity) as a
 * left join; "ref.id" is the reference column itself. Filters become SQL with parameters; the
 * select list and the order (fields or select aliases, "desc" allowed) are worked in memory.
 */
public class QueryServiceHelper {

    /**
     * algoKey is ignored in this stub, while the platform passes it on to label the DataSet the
     * query builds.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Expr.Item> items = Expr.parseSelect(selectFields);
        Set<String> paths = new LinkedHashSet<>();
        items.forEach(item -> paths.addAll(item.expr.names()));
        List<QFilter> where = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                filter.collectProperties(paths);
                where.add(filter);
            }
        }
        List<String[]> orders = new ArrayList<>();
        for (String order : orderBys == null ? new String[0] : orderBys.split(",")) {
            if (!order.trim().isEmpty()) {
                String[] parts = order.trim().split("\\s+");
                orders.add(parts);
                if (items.stream().noneMatch(i -> i.alias.equalsIgnoreCase(parts[0]))) {
                    paths.add(parts[0]);
                }
            }
        }
        Joins joins = new Joins(entityName);
        Map<String, String> columns = new HashMap<>();
        paths.forEach(p -> columns.put(p, joins.column(p)));
        List<String> pathList = new ArrayList<>(paths);
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(pathList.isEmpty() ? "t0.id" : String.join(",", pathList.stream().map(columns::get).toArray(String[]::new)));
        sql.append(" FROM ").append(entityName).append(" t0").append(joins.sql);
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < where.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i).toSql(columns::get, params));
        }
        List<Object[]> out = new ArrayList<>();
        List<Object[]> keys = new ArrayList<>();
        for (Object[] raw : Store.query(sql.toString(), params)) {
            Function<String, Object> env = name -> raw[pathList.indexOf(name)];
            Object[] values = items.stream().map(i -> i.expr.eval(env)).toArray();
            Object[] key = new Object[orders.size()];
            for (int k = 0; k < key.length; k++) {
                String name = orders.get(k)[0];
                int at = aliasIndex(items, name);
                key[k] = at >= 0 ? values[at] : env.apply(name);
            }
            out.add(values);
            keys.add(key);
        }
        Integer[] order = new Integer[out.size()];
        Arrays.setAll(order, i -> i);
        Comparator<Integer> cmp = (a, b) -> 0;
        for (int k = 0; k < orders.size(); k++) {
            int at = k;
            Comparator<Integer> one = (a, b) -> DataSet.compareNullsFirst(keys.get(a)[at], keys.get(b)[at]);
            String[] parts = orders.get(k);
            cmp = cmp.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? one.reversed() : one);
        }
        Arrays.sort(order, cmp);
        List<Object[]> sorted = new ArrayList<>();
        for (Integer i : order) {
            sorted.add(out.get(i));
        }
        return new DataSet(items.stream().map(i -> i.alias).toArray(String[]::new), sorted);
    }

    private static int aliasIndex(List<Expr.Item> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).alias.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The left joins that the paths of one query need, one per distinct path prefix. */
    private static final class Joins {
        private final StringBuilder sql = new StringBuilder();
        private final Map<String, String[]> aliases = new HashMap<>();
        private final String entity;

        Joins(String entity) {
            this.entity = entity;
        }

        String column(String path) {
            String[] segments = path.split("\\.");
            String alias = "t0";
            String table = entity;
            String prefix = "";
            for (int i = 0; i < segments.length - 1; i++) {
                String segment = segments[i];
                String target = Store.reference(table, segment);
                if (target != null && i == segments.length - 2 && "id".equalsIgnoreCase(segments[i + 1])) {
                    return alias + "." + segment;
                }
                prefix = prefix + "." + segment;
                String[] joined = aliases.get(prefix);
                if (joined == null) {
                    String next = "t" + (aliases.size() + 1);
                    if (target != null) {
                        sql.append(" LEFT JOIN ").append(target).append(' ').append(next)
                                .append(" ON ").append(next).append(".id = ").append(alias).append('.').append(segment);
                        joined = new String[]{next, target};
                    } else if (Store.exists(table + "_" + segment)) {
                        String entry = table + "_" + segment;
                        sql.append(" LEFT JOIN ").append(entry).append(' ').append(next)
                                .append(" ON ").append(next).append('.').append(Store.columnReferencing(entry, table))
                                .append(" = ").append(alias).append(".id");
                        joined = new String[]{next, entry};
                    } else {
                        throw new IllegalArgumentException("no reference or entry " + segment + " on " + table + " in " + path);
                    }
                    aliases.put(prefix, joined);
                }
                alias = joined[0];
                table = joined[1];
            }
            return alias + "." + segments[segments.length - 1];
        }
    }
}
