package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Expr;

/**
 * Stand-in for the platform's grouped DataSet: one row per distinct group, in order of first
 * appearance, holding the group fields and then each aggregate in the order it was asked for.
 */
public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groups;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groups) {
        this.source = source;
        this.groups = groups;
    }

    public GroupbyDataSet sum(String field) {
        aggregates.add(new String[]{"sum", field});
        return this;
    }

    public GroupbyDataSet max(String field) {
        aggregates.add(new String[]{"max", field});
        return this;
    }

    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int[] groupIndexes = Arrays.stream(groups).mapToInt(meta::getFieldIndex).toArray();
        Map<List<Object>, List<Object[]>> grouped = new LinkedHashMap<>();
        for (Object[] row : source.rows()) {
            grouped.computeIfAbsent(DataSet.key(row, groupIndexes), k -> new ArrayList<>()).add(row);
        }
        List<Object[]> out = new ArrayList<>();
        for (List<Object[]> members : grouped.values()) {
            Object[] values = new Object[groups.length + aggregates.size()];
            for (int i = 0; i < groups.length; i++) {
                values[i] = members.get(0)[groupIndexes[i]];
            }
            for (int a = 0; a < aggregates.size(); a++) {
                int index = meta.getFieldIndex(aggregates.get(a)[1]);
                boolean sum = "sum".equals(aggregates.get(a)[0]);
                values[groups.length + a] = sum ? total(members, index) : maximum(members, index);
            }
            out.add(values);
        }
        String[] names = new String[groups.length + aggregates.size()];
        System.arraycopy(groups, 0, names, 0, groups.length);
        for (int a = 0; a < aggregates.size(); a++) {
            names[groups.length + a] = aggregates.get(a)[1];
        }
        return new DataSet(names, out);
    }

    /** Sum of the non-null values; null when all are null. */
    public static Object total(List<Object[]> rows, int index) {
        BigDecimal sum = null;
        boolean integral = true;
        for (Object[] row : rows) {
            Object v = Expr.norm(row[index]);
            if (v != null) {
                integral &= v instanceof Long;
                sum = sum == null ? Expr.decimal(v) : sum.add(Expr.decimal(v));
            }
        }
        return sum != null && integral ? (Object) sum.longValue() : sum;
    }

    private static Object maximum(List<Object[]> rows, int index) {
        Object max = null;
        for (Object[] row : rows) {
            if (row[index] != null && (max == null || Expr.compare(row[index], max) > 0)) {
                max = row[index];
            }
        }
        return max;
    }
}
