// Stand-in of the platform: what a bill form is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private BillOperationStatus billStatus;

    private OperationStatus status;

    private Object pkId;

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
