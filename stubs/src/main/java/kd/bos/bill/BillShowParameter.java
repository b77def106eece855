package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the platform's parameter of a bill to show: its primary key and status.
 */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private OperationStatus status;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
