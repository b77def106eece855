package kd.tmc.gm.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.gm.common.enums.GuaranteeTypeEnum;
import kd.tmc.gm.constant.GmReportResConst;

/**
 * Filters and captions shared by the guarantee report data plugins.
 */
public class GmReportHelper {

    /** Narrows the contracts to those of the queried orgs. */
    public static void getOrgFilter(List<Long> orgIds, List<QFilter> filters) {
        // Added every time it is called, even when orgIds is empty.
        filters.add(new QFilter("org", "in", orgIds));
    }

    /**
     * Narrows the contracts by the guarantor, creditor and guaranteed party chosen on the panel:
     * the type, and the picked ids (page cache, comma-joined) or, for type 'other', the typed text.
     */
    public static void getGuaranFilter(Map<String, Object> paramMap, List<QFilter> filters) {
        addPartyFilter(paramMap, filters, "filter_guaranteetype", "filter_guaranteeorgid", "filter_guaranteeorgtext",
                "entry_guaranteeorg.a_guaranteetype", "entry_guaranteeorg.a_guaranteeorg", "entry_guaranteeorg.a_guaranteeorgtext");
        addPartyFilter(paramMap, filters, "filter_creditortype", "filter_creditorid", "filter_creditortext",
                "creditortype", "creditor", "creditortext");
        addPartyFilter(paramMap, filters, "filter_reguatype", "filter_reguaid", "filter_reguatext",
                "entry_guaranteedorg.b_reguaranteetype", "entry_guaranteedorg.b_guaranteedorg", "entry_guaranteedorg.b_guaranteedorgtext");
    }

    private static void addPartyFilter(Map<String, Object> paramMap, List<QFilter> filters, String typeKey, String idKey, String textKey,
                                       String typeField, String idField, String textField) {
        String type = (String) paramMap.get(typeKey);
        // An org party may be stored under either org type.
        if (GuaranteeTypeEnum.TMCORG.getValue().equals(type) || GuaranteeTypeEnum.ORG.getValue().equals(type)) {
            filters.add(new QFilter(typeField, "in", Arrays.asList(GuaranteeTypeEnum.TMCORG.getValue(), GuaranteeTypeEnum.ORG.getValue())));
        } else if (EmptyUtil.isNoEmpty(type)) {
            // Any other non-empty type must match exactly; an empty type leaves the type column
            // unfiltered.
            filters.add(new QFilter(typeField, "=", type));
        }
        // Type 'other' matches only on the typed text; cached ids are ignored for it.
        if (GuaranteeTypeEnum.OTHER.getValue().equals(type)) {
            Object text = paramMap.get(textKey);
            if (EmptyUtil.isNoEmpty(text)) {
                filters.add(new QFilter(textField, "=", text));
            }
        } else {
            Object ids = paramMap.get(idKey);
            if (EmptyUtil.isNoEmpty(ids)) {
                // Ids come comma-joined from the page cache, e.g. "102,104" becomes [102, 104]; a
                // non-numeric piece throws NumberFormatException.
                filters.add(new QFilter(idField, "in", Arrays.stream(ids.toString().split(",")).map(Long::valueOf).collect(Collectors.toList())));
            }
        }
    }

    /** Contracts whose guarantee period overlaps begin..cut-off; an open end on either side always overlaps. */
    public static QFilter getDateFilter(FilterItemInfo beginDate, FilterItemInfo cutOffDate) {
        QFilter filter = null;
        // Without a cut-off there is no bound on the begin date; with neither date set this
        // returns null, so callers must handle null.
        if (EmptyUtil.isNoEmpty(cutOffDate.getValue())) {
            filter = QFilter.isNull("begindate").or(new QFilter("begindate", "<=", cutOffDate.getValue()));
        }
        if (EmptyUtil.isNoEmpty(beginDate.getValue())) {
            QFilter end = QFilter.isNull("enddate").or(new QFilter("enddate", ">=", beginDate.getValue()));
            // AND-joined, so both bounds apply when both dates are set.
            filter = filter == null ? end : filter.and(end);
        }
        return filter;
    }

    /** Adds field = the item's id, or field in the ids of its collection, when the item has a value. */
    public static void dealFilter(List<QFilter> filters, String field, FilterItemInfo item) {
        // A null item or empty value adds nothing.
        Object value = item == null ? null : item.getValue();
        if (EmptyUtil.isEmpty(value)) {
            return;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(o -> ids.add(o.getPkValue()));
            filters.add(new QFilter(field, "in", ids));
        } else {
            // A single object filters by its primary key; any other value is compared as it
            // stands.
            filters.add(new QFilter(field, "=", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
        }
    }

    /**
     * The date range a start-date choice gives: custom, between the range fields PREFIX_startdate
     * and PREFIX_enddate; thismonth and thisyear, the current month or year.
     */
    public static QFilter buildDateRangesFilter(String choice, String field, String rangePrefix, Map<String, Object> paramMap) {
        Object start = paramMap.get(rangePrefix + "_startdate");
        Object end = paramMap.get(rangePrefix + "_enddate");
        // Every non-custom choice is computed from today; anything but thisyear, null included,
        // gives the current month.
        if (!"custom".equals(choice)) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Midnight on day 1 starts the period; thisyear also moves back to January.
            c.set(Calendar.DAY_OF_MONTH, 1);
            if ("thisyear".equals(choice)) {
                c.set(Calendar.MONTH, Calendar.JANUARY);
            }
            start = c.getTime();
            // The end is one millisecond before the next period, e.g. in a 30-day month, day 1
            // 00:00:00.000 to day 30 23:59:59.999.
            c.add("thisyear".equals(choice) ? Calendar.YEAR : Calendar.MONTH, 1);
            end = new Date(c.getTimeInMillis() - 1);
        }
        return new QFilter(field, ">=", start).and(field, "<=", end);
    }

    /** The type column of a dimension's party: creditortype for creditor, guaranteetype for guaranteeorg. */
    public static String getType(String idField) {
        // Any field other than creditor maps to guaranteetype.
        return "creditor".equals(idField) ? "creditortype" : "guaranteetype";
    }

    /** The caption of a party type's block total. */
    public static String getTotalCaption(String type) {
        if (GuaranteeTypeEnum.TMCBANK.getValue().equals(type)) {
            return GmReportResConst.getGmReportResConst18();
        }
        if (GuaranteeTypeEnum.TMCNOTBANK.getValue().equals(type)) {
            return GmReportResConst.getGmReportResConst19();
        }
        if (GuaranteeTypeEnum.PARTNER.getValue().equals(type)) {
            return GmReportResConst.getGmReportResConst22();
        }
        if (GuaranteeTypeEnum.OTHER.getValue().equals(type)) {
            return GmReportResConst.getGmReportResConst23();
        }
        // ORG, TMCORG and any unknown or empty type share this default caption.
        return GmReportResConst.getGmReportResConst21();
    }

    /**
     * A select list that gives category rows the columns of the data rows: the category name in the
     * dimension's text column, currency kept, every other column empty.
     */
    public static String genRootTypeFields(DataSet ds, String groupString) {
        // The dimension is the first entry of groupString, e.g. "guaranteeorg,currency" gives
        // guaranteeorgtext.
        String textField = groupString.split(",")[0] + "text";
        // Keeps the dataset's column order, so category rows line up column for column with the
        // data rows.
        return Arrays.stream(ds.getRowMeta().getFieldNames())
                .map(f -> f.equals(textField) ? "name " + f : f.equals("currency") ? f : "null " + f)
                .collect(Collectors.joining(","));
    }
}
