/*
 * The comparison operators of a rule condition, by the code a condition carries in its
 * "operators" field ("==", "!=", "in", "not_in", "is_null", "is_not_null" as the date-range rules
 * write them; the others in the same style). getEnum maps a code back to its operator.
 */
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleOperatorEnum {

    EQUAL("=="),
    NOT_EQUAL("!="),
    IN("in"),
    NOT_IN("not_in"),
    IS_NULL("is_null"),
    IS_NOT_NULL("is_not_null"),
    /** 是或是的下级: the org or one below it */
    IS_OR_IS_SUB("is_or_is_sub"),
    LESS_THAN("<"),
    LESS_OR_EQUAL("<="),
    GREATER_THAN(">"),
    GREATER_OR_EQUAL(">="),
    CONTAINS("contains"),
    NOT_CONTAINS("not_contains"),
    STARTS_WITH("starts_with"),
    ENDS_WITH("ends_with"),
    /** multi-value sets: equal as sets */
    MUL_EQUAL("mul_equal"),
    MUL_NOT_EQUAL("mul_not_equal"),
    LESS_OR_EQUALS_TODAY("less_or_equals_today"),
    GREATER_OR_EQUALS_TODAY("greater_or_equals_today"),
    TODAY("today"),
    YESTERDAY("yesterday"),
    TOMORROW("tomorrow"),
    THIS_WEEK("this_week"),
    LAST_WEEK("last_week"),
    NEXT_WEEK("next_week"),
    THIS_MONTH("this_month"),
    LAST_MONTH("last_month"),
    NEXT_MONTH("next_month"),
    LAST3MONTH("last3month"),
    NEXT3MONTH("next3month"),
    THIS_QUARTER("this_quarter"),
    LAST_QUARTER("last_quarter"),
    NEXT_QUARTER("next_quarter"),
    THIS_YEAR("this_year"),
    LAST_YEAR("last_year"),
    NEXT_YEAR("next_year");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The operator of a code, or null for an unknown or missing code. */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
