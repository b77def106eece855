package kd.bos.form.field;

import kd.bos.entity.property.FieldProp;

/**
 * Stand-in for the platform's combo field edit.
 */
public class ComboEdit extends FieldEdit {
    public ComboEdit(FieldProp property) {
        super(property);
    }
}
