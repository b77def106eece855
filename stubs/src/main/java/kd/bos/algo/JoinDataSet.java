package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.host.Expr;

/**
 * Stand-in for the platform's DataSet join (inner or left) on equal key pairs. In the select, a
 * name resolves on the side its list belongs to first, then on the other side; a left join gives
 * nulls for the right side of rows that have no match, and a null key matches nothing.
 */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final boolean leftJoin;
    private final List<String[]> keys = new ArrayList<>();
    private List<Expr.Item> leftItems;
    private List<Expr.Item> rightItems;

    JoinDataSet(DataSet left, DataSet right, boolean leftJoin) {
        this.left = left;
        this.right = right;
        this.leftJoin = leftJoin;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    /** One select list over both sides, names resolving on the left first. */
    public JoinDataSet select(String[] fields) {
        return select(fields, new String[0]);
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        leftItems = Expr.parseSelect(leftFields);
        rightItems = Expr.parseSelect(rightFields);
        return this;
    }

    public DataSet finish() {
        int[] leftKeys = keys.stream().mapToInt(k -> left.getRowMeta().getFieldIndex(k[0])).toArray();
        int[] rightKeys = keys.stream().mapToInt(k -> right.getRowMeta().getFieldIndex(k[1])).toArray();
        Map<List<Object>, List<Object[]>> index = new LinkedHashMap<>();
        for (Object[] row : right.rows()) {
            index.computeIfAbsent(DataSet.key(row, rightKeys), k -> new ArrayList<>()).add(row);
        }
        Object[] nullRight = new Object[right.getRowMeta().getFieldNames().length];
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : left.rows()) {
            List<Object> key = DataSet.key(row, leftKeys);
            List<Object[]> matches = key.contains(null) ? null : index.get(key);
            if (matches == null && leftJoin) {
                matches = List.<Object[]>of(nullRight);
            }
            for (Object[] match : matches == null ? List.<Object[]>of() : matches) {
                out.add(combine(row, match));
            }
        }
        String[] names = new String[leftItems.size() + rightItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (i < leftItems.size() ? leftItems.get(i) : rightItems.get(i - leftItems.size())).alias;
        }
        return new DataSet(names, out);
    }

    private Object[] combine(Object[] l, Object[] r) {
        Function<String, Object> leftFirst = resolver(left, l, right, r);
        Function<String, Object> rightFirst = resolver(right, r, left, l);
        Object[] values = new Object[leftItems.size() + rightItems.size()];
        for (int i = 0; i < leftItems.size(); i++) {
            values[i] = leftItems.get(i).expr.eval(leftFirst);
        }
        for (int i = 0; i < rightItems.size(); i++) {
            values[leftItems.size() + i] = rightItems.get(i).expr.eval(rightFirst);
        }
        return values;
    }

    private static Function<String, Object> resolver(DataSet first, Object[] firstRow, DataSet second, Object[] secondRow) {
        return name -> {
            int i = first.getRowMeta().indexOf(name);
            return i >= 0 ? firstRow[i] : secondRow[second.getRowMeta().getFieldIndex(name)];
        };
    }
}
