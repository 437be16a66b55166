/*
 * The day a shift time refers to, by the code stored on shift segments: the day before ("-1"), the
 * roster day ("0") or the next day ("1").
 */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {

    PREDAY("-1"),
    TODAY("0"),
    NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }
}
