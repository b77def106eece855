package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Expr;

/**
 * Stand-in for the platform's dynamic entity object: named values of an entity (a base-data
 * object, a multi base-data row, a report list row). Its primary key is "id".
 */
public class DynamicObject extends DataEntityBase {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null || "".equals(v) ? 0L : Expr.decimal(v).longValue();
    }

    public String getString(String name) {
        return Expr.text(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    @Override
    public String toString() {
        Object name = get("name");
        return name != null ? name.toString() : String.valueOf(values);
    }
}
