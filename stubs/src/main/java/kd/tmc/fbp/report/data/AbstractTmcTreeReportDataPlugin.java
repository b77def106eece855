package kd.tmc.fbp.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.Expr;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Stand-in for the treasury base library's report data base. query runs queryDataSet; when that
 * gives rows it converts amounts into the stat currency and unit, adds subtotal rows per
 * groupFields() when filter_isshowsubtotal is true and a total row unless filter_isshowtotal is
 * false, then hands the result to reDealResultDataSet. Subtotal and total rows have sumlevel 1.
 */
public abstract class AbstractTmcTreeReportDataPlugin extends AbstractReportListDataPlugin {
    protected String sumField = "sumlevel";

    public abstract DataSet queryDataSet(ReportQueryParam param);

    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam param) {
        return dataSet;
    }

    @Override
    public DataSet query(ReportQueryParam param, Object selectedObj) {
        DataSet ds = queryDataSet(param);
        if (ds != null && !ds.isEmpty()) {
            Map<String, Object> paramMap = transQueryParam(param);
            paramMap.putAll(param.getCustomParam());
            if (isNeedDimCurrency()) {
                ds = addExchangeRateAndCurrencyUnit(ds, paramMap);
            }
            if (!fields(ds).contains(sumField)) {
                ds = ds.addField("0", sumField);
            }
            if (Boolean.TRUE.equals(paramMap.get("filter_isshowsubtotal")) && !groupFields().isEmpty()) {
                ds = withSubTotals(ds);
            }
            if (!Boolean.FALSE.equals(paramMap.get("filter_isshowtotal"))) {
                ds = ds.union(addAllTotalDataSet(ds, sumAmountFields(), sumNameField()));
            }
        }
        return reDealResultDataSet(ds, param);
    }

    /** Each group's rows followed by its subtotal row, groups in order of first appearance. */
    private DataSet withSubTotals(DataSet ds) {
        String[] names = ds.getRowMeta().getFieldNames();
        Map<List<Object>, List<Object[]>> groups = group(ds, groupFields());
        List<Object[]> subTotals = rows(addSubTotalDataSet(ds, groupFields(), amountFields(), sumNameField()));
        List<Object[]> out = new ArrayList<>();
        int i = 0;
        for (List<Object[]> members : groups.values()) {
            out.addAll(members);
            out.add(subTotals.get(i++));
        }
        return new DataSet(names, out);
    }

    protected boolean isNeedDimCurrency() {
        return true;
    }

    protected String getCurrencyField() {
        return "currency";
    }

    protected List<String> orinalAmountField() {
        return Arrays.asList("amount");
    }

    public List<String> sumAmountFields() {
        return new ArrayList<>();
    }

    public List<String> amountFields() {
        return sumAmountFields();
    }

    public List<String> groupFields() {
        return new ArrayList<>();
    }

    public String sumNameField() {
        return null;
    }

    /** Hook of the platform's base; no flow here calls it. */
    public String customFields() {
        return "";
    }

    /** Hook of the platform's base; no flow here calls it. */
    public Pair<String, String> getBizAndReportOrgProp() {
        return null;
    }

    /** The filter's items as a map of field to value. */
    protected Map<String, Object> transQueryParam(ReportQueryParam param) {
        Map<String, Object> map = new HashMap<>();
        for (FilterItemInfo item : param.getFilter().getFilterItems()) {
            map.put(item.getPropName(), item.getValue());
        }
        return map;
    }

    protected List<Long> getQueryOrgIds(ReportQueryParam param) {
        return getQueryOrgIds(param, "filter_org", "filter_orgview");
    }

    /**
     * By org view: the chosen orgs and their descendants in the view, or the whole view when none
     * is chosen. By org: the chosen orgs, or every org when none is chosen.
     */
    protected List<Long> getQueryOrgIds(ReportQueryParam param, String orgField, String orgViewField) {
        Map<String, Object> map = transQueryParam(param);
        DynamicObjectCollection orgs = (DynamicObjectCollection) map.get(orgField);
        Set<Long> chosen = new LinkedHashSet<>();
        if (orgs != null) {
            orgs.forEach(o -> chosen.add(o.getLong("id")));
        }
        DynamicObject view = (DynamicObject) map.get(orgViewField);
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(map.get("filter_queryway")) && view != null) {
            Map<Long, List<Long>> children = new HashMap<>();
            List<Long> all = new ArrayList<>();
            for (Row row : TmcOrgDataHelper.getOrgDateSet(view.getLong("id"))) {
                all.add(row.getLong("rowid"));
                children.computeIfAbsent(row.getLong("pid"), k -> new ArrayList<>()).add(row.getLong("rowid"));
            }
            if (chosen.isEmpty()) {
                return all;
            }
            List<Long> result = new ArrayList<>();
            List<Long> pending = new ArrayList<>(chosen);
            while (!pending.isEmpty()) {
                Long org = pending.remove(0);
                if (!result.contains(org)) {
                    result.add(org);
                    pending.addAll(children.getOrDefault(org, List.of()));
                }
            }
            return result;
        }
        if (!chosen.isEmpty()) {
            return new ArrayList<>(chosen);
        }
        List<Long> all = new ArrayList<>();
        QueryServiceHelper.queryDataSet("AbstractTmcTreeReportDataPlugin", "bos_org", "id", null, "id").forEach(r -> all.add(r.getLong("id")));
        return all;
    }

    /**
     * Adds tarcurrency and rate (of each row's currency to filter_statcurrency) and, for each
     * original amount field f, f_report = f x rate / filter_currencyunit.
     */
    protected DataSet addExchangeRateAndCurrencyUnit(DataSet ds, Map<String, Object> paramMap) {
        List<Long> currencies = new ArrayList<>();
        for (Row row : ds) {
            Long currency = row.getLong(getCurrencyField());
            if (currency != null) {
                currencies.add(currency);
            }
        }
        DynamicObject statCurrency = (DynamicObject) paramMap.get("filter_statcurrency");
        DataSet rates = TmcBusinessBaseHelper.getExChangeDataSet(currencies, statCurrency == null ? null : statCurrency.getLong("id"),
                TmcOrgDataHelper.getCurrentOrgId(), DateUtils.getCurrentDate(), true);
        Object unit = paramMap.get("filter_currencyunit");
        List<String> right = new ArrayList<>(Arrays.asList("tarcurrency", "rate"));
        for (String field : orinalAmountField()) {
            right.add(field + " * rate / " + (EmptyUtil.isEmpty(unit) ? "1" : unit) + " " + field + "_report");
        }
        return ds.leftJoin(rates).on(getCurrencyField(), "tarcurrency")
                .select(ds.getRowMeta().getFieldNames(), right.toArray(new String[0])).finish();
    }

    protected DataSet addSubTotalDataSet(DataSet ds, List<String> groups, List<String> sumFields, String captionField) {
        return addSubTotalDataSet(ds, groups, sumFields, captionField, "小计");
    }

    /** A row per group (one when groups is empty) with ds's columns: the group values, the sums, the caption and sumlevel 1. */
    protected DataSet addSubTotalDataSet(DataSet ds, List<String> groups, List<String> sumFields, String captionField, String caption) {
        List<String> names = fields(ds);
        if (!names.contains(sumField)) {
            names.add(sumField);
        }
        List<Object[]> out = new ArrayList<>();
        for (List<Object[]> members : group(ds, groups).values()) {
            Object[] total = new Object[names.size()];
            groups.forEach(g -> total[names.indexOf(g)] = members.get(0)[names.indexOf(g)]);
            sumFields.forEach(f -> total[names.indexOf(f)] = GroupbyDataSet.total(members, names.indexOf(f)));
            if (captionField != null) {
                total[names.indexOf(captionField)] = caption;
            }
            total[names.indexOf(sumField)] = 1L;
            out.add(total);
        }
        return new DataSet(names.toArray(new String[0]), out);
    }

    protected DataSet addAllTotalDataSet(DataSet ds, List<String> sumFields, String captionField) {
        return addAllTotalDataSet(ds, sumFields, null, captionField, "合计");
    }

    /**
     * Totals of the detail rows: those that are no subtotal (sumlevel 0 or none) and, in a tree
     * (rowid/pid), no parent of another row, so rolled-up amounts are not counted twice.
     */
    protected DataSet addAllTotalDataSet(DataSet ds, List<String> sumFields, List<String> groups, String captionField, String caption) {
        List<String> names = fields(ds);
        int level = names.indexOf(sumField);
        int rowId = names.indexOf("rowid");
        int pid = names.indexOf("pid");
        List<Object[]> rows = rows(ds);
        Set<String> parents = new HashSet<>();
        if (rowId >= 0 && pid >= 0) {
            rows.forEach(r -> parents.add(Expr.text(r[pid])));
        }
        List<Object[]> details = rows.stream()
                .filter(r -> level < 0 || r[level] == null || Expr.compare(r[level], 0L) == 0)
                .filter(r -> rowId < 0 || pid < 0 || !parents.contains(Expr.text(r[rowId])))
                .collect(Collectors.toList());
        return addSubTotalDataSet(new DataSet(ds.getRowMeta().getFieldNames(), details), groups == null ? new ArrayList<>() : groups,
                sumFields, captionField, caption);
    }

    /**
     * Each row's sums become those of itself and its descendants (rowid/pid); keeps rowid, pid,
     * isgroupnode, level, sumlevel, the sums and keepFields, rows in their order.
     */
    protected DataSet getSumDataSetByLevel(DataSet tree, List<String> sumFields, String keepFields) {
        List<String> in = fields(tree);
        List<String> names = new ArrayList<>(Arrays.asList("rowid", "pid", "isgroupnode", "level", sumField));
        names.addAll(sumFields);
        Arrays.stream(keepFields.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(names::add);
        List<Object[]> rows = rows(tree);
        Map<String, List<Object[]>> children = children(rows, in);
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            List<Object[]> subtree = new ArrayList<>();
            collect(row, children, in, subtree);
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                int at = in.indexOf(names.get(i));
                values[i] = sumFields.contains(names.get(i)) ? GroupbyDataSet.total(subtree, at) : at < 0 ? null : row[at];
            }
            out.add(values);
        }
        return new DataSet(names.toArray(new String[0]), out);
    }

    /**
     * Under each row that has amounts of its own and children, a child row in sumDs's columns that
     * holds its own amounts (the parent's own share next to its descendants').
     */
    protected DataSet getSubDataSet(DataSet tree, List<String> sumFields, DataSet sumDs) {
        List<String> in = fields(tree);
        List<String> names = fields(sumDs);
        List<Object[]> rows = rows(tree);
        Map<String, List<Object[]>> children = children(rows, in);
        Map<String, Object[]> sums = new HashMap<>();
        rows(sumDs).forEach(r -> sums.put(Expr.text(r[names.indexOf("rowid")]), r));
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            String rowId = Expr.text(row[in.indexOf("rowid")]);
            boolean hasOwn = sumFields.stream().anyMatch(f -> EmptyUtil.isNoEmpty(row[in.indexOf(f)]));
            if (hasOwn && children.containsKey(rowId) && sums.containsKey(rowId)) {
                Object[] sub = sums.get(rowId).clone();
                sumFields.forEach(f -> sub[names.indexOf(f)] = row[in.indexOf(f)]);
                sub[names.indexOf("rowid")] = String.valueOf(DBServiceHelper.genGlobalLongId());
                sub[names.indexOf("pid")] = rowId;
                sub[names.indexOf("isgroupnode")] = 0L;
                Object level = row[in.indexOf("level")];
                sub[names.indexOf("level")] = level == null ? null : Expr.decimal(level).longValue() + 1;
                out.add(sub);
            }
        }
        return new DataSet(names.toArray(new String[0]), out);
    }

    /** Drops the rows with no amount in any of the sum fields, adding parentid (the pid). */
    protected DataSet removeNoDataTreeDs(DataSet tree, List<String> sumFields) {
        String hasAmount = sumFields.stream().map(f -> "(" + f + " is not null and " + f + " != 0)").collect(Collectors.joining(" or "));
        return tree.filter(hasAmount).addField("pid", "parentid");
    }

    /** id, rowid, name, pid (the parent field), isgroupnode 0 and level 2 of the entity's rows with those ids. */
    protected DataSet getBaseDataSetOfChilds(Set<Long> ids, String entity, String parentField) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), entity, "id,id rowid,name," + parentField + " pid,0 isgroupnode,2 level",
                new QFilter[]{new QFilter("id", "in", ids)}, "id");
    }

    /** rowid, name, pid 0, isgroupnode 1 and level 1 of the entity's rows with those ids. */
    protected DataSet getBaseDataSetOfParent(Set<Long> ids, String entity) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), entity, "id rowid,name,0 pid,1 isgroupnode,1 level",
                new QFilter[]{new QFilter("id", "in", ids)}, "id");
    }

    private static List<String> fields(DataSet ds) {
        return new ArrayList<>(Arrays.asList(ds.getRowMeta().getFieldNames()));
    }

    private static List<Object[]> rows(DataSet ds) {
        int n = ds.getRowMeta().getFieldNames().length;
        List<Object[]> rows = new ArrayList<>();
        for (Row row : ds) {
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) {
                values[i] = row.get(i);
            }
            rows.add(values);
        }
        return rows;
    }

    private static Map<List<Object>, List<Object[]>> group(DataSet ds, List<String> groups) {
        List<String> names = fields(ds);
        Map<List<Object>, List<Object[]>> grouped = new LinkedHashMap<>();
        for (Object[] row : rows(ds)) {
            List<Object> key = groups.stream().map(g -> Expr.norm(row[names.indexOf(g)])).collect(Collectors.toList());
            grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        return grouped;
    }

    private static Map<String, List<Object[]>> children(List<Object[]> rows, List<String> names) {
        Map<String, List<Object[]>> children = new HashMap<>();
        for (Object[] row : rows) {
            String pid = Expr.text(row[names.indexOf("pid")]);
            if (pid != null && !pid.equals(Expr.text(row[names.indexOf("rowid")]))) {
                children.computeIfAbsent(pid, k -> new ArrayList<>()).add(row);
            }
        }
        return children;
    }

    private static void collect(Object[] row, Map<String, List<Object[]>> children, List<String> names, List<Object[]> out) {
        if (out.contains(row)) {
            return;
        }
        out.add(row);
        children.getOrDefault(Expr.text(row[names.indexOf("rowid")]), List.of()).forEach(c -> collect(c, children, names, out));
    }
}
