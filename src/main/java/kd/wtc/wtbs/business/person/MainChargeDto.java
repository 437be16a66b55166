/*
 * A person in charge of an admin org (组织负责人) as the hrpi superior-relation service gives it:
 * who (id, number, name, head picture), their employment (labour relation type and status, post
 * type, position, primary flag), the org, and the dates the charge runs from and to.
 */
package kd.wtc.wtbs.business.person;

import java.util.Date;

/**
 * A mutable serializable bean with a getter and setter per field and no logic, so it holds exactly
 * what the producer set, and every field, being boxed or an object type, is null until set.
 */
public class MainChargeDto implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The person's id; the org they are in charge of is the separate adminOrg field, held only as
     * an id with no name or number.
     */
    private Long id;
    private String number;
    private String name;
    private String headSculpture;
    /**
     * Labour relation type, status, post type, position and business status are all plain strings,
     * so their codes are compared as text and no set of allowed values is enforced here.
     */
    private String laborRelType;
    private String laborRelStatus;
    private String postType;
    /**
     * A Boolean rather than boolean, so it has three states: true, false, or null when unknown;
     * unboxing it in a condition throws on null.
     */
    private Boolean primary;
    private String position;
    /**
     * The dates are stored as the given references; nothing checks that startDate precedes
     * endDate, and either may be null.
     */
    private Date startDate;
    private Date endDate;
    private String businessStatus;
    private Long adminOrg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public String getLaborRelType() {
        return laborRelType;
    }

    public void setLaborRelType(String laborRelType) {
        this.laborRelType = laborRelType;
    }

    public String getLaborRelStatus() {
        return laborRelStatus;
    }

    public void setLaborRelStatus(String laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public Boolean getPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(Long adminOrg) {
        this.adminOrg = adminOrg;
    }
}
