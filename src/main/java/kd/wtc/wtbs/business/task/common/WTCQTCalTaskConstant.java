/*
 * Adds three file-level keys to the shared task keys.
 */
package kd.wtc.wtbs.business.task.common;

public interface WTCQTCalTaskConstant extends WTCTaskConstant {
    String FILE_QT_TYPE = "qttype";
    String FILE_DY_QT_TYPE = "dyqttype";
    String FILE_DEPART_DATE = "departDate";
}
