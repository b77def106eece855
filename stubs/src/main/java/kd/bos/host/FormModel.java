/*
 * Holds the filter panel's values by field key, each passed through convert according to the kind
 * the form metadata gives; the constructor fills the defaults the same way and fires no event.
 * setValue throws for a key the metadata lacks, and it calls the form's propertyChanged with the
 * old value only when the identity differs: the primary key for base data, the list of keys for
 * multi base data, the epoch milliseconds for a date. Base data is read by id from Store.
 */
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Stand-in host: the data model of a report's filter panel. It converts what it is given by the
 * field's kind (text, combo, checkbox, date, basedata, mulbasedata) and tells the form of every
 * value that changes.
 */
public class FormModel implements IDataModel {
    private final ReportForm form;
    private final Map<String, Object> values = new HashMap<>();

    FormModel(ReportForm form) {
        this.form = form;
        form.meta().fields.forEach((key, field) -> values.put(key, convert(field, field.get("default"))));
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        JSONObject field = form.meta().fields.get(key);
        if (field == null) {
            throw new IllegalArgumentException("no field " + key + " on " + form.meta().id);
        }
        Object old = values.get(key);
        Object converted = convert(field, value);
        if (!Objects.equals(identity(old), identity(converted))) {
            values.put(key, converted);
            form.propertyChanged(key, old);
        }
    }

    private static Object identity(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).stream().map(r -> r.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        }
        return v instanceof Date ? ((Date) v).getTime() : v;
    }

    static Object convert(JSONObject field, Object value) {
        String kind = field.getString("kind");
        switch (kind) {
            case "checkbox":
                return value != null && Boolean.parseBoolean(value.toString());
            case "date":
                return date(value);
            case "basedata":
                return value instanceof DynamicObject ? value : baseData(field.getString("entity"), value);
            case "mulbasedata": {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object id : ids(value)) {
                    DynamicObject object = id instanceof DynamicObject ? (DynamicObject) id : baseData(field.getString("entity"), id);
                    if (object != null) {
                        Map<String, Object> row = new HashMap<>();
                        row.put("fbasedataid", object);
                        row.put("fbasedataid_id", object.getPkValue());
                        rows.add(new DynamicObject(row));
                    }
                }
                return rows;
            }
            default:
                if (value == null || ("combo".equals(kind) && "".equals(value))) {
                    return null;
                }
                return value.toString();
        }
    }

    private static List<?> ids(Object value) {
        if (value == null) {
            return List.of();
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(r -> r.get("fbasedataid")).collect(Collectors.toList());
        }
        if (value instanceof Collection) {
            return List.copyOf((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Arrays.stream(value.toString().split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static Date date(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.chars().allMatch(Character::isDigit)) {
            return new Date(Long.parseLong(text));
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }

    /** A base-data object by entity and id, with every column of its row; null for no id or no row. */
    public static DynamicObject baseData(String entity, Object id) {
        if (id == null || "".equals(id.toString().trim())) {
            return null;
        }
        Map<String, Object> row = Store.row(entity, Expr.decimal(id.toString()).longValue());
        return row == null ? null : new DynamicObject(row);
    }
}
