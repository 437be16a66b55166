// Stand-in for the platform: the status of a bill form: the form statuses (same values) and the
// bill's submitted and audited states after them.
package kd.bos.bill;

public enum BillOperationStatus {

    ADDNEW(0),
    EDIT(1),
    VIEW(2),
    SUBMIT(3),
    AUDIT(4);

    private final int value;

    BillOperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status of a value; an unknown value gives null. */
    public static BillOperationStatus forValue(int value) {
        for (BillOperationStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
