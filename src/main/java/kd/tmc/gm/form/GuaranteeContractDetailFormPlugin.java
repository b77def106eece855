/*
 * Drives the guarantee-contract detail report. It keeps a subtotal flag in step with the
 * statistics dimension and checks the filter. It passes filter values and cached id strings to the
 * query, and moves the chosen dimension columns and the bill number to the front of the grid. When
 * the page is opened with a "detail" custom parameter, as the summary report's drill-down does, it
 * copies the passed values into the filter fields and page cache and starts the search at once.
 * Clicking a bill number opens that contract read-only in a new tab.
 */
package kd.tmc.gm.form;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.gm.constant.GmReportResConst;

/**
 * @Description: 担保合同统计查询表单插件
 */
public class GuaranteeContractDetailFormPlugin extends  AbstractGuaranteeContractFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        // The parent's listeners are registered first; this plugin then takes hyperlink clicks on
        // the report grid, which hyperLinkClick handles.
        super.registerListener(e);
        ReportList reportList = (ReportList) this.getView().getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name){
            case "filter_statdim":
            case "filter_istotal":
                String dimension = (String) this.getModel().getValue("filter_statdim");
                // Subtotals apply only when totals are on and the dimension includes currency;
                // "guaranteeorg_currency" becomes "guaranteeorg,currency", which contains
                // "currency". A null total flag throws on unboxing.
                boolean isTotal = dimension != null && (boolean) this.getModel().getValue("filter_istotal")&&dimension.replaceAll("_",",").contains("currency");
                this.getModel().setValue("filter_isshowsubtotal", isTotal);
                // Re-runs the query so the new dimension or total setting takes effect at once;
                // setting filter_isshowsubtotal above does not re-enter this branch because its
                // name is neither of the two cases.
                search();
            break;
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Only a drill-down opening carries the "detail" key; a plain opening keeps the default
        // filter and does not search automatically.
        if(customParams.containsKey("detail")){
            // Marks the page as a drill-down so verifyQuery skips the begin, cutoff and end date
            // checks; of those dates only the cutoff date is passed in here.
            this.getModel().setValue("lookupdetail",true);
            // The guarantee ids must arrive as a fastjson JSONArray; they are unpacked to an array
            // for the multi-select field.
            this.getModel().setValue("filter_guarantee", ((JSONArray) customParams.get("filter_guaranteeid")).toArray());
            this.getModel().setValue("filter_queryway", customParams.get("filter_queryway"));
            this.getModel().setValue("filter_orgview", customParams.get("filter_orgview"));
            this.getModel().setValue("filter_org", customParams.get("filter_org"));
            this.getModel().setValue("filter_currencyunit", customParams.get("filter_currencyunit"));
            this.getModel().setValue("filter_currency", customParams.get("filter_currency"));
            this.getModel().setValue("filter_statdim", customParams.get("filter_statdim"));
            this.getModel().setValue("filter_cutoffdate", customParams.get("filter_cutoffdate"));
            this.getModel().setValue("filter_guaranteetype", customParams.get("guaranteetype"));
            this.getModel().setValue("filter_guaranteeorgtext", customParams.get("guaranteeorgtext"));
            // Guarantor, counter-guarantee and creditor ids are kept as comma-joined strings in
            // the page cache rather than in fields, and beforeQuery forwards them to the query.
            this.getPageCache().put("filter_guaranteeorgid", getStrFromMap(customParams, "guaranteeorg"));
            this.getModel().setValue("filter_reguatype", customParams.get("reguatype"));
            this.getModel().setValue("filter_reguatext", customParams.get("reguatext"));
            this.getPageCache().put("filter_reguaid",getStrFromMap(customParams,"reguaid"));
            this.getModel().setValue("filter_creditortype", customParams.get("creditortype"));
            this.getModel().setValue("filter_creditortext", customParams.get("creditortext"));
            this.getPageCache().put("filter_creditorid", getStrFromMap(customParams, "creditor"));

            // Triggers the query straight away so the drill-down page opens with results.
            ReportFilter rptFilter = (ReportFilter) this.getControl("reportfilterap");
            rptFilter.search();
        }
    }
    /**
     * Turns a custom parameter into a comma-joined id string: a JSONArray [101, 102] becomes
     * "101,102", an empty array or a missing key gives null, and any other value must already be a
     * String.
     */
    private String getStrFromMap(Map<String,Object> customParams,String prop){
        Object valObj = customParams.get(prop);
        if (valObj instanceof JSONArray) {
            JSONArray val=(JSONArray) valObj;
            if (EmptyUtil.isEmpty(val)) {
                return null;
            }
            return val.stream().map(String::valueOf).collect(Collectors.joining(","));
        }
        return (String) valObj;
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        // The dimension and duty currency travel as custom parameters, while the subtotal and
        // total flags below go in as filter items.
        param.getCustomParam().put("filter_statdim", this.getModel().getValue("filter_statdim"));
        param.getCustomParam().put("filter_dutycurrency", this.getModel().getValue("filter_dutycurrency"));
        //是否显示小计
        String dimension = (String) this.getModel().getValue("filter_statdim");
        // The subtotal rule from propertyChanged is recomputed from the current fields here rather
        // than read from filter_isshowsubtotal.
        boolean isTotal = (boolean) this.getModel().getValue("filter_istotal")&&dimension.replaceAll("_",",").contains("currency");
        FilterInfo filter = param.getFilter();
        filter.addFilterItem("filter_isshowsubtotal", isTotal);
        // The grand total is always switched off for this report.
        filter.addFilterItem("filter_isshowtotal", false);
        param.getCustomParam().put("filter_guaranteeorgid", this.getPageCache().get("filter_guaranteeorgid"));
        param.getCustomParam().put("filter_creditorid", this.getPageCache().get("filter_creditorid"));
        param.getCustomParam().put("filter_reguaid",this.getPageCache().get("filter_reguaid"));
        // Columns are rearranged on every query, after the parameters are set.
        controlTableColumns();
    }

    /**
     * 控制列表的列
     */
    private void controlTableColumns() {
        // Moves the columns of the chosen dimensions and their text columns to the front of the
        // grid, followed by any billno column; e.g. "guaranteeorg_currency" selects guaranteeorg,
        // guaranteeorgtext, currency and currencytext.
        String dimension = (String) this.getModel().getValue("filter_statdim");
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        List<String> col =  new ArrayList<String>(4);
        List<ReportColumn> reportColumns =  new ArrayList<ReportColumn>(4);
        List<ReportColumn> reportBillNoColumns =  new ArrayList<ReportColumn>(4);
        String[] curDimensions = dimension.split("_");
        for (String curDimension : curDimensions) {
            col.add(curDimension);
            // A segment that already contains "text" gets no extra text column.
            if(!curDimension.contains("text")){
                col.add(curDimension+"text");
            }
        }
        List<AbstractReportColumn> columns = listTable.getColumns();
        // Only top-level ReportColumn entries are inspected; matches are pulled out in grid order,
        // not in dimension order, and all other columns keep their relative order.
        columns.removeIf((column)->{
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn=(ReportColumn) column;
                boolean isDimensions = col.contains(reportColumn.getFieldKey());
                if(isDimensions){
                    reportColumns.add(reportColumn);
                    return true;
                }
                boolean isBillNo = "billno".equals(reportColumn.getFieldKey());
                if (isBillNo) {
                    reportBillNoColumns.add(reportColumn);
                    return true;
                }
            }
            return false;
        });
        // Inserting at index 0 and then at the count of dimension columns puts the dimension
        // columns first and the bill number columns directly after them.
        columns.addAll(0,reportColumns);
        columns.addAll(reportColumns.size(),reportBillNoColumns);
    }

    public boolean verifyQuery(ReportQueryParam param) {
        FilterInfo filters = param.getFilter();
        // The dimension is checked first because beforeQuery splits it with no null guard.
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_statdim"))) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst2());
            return false;
        }
        // Drill-down pages set lookupdetail to true; the value must be non-null to unbox.
        boolean lookupDetail = (boolean) this.getModel().getValue("lookupdetail");
        if (!lookupDetail) {
            // Dates are read from the query's filter items, not the model; the cutoff date is
            // required, and the begin date may not be after the cutoff or the end date, so a begin
            // date one day after the cutoff fails.
            Object beginDate = filters.getFilterItem("filter_begindate").getValue();
            Object cutoffDate = filters.getFilterItem("filter_cutoffdate").getValue();
            Object endDate = filters.getFilterItem("filter_enddate").getValue();
            if (EmptyUtil.isEmpty(cutoffDate)) {
                this.getView().showTipNotification(GmReportResConst.getGmReportResConst6());
                return false;
            }
            if (beginDate != null && ((Date) beginDate).after((Date) cutoffDate)) {
                this.getView().showTipNotification(GmReportResConst.getGmReportResConst7());
                return false;
            }
            if (beginDate != null && endDate != null && ((Date) beginDate).after((Date) endDate)) {
                this.getView().showTipNotification(GmReportResConst.getGmReportResConst8());
                return false;
            }
        }
        // The remaining three fields are required in this order; each shows its own tip, and the
        // check stops at the first empty one.
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_currencyunit"))) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst1());
            return false;
        }
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_statcurrency"))) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst3());
            return false;
        }
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_dutycurrency"))) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst44());
            return false;
        }
        return true;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        // Only the bill number column opens anything; clicks on other hyperlink fields are
        // ignored.
        if ("billno".equals(fieldName)) {
            int rowIndex = event.getRowIndex();
            ReportList reportList = (ReportList) event.getSource();
            IReportListModel reportModel = reportList.getReportModel();
            DynamicObject rowData = reportModel.getRowData(rowIndex);
            BillShowParameter param = new BillShowParameter();
            param.setFormId("gm_guaranteecontract");
            // The row's id column is used as the contract's primary key, and the contract opens in
            // view status in a new main tab.
            param.setPkId(rowData.get("id"));
            param.setStatus(OperationStatus.VIEW);
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(param);
        }

    }
}
