/*
 * Preset bill types whose system parameters the bill checks read.
 */
package kd.wtc.wtbs.common.enums;

public interface BillTypeConstants {

    /** 休假单 */
    long VOCATION_ID = 1010L;

    /** 出差单 */
    long TRAVEL_ID = 1020L;
}
