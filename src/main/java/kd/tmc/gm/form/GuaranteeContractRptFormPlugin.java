/*
 * Drives the guarantee-contract summary report, shown as a tree list. Before each query it works
 * out the organisation: the root of the chosen org view, or else the current user's org. It then
 * passes the dimension, total flag and cached id strings, and hides the columns of dimensions that
 * are not selected. A hyperlink click copies the filter panel into a map, narrows it by the
 * clicked row according to the dimension, and opens the detail report with those values and a
 * "detail" marker. For guarantor and creditor subtotals it walks the tree rows below the clicked
 * row to gather every id in that branch.
 */
package kd.tmc.gm.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.gm.common.enums.GuaranteeTypeEnum;

/**
 * @Description: 担保合同统计查询表单插件
 */
public class GuaranteeContractRptFormPlugin extends AbstractGuaranteeContractFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportListAp = (ReportList) this.getView().getControl("reportlistap");
        // Clicks on any hyperlink in the grid go to hyperLinkClick.
        reportListAp.addHyperClickListener(this);
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        // Marks the grid as a tree list; getAllId relies on each row's rowid and pid to find a
        // subtotal's descendants.
        event.setTreeReportList(true);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch(name){
            case "filter_statdim":
            case "filter_istotal":
                // No subtotal flag is kept here; changing the dimension or total option simply
                // re-queries at once.
                search();
                break;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        String queryWay = (String) this.getModel().getValue("filter_queryway");
        long orgId;
        // With the org-view query way the filter item must hold a view, and the helper's root org
        // id string is parsed to a long; otherwise the current user's org is used.
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay)) {
            DynamicObject companyView = (DynamicObject) param.getFilter().getFilterItem("filter_orgview").getValue();
            orgId = Long.parseLong(TmcOrgDataHelper.getOrgRootId(companyView.getLong("id")));
        } else {
            orgId = RequestContext.get().getOrgId();
        }
        param.getCustomParam().put("org", orgId);
        param.getCustomParam().put("filter_statdim", this.getModel().getValue("filter_statdim"));
        param.getCustomParam().put("filter_istotal", this.getModel().getValue("filter_istotal"));
        // The id strings come from the page cache, not from fields, under the same keys the detail
        // plugin fills from a drill-down.
        param.getCustomParam().put("filter_guaranteeorgid", this.getPageCache().get("filter_guaranteeorgid"));
        param.getCustomParam().put("filter_creditorid", this.getPageCache().get("filter_creditorid"));
        param.getCustomParam().put("filter_reguaid",this.getPageCache().get("filter_reguaid"));
        // Columns are pruned on every query, after the parameters are set.
        controlTableColumns();
    }

    private List<String> allDimension(){
        // The four dimensions that can make up filter_statdim, joined by underscores.
        return Arrays.asList("guaranteeorg","creditor","guarantee","currency");
    }
    /**
     * 控制列表的列
     */
    private void controlTableColumns() {
        // Removes the columns of each dimension not in filter_statdim, with their text columns;
        // e.g. "guaranteeorg_currency" leaves out creditor and guarantee, so creditor,
        // creditortext, guarantee and guaranteetext go. Columns of the selected dimensions stay
        // where they are.
        String dimension = (String) this.getModel().getValue("filter_statdim");
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        List<String> col =  new ArrayList<String>(4);
        List<String> allDimensions = allDimension();
        String[] curDimensions = dimension.split("_");
        List<String> excludeDimensions = allDimensions.stream().filter(item -> Arrays.stream(curDimensions).noneMatch(item::equals)).collect(Collectors.toList());
        for (String excludeDimension : excludeDimensions) {
            col.add(excludeDimension);
            // None of the four fixed names contains "text", so each excluded dimension also drops
            // its text column.
            if(!excludeDimension.contains("text")){
                col.add(excludeDimension+"text");
            }
        }
        List<AbstractReportColumn> columns = listTable.getColumns();
        columns.removeIf((column)->{
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn=(ReportColumn) column;
                boolean isDimensions = col.contains(reportColumn.getFieldKey());
                if(isDimensions){
                    return true;
                }
            }
            return false;
        });

    }

    public boolean verifyQuery(ReportQueryParam param) {
        // Statistics currency, dimension and currency unit are required; the helper shows the tip,
        // and no date checks are made here.
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, new String[]{"filter_statcurrency", "filter_statdim", "filter_currencyunit"});
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Starts from the current filter panel, then overrides parts of it with the clicked row's
        // values; a dimension with no case below opens the detail report with the filter values
        // alone.
        Map<String, Object> mapFromFilter = getMapFromFilter();
        String statDim = (String) this.getModel().getValue("filter_statdim");
        switch (statDim){
            case "guaranteeorg":
                getGuaValByGuaOrg(event,mapFromFilter,"guaranteetype","guaranteeorg","guaranteeorgtext");
                break;
            case "creditor":
                getGuaValByGuaOrg(event,mapFromFilter,"creditortype","creditor","creditortext");
                break;
            case "guarantee":
                getGuaValByGuee(event,mapFromFilter);
                break;
            case "guaranteeorg_currency":
                // For currency dimensions the row's own id replaces the filtered ids; the
                // guarantee case uses filter_guaranteeid, the key the detail plugin reads as the
                // guarantee list.
                getGuaValByCurrency(event,mapFromFilter,"guaranteeorg","guaranteeorg");
                break;
            case "creditor_currency":
                getGuaValByCurrency(event,mapFromFilter,"creditor","creditor");
                break;
            case "guarantee_currency":
                getGuaValByCurrency(event,mapFromFilter,"guarantee","filter_guaranteeid");
                break;

        }
        // Any link in the row opens the detail report, whatever field was clicked; the "detail"
        // key in the map makes that report load these values and search.
        ReportShowParameter param = new ReportShowParameter();
        param.setFormId("gm_guaranteecontract_dtl");
        param.setCustomParams(mapFromFilter);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);


    }
    /**
     * 按币种进行穿透
     */
    private void getGuaValByCurrency(HyperLinkClickEvent event, Map<String, Object> map,String idField,String key) {
        // Puts the row's id as a one-element list under key, and narrows the currency to the row's
        // own currency when it has one; the type and text keys from the filter are left unchanged.
        int rowIndex = event.getRowIndex();
        IReportListModel reportModel = getReportModel(event);
        DynamicObject curRowData = reportModel.getRowData(rowIndex);
        long baseId = curRowData.getLong(idField);
        DynamicObject currency = curRowData.getDynamicObject("currency");
        map.put(key,Collections.singletonList(baseId));
        if (EmptyUtil.isNoEmpty(currency)) {
            map.put("filter_currency", currency.getPkValue());
        }
    }
    /**
     * 按被担保人进行穿透
     */
    private void getGuaValByGuee(HyperLinkClickEvent event, Map<String, Object> map) {
        int rowIndex = event.getRowIndex();
        IReportListModel reportModel = getReportModel(event);
        DynamicObject curRowData = reportModel.getRowData(rowIndex);
        // The row's raw guarantee value becomes the only guarantee id; guarantor and creditor
        // filters are kept.
        map.put("filter_guaranteeid",Collections.singletonList(curRowData.get("guarantee")));
    }

    /**
     * 按担保人、债权人进行穿透，有递归的情况必须为小计
     */
    private void getGuaValByGuaOrg(HyperLinkClickEvent event, Map<String, Object> map,String typeColum,String idColum,String textColum) {
        int rowIndex = event.getRowIndex();
        IReportListModel reportModel = getReportModel(event);
        DynamicObject curRowData = reportModel.getRowData(rowIndex);
        int rowCount = reportModel.getRowCount();
        String sumLevel = curRowData.getString("sumlevel");
        String guaOrgType = (String) curRowData.get(typeColum);

        // The filter's type, ids and text for this party are dropped first, so a row whose
        // sumlevel is neither "0" nor "1" opens with no restriction on this party.
        removeDefaulVal(map,typeColum,idColum,textColum);
        //sumlevel=0表示小计
        if ("0".equals(sumLevel)) {
            // A subtotal row drills into the ids of its whole branch, gathered by getAllId.
            Set<Long> allId = getAllId(reportModel, rowIndex, rowCount, idColum, guaOrgType);
            //保存担保组织类型
            map.put(typeColum, GuaranteeTypeEnum.ORG.getValue().equals(guaOrgType)? GuaranteeTypeEnum.TMCORG.getValue(): guaOrgType);
            map.put(idColum,allId);
            // The row's display text is kept only when the branch has a single id or the type is
            // bank or non-bank.
            if (allId.size()==1|| GuaranteeTypeEnum.TMCBANK.getValue().equals(guaOrgType)||GuaranteeTypeEnum.TMCNOTBANK.getValue().equals(guaOrgType)) {
                map.put(textColum,curRowData.get(textColum));
            }
        }
        //sumlevel=1表示合计
        else if ("1".equals(sumLevel)) {
            // A total row keeps only the type, with no ids, so the detail lists every party of
            // that type.
            map.put(typeColum, GuaranteeTypeEnum.ORG.getValue().equals(guaOrgType)? GuaranteeTypeEnum.TMCORG.getValue(): guaOrgType);
        }
    }

    private void removeDefaulVal(Map<String, Object> map,String type,String id,String text){
        //初始化
        map.remove(type);
        map.remove(id);
        map.remove(text);
    }
    /**
     * Collects the clicked row's id and the id of each following row whose pid is the rowid of a
     * row already collected; e.g. clicking A with rows A, B (pid A), C (pid B), D (pid X) gives
     * the ids of A, B and C.
     */
    private Set<Long> getAllId( IReportListModel reportModel,int rowIndex,int rowCount,String idField,String guaOrgType ){
        Set<Long> guaIds = new HashSet<>();
        DynamicObject curRowData = reportModel.getRowData(rowIndex);
        Set<String> parentIds = new HashSet<>();
        parentIds.add(curRowData.getString("rowid"));
        boolean isBank = GuaranteeTypeEnum.TMCBANK.getValue().equals(guaOrgType) || GuaranteeTypeEnum.TMCNOTBANK.getValue().equals(guaOrgType);
        long dataId = curRowData.getLong(idField);
        //非银行，id为空，穿透空没意义
        if(!isBank&& EmptyUtil.isEmpty(dataId)){
            return guaIds;
        }
        /* 因为是多级递归，小计会有多级，上一级的小计包括下一级的小计
         * 而下一级的小计在获取的时候已经按照上一级进行了过滤
         * 所以重叠的数据不会出现，
         */
        guaIds.add(dataId);
        for (int i = rowIndex+1; i <= rowCount; i++){
            curRowData = reportModel.getRowData(i);
            String rowId = curRowData.getString("rowid");
            String pid = curRowData.getString("pid");
            // Rows come in tree order, so the first row whose parent is outside the branch ends
            // the walk.
            if(!parentIds.contains(pid)){
                break;
            }else{
                parentIds.add(rowId);
            }
            guaIds.add(curRowData.getLong(idField));
        }
        return guaIds;
    }
    /**
     * 获取报表过滤面板中的值传入穿透报表
     */
    private Map<String,Object> getMapFromFilter(){
        // Builds parameters under the keys that the detail plugin's initDefaultQueryParam reads:
        // party ids as the cached comma-joined strings, types and texts from fields, and
        // guarantees and orgs as sets of ids.
        Map<String, Object> map = new HashMap<>(16);
        IPageCache pageCache = getPageCache();
        //担保组织、债权人是多选，需要保存map,值是ID
        map.put("guaranteeorg",pageCache.get("filter_guaranteeorgid"));
        map.put("guaranteetype",this.getModel().getValue("filter_guaranteetype"));
        map.put("guaranteeorgtext",this.getModel().getValue("filter_guaranteeorgtext"));
        map.put("reguaid",pageCache.get("filter_reguaid"));
        map.put("reguatype",this.getModel().getValue("filter_reguatype"));
        map.put("reguatext",this.getModel().getValue("filter_reguatext"));
        map.put("creditor",pageCache.get("filter_creditorid"));
        map.put("creditortype",this.getModel().getValue("filter_creditortype"));
        map.put("creditortext",this.getModel().getValue("filter_creditortext"));
        DynamicObjectCollection guaranteeColl = (DynamicObjectCollection)this.getModel().getValue("filter_guarantee");
        // Multi-select rows hold the chosen record under fbasedataid; only its id is passed, and
        // an empty selection gives an empty set.
        Set<Long> guaranteeIds = guaranteeColl.stream().map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
        //被担保人
        map.put("filter_guaranteeid",guaranteeIds );
        //查询方式、组织
        map.put("filter_queryway",this.getModel().getValue("filter_queryway"));
        DynamicObjectCollection orgIds = (DynamicObjectCollection)this.getModel().getValue("filter_org");
        map.put("filter_org",orgIds.stream().map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet()));
        DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_currency");
        // Single base-data fields are reduced to their primary keys, or null when unset.
        map.put("filter_currency",currency!=null?currency.getPkValue(): null);
        DynamicObject compView = (DynamicObject) this.getModel().getValue("filter_orgview");
        map.put("filter_orgview",compView!=null?compView.getPkValue(): null);
        map.put("filter_currencyunit",this.getModel().getValue("filter_currencyunit"));
        map.put("filter_statdim",this.getModel().getValue("filter_statdim"));
        map.put("filter_cutoffdate",this.getModel().getValue("filter_cutoffdate"));
        // This marker tells the detail report it was opened by a drill-down.
        map.put("detail",true);
        return map;
    }

    /**
     * 获取报表模型
     */
    private IReportListModel getReportModel(HyperLinkClickEvent event) {
        // The event source is the grid whose row was clicked; its model returns row data by index.
        ReportList reportList = (ReportList) event.getSource();
        return reportList.getReportModel();
    }
}
