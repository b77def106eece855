package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.report.ReportColumn;

/**
 * Stand-in host: a report form's metadata, read from forms/FORMID.json on the class path (shipped
 * with the main code). It names the form plugins in order, the data plugin, the filter fields
 * (key, kind, caption, combo values, base-data entity, default) and the list columns.
 */
public final class FormMeta {
    public final String id;
    public final List<String> plugins = new ArrayList<>();
    public final String dataPlugin;
    public final Map<String, JSONObject> fields = new LinkedHashMap<>();
    public final List<ReportColumn> columns = new ArrayList<>();

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        json.getJSONArray("plugins").forEach(p -> plugins.add((String) p));
        dataPlugin = json.getString("dataPlugin");
        for (Object f : json.getJSONArray("fields")) {
            fields.put(((JSONObject) f).getString("key"), (JSONObject) f);
        }
        for (Object c : json.getJSONArray("columns")) {
            JSONObject column = (JSONObject) c;
            columns.add(new ReportColumn(column.getString("key"), column.getString("entity"), column.getBooleanValue("link")));
        }
    }

    /** The metadata of a form, or null when the form is not one of the project's reports. */
    public static FormMeta load(String formId) {
        try (InputStream in = FormMeta.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? null : new FormMeta(formId, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String entityOfColumn(String key) {
        return columns.stream().filter(c -> c.getFieldKey().equals(key)).findFirst().map(ReportColumn::getEntity).orElse(null);
    }
}
