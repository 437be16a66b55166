/*
 * The attendance tag of an attendance file, with its attendance status code.
 */
package kd.wtc.wtbs.common.model.attfileauth;

public class AttTagBase extends AttFileAuthBase {

    private static final long serialVersionUID = 1L;

    private String attendstatus;

    public String getAttendstatus() {
        return attendstatus;
    }

    public void setAttendstatus(String attendstatus) {
        this.attendstatus = attendstatus;
    }
}
