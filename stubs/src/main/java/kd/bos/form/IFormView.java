package kd.bos.form;

import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's form view.
 */
public interface IFormView {
    Control getControl(String key);

    void showTipNotification(String text);

    void showForm(FormShowParameter parameter);

    void updateView(String key);

    FormShowParameter getFormShowParameter();

    void setEnable(Boolean enable, String... keys);
}
