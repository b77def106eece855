/*
 * Runs the letter-of-guarantee detail report. It switches which org-view filter is required as the
 * business type changes. When opened with a "detail" custom parameter, it prefills and locks the
 * filter form and searches at once. Before each query it rewrites the underscore-joined statistics
 * dimension, replacing "company" with applyorg for send business or beneficiary otherwise; the
 * result feeds both the query parameter and the column layout. Clicking a bill number opens the
 * sent or the received letter form, depending on the business type.
 */
package kd.tmc.gm.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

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
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.gm.constant.GmReportResConst;

public class LetterOfGuaranteeDetailFormPlugin extends AbstractLetterOfGuaranteeFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = (ReportList) this.getView().getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case "filter_statdim":
                // Changing the statistics dimension reruns the query straight away, which also
                // rebuilds the columns in beforeQuery.
                this.search();
                break;
            case "filter_biztype":
                // With the view query way on, a send business type makes filter_orgview required
                // and the beneficiary org view optional; any other type swaps the two. With the
                // view query way off, neither is required.
                TmcViewInputHelper.registerMustInput(this.getView(), this.isViewQueryWay() && isSendBizType(), "filter_orgview");
                TmcViewInputHelper.registerMustInput(this.getView(), this.isViewQueryWay() && !isSendBizType(), "filter_beneficiary_orgv");
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Applies the same rule once the data is bound, so the required marks match the initial
        // business type and not only later changes.
        TmcViewInputHelper.registerMustInput(this.getView(), this.isViewQueryWay() && isSendBizType(), "filter_orgview");
        TmcViewInputHelper.registerMustInput(this.getView(), this.isViewQueryWay() && !isSendBizType(), "filter_beneficiary_orgv");
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Only a page opened with a "detail" key, as the statistics report's detail operation
        // sends, is prefilled. Any other opening keeps the defaults set by super.
        if (customParams.containsKey("detail")) {
            // The lookupdetail flag makes verifyQuery skip the custom date-range check, and
            // beforeQuery forwards it to the query.
            this.getModel().setValue("lookupdetail", Boolean.TRUE);
            // The multi-select org and financial institution filters arrive as comma-joined id
            // strings and are turned back into id arrays.
            setMutiBaseData(customParams,"filter_org");
            setMutiBaseData(customParams,"filter_beneficiary_org");
            setMutiBaseData(customParams,"filter_finorginfo");
            this.getModel().setValue("filter_startdate",customParams.get("filter_startdate"));
            this.getModel().setValue("startdateranges_startdate",customParams.get("startdateranges_startdate"));
            this.getModel().setValue("startdateranges_enddate",customParams.get("startdateranges_enddate"));
            this.getModel().setValue("filter_queryway",customParams.get("filter_queryway"));
            this.getModel().setValue("filter_orgview",customParams.get("filter_orgview"));
            this.getModel().setValue("filter_beneficiary_orgv",customParams.get("filter_beneficiary_orgv"));
            this.getModel().setValue("filter_biztype",customParams.get("filter_biztype"));
            this.getModel().setValue("filter_currency",customParams.get("filter_currency"));
            this.getModel().setValue("filter_cutoffdate",customParams.get("filter_cutoffdate"));
            this.getModel().setValue("filter_currencyunit",customParams.get("filter_currencyunit"));
            this.getModel().setValue("filter_statcurrency",customParams.get("filter_statcurrency"));
            this.getModel().setValue("filter_hascanceled",customParams.get("filter_hascanceled"));
            this.getModel().setValue("filter_hasclaimed",customParams.get("filter_hasclaimed"));
            //详情返回的就不允许编辑筛选条件了
            ReportFilter rptFilter = (ReportFilter)this.getControl("reportfilterap");
            // Every filter field is disabled so the detail view stays tied to the values it was
            // opened with; search() then runs the query without user action.
            this.getView().setEnable(Boolean.FALSE, "filter_biztype" ,"filter_org","filter_beneficiary_org","filter_currencyunit","filter_statcurrency","filter_statdim","filter_currency","filter_cutoffdate","filter_finorginfo","filter_hascanceled","filter_hasclaimed",
                "filter_queryway","filter_orgview","filter_beneficiary_orgv",
                /*Start 对应业务日期 */ "filter_startdate","startdateranges_startdate","startdateranges_enddate" /* End 对应业务日期 */);
            rptFilter.search();
        }
    }

    /**
     * A null or empty string leaves the field untouched. For example, "101,205" becomes the ids
     * 101 and 205. A piece that is not a plain number, such as " 205", makes Long.valueOf throw
     * NumberFormatException.
     */
    private void setMutiBaseData(Map<String, Object> customParams,String name) {
        String joinedIds = (String)customParams.get(name);
        if (EmptyUtil.isNoEmpty(joinedIds)){
            String[] idArray = joinedIds.split(",");
            this.getModel().setValue(name, Arrays.stream(idArray).map(Long::valueOf).toArray());
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        super.beforeQuery(param);
        String bizType = (String) this.getModel().getValue("filter_biztype");
        String staDim = (String) this.getModel().getValue("filter_statdim");
        // For example, send with "company_currency" gives "applyorg_currency". Every "company" in
        // the string is replaced.
        String newStaDim = replaceStaDim(bizType, staDim);
        param.getCustomParam().put("filter_statdim", newStaDim);
        param.getCustomParam().put("lookupdetail", this.getModel().getValue("lookupdetail"));
        // The column layout is rebuilt before every query, so it follows the dimension and
        // business type the query actually used.
        controlTableColumns(newStaDim,bizType);
    }

    /**
     * Each dimension key selects its own column plus a matching "text" column, unless the key
     * already contains "text". For example, "applyorg_currency" selects applyorg, applyorgtext,
     * currency and currencytext. The selected columns are taken out and put back at the front, in
     * the order they already had in the list. Columns that belong only to the other business type
     * are dropped.
     */
    private void controlTableColumns(String dimension,String bizType) {
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        List<String> col=new ArrayList<>(4);
        List<ReportColumn> reportColumns=new ArrayList<>(4);
        String[] curDimensions = dimension.split("_");
        for (String curDimension:curDimensions){
            col.add(curDimension);
            if(!curDimension.contains("text")){//包含text表示为文本类型
                col.add(curDimension+"text");
            }
        }
        boolean isSend = "send".equals(bizType);
        List<String> sendFields = Arrays.asList("applyorgtext", "textbeneficiary", "comprehfeerate", "feepaymentmethod");
        List<String> receiveFields = Arrays.asList("beneficiarytext", "appliertype", "applier");
        List<AbstractReportColumn> columns = listTable.getColumns();
        // Only ReportColumn entries are examined; any other kind of column stays where it is.
        columns.removeIf(column -> {
            if(column instanceof ReportColumn){
                ReportColumn reportColumn=(ReportColumn) column;
                String fieldKey = reportColumn.getFieldKey();
                boolean isDimensions = col.contains(fieldKey);
                if(isDimensions){//把全部字段里面的选中需要显示的字段先暂时移除回来之后再穿梭到头部
                    reportColumns.add(reportColumn);
                }
                // && binds tighter than ||. For send it hides beneficiarytext, appliertype and
                // applier; for any other type it hides the four send-only fields.
                boolean notVisible = isSend && receiveFields.contains(fieldKey) || (!isSend && sendFields.contains(fieldKey));
                return  isDimensions||notVisible;//移除可选列字段
            }
            return false;
        });
        // Index 0 puts the selected dimension columns ahead of every remaining column.
        columns.addAll(0,reportColumns); // 将可以显示的字段穿梭到第一个位置
    }

    private String replaceStaDim(String type, String dimension) {
        if("send".equals(type)){//发出函，必须根据保函申请组织去分析，所以company统一认为是applyorg
            return  dimension.replace("company","applyorg");
        }else{//收到函，只能根据受益人去分析数据
            return  dimension.replace("company","beneficiary");
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam param) {
        // The parent's check (stat currency, business type, org view) stops the query first.
        if (!super.verifyQuery(param)) {
            return false;
        }
        FilterInfo filters = param.getFilter();
        final boolean lookupDetail = (boolean) this.getModel().getValue("lookupdetail");
        // A page opened from the statistics report took its date choice from the caller, so the
        // range check is skipped.
        if (!lookupDetail) {
            String radioSelect = (String)filters.getFilterItem("filter_startdate").getValue();
            // Only the "custom" start-date option needs a range, and both ends must be set; their
            // order is not compared here.
            if ("custom".equals(radioSelect)) {
                Date rangeStart = (Date)filters.getFilterItem("startdateranges_startdate").getValue();
                Date rangeEnd = (Date)filters.getFilterItem("startdateranges_enddate").getValue();
                if ((EmptyUtil.isEmpty(rangeStart) || EmptyUtil.isEmpty(rangeEnd))) {
                    this.getView().showTipNotification(GmReportResConst.getGmReportResConst13());
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        if ("billno".equals(fieldName)) {
            // The business type is read from the current filter value, not from the clicked row.
            String bizType = (String) this.getModel().getValue("filter_biztype");
            int rowIndex = event.getRowIndex();
            ReportList reportList = (ReportList)event.getSource();
            IReportListModel reportModel = reportList.getReportModel();
            DynamicObject rowData = reportModel.getRowData(rowIndex);

            BillShowParameter param = new BillShowParameter();
            // Send business opens gm_letterofguarantee; any other value opens gm_receiveletter. In
            // both cases the row's id is used as the key.
            param.setFormId("send".equals(bizType) ? "gm_letterofguarantee" : "gm_receiveletter");
            param.setPkId(rowData.get("id"));
            param.setStatus(OperationStatus.VIEW);
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(param);
        }
    }
}
