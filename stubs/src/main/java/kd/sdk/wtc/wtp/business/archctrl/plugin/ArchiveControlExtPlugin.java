// Stand-in for the platform: the SDK's customer extension plug-in called before archive-control validation.
package kd.sdk.wtc.wtp.business.archctrl.plugin;

import kd.sdk.wtc.wtp.business.archctrl.model.OnArchiveControlValidateEventArgs;

public interface ArchiveControlExtPlugin {

    void beforeValidate(OnArchiveControlValidateEventArgs args);
}
