/*
 * The assignment (employee position-org relation) of an attendance file: its admin org, company,
 * position, job, post status and type, and workplace.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/**
 * A Serializable holder whose references are AttFileAuthBase records (business id, name, number),
 * so the whole object serializes with its nested parts.
 */
public class Assign implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Business id of the assignment itself, separate from the boids inside the nested records.
     */
    private Long boid;
    /**
     * Unlike the other references, the workplace is kept only as text with no id, while AttFile
     * keeps its workPlace as an AttFileAuthBase record.
     */
    private String workplace;
    /**
     * Each reference field from here on is a separate AttFileAuthBase and stays null when not set,
     * so readers must null-check before reading its boid, name or number.
     */
    private AttFileAuthBase adminOrg;
    private AttFileAuthBase company;
    private AttFileAuthBase position;
    private AttFileAuthBase job;
    private AttFileAuthBase posStatus;
    private AttFileAuthBase posType;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public AttFileAuthBase getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(AttFileAuthBase adminOrg) {
        this.adminOrg = adminOrg;
    }

    public AttFileAuthBase getCompany() {
        return company;
    }

    public void setCompany(AttFileAuthBase company) {
        this.company = company;
    }

    public AttFileAuthBase getPosition() {
        return position;
    }

    public void setPosition(AttFileAuthBase position) {
        this.position = position;
    }

    public AttFileAuthBase getJob() {
        return job;
    }

    public void setJob(AttFileAuthBase job) {
        this.job = job;
    }

    public AttFileAuthBase getPosStatus() {
        return posStatus;
    }

    public void setPosStatus(AttFileAuthBase posStatus) {
        this.posStatus = posStatus;
    }

    public AttFileAuthBase getPosType() {
        return posType;
    }

    public void setPosType(AttFileAuthBase posType) {
        this.posType = posType;
    }
}
