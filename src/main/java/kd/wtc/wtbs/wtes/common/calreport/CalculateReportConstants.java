/*
 * Sizes of the calculation report's fields.
 */
package kd.wtc.wtbs.wtes.common.calreport;

public interface CalculateReportConstants {

    /** Length of a label's short text field; the _tag field beside it holds the whole text. */
    Integer FILE_TEXT_TAG_LENGTH = 255;
}
