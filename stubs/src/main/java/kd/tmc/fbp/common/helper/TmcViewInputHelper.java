package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Stand-in for the treasury base library's required-input helpers.
 */
public class TmcViewInputHelper {
    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            ((FieldEdit) view.getControl(key)).setMustInput(mustInput);
        }
    }

    /** False, with a tip naming its caption, at the first of the fields that is empty. */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean checkAll, String... keys) {
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                FieldEdit edit = (FieldEdit) view.getControl(key);
                view.showTipNotification(String.format("请填写“%s”。", edit.getProperty().getDisplayName()));
                return false;
            }
        }
        return true;
    }
}
