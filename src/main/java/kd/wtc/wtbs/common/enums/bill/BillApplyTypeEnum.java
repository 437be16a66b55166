/*
 * Who a bill was applied for, as stored in the bill's applytyperadio field: the applicant himself,
 * another person, or a batch of persons.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("0"),
    OTHER("1"),
    BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
