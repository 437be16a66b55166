/*
 * Preset rows of the rule-control use configs (wtbd_sceneusecfg).
 */
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataSceneUseCfg {

    /** The preset use config of the leave bill's person info, which rule controls never offer. */
    long PD_VA_PERSONINFO = 1090L;
}
