/*
 * Points the inherited org-view report filter handling at the beneficiary organisation and
 * beneficiary org-view filter fields.
 */
package kd.tmc.gm.form;

import kd.tmc.fbp.report.form.AbstractTmcOrgViewRptFormPlugin;

public class GuaranteeBeneficiaryRptFormPlugin extends AbstractTmcOrgViewRptFormPlugin {

    protected String getFilterOrgField() {
        return "filter_beneficiary_org";
    }

    protected String getFilterOrgViewField() {
        return "filter_beneficiary_orgv";
    }
}
