/*
 * Builds one open report from its FormMeta: a FormModel, an edit control for each filter field (a
 * ComboEdit for the combo kind), the list, filter and toolbar controls, and the plugins, created
 * by reflection in metadata order. open then calls registerListener, initDefaultQueryParam and
 * afterBindData on every plugin, in that order. click and item reach only the plugins registered
 * through addListeners, keyed by kind and control key. search rebuilds the query parameter from
 * the model and stops at the first plugin whose verifyQuery is false. Otherwise it runs
 * beforeQuery, then a new data plugin instance, turns the values of columns with an entity into
 * base-data objects and, for a tree report, orders the rows depth first under their parents.
 * showForm keeps the last list shown, for pick, and opens one of the project's reports as a nested
 * form.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in host: the platform's form runtime for one open report. It builds the plugins, model,
 * view and controls from the form's metadata, fires the events the platform fires, runs the
 * report search through the data plugin, and records tips and the forms it was asked to show.
 */
public class ReportForm implements IFormView {
    private final FormMeta meta;
    private final FormShowParameter showParameter;
    private final FormModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final ReportList list = new ReportList("reportlistap");
    private final List<AbstractReportFormPlugin> plugins = new ArrayList<>();
    private final Map<String, List<AbstractReportFormPlugin>> listeners = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private ListShowParameter pickList;
    private ReportForm openedReport;
    private int searches;

    private ReportForm(FormMeta meta, FormShowParameter showParameter) {
        this.meta = meta;
        this.showParameter = showParameter;
        this.model = new FormModel(this);
        meta.fields.forEach((key, field) -> {
            FieldProp prop = new FieldProp(key, field.getString("caption"));
            controls.put(key, "combo".equals(field.getString("kind")) ? new ComboEdit(prop) : new FieldEdit(prop));
        });
        controls.put(list.getKey(), list);
        controls.put("reportfilterap", new ReportFilter("reportfilterap", this::search));
        controls.put("toolbarap", new Control("toolbarap"));
    }

    /** Opens a report as a user does from the menu. */
    public static ReportForm open(String formId) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** Opens a report with the given show parameter: registerListener, initDefaultQueryParam, afterBindData. */
    public static ReportForm open(FormShowParameter parameter) {
        FormMeta meta = FormMeta.load(parameter.getFormId());
        if (meta == null) {
            throw new IllegalArgumentException("no report form " + parameter.getFormId());
        }
        ReportForm form = new ReportForm(meta, parameter);
        try {
            for (String plugin : meta.plugins) {
                AbstractReportFormPlugin instance = (AbstractReportFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
                instance.setForm(form);
                form.plugins.add(instance);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventObject event = new EventObject(form);
        form.plugins.forEach(p -> p.registerListener(event));
        ReportQueryParam queryParam = form.queryParam();
        form.plugins.forEach(p -> p.initDefaultQueryParam(queryParam));
        form.plugins.forEach(p -> p.afterBindData(event));
        return form;
    }

    FormMeta meta() {
        return meta;
    }

    public FormModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    public void addListeners(AbstractReportFormPlugin plugin, String kind, String... keys) {
        for (String key : keys) {
            listeners.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>()).add(plugin);
        }
    }

    void propertyChanged(String key, Object oldValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(((FieldEdit) controls.get(key)).getProperty(), oldValue);
        plugins.forEach(p -> p.propertyChanged(args));
    }

    // ------------------------------------------------------------ user actions

    /** Sets a filter field as a user does. */
    public void set(String key, Object value) {
        model.setValue(key, value);
    }

    /** Types text into a field: the post-back check runs first, and a cancel keeps the old value. */
    public void type(String key, String text) {
        BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(controls.get(key), text);
        plugins.forEach(p -> p.beforeFieldPostBack(event));
        if (!event.isCancel()) {
            model.setValue(key, text);
        }
    }

    public void click(String key) {
        EventObject event = new EventObject(controls.get(key));
        listeners.getOrDefault("click:" + key, List.of()).forEach(p -> p.click(event));
    }

    /** Closes the list the last click opened, with the rows of those ids that pass its filters chosen. */
    public void pick(List<Long> ids) {
        ListShowParameter shown = pickList;
        if (shown == null) {
            throw new IllegalStateException("no list is open to pick from");
        }
        pickList = null;
        List<QFilter> filters = new ArrayList<>(shown.getListFilterParameter().getQFilters());
        filters.add(new QFilter("id", "in", ids));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Row row : QueryServiceHelper.queryDataSet("host", shown.getFormId(), "id,name", filters.toArray(new QFilter[0]), "id")) {
            rows.add(new ListSelectedRow(row.getLong("id"), row.getString("name")));
        }
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            ((AbstractReportFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), rows));
        }
    }

    public void item(String key) {
        ItemClickEvent event = new ItemClickEvent(controls.get("toolbarap"), key);
        listeners.getOrDefault("item:toolbarap", List.of()).forEach(p -> p.itemClick(event));
    }

    public void operation(String key) {
        AfterDoOperationEventArgs event = new AfterDoOperationEventArgs(this, key);
        plugins.forEach(p -> p.afterDoOperation(event));
    }

    /** Clicks the link in a row (from 1) and column of the list; an empty cell shows no link, so nothing happens. */
    public void link(int row, String field) {
        boolean isLink = list.getColumns().stream().anyMatch(c -> c instanceof ReportColumn
                && ((ReportColumn) c).getFieldKey().equals(field) && ((ReportColumn) c).isLink());
        if (!isLink) {
            throw new IllegalArgumentException(field + " is not a link column of the list");
        }
        Object value = list.getRows().get(row - 1).get(field);
        if (value == null || "".equals(value)) {
            return;
        }
        HyperLinkClickEvent event = new HyperLinkClickEvent(list, field, row);
        list.getHyperClickListeners().forEach(l -> l.hyperLinkClick(event));
    }

    // ------------------------------------------------------------ search

    private ReportQueryParam queryParam() {
        FilterInfo filter = new FilterInfo();
        meta.fields.keySet().forEach(key -> {
            Object value = model.getValue(key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection objects = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(r -> objects.add(r.getDynamicObject("fbasedataid")));
                value = objects;
            }
            filter.addFilterItem(key, value);
        });
        return new ReportQueryParam(filter);
    }

    /** The report search: every verifyQuery must pass, then beforeQuery, the data plugin's query and the list's rows. */
    public void search() {
        list.getColumns().clear();
        list.getColumns().addAll(meta.columns);
        ReportQueryParam param = queryParam();
        for (AbstractReportFormPlugin plugin : plugins) {
            if (!plugin.verifyQuery(param)) {
                return;
            }
        }
        plugins.forEach(p -> p.beforeQuery(param));
        TreeReportListEvent tree = new TreeReportListEvent(this);
        plugins.forEach(p -> p.setTreeReportList(tree));
        DataSet result;
        try {
            result = ((AbstractReportListDataPlugin) Class.forName(meta.dataPlugin).getDeclaredConstructor().newInstance()).query(param, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<DynamicObject> rows = new ArrayList<>();
        if (result != null) {
            String[] names = result.getRowMeta().getFieldNames();
            for (Row row : result) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    Object value = row.get(i);
                    String entity = meta.entityOfColumn(names[i]);
                    values.put(names[i], entity != null && value != null ? FormModel.baseData(entity, value) : value);
                }
                rows.add(new DynamicObject(values));
            }
        }
        list.setRows(tree.isTreeReportList() ? treeOrder(rows) : rows);
        searches++;
    }

    /** Each row right after its parent (rowid/pid), depth first; rows whose parent is not shown are roots. */
    private static List<DynamicObject> treeOrder(List<DynamicObject> rows) {
        Map<String, List<DynamicObject>> children = new HashMap<>();
        Map<String, DynamicObject> byId = new HashMap<>();
        rows.forEach(r -> byId.putIfAbsent(r.getString("rowid"), r));
        List<DynamicObject> roots = new ArrayList<>();
        for (DynamicObject row : rows) {
            String pid = row.getString("pid");
            if (pid != null && byId.containsKey(pid) && !pid.equals(row.getString("rowid"))) {
                children.computeIfAbsent(pid, k -> new ArrayList<>()).add(row);
            } else {
                roots.add(row);
            }
        }
        List<DynamicObject> ordered = new ArrayList<>();
        roots.forEach(r -> visit(r, children, ordered));
        return ordered;
    }

    private static void visit(DynamicObject row, Map<String, List<DynamicObject>> children, List<DynamicObject> ordered) {
        if (ordered.contains(row)) {
            return;
        }
        ordered.add(row);
        children.getOrDefault(row.getString("rowid"), List.of()).forEach(c -> visit(c, children, ordered));
    }

    // ------------------------------------------------------------ view

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    /**
     * This only records the text for getTips, where the platform's view shows it to the user as a
     * tip.
     */
    @Override
    public void showTipNotification(String text) {
        tips.add(text);
    }

    /** Records the form; a list is kept for picking, and one of the project's reports opens. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        if (parameter instanceof ListShowParameter) {
            pickList = (ListShowParameter) parameter;
        } else if (FormMeta.load(parameter.getFormId()) != null) {
            ReportShowParameter sent = new ReportShowParameter();
            sent.setFormId(parameter.getFormId());
            sent.getOpenStyle().setShowType(parameter.getOpenStyle().getShowType());
            sent.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
            openedReport = open(sent);
        }
    }

    /**
     * This does nothing here, where the platform's view refreshes the named control on the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (controls.get(key) instanceof FieldEdit) {
                ((FieldEdit) controls.get(key)).setEnabled(enable);
            }
        }
    }

    public List<String> getTips() {
        return tips;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public ReportForm getOpenedReport() {
        return openedReport;
    }

    public ReportList getList() {
        return list;
    }

    public List<DynamicObject> getRows() {
        return list.getRows();
    }

    public int getSearches() {
        return searches;
    }
}
