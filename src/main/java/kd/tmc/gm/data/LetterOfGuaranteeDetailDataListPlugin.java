/*
 * Builds the letter-of-guarantee detail report from either issued or received letters. init merges
 * the panel and custom parameters into paramMap and derives the group and order strings from the
 * statistics dimension. It also fills filterList. queryBillData then reads gm_letterofguarantee
 * when filter_biztype is "send", and gm_receiveletter otherwise, with the same filters and
 * ordering. paramMap and groupString are read by sumNameField, groupFields and
 * getBizAndReportOrgProp, so queryDataSet must run before those are called.
 */
package kd.tmc.gm.data;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.apache.commons.lang3.tuple.Pair;

public class LetterOfGuaranteeDetailDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * These stay null until init runs.
     */
    private Map<String,Object> paramMap = null;
    private String groupString = null;
    private String orderString = null;
    private final List<QFilter> filterList = new ArrayList<>(12);

    private static final String COMMON_FIELDS = "id,billno,finorginfo.bank_cate.id bankcateid,finorginfo.bank_cate.name bankcatename,finorginfo,finorginfo.name finorginfotext,guaranteevariety.name guaranteevariety,guaranteetype,guaranteetype.name guaranteetypetext,currency,currency.name currencytext,amount";

    private static final String LETTER_FIELDS = "applyorg,applyorg.name applyorgtext,beneficiarytype,textbeneficiary,startdate,expiredate,comprehfeerate,feepaymentmethod";

    /**
     * Received letters alias applyorg as beneficiary and textbeneficiary as applier. The org id
     * and org text pair therefore differs by business type.
     */
    private static final String RECEIVE_FIELDS = "applyorg beneficiary,applyorg.name beneficiarytext,beneficiarytype appliertype,textbeneficiary applier,startdate,expiredate";

    @Override
    public DataSet queryDataSet(ReportQueryParam param) {
        init(param);
        return queryBillData();
    }

    private DataSet queryBillData() {
        // Any value other than "send", including a missing one, selects received letters.
        String bizType = (String) paramMap.get("filter_biztype");
        if ("send".equals(bizType)) {//发出保函
            return QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_letterofguarantee", "gm_letterofguarantee",
                    COMMON_FIELDS + "," + LETTER_FIELDS, filterList.toArray(new QFilter[0]), orderString);
        } else {//收到保函
            return QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_receiveletter", "gm_receiveletter",
                    COMMON_FIELDS + "," + RECEIVE_FIELDS, filterList.toArray(new QFilter[0]), orderString);
        }
    }

    private void init(ReportQueryParam reportQueryParam) {
        paramMap = this.transQueryParam(reportQueryParam);
        paramMap.putAll(reportQueryParam.getCustomParam());
        FilterInfo filters = reportQueryParam.getFilter();
        String dimension = (String) paramMap.get("filter_statdim");
        // The dimension must be present. For "finorginfo_currency" the group string becomes
        // "finorginfo,currency,finorginfotext,currencytext" and the order string becomes
        // "finorginfo,currency".
        StringBuilder group = new StringBuilder(dimension.replaceAll("_", ","));
        String[] dimensions = dimension.split("_");
        for (String s : dimensions) {
            group.append(',').append(s).append("text");
        }
        groupString = group.toString();
        orderString = dimension.replaceAll("_",",");

        DynamicObjectCollection finorginfo = (DynamicObjectCollection) paramMap.get("filter_finorginfo");
        FilterItemInfo currency = filters.getFilterItem("filter_currency");


        String bizType = (String) paramMap.get("filter_biztype");

        if ("send".equals(bizType)){
            List<Long> applyOrg = getQueryOrgIds(reportQueryParam);
            // When no org is resolved, the filter is still added, with an empty list instead of
            // being skipped.
            filterList.add(new QFilter("applyorg","in",EmptyUtil.isNoEmpty(applyOrg)?applyOrg:new ArrayList<>(10)));
        }else{
            // For received letters, orgs come from the beneficiary panel fields but are matched
            // against applyorg, the receiving org.
            List<Long> beneficiary = getQueryOrgIds(reportQueryParam, "filter_beneficiary_org", "filter_beneficiary_orgv");
            filterList.add(new QFilter("applyorg","in",EmptyUtil.isNoEmpty(beneficiary)?beneficiary:new ArrayList<>(10)));
        }

        if (EmptyUtil.isNoEmpty(finorginfo)){
            // Financial institutions are matched by their id values.
            List<Long> ids = finorginfo.stream().map((e)->e.getLong("id")).collect(Collectors.toList());
            filterList.add(new QFilter("finorginfo","in",ids));
        }


        String startDate = (String) paramMap.get("filter_startdate");
        if (EmptyUtil.isNotEmpty(startDate)){
            // The helper builds the range filter from the start date and its ranges parameter. It
            // runs only when a start date is chosen.
            filterList.add(GmReportHelper.buildDateRangesFilter(startDate, "startdate", "startdateranges", paramMap));
        }


        GmReportHelper.dealFilter(filterList,"currency.id",currency);
        filterList.add(new QFilter("billstatus","=", BillStatusEnum.AUDIT.getValue()));

        // Both flags are unboxed directly, so the parameters must be present.
        boolean hasCanceled = (boolean) paramMap.get("filter_hascanceled");
        boolean hasClaimed = (boolean) paramMap.get("filter_hasclaimed");

        Date filtercutoffdate = (Date) paramMap.get("filter_cutoffdate");
        // With a cut-off, only letters started on or before it are kept. A letter also needs a
        // claim date and cancel date after the cut-off or null, unless the matching checkbox is
        // ticked. So a letter claimed before the cut-off shows only when hasClaimed is set.
        if (EmptyUtil.isNoEmpty(filtercutoffdate)){
            QFilter startdateFilter = new QFilter("startdate","<=",filtercutoffdate);
            if (!hasClaimed){//未勾选已结案
                QFilter claimDateFilter = new QFilter("claimdate", ">", filtercutoffdate).or(new QFilter("claimdate", "is null", null));
                startdateFilter = startdateFilter.and(claimDateFilter);
            }

            if (!hasCanceled){//未勾选已销号
                QFilter cancelDateFilter = new QFilter("canceldate", ">", filtercutoffdate).or(new QFilter("canceldate", "is null", null));
                startdateFilter = startdateFilter.and(cancelDateFilter);
            }
            filterList.add(startdateFilter);
        }

        // The normal view hides letters still being registered. The detail lookup keeps only
        // registered, claimed or cancelled letters.
        boolean lookUpDetail = (boolean) paramMap.get("lookupdetail");
        if (!lookUpDetail){
            List<String> bizStatus = new ArrayList<>();
            bizStatus.add(BizStatusEnum.REGISTERING.getValue());
            filterList.add(new QFilter("bizstatus","not in",bizStatus));
        }else{
            List<String> bizStatus = new ArrayList<>();
            bizStatus.add(BizStatusEnum.REGISTERED.getValue());
            bizStatus.add(BizStatusEnum.CLAIMED.getValue());
            bizStatus.add(BizStatusEnum.CANCELLED.getValue());
            filterList.add(new QFilter("bizstatus","in",bizStatus));
        }

    }

    @Override
    public List<String> sumAmountFields(){
        List<String> fields = new ArrayList<>();
        fields.add("amount");
        fields.add("amount_report");
        return fields;
    }

    @Override
    public String sumNameField(){

        // The total's label follows the business type, using the applying org text for issued
        // letters and the beneficiary text for received ones.
        String bizType = (String) paramMap.get("filter_biztype");
        if ("send".equals(bizType))
        return "applyorgtext";
        else
            return "beneficiarytext";
    }

    @Override
    public List<String> groupFields() {
        // This splits the string built in init into the dimension fields and their text fields.
        return Arrays.stream(groupString.split(",")).collect(Collectors.toList());
    }

    @Override
    public List<String> amountFields() {
        List<String> fields = new ArrayList<>();
        fields.add("amount");
        fields.add("amount_report");
        return fields;
    }

    @Override
    public String customFields() {
        return "";
    }

    @Override
    public Pair<String,String> getBizAndReportOrgProp(){
        // Returns the org id field and its text field for the current business type, matching the
        // aliases in the field lists.
        String bizType = (String) paramMap.get("filter_biztype");
        if ("send".equals(bizType)) {
            return Pair.of("applyorg", "applyorgtext");
        }else{
            return Pair.of("beneficiary", "beneficiarytext");
        }
    }
}
