/*
 * One changed field of a bill entry, as shown in the change detail: the field's name and its
 * display text before and after the change.
 */
package kd.wtc.wtbs.common.model.bill;

public class BillEntryChgDetailVo {

    private final String fieldName;
    private final String preValue;
    private final String curValue;

    public BillEntryChgDetailVo(String fieldName, String preValue, String curValue) {
        this.fieldName = fieldName;
        this.preValue = preValue;
        this.curValue = curValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getPreValue() {
        return preValue;
    }

    public String getCurValue() {
        return curValue;
    }
}
