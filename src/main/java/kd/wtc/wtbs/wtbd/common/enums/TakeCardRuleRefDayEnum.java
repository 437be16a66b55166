/*
 * Reference day of a take-card rule's window on off days (offrefdaystart / offrefdayend): the day
 * before or the day after the shift's belong date.
 */
package kd.wtc.wtbs.wtbd.common.enums;

public enum TakeCardRuleRefDayEnum {

    PREVIOUS_DAY("-1"),
    NEXT_DAY("1");

    public final String refDay;

    TakeCardRuleRefDayEnum(String refDay) {
        this.refDay = refDay;
    }
}
