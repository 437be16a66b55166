/*
 * Preset rows of the org type classification (hbss): the ids the code filters assignments by.
 */
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataOtClassify {

    /** 行政组织: the admin-org classification */
    long OTCLASSIFY_ADMINORG = 1010L;
}
