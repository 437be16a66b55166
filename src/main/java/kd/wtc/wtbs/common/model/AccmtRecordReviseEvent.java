/*
 * A personnel event after which accumulation records must be revised: what happened, to which
 * attendance file (its bo id before the event) and on which day.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.time.LocalDate;

public class AccmtRecordReviseEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of event. */
    public enum Type {
        /** Fields of the file that matter for attendance changed from the happen date on. */
        ATTFILE_CHANGE,
        /** The file was discarded. */
        ATTFILE_DISCARD,
        /** The person's hiring was withdrawn. */
        PERSON_EMPLOYED_WITHDRAW,
        /** The person resigned on the happen date. */
        PERSON_RESIGN
    }

    private Type type;
    private Long beforeAttFileBoId;
    private LocalDate happenDate;

    public AccmtRecordReviseEvent() {
    }

    public AccmtRecordReviseEvent(Type type, Long beforeAttFileBoId, LocalDate happenDate) {
        this.type = type;
        this.beforeAttFileBoId = beforeAttFileBoId;
        this.happenDate = happenDate;
    }

    public Type getType() {
        return type;
    }

    public Long getBeforeAttFileBoId() {
        return beforeAttFileBoId;
    }

    public LocalDate getHappenDate() {
        return happenDate;
    }

    @Override
    public String toString() {
        return "AccmtRecordReviseEvent{" + type + ", attFileBoId=" + beforeAttFileBoId + ", happenDate=" + happenDate + '}';
    }
}
