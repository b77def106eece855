/*
 * Builds the guarantee contract analysis report. reDealResultDataSet runs init to fill the shared
 * fields paramMap, groupString, orderString, statCurrency and filterList, so init has to run
 * before any other helper here. It then queries audited guarantee contracts with one row per
 * guarantor entry and gives each row a duty amount. That amount comes from the audited guarantee
 * uses of the contract, valued as of the cut-off date and converted to the stat currency. Rows are
 * then grouped by the chosen stat dimension. Dimensions that contain currency, or equal guarantee,
 * produce a flat list with optional subtotals. The guaranteeorg and creditor dimensions produce a
 * tree split into own-org, bank, non-bank, partner and other branches.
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

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.DataSetHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;
import kd.tmc.gm.common.enums.DebtChangeTypeEnum;
import kd.tmc.gm.common.enums.GuaranteeTypeEnum;
import kd.tmc.gm.constant.GmReportResConst;
import kd.tmc.gm.helper.GmReportHelper;

/**
 * @Description:    担保合同分析表
 */
public class GuaranteeContractRptDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * 参数
     */
    private Map<String, Object> paramMap = null;
    /**
     * Comma-joined dimension columns followed by each dimension plus "text". For example,
     * "creditor_currency" becomes "creditor,currency,creditortext,currencytext". It is used as the
     * group-by key and as the tail of most selects.
     */
    private String groupString = null;
    /**
     * The stat dimension with underscores turned into commas, passed as the sort order of the
     * contract query.
     */
    private String orderString = null;
    /**
     * Primary key of the filter_statcurrency value; every output gets it as the statcurrency
     * column.
     */
    private Long statCurrency = null;
    /**
     * Filters appended by init and applied to the gm_guaranteecontract query in queryBillData.
     */
    private final List<QFilter> filterList = new ArrayList<>(12);

    /**
     * Selecting entry_guaranteeorg fields yields one row per guarantor entry, not per contract.
     * The entry's a_gratio comes through as ratio, a percentage used for dutyamount.
     */
    private static final String GUARANTEECONTRACT_FIELDS = "id,bizdate,org,entry_guaranteeorg.id as entryid," +
            "entry_guaranteeorg.a_guaranteeorg as guaranteeorg,entry_guaranteeorg.a_guaranteeorgtext as guaranteeorgtext,"
            + "creditor,entry_guaranteeorg.a_guaranteetype as guaranteetype,creditortype,creditortext,"
            +"guarantee,guarantee.name as guaranteetext," + "currency,currency.name currencytext," +
            "amount,entry_guaranteeorg.a_gratio as ratio,iscrossguarantee";

    // dutyamount is already in the stat currency (queryBillData converts the uses), so its _report
    // value takes the currency unit but not the contract currency's rate a second time.
    private static final String TOTAL_FIELDS = "org,guaranteeorg,creditor,guarantee,guaranteeorgtext,creditortext,currency,guaranteetext,currencytext,"+
            "id,tarcurrency,rate,amount,dutyamount,amount_report,dutyamount_report/rate dutyamount_report";
    //默认企业视图字段Id = 8
    private static final Long DEFAULTORGVIEWID = 8L;


    /**
     * Returns no data set. All report rows are built in reDealResultDataSet from its own queries.
     */
    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        return null;
    }

    /**
     * The incoming dataSet is not read. Rows come from queryBillData, after init has prepared the
     * parameters and filters.
     */
    @Override
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        init(queryParam);
        //初始化参数给下面的使用
        DataSet billDataSet = queryBillData();
        // Emptiness is tested on a copy so that billDataSet itself is still unread for the
        // handlers. An empty result is returned as is, skipping grouping and totals.
        if(billDataSet.copy().isEmpty()){
            return billDataSet;
        }
        // guaranteeorg and creditor take the tree path. Any dimension containing currency, and
        // guarantee, take the flat list path.
        if (needTreeList()) {
            return handleTreeDataSet(billDataSet);
        } else {
            return handleListDataSet(billDataSet);
        }
    }

    /**
     * Returns a new list naming amount and dutyamount as the original-amount fields.
     */
    protected List<String> orinalAmountField(){
        return Arrays.asList("amount","dutyamount");
    }

    /**
     * 不分级
     */
    private DataSet handleListDataSet(DataSet billDataSet) {
        // The Boolean is unboxed, so filter_istotal must be present in paramMap or this throws.
        boolean isTotal = (Boolean) paramMap.get("filter_istotal");
        // One row per group of groupString, with the four amounts summed and the largest contract
        // id kept as id.
        DataSet groupDataSet = groupByStatdim(billDataSet);
        // The kept id becomes rowid for each grouped row. Every row gets the same detail caption.
        groupDataSet = groupDataSet.select("id rowid,amount,dutyamount,amount_report,dutyamount_report," +
                "'" + GmReportResConst.getGmReportResConst16() + "' detail," + groupString);
        // sumlevel 0 marks detail rows; sumDataSet gives the grand total row level 2.
        groupDataSet = groupDataSet.addFields(new String[]{String.valueOf(statCurrency),"0"},new String[]{"statcurrency","sumlevel"});
        if (isTotal) {
            groupDataSet = sumDataSet(groupDataSet);
        }
        // Read again here to decide whether the contract-currency columns are kept.
        String statDim = ((String) paramMap.get("filter_statdim"));
        String select = "amount_report,dutyamount_report,rowid,'0' pid,sumlevel," +
                "'" + GmReportResConst.getGmReportResConst16() + "' detail," + groupString;
        DataSet allDataSet;
        // amount and dutyamount are kept only when currency is a dimension, because only then does
        // each row hold a single currency. Otherwise only the _report columns in the stat currency
        // remain.
        if (statDim.contains("currency")) {
            allDataSet = groupDataSet.select("amount,dutyamount," + select);
        } else {
            allDataSet = groupDataSet.select(select);
        }
        // The selects above drop the statcurrency column that was added earlier, so it is added
        // back here.
        return allDataSet.addField(String.valueOf(statCurrency),"statcurrency");
    }

    /**
     * Merges the per-level subtotals (detail rows included) with one grand total row built over
     * the summed fields. The total's caption goes in the first dimension's text column.
     */
    private DataSet sumDataSet(DataSet dataSet){
        //列表求和
        List<String> sumFields = sumFields();
        //各级小计，当前只有币别有
        DataSet subSumDataSet = genSubTotalDataSet(dataSet, sumFields);
        //合计，主要是币别，其他没用
        DataSet sumDataSet = addAllTotalDataSet(dataSet, sumFields, getTotalField());
        // The grand total row gets sumlevel 2, a freshly generated global id as rowid, and the
        // stat currency.
        sumDataSet = sumDataSet.updateFields(new String[]{"sumlevel", "rowid", "statcurrency"},
                new String[]{"2", String.valueOf(DBServiceHelper.genGlobalLongId()), String.valueOf(statCurrency)});
        // subSumDataSet already contains the detail rows, so this union holds details, subtotals
        // and the total.
        return subSumDataSet.union(sumDataSet);
    }

    /**
     * 生成每级合计数
     */
    private DataSet genSubTotalDataSet(DataSet billDataSet, List<String> sumFields) {
        String[] dimensions = ((String) paramMap.get("filter_statdim")).split("_");
        int dimensionLength = dimensions.length;
        // Subtotals start from a copy, so billDataSet can still be unioned with them below.
        DataSet subTotalDs = billDataSet.copy();
        if (dimensionLength >= 2) {
            for (int i = 0; i < dimensionLength - 1; i++) {
                List<String> groups = getSubGroups(i);
                subTotalDs = addSubTotalDataSet(subTotalDs, groups, sumFields, getTotalField());
                // The row layout is taken from a copy after addSubTotalDataSet, so the mapper
                // below emits the same columns in the same order.
                RowMeta newRowMetas = subTotalDs.copy().getRowMeta();
                // 小计行重新生成rowid
                subTotalDs = subTotalDs.map(new MapFunction() {
                    @Override
                    public Object[] map(Row row) {
                        List<Object> rowInfo = new ArrayList<>();
                        for (String fieldName : newRowMetas.getFieldNames()) {
                            if ("rowid".equals(fieldName)) {
                                rowInfo.add(DBServiceHelper.genGlobalLongId());
                            } else {
                                rowInfo.add(row.get(fieldName));
                            }
                        }
                        return rowInfo.toArray();
                    }

                    @Override
                    public RowMeta getResultRowMeta() {
                        return newRowMetas;
                    }
                });
                // After each union the rows are re-sorted by the dimensions still grouped at this
                // level, so every subtotal lands among the detail rows of its group.
                billDataSet = billDataSet.union(subTotalDs).orderBy(getSubOrderBy(i));
            }
        }
        return billDataSet;
    }
    /**
     * Returns the first length-level-1 dimensions. For example, level 0 of "creditor_currency"
     * gives ["creditor"]. The length<level branch returns every dimension unchanged.
     */
    private String[] getSubOrderBy(int level) {
        String dimension = ((String) paramMap.get("filter_statdim"));
        String[] dimensions = dimension.split("_");
        if (dimensions.length < level) {
            return dimensions;
        }
        // For a level equal to length-1 the array is empty and the sort has no keys.
        String[] orders = new String[dimensions.length - level - 1];
        System.arraycopy(dimensions, 0, orders, 0, dimensions.length - level - 1);
        return orders;
    }

    /**
     * 列表获取合计字段
     */
    private String getTotalField() {
        // The first dimension's text column holds the total caption. For example,
        // "creditor_currency" gives "creditortext".
        String dimension = ((String) paramMap.get("filter_statdim"));
        String[] split = dimension.split("_");
        return split[0] + "text";
    }
    /**
     * Builds id/text pairs for the first length-level-1 dimensions. For example, level 0 of
     * "guaranteeorg_currency" gives [guaranteeorg, guaranteeorgtext].
     */
    private List<String> getSubGroups(int level) {
        String[] dimensions = ((String) paramMap.get("filter_statdim")).split("_");
        List<String> groups = new ArrayList<>(3);
        for (int i = 0; i < dimensions.length - level - 1; i++) {
            groups.add(dimensions[i]);
            groups.add(dimensions[i] + "text");
        }
        return groups;
    }
    /**
     * True when the dimension has no currency part and is not "guarantee". "creditor" gives true;
     * "creditor_currency" gives false.
     */
    private boolean needTreeList() {
        String dimensions = ((String) paramMap.get("filter_statdim"));
        return !(dimensions.contains("currency") || dimensions.equals("guarantee"));
    }


    /***************************************************** 分组+分级处理担保明细/担保明细（用款） **********************************************************/

    /***
     * 分级处理每一行的明细
     */
    private DataSet handleTreeDataSet(DataSet dataSet) {
        //分组处理数据集
        String statdim = ((String) paramMap.get("filter_statdim"));
        // Guarantor rows are classified by guaranteetype and creditor rows by creditortype. Any
        // other dimension gets the bill rows back ungrouped.
        if ("guaranteeorg".equals(statdim)) {
            return handleTreeDataSet(dataSet, "guaranteeorg", "guaranteetype");
        } else if ("creditor".equals(statdim)) {
            return handleTreeDataSet(dataSet, "creditor", "creditortype");
        } else {
            return dataSet;
        }
    }

    /**
     * 分级统计
     * 其它类型合并上面
     */
    private DataSet handleTreeDataSet(DataSet dataSet, String idField, String filterField) {
        // The five category data sets are filtered from one copy. A row whose type is none of
        // bos_org, tmc_org, tmc_bank, tmc_otherbank, bd_bizpartner or other appears in no branch.
        boolean isTotal = (Boolean) paramMap.get("filter_istotal");
        // Only this copy is filtered, so dataSet is not read here.
        DataSet ds = dataSet.copy();
        //分类
        DataSet orgDs = ds.filter(filterField + "='bos_org' or " + filterField + "='tmc_org'");
        DataSet bankDs = ds.filter(filterField + "='tmc_bank'");
        DataSet finOrgDs = ds.filter(filterField + "='tmc_otherbank'");
        DataSet customDs = ds.filter(filterField + "='bd_bizpartner'");
        DataSet otherDs = ds.filter(filterField + "='other'");
        //类型名称
        String type = GmReportHelper.getType(idField);
        // 银行类金融机构-树状
        DataSet bankTreeDs = createBankTree(groupByStatdim(bankDs), statCurrency, idField, type).addField("1", "sort");
        // 非银行类金融机构-树状
        DataSet finOrgTreeDs = createFinOrgTree(groupByStatdim(finOrgDs), statCurrency, idField, type).addField("2", "sort");
        // 本组织树状
        DataSet orgTreeDs =  dealBillDataSetByOrg(groupByStatdim(orgDs), idField, GuaranteeTypeEnum.ORG.getValue(), type).addField("0", "sort");
        //其他业务伙伴列表
        DataSet customListDs = getCustom(customDs, type, GuaranteeTypeEnum.PARTNER.getValue()).addField("3", "sort");
        //其他列表
        DataSet otherListDs = getCustom(otherDs, type, GuaranteeTypeEnum.OTHER.getValue()).addField("4", "sort");
        //合并
        DataSet allDataSet = bankTreeDs.union(finOrgTreeDs).union(orgTreeDs).union(customListDs).union(otherListDs).orderBy(new String[]{"sort"}).removeFields(new String[]{"sort"});
        // The grand total is taken over the already-merged category rows. It becomes a level-1
        // root (pid '0') with its own global id and a null category type.
        if (isTotal) {
            // 合计
            DataSet totalDs = addAllTotalDataSet(allDataSet, sumFields(), null, getTotalField(), GmReportResConst.getGmReportResConst14()).addField("'0'", "pid")
                    .addField("'" + DBServiceHelper.genGlobalLongId() + "'", "rowid").addField("1", "level").addField("'0'", "isgroupnode").addNullField("detail").addNullField(type)
                    .select("rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,detail," + type + "," + groupString);
            // The total row is appended after the ordered category rows.
            allDataSet = allDataSet.union(totalDs);
        }
        // Every tree row gets statcurrency, matching the list path's output.
        return allDataSet.addField(String.valueOf(statCurrency), "statcurrency");
    }

    /**
     * 本企业-分级统计生成明细
     * 1.生成树
     * 2.合计
     */
    private DataSet dealBillDataSetByOrg(DataSet billDataSet, String idField, String totalCaptionKey, String type) {
        // An empty group still returns the common column layout, so the union in handleTreeDataSet
        // lines up.
        if(billDataSet.copy().isEmpty()){
            return emptyDataSet(billDataSet, type);
        }
        //处理企业维度
        DynamicObject companyView = (DynamicObject) paramMap.get("filter_orgview");
        // When no org view is chosen, the org tree comes from the DEFAULTORGVIEWID view.
        Long companyViewId = EmptyUtil.isNoEmpty(companyView) ? (Long) companyView.getPkValue() :DEFAULTORGVIEWID;
        // The org view tree supplies rowid, pid, orgname, isgroupnode and level for each org.
        DataSet orgDateSet = TmcOrgDataHelper.getOrgDateSet(companyViewId);
        //企业维度组合相同字段
        String[] fieldNames = billDataSet.getRowMeta().getFieldNames();
        // The left join starts from the org tree, so every org of the view appears even with no
        // contracts. rowid gets 10000 added, and pid gets 10000 added only when it is positive.
        // For example, an org with rowid 5 and pid 3 becomes 10005 and 10003, while a root with
        // pid 0 keeps 0. Both ids are then cast to String, like the other trees.
        DataSet ds = orgDateSet.leftJoin(billDataSet).on("rowid", idField)
                .select(new String[]{"rowid org", "orgname", "rowid + 10000 rowid", "case when pid > 0 then pid + 10000 else pid end pid", "isgroupnode", "level", "0 sumlevel"}, fieldNames)
                .finish().addField(String.valueOf(statCurrency), "statcurrency")
                .updateFields(new String[]{"rowid", "pid"}, new String[]{"cast(rowid as String)", "cast(pid as String)"});

        //当前行小计
        DataSet sumDataSet =  getSumDataSet(ds, "org,orgname," + groupString).addField("1", "subsort");
        //子类合计，本企业进行上卷【辖下企业】
        DataSet subDataSet = getSubDataSet(ds.copy(), sumFields(), sumDataSet);
        //合并
        sumDataSet = sumDataSet.union(subDataSet.select(sumDataSet.getRowMeta().getFieldNames()));
        //映射层级类型字段
        String orgFields = "";
        // The org columns are renamed to the dimension's own id and text columns, so own-org rows
        // share columns with the bank and partner rows.
        if (groupString.contains("guaranteeorg")) {
            orgFields = "org guaranteeorg,orgname guaranteeorgtext";
        } else if (groupString.contains("creditor")) {
            orgFields = "org creditor,orgname creditortext";
        }
        String select = "rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,subsort,'"
                + GmReportResConst.getGmReportResConst16() + "' detail,'" + totalCaptionKey + "' " + type + "," + orgFields;
        // The select keeps subsort so that the summed rows and the rolled-up child totals can be
        // ordered before it is dropped.
        sumDataSet = sumDataSet.select(select).orderBy(new String[]{"subsort"});

        //本企业合计
        boolean isTotal = (Boolean) paramMap.get("filter_istotal");
        // Grouping by an empty list yields one row over the whole org tree. It becomes a root
        // total with a new id, pid '0' and the TMCORG type.
        if (isTotal) {
            //总计--本组织
            DataSet totalDs = addSubTotalDataSet(ds, new ArrayList<>(), sumFields(), getTotalField(), GmReportHelper.getTotalCaption(totalCaptionKey)).updateField("isgroupnode", "'0'")
                    .updateField("rowid", String.valueOf(DBServiceHelper.genGlobalLongId())).updateField("pid", "'0'")
                    .updateField("rowid", "cast(rowid as String)").addNullField("detail").addField("'" + GuaranteeTypeEnum.TMCORG.getValue() + "'", type)
                    .addField("1", "subsort")
                    .select("rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,subsort, detail," + type + "," + groupString);
            // The total follows the tree rows; subsort and parentid are removed before returning.
            sumDataSet = sumDataSet.union(totalDs);
        }
        return removeNoDataTreeDs(sumDataSet.removeFields(new String[]{"subsort"}), sumFields()).removeFields(new String[]{"parentid"});
    }

    /**
     * 返回业务伙伴/其他层级
     * @param ds 业务伙伴/其他数据集
     */
    private DataSet getCustom(DataSet ds,  String type, String guarantType) {
        // A single id is generated, so the one row this returns for the category has a fixed
        // rowid.
        long globaId = DBServiceHelper.genGlobalLongId();
        // Partners and others are not broken down. The grouped rows are collapsed into one total
        // row carrying the caption of guarantType.
        DataSet rows = groupByStatdim(ds).addField("0",sumField);
        // Checked on a copy so rows is still readable by addAllTotalDataSet.
        if (rows.copy().isEmpty()) {
            return emptyDataSet(rows, type);
        }
        String totalCaption = GmReportHelper.getTotalCaption(guarantType);
        // The total is forced to sumlevel 0, so it shows as an ordinary level-1 category row
        // rather than a grand total.
        return addAllTotalDataSet(rows, sumFields(), null, getTotalField(), totalCaption)
                .addField("'" + globaId + "'", "rowid").addField("'0'", "pid").addField("1", "level").addField("'0'", "isgroupnode").addNullField("detail").addField("'" + guarantType + "'", type)
                .updateField("sumlevel", "0")
                .select("rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,'" + GmReportResConst.getGmReportResConst16() + "' detail," + type + "," + groupString);
    }

    /**
     * Pads a data set with placeholder tree columns (rowid and pid '0', level 1, sumlevel 0) and
     * selects the same columns as the tree outputs, so an empty category still unions cleanly.
     */
    private DataSet emptyDataSet(DataSet ds, String type) {
        return ds.addField("'0'", "pid").addField("'0'", "rowid").addField("0","sumlevel").addField("1", "level")
                .addField("'0'", "isgroupnode").addNullField("detail").addNullField(type)
                .select("rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,detail," + type + "," + groupString);
    }

    /**
     * 生成银行类金融机构树
     */
    private DataSet createBankTree(DataSet bankDs, Long tarCurrencyId, String idField, String type) {
        // With no bank rows the fin-org lookups are skipped.
        if (bankDs.copy().isEmpty()) {
            return emptyDataSet(bankDs, type);
        }
        //银行字段
        Set<Long> bankIds = getDataSetFieldIds(bankDs, idField);
        //拿基础资料
        DataSet bdFinOrgInfoDs = getBaseDataSetOfChilds(bankIds, "bd_finorginfo", "bank_cate");
        //组合相同字段
        String[] fieldNames = bankDs.getRowMeta().getFieldNames();
        // The pid of each bank's fin-org info row points at its bank category. Those ids fetch the
        // category nodes from bd_bankcgsetting as parent rows.
        Set<Long> bankTypeIds = getDataSetFieldIds(bdFinOrgInfoDs, "pid");
        // Category nodes carry no amounts. Their dimension columns come from genRootTypeFields,
        // and currency is set to the stat currency.
        DataSet bankCgSettingDs = getBaseDataSetOfParent(bankTypeIds, "bd_bankcgsetting")
                .addField(String.valueOf(tarCurrencyId), "currency").select(GmReportHelper.genRootTypeFields(bankDs, groupString) + ",rowid,name orgname,pid,isgroupnode,level,0 sumlevel");
        //债权债务人
        DataSet creditorDs = bankDs.leftJoin(bdFinOrgInfoDs)
                .on(idField, "id")
                .select(fieldNames, new String[]{"rowid", "name orgname", "pid", "isgroupnode", "level", "0 sumlevel"})
                .finish();
        //树状转换
        DataSet bankTreeDs = creditorDs.union(bankCgSettingDs).updateFields(new String[]{"rowid", "pid"}, new String[]{"cast(rowid as String)", "cast(pid as String)"});
        //计算合计数
        DataSet sumDataSet =getSumDataSet(bankTreeDs, groupString);
        //映射层级类型字段
        String select = "rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,'"
                + GmReportResConst.getGmReportResConst16() + "' detail,'tmc_bank' " + type + "," + groupString;
        // Every bank-tree row is tagged with the tmc_bank type and the common detail caption.
        sumDataSet = sumDataSet.select(select);
        //是否合计
        boolean isTotal = (Boolean) paramMap.get("filter_istotal");
        // An optional category total is built over the whole bank tree with an empty group list,
        // as a root row with pid '0'.
        if (isTotal) {
            // The total's caption comes from the TMCBANK type, and its rowid is a new global id
            // held as a string.
            DataSet totalDs = addSubTotalDataSet(bankTreeDs, new ArrayList<>(), sumFields(), getTotalField(), GmReportHelper.getTotalCaption(GuaranteeTypeEnum.TMCBANK.getValue()))
                    .updateField("isgroupnode", "'0'").updateField("rowid", "'" + DBServiceHelper.genGlobalLongId() + "'").updateField("pid", "'0'")
                    .addNullField("detail").addField("'" + GuaranteeTypeEnum.TMCBANK.getValue() + "'", type)
                    .select("rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report, detail," + type + "," + groupString);
            // The category total follows the bank tree rows.
            sumDataSet = sumDataSet.union(totalDs);
        }
        // parentid is removed after removeNoDataTreeDs, so the columns match the other category
        // outputs.
        return removeNoDataTreeDs(sumDataSet, sumFields()).removeFields(new String[]{"parentid"});
    }

    /**
     * 生成非银行类金融机构树
     */
    private DataSet createFinOrgTree(DataSet finOrgDs, Long tarCurrencyId, String idField, String type) {
        // Same flow as the bank tree, but fin-orgs are linked through finorgtype to bd_finorgtype
        // nodes.
        if (finOrgDs.copy().isEmpty()) {
            return emptyDataSet(finOrgDs, type);
        }
        // Ids of the non-bank counterparties, taken from a copy so finOrgDs can still be joined
        // below.
        Set<Long> bankIds = getDataSetFieldIds(finOrgDs, idField);
        //拿基础资料
        DataSet bdFinOrgInfoDs = getBaseDataSetOfChilds(bankIds, "bd_finorginfo", "finorgtype");
        // The original columns are captured before the join so the leaf rows keep them.
        String[] fieldNames = finOrgDs.getRowMeta().getFieldNames();
        // The pid values of the leaves are the ids of their fin-org type parents.
        Set<Long> finTypeIds = getDataSetFieldIds(bdFinOrgInfoDs, "pid");
        // Type nodes get root dimension fields and the stat currency but no amounts of their own.
        DataSet finOrgTypeDs = getBaseDataSetOfParent(finTypeIds, "bd_finorgtype")
                .addField(String.valueOf(tarCurrencyId), "currency").select(GmReportHelper.genRootTypeFields(finOrgDs, groupString) + ",rowid,name orgname,pid,isgroupnode,level,0 sumlevel");
        // Each counterparty row is joined to its fin-org info to pick up its tree position.
        DataSet creditorDs = finOrgDs.leftJoin(bdFinOrgInfoDs)
                .on(idField, "id")
                .select(fieldNames, new String[]{"rowid", "name orgname", "pid", "isgroupnode", "level", "0 sumlevel"})
                .finish();
        // Leaves and type nodes are merged; rowid and pid become strings, as in the other trees.
        DataSet finOrgTreeDs = creditorDs.union(finOrgTypeDs).updateFields(new String[]{"rowid", "pid"}, new String[]{"cast(rowid as String)", "cast(pid as String)"});
        //映射层级类型字段
        String select = "rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report,'"
                + GmReportResConst.getGmReportResConst16() + "' detail,'tmc_otherbank' " + type + "," + groupString;
        // Amounts are rolled up the tree level by level through the base helper.
        DataSet sumDataSet = getSumDataSet(finOrgTreeDs, groupString);
        // Rows are tagged with the tmc_otherbank type and the common detail caption.
        sumDataSet = sumDataSet.select(select);
        // The same filter_istotal flag controls the category total here.
        boolean isTotal = (Boolean) paramMap.get("filter_istotal");
        // The total covers the whole non-bank tree and is captioned for the TMCNOTBANK type.
        if (isTotal) {
            // The total gets a new global id, pid '0' and a null detail.
            DataSet totalDs = addSubTotalDataSet(finOrgTreeDs, new ArrayList<>(), sumFields(), getTotalField(), GmReportHelper.getTotalCaption(GuaranteeTypeEnum.TMCNOTBANK.getValue()))
                    .updateField("isgroupnode", "'0'").updateField("rowid", "'" + DBServiceHelper.genGlobalLongId() + "'").updateField("pid", "'0'")
                    .addNullField("detail").addField("'" + GuaranteeTypeEnum.TMCNOTBANK.getValue() + "'", type)
                    .select("rowid,pid,isgroupnode,level,sumlevel,amount_report,dutyamount_report, detail," + type + "," + groupString);
            // The category total follows the tree rows.
            sumDataSet = sumDataSet.union(totalDs);
        }
        // parentid is removed so the columns match the other category outputs.
        return removeNoDataTreeDs(sumDataSet, sumFields()).removeFields(new String[]{"parentid"});
    }

    /**
     * Rolls up amount_report and dutyamount_report through the tree levels. The helper works on a
     * copy, so the caller's data set is still readable.
     */
    private DataSet getSumDataSet(DataSet bankTreeDs, String customFields) {
        return getSumDataSetByLevel(bankTreeDs.copy(), sumFields(), customFields);
    }
    //需要合计的字段
    private List<String> sumFields() {
        // A new list on each call, so callers cannot share or change one instance.
        List<String> fields = new ArrayList<>();
        fields.add("amount_report");
        fields.add("dutyamount_report");
        return fields;
    }


    /**
     * Collects distinct values of field from a copy, so billDataSet is still readable afterwards.
     */
    private Set<Long> getDataSetFieldIds(DataSet billDataSet, String field) {
        Set<Long> billIds = new HashSet<>();
        billDataSet.copy().forEach(o -> billIds.add(o.getLong(field)));
        return billIds;
    }

    /**
     * 按条件进行分组并统计
     */
    private DataSet groupByStatdim(DataSet billDataSet) {
        // When EmptyUtil reports the input empty, a one-column "empty" data set is returned
        // instead of grouped rows.
        if (EmptyUtil.isEmpty(billDataSet)) {
            return DataSetHelper.createEmptyDataSet(new String[]{"empty"}, new DataType[]{DataType.StringType});
        }
        // After currency conversion and the TOTAL_FIELDS select, rows are grouped by groupString.
        // amount, amount_report, dutyamount and dutyamount_report are summed, and the highest id
        // is kept.
        String  statDim = ((String) paramMap.get("filter_statdim"));
        //将原币汇率换算为本位币
        DataSet exBillDataSet = addExchangeRateAndCurrencyUnit(billDataSet, paramMap)
                .select(TOTAL_FIELDS.split(","));
        //根据统计维度，分组并统计
        exBillDataSet = exBillDataSet.groupBy(groupString.split(",")).sum("amount").sum("amount_report").sum("dutyamount").sum("dutyamount_report").max("id").finish();

        //如果统计维度是债权债务类型+币别，则在合并债权债务类型时，需要将其他人的数据合并报出
        if ("creditor_currency".equals(statDim)) {
            //债权债务类型为"其他人"的数据
            DataSet otherDs = exBillDataSet.filter("creditor=0");
            //其余数据
            exBillDataSet = exBillDataSet.filter("creditor!=0");
            //其余数据分组统计
            DataSet billGroup = exBillDataSet.groupBy(groupString.split(",")).sum("amount").sum("amount_report").sum("dutyamount").sum("dutyamount_report").max("id").finish();

            //名称，多币别和债权债务类型text 取"其他人"
            Object[] fields = Arrays.stream(groupString.split(",")).filter(o -> !"currency".equals(o) && !"creditortext".equals(o) && !"creditor".equals(o)).toArray();

            //处理"其他人"的统计字段，只保留本位币金额统计字段
            DataSet otherGroup = otherDs.groupBy(new String[]{"creditor"}).sum("amount_report").sum("dutyamount_report").max("id").finish().
                    addField("'" +GmReportResConst.getGmReportResConst23() + "'", "creditortext").addNullField(new String[]{"amount", "dutyamount", "currency"});

            //分组字段设置为null
            for (Object field : fields) {
                // Every group column except creditor, creditortext and currency is added as null.
                // For "creditor_currency" that is only currencytext. The creditor-0 rows thus
                // collapse into one row across all currencies, captioned by the other-party text,
                // with null contract-currency amounts.
                otherGroup = otherGroup.addNullField(String.valueOf(field));
            }
            // The columns are reordered to billGroup's layout so the union lines up.
            otherGroup = otherGroup.select(billGroup.getRowMeta().getFieldNames());

            //合并所有数据
            return billGroup.union(otherGroup);
        }
        // For every dimension except creditor_currency, the single grouping above is the result.
        return exBillDataSet;
    }

    /**
     * 查询符合条件的担保合同单，以及相关联的单据关联数，一并返回
     */
    private DataSet queryBillData(){
        // distinct drops identical rows, such as duplicate contract-entry rows, before ids are
        // collected.
        DataSet guaranteeContracts = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteecontract", "gm_guaranteecontract",
                GUARANTEECONTRACT_FIELDS, filterList.toArray(new QFilter[0]), orderString).distinct();
        // Duty amounts are computed only when contracts were found. An empty result goes back
        // without a dutyamount column, and the caller stops on empty.
        if (!guaranteeContracts.copy().isEmpty()){
            // Contract ids restrict the guarantee-use query to these contracts.
            Set<Long> ids = new HashSet<>(16);
            for (Row guaranteeContract : guaranteeContracts.copy()) {
                ids.add(guaranteeContract.getLong("id"));
            }
            // Only audited uses count, and uses sourced from the two credit-limit bill types are
            // left out. The CASE in the query folds the three loan bill types into cfm_loanbill.
            QFilter[] qFilters = new QFilter[]{
                    new QFilter("gsrcbilltype", "!=", "cfm_creditlimit"),
                    new QFilter("gsrcbilltype", "!=", "creditm_limit_framework"),
                    new QFilter("gcontract.id", "in", ids),
                    new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
            };
            //担保明细集合, 用款
            DataSet guaranteeUse = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_guaranteeuse", "gm_guaranteeuse",
                    "gcontract.id gcontractid,gdebtcurrency,case when gsrcbilltype in ('cfm_loanbill_b_l','cfm_loanbill_e_l','cim_invest_loanbill') then 'cfm_loanbill' " +
                    "else gsrcbilltype end as gsrcbilltype,gsrcbillid,gratio,gdebtbalance",
                    qFilters, null);
            // The map is built from a copy so guaranteeUse can still be joined below.
            Map<String, Set<Long>> guaranteeUseMap = getGuaranteeUseMap(guaranteeUse.copy());
            // Used when a source type has no uses, so each query gets an empty id set instead of
            // null. queryPayableBillDs removes ids from the set it receives; the map is not read
            // again afterwards.
            Set<Long> emptySet = new HashSet<>(16);
            //抵质押物（金额）=[GM_LETTEROFGUARANTEE]gm_letterofguarantee.amount；
            DataSet letterOfGuaranteeDs = queryLetterOfGuaranteeDs(guaranteeUseMap.get("gm_letterofguarantee") == null ? emptySet : guaranteeUseMap.get("gm_letterofguarantee"));
            //抵质押物（金额）=[CDMPAYABLEBILL]cdm_ payableBill.amount；
            DataSet payableBillDs = queryPayableBillDs(guaranteeUseMap.get("cdm_payablebill") == null ? emptySet : guaranteeUseMap.get("cdm_payablebill"));
            //抵质押物（金额）=[LC_LETTERCREDIT]lc_lettercredit.amount*（1+ amountscaleupper/100）；
            DataSet letterCreditDs = queryLetterCreditDs(guaranteeUseMap.get("lc_lettercredit") == null ? emptySet : guaranteeUseMap.get("lc_lettercredit"));
            //抵质押物（金额）=抵质押物（还款金额）=[CFMLOANBILL]cfm_ loanbill.drawamount-sum（[CFMREPAYMENTBILL]cfm_ repaymentbill.loan.repayamount）；
            DataSet loanBillDs = queryLoanBillDs(guaranteeUseMap.get("cfm_loanbill") == null ? emptySet : guaranteeUseMap.get("cfm_loanbill"));
            //抵质押物（金额）=抵质押物（还款金额）=[GM_DEBT_REGISTER]gm_debt_register.occupyamount（业务类型=债务占用）-sum（[GM_DEBT_REGISTER]gm_debt_register.releaseamount）（对应的业务类型 =债务解除）；
            DataSet debtRegisterDs = queryDebtRegister(guaranteeUseMap.get("gm_debt_register") == null ? emptySet : guaranteeUseMap.get("gm_debt_register"));
            //抵质押物（金额）=抵质押物（还款金额）=[FLRECEIPTBILL]fl_ receiptbill.drawamount-sum（[FLRENTPAYBILL]fl_ rentpaybill.e_loans.e_repayamount）
            DataSet leaseContractDs = queryLeaseContract(guaranteeUseMap.get("fl_receiptbill") == null ? emptySet : guaranteeUseMap.get("fl_receiptbill"));

            // All six sources expose billtype, id and camount, so they union into one lookup. The
            // join below uses camount*gratio/100 for every known source except debt registers,
            // which use camount as is. Unknown types or a missing camount fall back to
            // gdebtbalance. For example, a loan drawn 1000 and repaid 400 with gratio 50 gives
            // 600*50/100 = 300.
            letterOfGuaranteeDs = letterOfGuaranteeDs.copy().union(new DataSet[]{payableBillDs, letterCreditDs, loanBillDs, debtRegisterDs, leaseContractDs});
            //用款，可以合并为对应的 抵质押物
            guaranteeUse = guaranteeUse.copy().leftJoin(letterOfGuaranteeDs).on("gsrcbillid", "id").on("gsrcbilltype", "billtype")
                    .select(new String[]{"gcontractid", "gdebtcurrency", "gsrcbilltype", "gsrcbillid", "gratio", "case when gsrcbilltype not in ('gm_letterofguarantee','cdm_payablebill','lc_lettercredit','cfm_loanbill','gm_debt_register','fl_receiptbill') or camount == null then gdebtbalance when gsrcbilltype='gm_debt_register' then camount else camount*gratio/100 end as gdebtbalance"}).finish();
            // 汇率
            DataSet exchangeRateDataSet = getExchangeRateDataSet(guaranteeUse.copy());
            // This is an inner join, so a use whose gdebtcurrency has no rate row against the stat
            // currency drops out. Balances are multiplied by rate into the stat currency.
            guaranteeUse = guaranteeUse.copy().join(exchangeRateDataSet).on("gdebtcurrency", "tarcurrency")
                    .select(new String[]{"gcontractid", "rate*gdebtbalance gdebtbalance"}).finish();
            //groupby gcontractid
            DataSet guaranteeUseGroup = guaranteeUse.groupBy(new String[]{"gcontractid"}).sum("gdebtbalance").finish();
            // The contract layout is captured before the join, so the output keeps exactly the
            // contract columns plus dutyamount.
            RowMeta rowMeta = guaranteeContracts.getRowMeta();
            //保留担保项目信息，left join 担保用款情况
            guaranteeContracts = guaranteeContracts.leftJoin(guaranteeUseGroup).on("id", "gcontractid")
                    .select(rowMeta.getFieldNames(),
                            new String[]{
                                    "case when iscrossguarantee=true and guaranteeorg=org then 0 else gdebtbalance*ratio/100 end dutyamount"
                            }).finish();
        }
        // When uses exist, dutyamount is 0 for a cross guarantee whose guarantor equals the
        // contract org; otherwise it is the converted use total times ratio/100. For example, a
        // total of 1000 with ratio 30 gives 300.
        return guaranteeContracts;
    }

    /**
     * Builds rate rows from each debt currency to the stat currency. The rates are taken for the
     * current org and the current date, not the cut-off date.
     */
    private DataSet getExchangeRateDataSet(DataSet joinedDS) {
        // Read from the filter's "id" property; init reads the same filter through getPkValue.
        Long statCurrencyId = ((DynamicObject) paramMap.get("filter_statcurrency")).getLong("id");
        //债务币别
        List<Long> currencyIdList = new ArrayList<>(16);
        // Empty currency ids are skipped. Repeated ids are kept in the list passed to the rate
        // helper.
        joinedDS.copy().iterator().forEachRemaining((v) -> {
            if (EmptyUtil.isNoEmpty(v.getLong("gdebtcurrency"))) {
                currencyIdList.add(v.getLong("gdebtcurrency"));
            }
        });
        // The last argument is true only when the query way equals ReportOrgQueryWayEnum.ORG.
        String queryType = (String) paramMap.get("filter_queryway");
        return TmcBusinessBaseHelper.getExChangeDataSet(currencyIdList, statCurrencyId, TmcOrgDataHelper.getCurrentOrgId(), DateUtils.getCurrentDate(), ReportOrgQueryWayEnum.ORG.getValue().equals(queryType));
    }

    /**
     * 用款根据类型分组
     */
    private Map<String, Set<Long>> getGuaranteeUseMap(DataSet joinedDS) {
        // Groups source bill ids by source bill type. Keys are the mapped types, so all loan
        // variants share the cfm_loanbill key.
        Map<String, Set<Long>> map = new HashMap<>(8);
        // With no uses every type lookup returns null, and queryBillData substitutes the empty
        // set.
        if (joinedDS.isEmpty()) {
            return map;
        }
        for (Row guaranteeUse : joinedDS) {
            // A new set is created the first time a type is seen; put stores it, and later rows
            // add to the same set.
            Set<Long> ids = map.get(guaranteeUse.getString("gsrcbilltype"));
            if(ids == null) {
                ids = new HashSet<>(16);
            }
            ids.add(guaranteeUse.getLong("gsrcbillid"));
            map.put(guaranteeUse.getString("gsrcbilltype"), ids);
        }
        return map;
    }

    /**
     * 租赁收款单
     */
    private DataSet queryLeaseContract(Set<Long> ids) {
        // A receipt counts when its bizdate is on or before the cut-off. Its balance is drawamount
        // minus audited rent payments up to the cut-off. For example, 1000 drawn with payments of
        // 200 and 300 gives 500.
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        // Only receipts used by a guarantee and dated by the cut-off are loaded.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids), new QFilter("bizdate", "<=", filterCutOffDate)};
        // The literal billtype column lets the caller join on both id and type.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "fl_receiptbill", "fl_receiptbill",
                "'fl_receiptbill' as billtype,id,drawamount",qFilters, null);
        // Ids of the loaded receipts limit the rent payment query.
        Set<Long> flIds = new HashSet<>(16);
        // A copy is iterated so dataSet can still be joined below.
        for (Row receiptBill : dataSet.copy()) {
            flIds.add(receiptBill.getLong("id"));
        }
        // Only audited rent payments dated on or before the cut-off reduce the balance.
        QFilter[] rentPayFilters = new QFilter[]{new QFilter("loans.e_loanbill.id", "in", flIds), new QFilter("bizdate", "<=", filterCutOffDate), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())};
        // Each row carries the repaid amount of one loan entry and its receipt id.
        DataSet rentPayDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "fl_rentpaybill", "fl_rentpaybill",
                "id,loans.e_loanbill.id as loanbillid,loans.e_repayamount as repayamount", rentPayFilters, null);
        // Repayments are summed per receipt.
        DataSet rentPayGroupDs = rentPayDs.groupBy(new String[]{"loanbillid"}).sum("repayamount").finish();
        // The left join keeps receipts with no repayments, and a null sum is treated as 0.
        return dataSet.leftJoin(rentPayGroupDs).on("id", "loanbillid")
                .select(new String[]{"billtype", "id", "drawamount-case when repayamount = null then 0 else repayamount end as camount"}).finish();
    }

    /**
     * 债务登记单
     * 债务占用 - 债务解除
     */
    private DataSet queryDebtRegister(Set<Long> ids) {
        // Occupy records that began by the cut-off are matched by bindid with audited release
        // records registered by the cut-off. camount is occupyamount minus the release total, or
        // the full occupyamount when nothing was released.
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        // Only occupy-type records are loaded here; releases are queried separately.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids),
                new QFilter("changetype", "=", DebtChangeTypeEnum.DEBT_OCCUPY.getValue()), new QFilter("begindate", "<=", filterCutOffDate)};
        // bindid is selected because it links an occupy record to its releases.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_debt_register", "gm_debt_register",
                "bindid,'gm_debt_register' as billtype," + "id,occupyamount", qFilters, null);
        // bindid is read as a String, so the release filter compares string values.
        Set<String> debtIds = new HashSet<>(16);
        // A copy is iterated so dataSet can still be joined below.
        for (Row debtRegister : dataSet.copy()) {
            debtIds.add(debtRegister.getString("bindid"));
        }
        // Releases count only when audited and registered on or before the cut-off.
        QFilter[] releaseFilters = new QFilter[]{new QFilter("bindid", "in", debtIds),
                new QFilter("changetype", "=", DebtChangeTypeEnum.DEBT_RELEASE.getValue()), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
        new QFilter("registerdate", "<=", filterCutOffDate)};
        // Release rows are read from the same entity as the occupy records.
        DataSet releaseDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_debt_register", "gm_debt_register",
                "id,bindid,releaseamount", releaseFilters, null);
        // Releases are summed per bindid.
        DataSet releaseGroupDs = releaseDataSet.groupBy(new String[]{"bindid"}).sum("releaseamount").finish();
        // The left join keeps occupy records with no releases, and a null sum is treated as 0.
        return dataSet.leftJoin(releaseGroupDs).on("bindid", "bindid")
                .select(new String[]{"billtype","id", "occupyamount-case when releaseamount = null then 0 else releaseamount end as camount"}).finish();
    }

    /**
     * 借款单
     * 提款金额 - 还款金额
     */
    private DataSet queryLoanBillDs(Set<Long> ids) {
        // Loans with loantype sl are excluded. A loan counts when its bizdate is on or before the
        // cut-off, and its balance is drawamount minus audited repayments dated by the cut-off.
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        // 剔除受托business 单据
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids), new QFilter("loantype", "!=", "sl"),
        new QFilter("bizdate", "<=", filterCutOffDate)};
        // The literal billtype matches the cfm_loanbill key produced by the use query's CASE.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cfm_loanbill", "cfm_loanbill",
                "'cfm_loanbill' as billtype,id,drawamount", qFilters, null);
        // Ids of the loaded loans limit the repayment query.
        Set<Long> cfmIds = new HashSet<>(16);
        // A copy is iterated so dataSet can still be joined below.
        for (Row loanBill : dataSet.copy()) {
            cfmIds.add(loanBill.getLong("id"));
        }
        //抵质押物（还款金额）=sum（[CFMREPAYMENTBILL]cfm_ repaymentbill.loans.e_repayamount）；
        QFilter[] repaymentFilters = new QFilter[]{new QFilter("loans.e_loanbill.id", "in", cfmIds),new QFilter("bizdate", "<=", filterCutOffDate), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())};
        // Each row carries the repaid amount of one loan entry and its loan id.
        DataSet repaymentDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cfm_repaymentbill", "cfm_repaymentbill",
                "id,loans.e_loanbill.id as loanbillid,loans.e_repayamount as repayamount", repaymentFilters, null);
        // Repayments are summed per loan.
        DataSet repaymentGroupDs = repaymentDs.groupBy(new String[]{"loanbillid"}).sum("repayamount").finish();
        // The left join keeps loans with no repayments, and a null sum is treated as 0.
        return dataSet.leftJoin(repaymentGroupDs).on("id", "loanbillid")
                .select(new String[]{"billtype","id",
                        "drawamount-case when repayamount = null then 0 else repayamount end as camount"}).finish();
    }

    /**
     * 开证单 + 已承兑 or 已见票,>已付款 还款
     */
    private DataSet queryLetterCreditDs(Set<Long> ids) {
        // The exposure is the amount raised by the upper tolerance, less the amounts done on
        // audited arrivals. For example, 1000 with amountscaleupper 10 gives 1100; an arrival with
        // doneamount 400 leaves 700.
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        // Letters of credit dated by the cut-off are loaded.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids), new QFilter("bizdate", "<=", filterCutOffDate)};
        // debtamount already includes the upper tolerance.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "lc_lettercredit", "lc_lettercredit",
                "'lc_lettercredit' as billtype,id,amount*(1+amountscaleupper/100) as debtamount", qFilters, null);
        // Ids of the loaded letters of credit limit the arrival query.
        Set<Long> lcIds = new HashSet<>(16);
        // A copy is iterated so dataSet can still be joined below.
        for (Row letterCredit : dataSet.copy()) {
            lcIds.add(letterCredit.getLong("id"));
        }
        // Arrivals must be audited and arrive by the cut-off. realpaydate is bounded by 23:59:59
        // on the cut-off day, so payments made later that same day still count.
        QFilter[] arrivalFilters = new QFilter[]{new QFilter("lettercredit.id", "in", lcIds), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                new QFilter("arrivaldate", "<=", filterCutOffDate),new QFilter("entrys.realpaydate","<=",DateUtils.stringToDate(DateUtils.formatString(filterCutOffDate,"yyyy-MM-dd")+" 23:59:59","yyyy-MM-dd HH:mm:ss"))};
        // Each arrival row carries its done amount and its letter-of-credit id.
        DataSet arrivalDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "lc_arrival", "lc_arrival",
                "id,lettercredit.id as lettercreditid,doneamount", arrivalFilters, null);
        // Done amounts are summed per letter of credit.
        DataSet arrivalGroupDs = arrivalDs.groupBy(new String[]{"lettercreditid"}).sum("doneamount").finish();
        // The left join keeps letters with no arrivals, and a null sum is treated as 0.
        return dataSet.leftJoin(arrivalGroupDs).on("id", "lettercreditid")
                .select(new String[]{"billtype","id",
                        "debtamount-case when doneamount = null then 0 else doneamount end as camount"}).finish();
    }

    /**
     *  应付票据
     */
    private DataSet queryPayableBillDs(Set<Long> ids) {
        // Drafts that had an audited billsplit or payoff trade strictly before the cut-off are
        // removed from ids. The rest count at their full amount when issued by the cut-off. The
        // removal changes the set the caller passed in.
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        // This trade-date filter uses "<", while the issue-date filter below uses "<=".
        QFilter[] draftFilters = new QFilter[]{new QFilter("entrys.draftbill.id", "in", ids), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                new QFilter("tradetype", "in", Arrays.asList("billsplit", "payoff")), new QFilter("bizdate", "<", filterCutOffDate)};
        // Each row names a draft that has such a trade.
        DataSet draftDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "cdm_drafttradebill", "cdm_drafttradebill",
                "entrys.draftbill.id as draftbillid", draftFilters, null);
        // A copy is iterated; each traded draft id is removed from the set.
        for (Row draftBill : draftDs.copy()) {
            ids.remove(draftBill.getLong("draftbillid"));
        }
        // Only the remaining ids issued by the cut-off are loaded.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids), new QFilter("issuedate", "<=", filterCutOffDate)};
        // Payable bills are not reduced by repayments; camount is the full amount.
        return QueryServiceHelper.queryDataSet(this.getClass().getName() + "cdm_payablebill", "cdm_payablebill",
                "'cdm_payablebill' as billtype,id," +
                "amount camount", qFilters, null);
    }

    /**
     * A letter of guarantee counts at its full amount when it started by the cut-off. Its claim
     * and cancel dates must each be empty or not earlier than the cut-off.
     */
    private DataSet queryLetterOfGuaranteeDs(Set<Long> ids) {
        // The same cut-off applies to the start, claim and cancel conditions.
        Date filterCutOffDate = (Date) paramMap.get("filter_cutoffdate");
        // The claim and cancel conditions each accept an empty date through the or branch.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids), new QFilter("startdate", "<=", filterCutOffDate),
                new QFilter("claimdate", ">=", filterCutOffDate).or(new QFilter("claimdate", "is null", null)),
                new QFilter("canceldate", ">=", filterCutOffDate).or(new QFilter("canceldate", "is null", null))};
        // The literal billtype lets the caller match on both id and type.
        return QueryServiceHelper.queryDataSet(this.getClass().getName() + "gm_letterofguarantee", "gm_letterofguarantee",
                "'gm_letterofguarantee' as billtype,id,amount camount", qFilters, null);
    }

    /**
     * 1. 统计维度：先处理分组列+分组文本列以便后面分组使用；
     * 2. 处理过滤器中选中类型/名称
     * 3. 处理默认过滤器，即初始化筛选条件
     */
    private void init(ReportQueryParam reportQueryParam) {
        // Custom parameters are merged after the transformed ones, so they override any keys the
        // two share.
        paramMap = transQueryParam(reportQueryParam);
        paramMap.putAll(reportQueryParam.getCustomParam());
        FilterInfo filters = reportQueryParam.getFilter();
        // filter_statcurrency must be set or the cast and getPkValue fail.
        statCurrency = (Long) ((DynamicObject) paramMap.get("filter_statcurrency")).getPkValue();
        // 处理group by
        String dimension = (String) paramMap.get("filter_statdim");
        // For example, "guaranteeorg_currency" becomes "guaranteeorg,currency" here. The loop then
        // appends ",guaranteeorgtext,currencytext".
        StringBuilder group = new StringBuilder(dimension.replaceAll("_", ","));
        String[] dimensions = dimension.split("_");
        for (String s : dimensions) {
            group.append(',').append(s).append("text");
        }
        groupString = group.toString();
        // 处理sort by
        orderString = dimension.replaceAll("_", ",");

        // Chosen guarantee objects; when present, their primary keys restrict the contract query.
        DynamicObjectCollection guarantees = (DynamicObjectCollection) paramMap.get("filter_guarantee");
        // The cut-off filter item must exist, since its value is read below.
        FilterItemInfo cutOffDate = filters.getFilterItem("filter_cutoffdate");
        //currency
        FilterItemInfo currency = filters.getFilterItem("filter_currency");

        // Guarantee primary keys form an "in" filter only when some were chosen.
        if (EmptyUtil.isNoEmpty(guarantees)) {
            filterList.add(new QFilter("guarantee", "in", guarantees.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // Contracts with no begindate always pass. With a cut-off, those beginning on or before it
        // also pass; without one, the filter stays begindate-is-null alone.
        QFilter beginDateFilter = QFilter.isNull("begindate");
        if (EmptyUtil.isNoEmpty(cutOffDate.getValue())) {
            Date filterCutOffDate = (Date) cutOffDate.getValue();
            beginDateFilter.or(new QFilter("begindate", "<=", filterCutOffDate));
        }
        // The begin-date condition is added whether or not a cut-off was given.
        filterList.add(beginDateFilter);
        //先处理企业范围过滤
        List<Long> orgIds = getQueryOrgIds(reportQueryParam);
        // The helpers append the org, guarantee and currency filters to filterList.
        GmReportHelper.getOrgFilter(orgIds, filterList);
        GmReportHelper.getGuaranFilter(paramMap, filterList);
        GmReportHelper.dealFilter(filterList,"currency.id",currency);

        // Only audited contracts that are not closed are reported.
        filterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        filterList.add(new QFilter("bizstatus", "!=", "closed"));
        // For the plain creditor dimension, contracts with a blank or single-space creditortext
        // are excluded.
        if ("creditor".equals(dimension)) {
            filterList.add(new QFilter("creditortext", "!=", " ").and("creditortext", "!=", ""));
        }
    }



}
