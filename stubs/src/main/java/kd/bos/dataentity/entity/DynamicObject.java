package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Expr;

/**
 * Stand-in for the platform's dynamic entity object: named values of an entity (a base-data
 * object, a multi base-data row, a report list row). Its primary key is "id".
 */
public class DynamicObject extends DataEntityBase {
    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entity, Map<String, Object> values) {
        this.entity = entity;
        this.values.putAll(values);
    }

    public String getEntity() {
        return entity;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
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

    public Map<String, Object> values() {
        return values;
    }

    @Override
    public String toString() {
        Object name = get("name");
        return name != null ? name.toString() : String.valueOf(values);
    }
}
