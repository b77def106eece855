package kd.tmc.fbp.report.form;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * Stand-in for the treasury base library's org-view report form plugin: when the org view field
 * changes from one view to another, the orgs chosen under the old view are emptied.
 */
public class AbstractTmcOrgViewRptFormPlugin extends AbstractReportFormPlugin {

    protected String getFilterOrgField() {
        return "filter_org";
    }

    protected String getFilterOrgViewField() {
        return "filter_orgview";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (getFilterOrgViewField().equals(e.getProperty().getName()) && e.getOldValue() != null) {
            getModel().setValue(getFilterOrgField(), null);
        }
    }
}
