package kd.bos.form;

import kd.bos.list.ListShowParameter;

/**
 * Stand-in for the platform's helper that builds the parameter of a list shown for picking.
 */
public class ShowFormHelper {
    /**
     * f7Style and isShowApproved are ignored here, unlike the platform's helper, which applies
     * both to the list.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isShowApproved) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setMultiSelect(isMultiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
