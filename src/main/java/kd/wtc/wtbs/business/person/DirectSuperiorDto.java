/*
 * A direct superior of an employee as the hrpi superior-relation service gives it: the superior's
 * employee id, number, name and head picture, and the admin org of the superior relation.
 */
package kd.wtc.wtbs.business.person;

/**
 * A mutable serializable bean: each field is read and written through its own getter and setter
 * with no checks, so any field is null when the producer leaves it unset.
 */
public class DirectSuperiorDto implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The boxed Long ids start as null rather than 0, so callers that unbox them must check for
     * null first.
     */
    private Long employeeId;
    private String employeeNumber;
    private String employeeName;
    /**
     * Kept as a string exactly as set; the class neither loads nor interprets the picture.
     */
    private String employeeHeadSculpture;
    /**
     * Id, name and number of the one org are set independently, so nothing here keeps them
     * consistent with each other.
     */
    private Long adminOrgId;
    private String adminOrgName;
    private String adminOrgNumber;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeHeadSculpture() {
        return employeeHeadSculpture;
    }

    public void setEmployeeHeadSculpture(String employeeHeadSculpture) {
        this.employeeHeadSculpture = employeeHeadSculpture;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getAdminOrgName() {
        return adminOrgName;
    }

    public void setAdminOrgName(String adminOrgName) {
        this.adminOrgName = adminOrgName;
    }

    public String getAdminOrgNumber() {
        return adminOrgNumber;
    }

    public void setAdminOrgNumber(String adminOrgNumber) {
        this.adminOrgNumber = adminOrgNumber;
    }
}
