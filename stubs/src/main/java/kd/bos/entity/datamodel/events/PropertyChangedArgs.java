package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProp;

/**
 * Stand-in for the platform's property-changed event: the field and its old value.
 */
public class PropertyChangedArgs {
    private final FieldProp property;
    private final Object oldValue;

    public PropertyChangedArgs(FieldProp property, Object oldValue) {
        this.property = property;
        this.oldValue = oldValue;
    }

    public FieldProp getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }
}
