// Stand-in for the platform: the SDK's archive-control service interface (the wtp app implements it).
package kd.sdk.wtc.wtp.business.archctrl;

import java.util.Collection;
import java.util.Date;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlDate;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;

public interface ArchiveControlService {

    ArchiveControlValidateResponse validate(ArchiveControlValidateRequest request);

    boolean isEnableCtrl(String bizType);

    ArchiveControlDate getArchiveControlDate(Collection<Long> attFileBoIds, Date operateTime, String bizType);
}
