package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProp;

/**
 * Stand-in for the platform's property-changed event: the field and its old and new value.
 */
public class PropertyChangedArgs {
    private final FieldProp property;
    private final Object oldValue;
    private final Object newValue;

    public PropertyChangedArgs(FieldProp property, Object oldValue, Object newValue) {
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public FieldProp getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
