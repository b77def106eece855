/*
 * Builds the data for the guarantee-contract statistics report. queryDataSet first runs init,
 * which fills the two filter lists from the report panel. queryBillData then queries audited
 * guarantee contracts and, if any match, their audited guarantee-use records. It joins the uses to
 * the contracts and derives each row's duty amount from the summed debt balance and the
 * guarantor's ratio. The accessor overrides at the end tell the tree-report base class which
 * columns hold the currency, the amounts, the summed value and the total's label.
 */
package kd.tmc.gm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;
import kd.tmc.gm.common.enums.GuaConBizStatusEnum;
import kd.tmc.gm.common.enums.GuaranteeTypeEnum;
import kd.tmc.gm.helper.GmReportHelper;

/**
 * 担保标的统计表数据获取
 */
public class GuaranteeUseAnalysesDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * Contract filters are all added in init. Use filters are added in two places: the ratio and
     * balance rule in init, and the source type, contract id and status rules in queryBillData.
     */
    private final List<QFilter> guaContractFilterList = new ArrayList<>(16);
    private final List<QFilter> guaUseFilterList = new ArrayList<>(16);

    /**
     * Each contract yields one row per guarantor entry, because the fields read through
     * entry_guaranteeorg. The g_ aliases keep contract columns apart from the u_ use columns after
     * the joins.
     */
    private static final String GUARANTEECONTRACT_FIELDS = "id gid," +
            "billno g_billno," +
            "entry_guaranteeorg.a_guaranteeorg g_guaranteeorg," +
            "entry_guaranteeorg.a_guaranteeorgtext g_guaranteeorgtext," +
            "guaranteedorgtext g_guaranteedorgtext," +
            "creditortext g_creditortext," +
            "reguaranteetype g_reguaranteetype," +
            "guaranteeway g_guaranteeway," +
            "guarantee.name as g_guaranteetext," +
            "currency g_currency," +
            "currency.name g_currencytext," +
            "entry_guaranteeorg.a_gamount g_amount," +
            "entry_guaranteeorg.a_gratio as g_ratio," +
            "begindate g_begindate," +
            "enddate g_enddate," +
            "iscrossguarantee," +
            "org.id orgid"
            ;

    /**
     * The list ends with a comma because queryBillData appends the two computed case columns to
     * it. The debt amount is multiplied by the exchange rate.
     */
    private static final String GUARANTEEUSE_FIELDS = "gsrcbillid uid," +
            "gsrcbillno u_billno," +
            "gcontract.id gcontractid," +
            "gdebtamount*gexchrate u_gdebtamount," +
            "gsrcbilltype u_gsrcbilltype," +
            "gcparty u_gcparty," +
            "gdebtcurrency u_gdebtcurrency," +
            "gdebtcurrency.name u_gdebtcurrencytext," +
            "gdebtstartdate u_gdebtstartdate," +
            "gdebtenddate u_gdebtenddate,";

    @Override
    public DataSet queryDataSet(ReportQueryParam param) {
        init(param);
        return queryBillData();
    }

    private DataSet queryBillData() {
        DataSet guaranteeContracts = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteecontract", "gm_guaranteecontract",
                GUARANTEECONTRACT_FIELDS,
                guaContractFilterList.toArray(new QFilter[0]), "createtime desc,id").distinct();

        // The checks and loops work on copies, so guaranteeContracts itself can still be used in
        // the joins below.
        if (!guaranteeContracts.copy().isEmpty()) {
            Set<Long> ids = new HashSet<>(16);
            for (Row guaranteeContract : guaranteeContracts.copy()) {
                ids.add((Long) guaranteeContract.get("gid"));
            }
            // These are payable bills whose draft status is splited or payoffed. Their ids are
            // written straight into the SQL of the use query.
            DataSet payableBillDS = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cdm_payablebill", "cdm_payablebill", "id",
                    new QFilter[]{new QFilter("draftbillstatus", "in", Arrays.asList("splited", "payoffed"))}, null);
            StringBuilder stringBuilder = new StringBuilder();
            for (Row payableBill : payableBillDS.copy()) {
                stringBuilder.append(payableBill.get("id")).append(",");
            }
            String payableIds = stringBuilder.toString();
            // Drops the trailing comma, so ids 11 and 12 give "11,12". When no bills match, "0" is
            // used so the IN lists below are never empty.
            payableIds = EmptyUtil.isNoEmpty(payableIds) ? payableIds.substring(0, payableIds.length() - 1):"0";

            // Credit-limit and limit-framework source bills are left out, and only uses of the
            // contracts already found are kept.
            guaUseFilterList.add(new QFilter("gsrcbilltype", "!=", "cfm_creditlimit"));
            guaUseFilterList.add(new QFilter("gsrcbilltype", "!=", "creditm_limit_framework"));
            guaUseFilterList.add(new QFilter("gcontract.id", "in", ids));
            guaUseFilterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));

            // For payable bills in the split or paid-off list, the balance is forced to 0.
            // Otherwise the balance is converted by the exchange rate. u_gstatus is C for a zero
            // ratio, B for a zero or forced-zero balance, and A otherwise.
            DataSet guaranteeUse = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteeuse", "gm_guaranteeuse",
                    GUARANTEEUSE_FIELDS
                            + "case when gsrcbilltype='cdm_payablebill' and gsrcbillid in (" + payableIds + ") then 0 else gdebtbalance*gexchrate end u_gdebtbalance,"
                            + "case when gratio = 0 then 'C' when gdebtbalance = 0 or (gsrcbilltype='cdm_payablebill' and gsrcbillid in (" + payableIds + ")) then 'B' else 'A' end u_gstatus",
                    guaUseFilterList.toArray(new QFilter[0]), null);
            // Sums the balance per contract and source bill, so several use rows for one source
            // bill collapse into one total.
            DataSet guaranteeUseGroup = guaranteeUse.copy().groupBy(new String[]{"gcontractid", "uid"}).sum("u_gdebtbalance").finish();
            guaranteeUseGroup = guaranteeUseGroup.select("gcontractid,uid,u_gdebtbalance");

            RowMeta rowMeta = guaranteeContracts.getRowMeta();
            RowMeta urowMeta = guaranteeUse.getRowMeta();
            // The first join attaches every matching use row to its contract rows. A contract with
            // no uses keeps null use fields.
            guaranteeContracts = guaranteeContracts.leftJoin(guaranteeUse).on("gid", "gcontractid").select(rowMeta.getFieldNames(), urowMeta.getFieldNames()).finish();

            // The second join looks up the summed balance and computes the duty amount as balance
            // times ratio over 100. For example, 1000 at 40 gives 400. It is 0 for a cross
            // guarantee whose guarantor org is the contract's own org.
            guaranteeContracts =  guaranteeContracts.leftJoin(guaranteeUseGroup).on("gid", "gcontractid").on("uid","uid")
                    .select(guaranteeContracts.getRowMeta().getFieldNames(), new String[]{"case when iscrossguarantee=true and orgid=g_guaranteeorg then 0 else u_gdebtbalance*g_ratio/100 end g_dutyamount"}).finish();
        } else {
            // With no contracts, a constant zero g_dutyamount is still added, so the amount and
            // total columns exist.
            guaranteeContracts = guaranteeContracts.addField("0", "g_dutyamount");
        }
        return guaranteeContracts;
    }

    private void init(ReportQueryParam reportQueryParam) {
        FilterInfo filters = reportQueryParam.getFilter();
        FilterItemInfo guarantees = filters.getFilterItem("filter_guarantee");
        FilterItemInfo beginDate = filters.getFilterItem("filter_begindate");
        FilterItemInfo cutOffDate = filters.getFilterItem("filter_cutoffdate");
        FilterItemInfo currency = filters.getFilterItem("filter_currency");
        FilterItemInfo closed = filters.getFilterItem("filter_closed");
        FilterItemInfo settled = filters.getFilterItem("filter_settled");
        FilterItemInfo outGroup = filters.getFilterItem("filter_outgroup");

        //担保合同Filter
        if (EmptyUtil.isNoEmpty(guarantees.getValue())) {
            // The guarantee-target filter is added only when targets are picked, and it matches on
            // their primary keys.
            DynamicObjectCollection guaranteesColl = (DynamicObjectCollection) guarantees.getValue();
            guaContractFilterList.add(new QFilter("guarantee", "in", guaranteesColl.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // The date filter is built by the helper from the begin date and the cut-off date
        // together.
        guaContractFilterList.add(GmReportHelper.getDateFilter(beginDate, cutOffDate));

        List<Long> queryOrgIds = this.getQueryOrgIds(reportQueryParam);
        GmReportHelper.getOrgFilter(queryOrgIds, guaContractFilterList);
        // The guarantor and creditor chosen on the panel: their types and texts are filter items,
        // the picked ids come in the custom parameters.
        Map<String, Object> paramMap = this.transQueryParam(reportQueryParam);
        paramMap.putAll(reportQueryParam.getCustomParam());
        GmReportHelper.getGuaranFilter(paramMap, guaContractFilterList);
        GmReportHelper.dealFilter(guaContractFilterList, "currency", currency);
        guaContractFilterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        // The checkbox values are unboxed directly, so they must be non-null. Unchecked "closed"
        // hides closed contracts. Unchecked "outgroup" drops contracts whose guaranteed-org type
        // is other or partner.
        if (!(boolean) closed.getValue()) {
            guaContractFilterList.add(new QFilter("bizstatus", "!=", GuaConBizStatusEnum.CLOSED.getValue()));
        }
        if (!(boolean) outGroup.getValue()) {
            guaContractFilterList.add(new QFilter("entry_guaranteedorg.b_reguaranteetype", "not in", new String[]{GuaranteeTypeEnum.OTHER.getValue(), GuaranteeTypeEnum.PARTNER.getValue()}));
        }

        // Unchecked "settled" requires both a non-zero ratio and a non-zero balance. Checked, it
        // only excludes a zero ratio, so settled uses still appear.
        if (!(boolean) settled.getValue()) {
            guaUseFilterList.add(new QFilter("gratio", "!=", 0).and("gdebtbalance", "!=", 0));
        } else {
            guaUseFilterList.add(new QFilter("gratio", "!=", 0));
        }
    }

    @Override
    protected String getCurrencyField() {
        return "g_currency";
    }

    @Override
    protected List<String> orinalAmountField() {
        // g_dutyamount here is the column computed in queryBillData, not a queried field.
        return Arrays.asList("g_amount","g_dutyamount","u_gdebtamount","u_gdebtbalance");
    }

    @Override
    public List<String> sumAmountFields(){
        List<String> fields = new ArrayList<>();
        // Totals use the _report variant of the duty amount rather than g_dutyamount itself.
        fields.add("g_dutyamount_report");
        return fields;
    }

    @Override
    public String sumNameField(){
        // Totals are labelled by guarantor org text, which the contract query reads per guarantor
        // entry.
        return "g_guaranteeorgtext";
    }
}
