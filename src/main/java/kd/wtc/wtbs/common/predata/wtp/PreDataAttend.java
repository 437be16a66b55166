/*
 * Preset rows of the attendance tags (wtp) that an attendance file version carries in atttag.
 */
package kd.wtc.wtbs.common.predata.wtp;

public interface PreDataAttend {

    /** 离职: the tag of a file version that starts with the person's leaving */
    Long PD_LEAVE = 1020L;
}
