/*
 * An attendance file as permission calculation sees it: its business id, the file version, person,
 * assignment and calculation state.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/**
 * Groups the file version, person, assignment and calculation state that make up AttFileInfo, plus
 * a business id of its own.
 */
public class AttFileAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored separately from attFile's boid; the setters do not keep the two in step, so whoever
     * fills the object must set both.
     */
    private Long boid;
    private AttFile attFile;
    private AttPerson attPerson;
    private Assign assign;
    private ComputeCheck computeCheck;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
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

    public Assign getAssign() {
        return assign;
    }

    public void setAssign(Assign assign) {
        this.assign = assign;
    }

    public ComputeCheck getComputeCheck() {
        return computeCheck;
    }

    public void setComputeCheck(ComputeCheck computeCheck) {
        this.computeCheck = computeCheck;
    }
}
