/*
 * The kinds of HR data an attend-person time model (EmployeeInfo) is assembled from. When the
 * assembly of one employee fails, the number of the kind that was being assembled is kept as the
 * EmployeeInfo's exception type.
 */
package kd.wtc.wtbs.common.enums;

public enum AttendPersonInitEnum {

    EMPLOYEE("employee"),
    EMPENTREL("empentrel"),
    ASSIGNMENTMAG("assignmentmag"),
    TRIALPERIOD("trialperiod"),
    EMPJOBREL("empjobrel"),
    EMPPOSORGREL("empposorgrel"),
    PERSERLEN("perserlen"),
    FERTILITYINFO("fertilityinfo"),
    TERMINATION("termination");

    private final String number;

    AttendPersonInitEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
