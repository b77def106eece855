/*
 * Drives a guarantee usage report page. It checks the filter form before each query, then passes
 * the stat currency, the currency unit and two org/creditor values from the page cache to the
 * query as custom parameters. Clicking a bill-number link opens that bill in a new main tab.
 * registerListener must run first, because it routes report-list link clicks to hyperLinkClick and
 * toolbar clicks to itemClick. The toolbar's analysis button opens the separate
 * gm_guaranteeuse_qing form.
 */
package kd.tmc.gm.form;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.gm.constant.GmReportResConst;

/**
 * @Description 保函使用情况表-列表插件
 **/
public class GuaranteeUseAnalysesFormPlugin extends AbstractGuaranteeContractFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Adding this plugin as the hyperlink listener is what sends link clicks in the report
        // list to hyperLinkClick; without it the bill-number links would do nothing.
        ReportList reportlistap = (ReportList)this.getView().getControl("reportlistap");
        reportlistap.addHyperClickListener(this);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        Map<String, Object> customParam = param.getCustomParam();
        customParam.put("filter_statcurrency", this.getModel().getValue("filter_statcurrency"));
        customParam.put("filter_currencyunit", this.getModel().getValue("filter_currencyunit"));
        // These two filters come from the page cache, not the model, so they only carry a value if
        // something stored them there before the query runs.
        customParam.put("filter_guaranteeorgid",this.getPageCache().get("filter_guaranteeorgid"));
        customParam.put("filter_creditorid",this.getPageCache().get("filter_creditorid"));
    }

    @Override
    public boolean verifyQuery(ReportQueryParam param) {
        FilterInfo filters = param.getFilter();
        // The checks run in a fixed order and stop at the first failure: stat currency, currency
        // unit, cutoff date, then date order. Only one tip is shown, and returning false stops the
        // query.
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_statcurrency"))) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst3());
            return false;
        }
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_currencyunit"))) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst1());
            return false;
        }
        Object filter_begindate = filters.getFilterItem("filter_begindate").getValue();
        Object filter_cutoffdate = filters.getFilterItem("filter_cutoffdate").getValue();
        if (EmptyUtil.isEmpty(filter_cutoffdate)) {
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst24());
            return false;
        }
        // The begin date is optional and is only compared when set. A begin date one day after the
        // cutoff is rejected, while equal dates pass because after() is strict.
        if(!EmptyUtil.isEmpty(filter_begindate) && ((Date) filter_begindate).after((Date) filter_cutoffdate)){
            this.getView().showTipNotification(GmReportResConst.getGmReportResConst25());
            return false;
        }
        return true;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        int rowIndex = event.getRowIndex();
        ReportList reportList = (ReportList)event.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        // g_billno always opens a guarantee contract by the row's gid. u_billno opens whatever
        // form the row's u_gsrcbilltype names, keyed by uid, so one column can lead to different
        // bill types. Other columns are ignored.
        switch (fieldName) {
            case "g_billno":
                openForm("gm_guaranteecontract",rowData.get("gid"));
                break;
            case "u_billno":
                openForm(rowData.getString("u_gsrcbilltype"),rowData.get("uid"));
                break;
            default:
        }

    }

    /**
     * Opens the bill read-only (VIEW status) in a new main tab.
     */
    private void openForm(String formId,Object id){
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(id);
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("qinganalysis".equals(itemKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("gm_guaranteeuse_qing");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

}
