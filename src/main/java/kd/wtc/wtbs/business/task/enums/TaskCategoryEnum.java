/*
 * The categories of distributed tasks, by the code a task request carries (the owning app's id, '_',
 * the kind of task).
 */
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {

    WTTE_TIE("wtte_tie", "Attendance calculation"),
    QT_TIE("wtte_qttie", "Quota calculation"),
    WTTE_SETTLE("wtte_settle", "Attendance settlement"),
    CARD_MATCH("wtpm_match", "Card match"),
    SUP_SIGN("wtpm_supsign", "Supplementary sign"),
    SIGN_CARD("wtpm_signcard", "Sign card"),
    BILL_TASK("wtpm_billtask", "Bill task"),
    ROSTER("wts_roster", "Roster"),
    PAY_ATT("wtis_payatt", "Attendance push to payroll"),
    PERIOD("wtp_period", "Attendance period");

    private final String code;
    private final String description;

    TaskCategoryEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** The category of a code; an unknown code fails. */
    public static TaskCategoryEnum of(String code) {
        for (TaskCategoryEnum category : values()) {
            if (category.code.equals(code)) {
                return category;
            }
        }
        throw new IllegalArgumentException("unknown task category " + code);
    }
}
