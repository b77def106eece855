package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.host.Expr;

/**
 * Stand-in for the platform's DataSet row: read access by field name or index.
 */
public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[meta.getFieldIndex(field)];
    }

    public Long getLong(String field) {
        BigDecimal v = Expr.decimal(get(field));
        return v == null ? null : v.longValue();
    }

    public String getString(String field) {
        return Expr.text(get(field));
    }

    Object[] values() {
        return values;
    }
}
