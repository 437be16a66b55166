// Stand-in for the platform: what a bill form is opened with: the form parameters plus the bill's
// primary key and status, and whether the same user may reopen it.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private Object pkId;
    private BillOperationStatus billStatus;
    private boolean enableUserReentrant;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    /** Whether the same user may open the bill again while he holds it open. */
    public boolean isEnableUserReentrant() {
        return enableUserReentrant;
    }

    public void setEnableUserReentrant(boolean enableUserReentrant) {
        this.enableUserReentrant = enableUserReentrant;
    }
}
