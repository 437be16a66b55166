/*
 * Flags every duty day of every bill entry with a boolean computed from the attendance status on
 * that day's attendance file version, then returns those flags as maps keyed by date. matchProcess
 * writes checkSuspendResult onto the duty infos held in the shared bill info context, and both
 * getResult overloads only read them back, so they must run after it. The returned maps are
 * LinkedHashMaps filled in the entry's duty-info order; a later duty info with the same date
 * overwrites the earlier value.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyEntrySuspendService extends AbstractUnifyEntryService<Map<Date, Boolean>> {


    private static final Log LOG = LogFactory.getLog(UnifyEntrySuspendService.class);

    public UnifyEntrySuspendService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        final long costStart = System.currentTimeMillis();

        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                setSuspendToDutyInfo(billServiceEntryResult);
            }
        }

        final long costEnd = System.currentTimeMillis();

        // The timing is logged at info level on every call, not behind a debug check.
        LOG.info("UnifyEntrySuspendService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchSuspendInfo;
    }


    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Null bounds return an empty map without scanning the context.
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return Collections.emptyMap();
        }
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId != serviceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                // An entry matches only when both its start and end instants equal the given ones;
                // the first match wins.
                if (billServiceEntryResult.getDutyDateQueryStartTime().getTime() == dutyDateQueryStartTime.getTime() &&
                        billServiceEntryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {

                    // Entries are collected sequentially, so the LinkedHashMap keeps the duty-info
                    // order.
                    return billServiceEntryResult.getDutyInfos().stream()
                            .collect(LinkedHashMap::new,
                                    (m, v) -> m.put(v.getDutyDate(), v.getCheckSuspendResult()),
                                    HashMap::putAll);
                }
            }
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if (serviceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                // The lookup is keyed by bill id and entry index; an empty map is returned when no
                // entry matches.
                if (billServiceEntryResult.getEntryIndex() == entryIndex) {

                    return billServiceEntryResult.getDutyInfos().stream()
                            .collect(LinkedHashMap::new,
                                    (m, v) -> m.put(v.getDutyDate(), v.getCheckSuspendResult()),
                                    HashMap::putAll);
                }
            }
        }
        return Collections.emptyMap();
    }

    private void setSuspendToDutyInfo(UnifyBillEntryResult billServiceEntryResult) {
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            final DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
            // A day with no attendance file version is always flagged FALSE, without reading any
            // status.
            if (attFileVersion == null) {
                dutyInfo.setCheckSuspendResult(Boolean.FALSE);
                continue;
            }
            dutyInfo.setCheckSuspendResult(ifSuspend(attFileVersion));
        }
    }

    private boolean ifSuspend(DynamicObject attFileVersion) {
        // The result is false only when the status read through atttag.attendstatus equals the
        // ATT_STOP code; any other value, including an absent one, yields true.
        final String attStatus = attFileVersion.getString("atttag.attendstatus");
        return !HRStringUtils.equals(attStatus, AttStatusEnum.ATT_STOP.getCode());
    }

}
