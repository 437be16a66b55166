/*
 * Holds one time-line slice of a person's assignment: employee, organisation and its type,
 * business type, admin organisation, person group, country and the primary-assignment link, on top
 * of the time-line data in AbstractTimeLineInfo. Instances are created through withTimeSeq, which
 * wraps a new object in a Builder. The Builder writes the fields directly, and build hands the
 * object out. There are no setters, so after build the values stay as the builder left them, and
 * any field never set stays null.
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

public class AssignmentMag extends AbstractTimeLineInfo {

    private static final long serialVersionUID = 885085350961259614L;

    /**
     * 人员
     */
    private Long              employee;
    
    /**
     * 任职经历id
     */
    private Long              assignmentId;

    /**
     * 所属组织
     */
    private Long              org;

    /**
     * 所属组织类型
     */
    private Long              orgtype;

    /**
     * 业务类型
     */
    private Long              businesstype;

    /**
     * 所属行政组织
     */
    private Long              adminorg;

    /**
     * 人员组
     */
    private Long              persongroup;

    /**
     * 国家/地区
     */
    private Long              country;

    /**
     * 业务主任职经历
     */
    private Long              primaryassignment;
    /**
     * 主任职
     */
    private String            isprimary;


    public Long getEmployee() {
        return employee;
    }

    public Long getOrg() {
        return org;
    }

    public Long getOrgtype() {
        return orgtype;
    }

    public Long getBusinesstype() {
        return businesstype;
    }

    public Long getAdminorg() {
        return adminorg;
    }

    public Long getPersongroup() {
        return persongroup;
    }

    public Long getCountry() {
        return country;
    }

    public Long getPrimaryassignment() {
        return primaryassignment;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public String getIsprimary() {
        return isprimary;
    }

    /**
     * Protected, so code outside the package and its subclasses goes through withTimeSeq. The
     * time-line data is handed straight to AbstractTimeLineInfo.
     */
    protected AssignmentMag(TimeLineInfo timeLineInfo) {
        super(timeLineInfo);
    }

    /**
     * Starts a build: the returned Builder owns the new, still empty AssignmentMag until build is
     * called, and setters may be called in any order.
     */
    public static Builder withTimeSeq(TimeLineInfo timeLineInfo) {
        return new Builder(new AssignmentMag(timeLineInfo));
    }

    public static class Builder {

        private AssignmentMag assignmentMag;

        protected Builder(AssignmentMag assignmentMag) {
            this.assignmentMag = assignmentMag;
        }

        public Builder id(Long id) {
            // Writes the id field inherited from AbstractTimeLineInfo, which this class does not
            // declare itself.
            this.assignmentMag.id = id;
            return this;
        }
        
        public Builder employee(Long employee) {
            this.assignmentMag.employee = employee;
            return this;
        }

        public Builder org(Long org) {
            this.assignmentMag.org = org;
            return this;
        }

        public Builder orgtype(Long orgtype) {
            this.assignmentMag.orgtype = orgtype;
            return this;
        }

        public Builder businesstype(Long businesstype) {
            this.assignmentMag.businesstype = businesstype;
            return this;
        }

        public Builder adminorg(Long adminorg) {
            this.assignmentMag.adminorg = adminorg;
            return this;
        }

        public Builder persongroup(Long persongroup) {
            this.assignmentMag.persongroup = persongroup;
            return this;
        }

        public Builder country(Long country){
            this.assignmentMag.country = country;
            return this;
        }

        public Builder primaryassignment(Long primaryassignment){
            this.assignmentMag.primaryassignment = primaryassignment;
            return this;
        }

        public Builder isprimary(String isprimary){
            this.assignmentMag.isprimary = isprimary;
            return this;
        }

        public Builder assignmentId(Long assignmentId){
            this.assignmentMag.assignmentId = assignmentId;
            return this;
        }

        public AssignmentMag build() {
            // Clearing the reference makes each builder single-use. A second build returns null,
            // and any setter called afterwards throws NullPointerException, so the built object
            // cannot be changed through the builder.
            AssignmentMag tmp = assignmentMag;
            assignmentMag = null;
            return tmp;
        }

    }
}
