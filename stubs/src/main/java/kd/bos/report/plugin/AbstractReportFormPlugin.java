package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.host.ReportForm;
import kd.bos.report.events.TreeReportListEvent;

/**
 * Stand-in for the platform's report form plugin base: the events the form runtime fires, each
 * doing nothing here, and access to the view, model, page cache and controls.
 */
public class AbstractReportFormPlugin {
    private ReportForm form;

    public void setForm(ReportForm form) {
        this.form = form;
    }

    public IFormView getView() {
        return form;
    }

    public IDataModel getModel() {
        return form.getModel();
    }

    public IPageCache getPageCache() {
        return form.getPageCache();
    }

    public Control getControl(String key) {
        return form.getControl(key);
    }

    public void addClickListeners(String... keys) {
        form.addListeners(this, "click", keys);
    }

    public void addItemClickListeners(String... keys) {
        form.addListeners(this, "item", keys);
    }

    public void registerListener(EventObject e) {
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }

    public void click(EventObject evt) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void setTreeReportList(TreeReportListEvent event) {
    }
}
