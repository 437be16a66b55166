// Stand-in for the platform: the status a form is opened in (add new, edit, view), with its value.
package kd.bos.bill;

public enum OperationStatus {

    ADDNEW(0),
    EDIT(1),
    VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
