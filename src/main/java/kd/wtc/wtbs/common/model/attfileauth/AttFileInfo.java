/*
 * An attendance file version with its assignment, person and calculation state.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/**
 * The same four parts as AttFileAuth but without a top-level key, so a reader identifies the file
 * through attFile.
 */
public class AttFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each part is a separate Serializable object and may be null; the getters return it as
     * stored.
     */
    private Assign assign;
    private AttFile attFile;
    private AttPerson attPerson;
    private ComputeCheck computeCheck;

    public Assign getAssign() {
        return assign;
    }

    public void setAssign(Assign assign) {
        this.assign = assign;
    }

    public AttFile getAttFile() {
        return attFile;
    }

    public void setAttFile(AttFile attFile) {
        this.attFile = attFile;
    }

    public AttPerson getAttPerson() {
        return attPerson;
    }

    public void setAttPerson(AttPerson attPerson) {
        this.attPerson = attPerson;
    }

    public ComputeCheck getComputeCheck() {
        return computeCheck;
    }

    public void setComputeCheck(ComputeCheck computeCheck) {
        this.computeCheck = computeCheck;
    }
}
