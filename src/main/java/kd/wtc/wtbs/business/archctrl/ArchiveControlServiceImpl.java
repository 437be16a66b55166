/*
 * Exposes archive control through the ArchiveControlService interface by handing each call,
 * unchanged, to the shared ArchiveControlSupport instance, which does all switch checks,
 * validation and queries.
 */
package kd.wtc.wtbs.business.archctrl;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import kd.sdk.wtc.wtp.business.archctrl.ArchiveControlService;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlDate;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;

/**
 * 归档相关
 *
 */
public class ArchiveControlServiceImpl implements ArchiveControlService {

    @Override
    public ArchiveControlValidateResponse validate(ArchiveControlValidateRequest request) {
        return ArchiveControlSupport.getInstance().validateDateRange(request);
    }

    @Override
    public boolean isEnableCtrl(String bizType) {
        return ArchiveControlSupport.getInstance().isEnableCtrl(bizType);
    }

    @Override
    public ArchiveControlDate getArchiveControlDate(Collection<Long> attFileBoIds, Date operateTime, String bizType) {
        // Ids are copied into a HashSet, which drops duplicates. The object returned is the one
        // built here, filled with minimum dates only when control is on.
        return ArchiveControlSupport.getInstance().generateMinBizDate(ArchiveControlDate.of(new HashSet<>(attFileBoIds), operateTime, bizType));
    }

}
