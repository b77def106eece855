package kd.bos.form.events;

import java.util.EventObject;

/**
 * Stand-in for the platform's event after an operation ran.
 */
public class AfterDoOperationEventArgs extends EventObject {
    private final String operateKey;

    public AfterDoOperationEventArgs(Object source, String operateKey) {
        super(source);
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
