/*
 * Builds a guarantee contract detail report: it loads audited guarantee contracts that match the
 * report filters and attaches each contract's liability amount as of the cutoff date. Rows follow
 * the guarantor entries, or the guaranteed-party entries when the statistic dimension is
 * guaranteedorg. queryDataSet calls init first, which fills paramMap, filterList and the group and
 * order strings; the other overrides and all query helpers read that state, so they rely on that
 * call having run. queryBillData takes each contract's audited guarantee-use records and asks one
 * helper per source bill type for each used bill's outstanding amount. It then converts balances
 * to the duty currency, sums them per contract and applies the entry's ratio.
 */
package kd.tmc.gm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;
import kd.tmc.gm.common.enums.DebtChangeTypeEnum;
import kd.tmc.gm.helper.GmReportHelper;

public class GuaranteeContractDetailDataListPlugin extends AbstractTmcTreeReportDataPlugin {
    /**
     * Query parameters merged with custom parameters by init; read by the overrides and every
     * helper, so it is null until queryDataSet has run.
     */
    private Map<String, Object> paramMap = null;
    /**
     * Group columns built in init from the statistic dimension, e.g. "guaranteeorg_creditor"
     * becomes "guaranteeorg,creditor,guaranteeorgtext,creditortext".
     */
    private String groupString = null;
    /**
     * The statistic dimension with underscores turned into commas, e.g. "guaranteeorg,creditor",
     * used as the sort order of the contract query.
     */
    private String orderString = null;

    /**
     * Contract-level filters appended by init and passed to both contract queries in
     * queryBillData.
     */
    private final List<QFilter> filterList = new ArrayList<>(12);
    /**
     * Contract columns taken per guarantor entry, so a contract with several guarantors yields
     * several rows, each with that entry's guarantor, guarantee type and ratio.
     */
    private static final String GUARANTEECONTRACT_FIELDS = "id,billno,org,"
            + "entry_guaranteeorg.a_guaranteeorg as guaranteeorg,"
            + "entry_guaranteeorg.a_guaranteeorgtext as guaranteeorgtext,guaranteedorg,guaranteedorgtext,"
            + "creditor,entry_guaranteeorg.a_guaranteetype as guaranteetype,creditortype,creditortext,"
            + "guarantee,guarantee.name as guaranteetext,currency,"
            + "currency.name currencytext,amount,entry_guaranteeorg.a_gratio as ratio,begindate,enddate,bizstatus,iscrossguarantee";
    /**
     * Contract columns taken per guaranteed-party entry, with guaranteed org, its text and ratio
     * read from that entry while guarantor fields come from the header.
     */
    private static final String GUARANTEEDCONTRACT_FIELDS = "id,billno,org,"
            + "guaranteeorg,guaranteeorgtext,entry_guaranteedorg.b_guaranteedorg as guaranteedorg,"
            + "entry_guaranteedorg.b_guaranteedorgtext as guaranteedorgtext,creditor,"
            + "guaranteetype,creditortype,creditortext,guarantee,guarantee.name as guaranteetext,currency,"
            + "currency.name currencytext,amount,entry_guaranteedorg.b_gratio as ratio,begindate,enddate,bizstatus,iscrossguarantee";
    /**
     * Final report columns; dutyamount is added in queryBillData. delayed is 1 when today's date,
     * compared by day only, is after a non-null enddate, and closed is 1 when bizstatus is
     * 'closed'.
     */
    private static final String TOTAL_FIELDS = "id,billno,org,"
            + "guaranteeorg,creditor,guarantee,"
            + "guaranteeorgtext,guaranteedorg,guaranteedorgtext,creditortext,"
            + "currency,guaranteetext,currencytext,amount,dutyamount,begindate,enddate,"
            + "case when to_date(to_char(date(),'yyyy-MM-dd'),'yyyy-MM-dd') > to_date(to_char(enddate,'yyyy-MM-dd'),'yyyy-MM-dd') "
            + "and enddate is not null then 1 else 0 end delayed,"
            + "case when bizstatus = 'closed' then 1 else 0 end closed";

    /**
     * init must run before queryBillData, because it builds the filters and parameters the queries
     * read.
     */
    @Override
    public DataSet queryDataSet(ReportQueryParam reportQueryParam) {
        this.init(reportQueryParam);

        DataSet billDataSet = this.queryBillData();
        // Emptiness is tested on a copy, leaving billDataSet itself for the return or the select
        // below; an empty result is returned without the final projection.
        if (billDataSet.copy().isEmpty()) {
            return billDataSet;
        }

        // 处理最终字段
        return billDataSet.select(TOTAL_FIELDS);
    }

    /**
     * Adds a column dutycurrency holding the id of the chosen duty currency, read from the
     * filter_dutycurrency parameter, which must be set.
     */
    @Override
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam reportQueryParam) {
        return dataSet.addField(((DynamicObject) paramMap.get("filter_dutycurrency")).getString("id"), "dutycurrency");
    }

    @Override
    public String sumNameField() {
        // The summary name column is the first dimension plus "text", e.g. "guaranteeorg_creditor"
        // gives "guaranteeorgtext".
        String dimension = (String) paramMap.get("filter_statdim");
        String[] split = dimension.split("_");
        return split[0] + "text";
    }

    @Override
    protected List<String> orinalAmountField() {
        // Both the contract amount and the computed liability are treated as original amount
        // columns.
        return Arrays.asList("amount", "dutyamount");
    }

    @Override
    public List<String> groupFields() {
        // Splits the group string built in init into column names.
        return Arrays.stream(groupString.split(",")).collect(Collectors.toList());
    }

    @Override
    public List<String> sumAmountFields() {
        List<String> fields = new ArrayList<>();
        fields.add("amount");
        fields.add("dutyamount");
        return fields;
    }

    @Override
    protected boolean isNeedDimCurrency() {
        return false;// dutyamount 已按汇率折算
    }

    /**
     * Runs the whole pipeline: contracts, then their use records, source bill balances, currency
     * conversion, a per-contract sum, and finally the ratio-weighted dutyamount joined back onto
     * each contract row.
     */
    private DataSet queryBillData() {
        // 担保合同
        DataSet guaranteeContracts = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteecontract", "gm_guaranteecontract",
                GUARANTEECONTRACT_FIELDS, filterList.toArray(new QFilter[0]), orderString).distinct();
        // 主体为被担保人
        if ("guaranteedorg".equals(paramMap.get("filter_statdim"))) {
            // For the guaranteedorg dimension the contract rows are replaced by the
            // per-guaranteed-party query, so the ratio then comes from b_gratio.
            guaranteeContracts = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteecontract", "gm_guaranteecontract",
                    GUARANTEEDCONTRACT_FIELDS, filterList.toArray(new QFilter[0]), orderString).distinct();
        }
        // With no matching contracts there is nothing to look up, so the empty set is returned.
        if (guaranteeContracts.copy().isEmpty()) {
            return guaranteeContracts;
        }

        // Contract ids gathered from a copy so guaranteeContracts can still be joined later; the
        // set removes duplicates from multi-entry rows.
        Set<Long> ids = new HashSet<>(16);
        for (Row row : guaranteeContracts.copy()) {
            ids.add(row.getLong("id"));
        }

        // 担保合同, 使用额度
        QFilter[] qFilters = new QFilter[]{
                new QFilter("gsrcbilltype", "!=", "cfm_creditlimit"),
                new QFilter("gsrcbilltype", "!=", "creditm_limit_framework"),
                new QFilter("gcontract.id", "in", ids),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
        };
        // Audited use records of these contracts, excluding credit-limit source types. The three
        // loan bill variants are mapped to 'cfm_loanbill' so they share one lookup bucket and
        // match the billtype that queryLoanBillDs emits.
        DataSet guaranteeUse = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteeuse", "gm_guaranteeuse",
                "gcontract.id gcontractid,gdebtcurrency,case when gsrcbilltype in ('cfm_loanbill_b_l','cfm_loanbill_e_l','cim_invest_loanbill') then 'cfm_loanbill' else gsrcbilltype end as gsrcbilltype,gsrcbillid,gratio,gdebtbalance",
                qFilters, null);

        // Source bill ids grouped by source bill type; a type with no records is absent from the
        // map, and emptySet is passed for it instead.
        Map<String, Set<Long>> guaranteeUseMap = getGuaranteeUseMap(guaranteeUse.copy());
        Set<Long> emptySet = new HashSet<>(16);
        // 使用的保函
        DataSet letterOfGuaranteeDs = this.queryLetterOfGuaranteeDs(guaranteeUseMap.get("gm_letterofguarantee") == null ? emptySet : guaranteeUseMap.get("gm_letterofguarantee"));
        // 使用的应付汇票
        DataSet payableBillDs = this.queryPayableBillDs(guaranteeUseMap.get("cdm_payablebill") == null ? emptySet : guaranteeUseMap.get("cdm_payablebill"));
        // 使用的信用证
        DataSet letterCreditDs = this.queryLetterCreditDs(guaranteeUseMap.get("lc_lettercredit") == null ? emptySet : guaranteeUseMap.get("lc_lettercredit"));
        // 使用的银行借款
        DataSet loanBillDs = this.queryLoanBillDs(guaranteeUseMap.get("cfm_loanbill") == null ? emptySet : guaranteeUseMap.get("cfm_loanbill"));
        // 登记调整占用/释放
        DataSet debtRegisterDs = this.queryDebtRegister(guaranteeUseMap.get("gm_debt_register") == null ? emptySet : guaranteeUseMap.get("gm_debt_register"));
        // 租赁合同
        DataSet leaseContractDs = this.queryLeaseContract(guaranteeUseMap.get("fl_receiptbill") == null ? emptySet : guaranteeUseMap.get("fl_receiptbill"));

        // Every helper returns the same three columns billtype, id and camount, which lets their
        // results be unioned into one lookup set.
        letterOfGuaranteeDs = letterOfGuaranteeDs.copy().union(new DataSet[]{payableBillDs, letterCreditDs, loanBillDs, debtRegisterDs, leaseContractDs});
        // Joined on both id and bill type so ids are matched within their own type. Unknown source
        // types or unmatched rows keep the stored gdebtbalance; debt registers use camount as is,
        // and other types take their share, e.g. a 1000 letter of guarantee with gratio 50 gives
        // 500.
        guaranteeUse = guaranteeUse.copy().leftJoin(letterOfGuaranteeDs).on("gsrcbillid", "id")
            .on("gsrcbilltype", "billtype")
            .select(new String[]{"gcontractid", "gdebtcurrency", "gsrcbilltype", "gsrcbillid", "gratio","case when gsrcbilltype not in ('gm_letterofguarantee','cdm_payablebill','lc_lettercredit','cfm_loanbill','gm_debt_register','fl_receiptbill') or camount == null then gdebtbalance when gsrcbilltype='gm_debt_register' then camount else camount*gratio/100 end as gdebtbalance"})
        .finish();

        // Rate rows from each record's debt currency to the duty currency.
        DataSet exchangeRateDataSet = getExchangeRateDataSet(guaranteeUse.copy());
        // An inner join, so use records whose currency has no rate row drop out; e.g. a balance of
        // 500 at rate 7 becomes 3500.
        guaranteeUse = guaranteeUse.copy().join(exchangeRateDataSet).on("gdebtcurrency", "tarcurrency")
            .select(new String[]{"gcontractid", "rate*gdebtbalance gdebtbalance"}).finish();

        // One total converted balance per contract.
        DataSet guaranteeUseGroup = guaranteeUse.groupBy(new String[]{"gcontractid"}).sum("gdebtbalance").finish();

        // The contract column names are captured before the join so the select keeps exactly the
        // original columns plus dutyamount.
        RowMeta rowMeta = guaranteeContracts.getRowMeta();
        // dutyamount is 0 for a cross guarantee where the guarantor is the contract's own org;
        // otherwise it is the contract total times the entry ratio, e.g. 3500 with ratio 40 gives
        // 1400.
        guaranteeContracts = guaranteeContracts.leftJoin(guaranteeUseGroup).on("id", "gcontractid")
                .select(rowMeta.getFieldNames(), new String[]{"case when iscrossguarantee=true and guaranteeorg=org then 0 else gdebtbalance*ratio/100 end dutyamount"})
            .finish();

        return guaranteeContracts;
    }

    /**
     * Groups source bill ids by source bill type, collapsing duplicate ids within a type; empty
     * input yields an empty map.
     */
    private Map<String, Set<Long>> getGuaranteeUseMap(DataSet joinedDS) {
        Map<String, Set<Long>> map = new HashMap<>(8);
        if (joinedDS.isEmpty()) {
            return map;
        }

        for (Row row : joinedDS.copy()) {
            String gSrcBillType = row.getString("gsrcbilltype");
            Long gSrcBillId = row.getLong("gsrcbillid");
            Set<Long> ids = map.get(gSrcBillType);
            if (ids == null) {
                ids = new HashSet<>(16);
            }
            ids.add(gSrcBillId);
            map.put(gSrcBillType, ids);
        }
        return map;
    }

    /**
     * Outstanding lease amount per receipt bill dated on or before the cutoff: drawamount minus
     * the audited rent payments up to the cutoff, e.g. 1000 drawn and 300 repaid gives 700.
     */
    private DataSet queryLeaseContract(Set<Long> ids) {
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        QFilter[] qFilters = new QFilter[] {
                new QFilter("id", "in", ids),
                new QFilter("bizdate", "<=", filterCutOffDate)
        };
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "fl_receiptbill", "fl_receiptbill",
                "'fl_receiptbill' as billtype,id,drawamount", qFilters, null);

        // Only receipt bills that passed the cutoff filter are used to find repayments.
        Set<Long> flIds = new HashSet<>(16);
        for (Row row : dataSet.copy()) {
            flIds.add(row.getLong("id"));
        }
        QFilter[] rentPayFilters = new QFilter[] {
                new QFilter("loans.e_loanbill.id", "in", flIds),
                new QFilter("bizdate", "<=", filterCutOffDate),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
        };
        DataSet rentPayDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "fl_rentpaybill", "fl_rentpaybill",
                "id,loans.e_loanbill.id as loanbillid,loans.e_repayamount as repayamount", rentPayFilters, null);
        // Repayments summed per receipt bill so the left join adds at most one repayment total per
        // bill.
        DataSet rentPayGroupDs = rentPayDs.groupBy(new String[]{"loanbillid"}).sum("repayamount").finish();

        // A bill with no repayment gets a null repayamount from the left join, which the case
        // expression treats as 0.
        return dataSet.leftJoin(rentPayGroupDs).on("id", "loanbillid")
                .select(new String[]{"billtype", "id", "drawamount-case when repayamount = null then 0 else repayamount end as camount"}).finish();
    }
    /**
     * Outstanding registered debt: occupy records beginning on or before the cutoff, less audited
     * release records registered by the cutoff that share the same bindid.
     */
    private DataSet queryDebtRegister(Set<Long> ids) {
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        QFilter[] qFilters = new QFilter[] {
                new QFilter("id", "in", ids),
                new QFilter("changetype", "=", DebtChangeTypeEnum.DEBT_OCCUPY.getValue()),
                new QFilter("begindate", "<=", filterCutOffDate)
        };
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_debt_register", "gm_debt_register",
                "bindid,'gm_debt_register' as billtype,id,occupyamount", qFilters, null);
        // Releases are linked to occupy records through bindid, not through the register id.
        Set<String> debtIds = new HashSet<>(16);
        for (Row row : dataSet.copy()) {
            debtIds.add(row.getString("bindid"));
        }
        QFilter[] releaseFilters = new QFilter[]{
                new QFilter("bindid", "in", debtIds),
                new QFilter("changetype", "=", DebtChangeTypeEnum.DEBT_RELEASE.getValue()),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                new QFilter("registerdate", "<=", filterCutOffDate)
        };
        DataSet releaseDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_debt_register", "gm_debt_register",
                "id,bindid,releaseamount", releaseFilters, null);
        DataSet releaseGroupDs = releaseDataSet.groupBy(new String[]{"bindid"}).sum("releaseamount").finish();

        // Occupy rows with no release keep their full occupyamount as camount.
        return dataSet.leftJoin(releaseGroupDs).on("bindid", "bindid")
                .select(new String[]{"billtype", "id", "occupyamount-case when releaseamount = null then 0 else releaseamount end as camount"}).finish();
    }

    /**
     * Outstanding loan amount for loan bills other than loantype 'sl' dated on or before the
     * cutoff: drawamount minus audited repayments up to the cutoff.
     */
    private DataSet queryLoanBillDs(Set<Long> ids) {
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        QFilter[] qFilters = new QFilter[] {
                new QFilter("id", "in", ids),
                new QFilter("loantype", "!=", "sl"),
                new QFilter("bizdate", "<=", filterCutOffDate)
        };
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cfm_loanbill", "cfm_loanbill",
                "'cfm_loanbill' as billtype,id,drawamount", qFilters, null);

        Set<Long> cfmIds = new HashSet<>(16);
        for (Row row : dataSet.copy()) {
            cfmIds.add(row.getLong("id"));
        }
        QFilter[] repaymentFilters = new QFilter[]{
                new QFilter("loans.e_loanbill.id", "in", cfmIds),
                new QFilter("bizdate", "<=", filterCutOffDate),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
        };
        // Repayment entries are matched to loans through the entry's loan bill id and summed per
        // loan.
        DataSet repaymentDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cfm_repaymentbill", "cfm_repaymentbill",
                "id,loans.e_loanbill.id as loanbillid,loans.e_repayamount as repayamount", repaymentFilters, null);
        DataSet repaymentGroupDs = repaymentDs.groupBy(new String[]{"loanbillid"}).sum("repayamount").finish();

        // A loan with no repayment keeps its full drawamount, since a null repayamount counts as
        // 0.
        return dataSet.leftJoin(repaymentGroupDs).on("id", "loanbillid")
                .select(new String[]{"billtype", "id", "drawamount-case when repayamount = null then 0 else repayamount end as camount"}).finish();
    }

    /**
     * Letter of credit exposure includes the upper tolerance, e.g. amount 1000 with
     * amountscaleupper 10 gives debtamount 1100, less audited arrival payments up to the cutoff.
     */
    private DataSet queryLetterCreditDs(Set<Long> ids) {
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        QFilter[] qFilters = new QFilter[] {
                new QFilter("id", "in", ids),
                new QFilter("bizdate", "<=", filterCutOffDate)
        };
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "lc_lettercredit", "lc_lettercredit",
                "'lc_lettercredit' as billtype,id,amount*(1+amountscaleupper/100) as debtamount", qFilters, null);

        Set<Long> lcIds = new HashSet<>(16);
        for (Row row : dataSet.copy()) {
            lcIds.add(row.getLong("id"));
        }
        // realpaydate is compared with 23:59:59 of the cutoff day so payments made at any time
        // that day count; arrivaldate uses the cutoff value as given.
        QFilter[] arrivalFilters = new QFilter[]{
                new QFilter("lettercredit.id", "in", lcIds),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                new QFilter("arrivaldate", "<=", filterCutOffDate),
                new QFilter("entrys.realpaydate", "<=", DateUtils.stringToDate(DateUtils.formatString(filterCutOffDate, "yyyy-MM-dd") + " 23:59:59", "yyyy-MM-dd HH:mm:ss"))
        };
        DataSet arrivalDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "lc_arrival", "lc_arrival",
                "id,lettercredit.id as lettercreditid,doneamount", arrivalFilters, null);
        // Arrival payments summed per letter of credit; letters without arrivals keep their full
        // debtamount below.
        DataSet arrivalGroupDs = arrivalDs.groupBy(new String[]{"lettercreditid"}).sum("doneamount").finish();

        return dataSet.leftJoin(arrivalGroupDs).on("id", "lettercreditid")
                .select(new String[]{"billtype", "id", "debtamount-case when doneamount = null then 0 else doneamount end as camount"}).finish();
    }

    /**
     * Payable bills count at full amount unless an audited split or payoff trade dated strictly
     * before the cutoff exists; those ids are removed from the passed set itself.
     */
    private DataSet queryPayableBillDs(Set<Long> ids) {
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");

        // 1.从汇票交易单查询是否已拆分或结清
        QFilter[] draftFilters = new QFilter[]{
                new QFilter("entrys.draftbill.id", "in", ids),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                new QFilter("tradetype", "in", Arrays.asList("billsplit","payoff")),//票据拆分或结清
                new QFilter("bizdate", "<", filterCutOffDate)
        };
        DataSet draftDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cdm_drafttradebill", "cdm_drafttradebill",
                "entrys.draftbill.id as draftbillid", draftFilters, null);

        // Removes each split or settled bill from the id set before the second query.
        for(Row row : draftDs.copy()){
            ids.remove(row.getLong("draftbillid"));
        }

        // 2.在剩余的应付汇票中查询
        QFilter[] qFilters = new QFilter[] {
                new QFilter("id", "in", ids),
                new QFilter("issuedate", "<=", filterCutOffDate)
        };
        // Remaining bills issued on or before the cutoff contribute their whole amount as camount.
        return QueryServiceHelper.queryDataSet(this.getClass().getName() + "cdm_payablebill", "cdm_payablebill",
                "'cdm_payablebill' as billtype,id,amount camount", qFilters, null);
    }

    /**
     * A letter of guarantee counts at full amount when it started by the cutoff and has neither a
     * claim date nor a cancel date on or before the cutoff.
     */
    private DataSet queryLetterOfGuaranteeDs(Set<Long> ids) {
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        QFilter[] qFilters = new QFilter[] {
                new QFilter("id", "in", ids),
                new QFilter("startdate", "<=", filterCutOffDate),
                new QFilter("claimdate", ">", filterCutOffDate).or(new QFilter("claimdate", "is null", null)),
                new QFilter("canceldate", ">", filterCutOffDate).or(new QFilter("canceldate", "is null", null))
        };
        return QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_letterofguarantee", "gm_letterofguarantee",
                "'gm_letterofguarantee' as billtype,id,amount camount", qFilters, null);
    }

    /**
     * 取得汇率
     */
    private DataSet getExchangeRateDataSet(DataSet joinedDS) {
        // The duty currency chosen in the filter is the target currency of every rate.
        Long statCurrencyId = ((DynamicObject) paramMap.get("filter_dutycurrency")).getLong("id");
        List<Long> currencyIdList = new ArrayList<>(16);
        joinedDS.copy().iterator().forEachRemaining(v -> {
            // Records without a debt currency are skipped; repeated currency ids are kept in the
            // list.
            if (EmptyUtil.isNoEmpty(v.getLong("gdebtcurrency"))) {
                currencyIdList.add(v.getLong("gdebtcurrency"));
            }
        });
        // Rates are fetched for the current org and current date, with the last flag true when the
        // query way is by org.
        String queryType = (String) paramMap.get("filter_queryway");
        return TmcBusinessBaseHelper.getExChangeDataSet(currencyIdList, statCurrencyId, TmcOrgDataHelper.getCurrentOrgId(),
                DateUtils.getCurrentDate(), ReportOrgQueryWayEnum.ORG.getValue().equals(queryType));
    }

    /**
     * 加载条件及参数
     */
    private void init(ReportQueryParam reportQueryParam) {
        // Custom parameters are copied over the transformed query parameters, replacing any value
        // under the same key.
        this.paramMap = transQueryParam(reportQueryParam);
        paramMap.putAll(reportQueryParam.getCustomParam());
        FilterInfo filters = reportQueryParam.getFilter();

        // filter_statdim must be set, since it is split here with no null check; the group adds a
        // text column per dimension.
        String dimension = (String) paramMap.get("filter_statdim");
        StringBuilder group = new StringBuilder(dimension.replaceAll("_", ","));
        String[] dimensions = dimension.split("_");
        for (String s : dimensions) {
            group.append(",").append(s).append("text");
        }
        groupString = group.toString();
        orderString = dimension.replaceAll("_", ",");

        DynamicObjectCollection guarantees = ((DynamicObjectCollection) (paramMap.get("filter_guarantee")));
        FilterItemInfo beginDate = filters.getFilterItem("filter_begindate");
        FilterItemInfo endDate = filters.getFilterItem("filter_enddate");
        FilterItemInfo cutOffDate = filters.getFilterItem("filter_cutoffdate");
        FilterItemInfo currency = filters.getFilterItem("filter_currency");
        FilterItemInfo closed = filters.getFilterItem("filter_closed");
        List<Long> orgIds = getQueryOrgIds(reportQueryParam);
        // A guarantee filter is added only when guarantee types were selected, using their primary
        // key values.
        if (EmptyUtil.isNoEmpty(guarantees)) {
            filterList.add(new QFilter("guarantee", "in", guarantees.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        //组织
        GmReportHelper.getOrgFilter(orgIds, filterList);
        //担保方式/类型
        GmReportHelper.getGuaranFilter(paramMap, filterList);
        // 担保期间
        filterList.add(GmReportHelper.getDateFilter(beginDate, cutOffDate));
        // 到期日期
        if (EmptyUtil.isNoEmpty((endDate.getValue()))) {
            // An end date filter, when given, keeps contracts ending on or before it.
            filterList.add(new QFilter("enddate", "<=", endDate.getValue()));
        }
        // 币别
        GmReportHelper.dealFilter(filterList, "currency", currency);
        // Only audited contracts are reported.
        filterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        // When closed contracts are not requested they are excluded outright; otherwise contracts
        // count if not closed or closed after the cutoff.
        if (!(boolean) closed.getValue()) {
            filterList.add(new QFilter("bizstatus", "!=", "closed"));
        } else {
            filterList.add(new QFilter("closetime", ">", cutOffDate.getValue()).or("closetime","is null",null));
        }
        // For the creditor dimension, rows whose creditor text is a single space or empty are left
        // out, so the grouping key is never blank.
        if ("creditor".equals(dimension)) {
            filterList.add(new QFilter("creditortext", "!=", " ").and("creditortext", "!=", ""));
        }
    }
}
