/*
 * One error a bill check found, placed at the entry it concerns.
 */
package kd.wtc.wtbs.common.model;

public class ValidateErrorInfo {

    private int entryIndex;

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }
}
