package kd.bos.form.field;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's field edit: the control of a field, with its required mark and
 * enabled state.
 */
public class FieldEdit extends Control {
    private final FieldProp property;
    private boolean mustInput;
    private boolean enabled = true;

    public FieldEdit(FieldProp property) {
        super(property.getName());
        this.property = property;
    }

    public FieldProp getProperty() {
        return property;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
