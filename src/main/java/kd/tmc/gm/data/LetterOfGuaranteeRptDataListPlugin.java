/*
 * Builds the grouped data set behind the letter-of-guarantee report. queryDataSet calls init
 * first, which reads the query parameters into paramMap, derives the group and order strings from
 * the statistic dimension and fills filterList. The matching audited letters are then queried from
 * either the sent or the received letter entity. When the dimension includes finorginfo at level
 * 1, amounts are rolled up to the bank category. For received letters, applyorg columns are
 * renamed to beneficiary before amounts are summed per group; sumNameField and groupFields read
 * the paramMap that init leaves behind.
 */
package kd.tmc.gm.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;
import kd.tmc.gm.common.enums.BizStatusEnum;
import kd.tmc.gm.helper.GmReportHelper;

public class LetterOfGuaranteeRptDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    // 查询参数
    private Map<String, Object> paramMap = null;
    // 分组字段
    private String groupString = null;
    // 排序字段
    private String orderString = null;
    // 查询条件
    private final List<QFilter> filterList = new ArrayList<>(12);

    // 发出保函查询字段
    private static final String LETTER_FIELDS = "id,finorginfo.bank_cate.id bankcateid,finorginfo.bank_cate.name bankcatename, "
        + "applyorg,applyorg.name applyorgtext,finorginfo,finorginfo.name finorginfotext,"
        + "guaranteetype,guaranteetype.name guaranteetypetext,currency,currency.name currencytext,amount";
    // 接收保函查询字段
    private static final String RECEIVE_FIELDS = "id,finorginfo.bank_cate.id bankcateid,finorginfo.bank_cate.name bankcatename, "
        + "applyorg,applyorg.name applyorgtext,finorginfo,finorginfo.name finorginfotext,"
        + "guaranteetype,guaranteetype.name guaranteetypetext,currency,currency.name currencytext,amount";

    /**
     * Sums amount per dimension group, with names alongside ids, for the filters in param.
     */
    public DataSet queryDataSet(ReportQueryParam param) {
        init(param);

        DataSet bizDataSet = queryBillDataSet();
        // At finorginfo level 1, rows whose institution has a bank category are grouped by that
        // category instead of by institution.
        if (isFinorgAndBankLevel1()) {
            // bankcateid 0 marks an institution with no bank category; those rows keep their own
            // institution.
            DataSet bankDataSet = bizDataSet.copy().filter("bankcateid != 0");
            DataSet notBankDataSet = bizDataSet.copy().filter("bankcateid = 0");
            // Aliasing bankcateid and bankcatename to finorginfo and finorginfotext gives both
            // sets the same columns, which the union needs.
            DataSet bankDataSetNew = bankDataSet.select("id,applyorg ,applyorgtext,guaranteetype,guaranteetypetext,bankcateid finorginfo,bankcatename finorginfotext,currency,currencytext,amount");
            DataSet notBankDataSetNew = notBankDataSet.select("id,applyorg ,applyorgtext,guaranteetype,guaranteetypetext,finorginfo,finorginfotext,currency,currencytext,amount");
            bizDataSet = bankDataSetNew.union(notBankDataSetNew);
        }

        // Must run before groupBy, because for received letters groupString names beneficiary
        // columns that exist only after the rename.
        bizDataSet = replaceFields(bizDataSet);

        // For example, statdim "applyorg_currency" groups by applyorg, currency, applyorgtext and
        // currencytext and sums amount in each group.
        return bizDataSet.copy().groupBy(this.groupString.split(",")).sum("amount").finish();
    }

	/**
	 * 特殊处理统计维度==财务组织 且层级==1 的情况
	 * @return boolean
	 */
    private boolean isFinorgAndBankLevel1() {
        String statdim = (String) paramMap.get("filter_statdim"),
            level = (String) paramMap.get("filter_level");
        // Any dimension containing finorginfo counts, such as "finorginfo_currency", but only when
        // level is exactly "1".
        return statdim.contains("finorginfo") && "1".equals(level);
    }

    private DataSet queryBillDataSet() {
        String bizType = (String) paramMap.get("filter_biztype");
        // Any biztype other than "send" is treated as received letters.
        if ("send".equals(bizType)) {
            return QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_letterofguarantee", "gm_letterofguarantee",
                LETTER_FIELDS, filterList.toArray(new QFilter[0]), orderString);
        }
        // A received letter holds the beneficiary in applyorg, which replaceFields renames only after
        // the query, so the query orders by applyorg.
        return QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_receiveletter", "gm_receiveletter",
            RECEIVE_FIELDS, filterList.toArray(new QFilter[0]), orderString.replace("beneficiary", "applyorg"));
    }

    /**
     * 构建查询参数和条件
     * @param reportQueryParam ReportQueryParam
     */
    private void init(ReportQueryParam reportQueryParam) {
        paramMap = transQueryParam(reportQueryParam);
        paramMap.putAll(reportQueryParam.getCustomParam());
        // 组装过滤对象
        FilterInfo filters = reportQueryParam.getFilter();

        // 分组维度
        String dimension = (String) paramMap.get("filter_statdim");
        // statdim joins dimension fields with underscores. For "applyorg_currency" this yields
        // "applyorg,currency,applyorgtext,currencytext" after the loop.
        StringBuilder group = new StringBuilder(dimension.replaceAll("_", ","));
        String[] dimensions = dimension.split("_");
        for (String s : dimensions) {
            group.append(',').append(s).append("text");

        }
        groupString = group.toString();
        orderString = dimension.replaceAll("_", ",");

        // 财务组织
        DynamicObjectCollection finorginfo = (DynamicObjectCollection) paramMap.get("filter_finorginfo");
        // 币种
        FilterItemInfo currency = filters.getFilterItem("filter_currency");

        // 获取查询范围
        String bizType = (String) paramMap.get("filter_biztype");
        if ("send".equals(bizType)) {
            // Sent letters are limited to the organisations picked in the standard org filters.
            // When none are found, an empty list is still passed instead of dropping the
            // condition.
            List<Long> applyOrg = getQueryOrgIds(reportQueryParam);
            filterList.add(new QFilter("applyorg", "in",
                    EmptyUtil.isNoEmpty(applyOrg) ? applyOrg : new ArrayList<>(10)));
        } else {
            // Received letters hold the beneficiary in applyorg, so the beneficiary org filters
            // drive the applyorg condition.
            List<Long> beneficiary = getQueryOrgIds(reportQueryParam,
                "filter_beneficiary_org",
                "filter_beneficiary_orgv");

            filterList.add(new QFilter("applyorg", "in",
                    EmptyUtil.isNoEmpty(beneficiary) ? beneficiary : new ArrayList<>(10)));
        }

        // 财务组织
        if (EmptyUtil.isNoEmpty(finorginfo)){
            // Collects the ids of the chosen finance institutions; the condition is added only
            // when at least one was chosen.
            List<Long> ids = finorginfo.stream()
                .map(f -> f.getLong("id"))
                .collect(Collectors.toList());

            filterList.add(new QFilter("finorginfo", "in", ids));
        }
        // 币种
        GmReportHelper.dealFilter(filterList, "currency.id", currency);

        // 开始日期
        String startDate = (String) paramMap.get("filter_startdate");
        if (EmptyUtil.isNotEmpty(startDate)) {
            // The start-date condition uses the filter_startdate value together with the
            // startdateranges setting from paramMap.
            filterList.add(GmReportHelper.buildDateRangesFilter(startDate, "startdate", "startdateranges", paramMap));
        }
        List<String> bizStatus = new ArrayList<>();
        bizStatus.add(BizStatusEnum.REGISTERED.getValue());
        // 已取消
        boolean hasCanceled = (Boolean)paramMap.get("filter_hascanceled");
        // 已认领
        boolean hasClaimed = (Boolean)paramMap.get("filter_hasclaimed");
        bizStatus.add(BizStatusEnum.CLAIMED.getValue());
        bizStatus.add(BizStatusEnum.CANCELLED.getValue());
        // Registered, claimed and cancelled letters all pass the status filter; the cutoff-date
        // block below removes claimed or cancelled ones unless the matching checkbox is ticked.
        filterList.add(new QFilter("bizstatus", "in", bizStatus));

        // 查截止日期
        FilterItemInfo cutoffdate = filters.getFilterItem("filter_cutoffdate");
        // Without a cutoff date, no start, claim or cancel date condition is applied.
        if (EmptyUtil.isNoEmpty(cutoffdate.getValue())) {
            // 开始日期不晚于截止日期
            Date filtercutoffdate = (Date) cutoffdate.getValue();
            QFilter startdateFilter =  new QFilter("startdate", "<=", filtercutoffdate);
            // With hasClaimed off, a letter counts only if it was not claimed by the cutoff. For
            // example, with cutoff the 30th, a claimdate of the 20th excludes it, while the 31st
            // or an empty claimdate keeps it.
            if (!hasClaimed){
                QFilter claimDateFilter =new QFilter("claimdate", ">", filtercutoffdate)
                    .or(new QFilter("claimdate", "is null", null));
                startdateFilter = startdateFilter.and(claimDateFilter);
            }
            // Applies the same rule to canceldate when cancelled letters are not requested.
            if (!hasCanceled){
                QFilter cancelDateFilter =new QFilter("canceldate", ">", filtercutoffdate)
                    .or(new QFilter("canceldate", "is null", null));
                startdateFilter = startdateFilter.and(cancelDateFilter);
            }
            filterList.add(startdateFilter);
        }
        // Only audited bills are reported.
        filterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
    }

    /**
     * 查询接收保函时，将申请组织字段改为受益人
     * @param bizDataSet DataSet
     * @return DataSet
     */
    private DataSet replaceFields(DataSet bizDataSet) {
        // Builds the select list from the current columns, so every other column passes through
        // unchanged.
        String[] fields = bizDataSet.getRowMeta().getFieldNames();
        String bizType = (String) paramMap.get("filter_biztype");
        if (!"send".equals(bizType)) {
            for (int index = 0; index < fields.length; index++) {
                String field = fields[index];
                if (field.equals("applyorg")) {
                    // The space form is a select alias, so the column is renamed to beneficiary
                    // while keeping its values.
                    fields[index] = "applyorg beneficiary";
                }
                if (field.equals("applyorgtext")) {
                    fields[index] = "applyorgtext beneficiarytext";
                }
            }
        }
        return bizDataSet.select(fields);
    }

    /**
     * 合计字段
     *
     * @return 合计字段
     */
    public List<String> sumAmountFields() {
        // A single summed column, amount_report, is reported.
        List<String> fields = new ArrayList<>();
        fields.add("amount_report");
        return fields;
    }

    /**
     * 文本定义名称
     *
     * @return String
     */
    public String sumNameField() {
        // Checks run in this order and the first match wins: "applyorg_finorginfo" gives
        // applyorgtext. A dimension matching none of them falls back to currencytext.
        String dimension = (String) paramMap.get("filter_statdim");
        if (dimension.contains("applyorg")) {
            return "applyorgtext";
        }
        if (dimension.contains("beneficiary")) {
            return "beneficiarytext";
        }
        if (dimension.contains("finorginfo")) {
            return "finorginfotext";
        }
        if (dimension.contains("guaranteetype")) {
            return "guaranteetypetext";
        }
        return "currencytext";
    }

    /**
     * 分组 维度字段
     * @return 分组 维度字段
     */
    @Override
    public List<String> groupFields() {
        // With two or more dimensions, only the first one and its text field form the tree
        // grouping. For example, "finorginfo_currency" gives finorginfo and finorginfotext. A
        // single dimension defers to the base class.
        String[] dimensions = ((String) paramMap.get("filter_statdim")).split("_");
        int dimensionLength = dimensions.length;
        if (dimensionLength >= 2){
            List<String> groups = new ArrayList<>(3);
            groups.add(dimensions[0]);
            groups.add(dimensions[0] + "text");
            return groups;
        }
        return super.groupFields();
    }
    /**
     * 金额字段
     *
     * @return 金额字段
     */
    public List<String> amountFields() {
        List<String> fields = new ArrayList<>();
        fields.add("amount_report");
        return fields;
    }
}
