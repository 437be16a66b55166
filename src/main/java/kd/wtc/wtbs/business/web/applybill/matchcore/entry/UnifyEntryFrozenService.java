/*
 * Works out, for every bill entry, the days of its query range on which the person's attendance
 * is frozen: the attendance calculation locks a file up to its lock date (wtteinfo.lockto of the
 * file version holding the day), so each day up to that date maps to the frozen span from the
 * file's first effective date (the version's start when that is missing) to the lock date. The
 * stored versions of the context's files are read once. Lookups return only the frozen days.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyEntryFrozenService extends AbstractUnifyEntryService<Map<Date, Tuple<Date, Date>>> {

    public UnifyEntryFrozenService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        AttFileQueryParam queryParam = new AttFileQueryParam("id,boid,bsed,bsled,firstbsed,wtteinfo.lockto");
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAttStatus(null);
        queryParam.setSetBoIds(UnifyBillCommonHelper.getContextAppFileBoIds(getBillInfoContext().getBillResult()));
        Map<Long, List<DynamicObject>> versionsByFile = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam)
                .stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "boid")));
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> versions = versionsByFile.getOrDefault(billResult.getAttFileBoId(), Collections.emptyList());
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                Map<Date, Tuple<Date, Date>> frozenInfo = new LinkedHashMap<>(4);
                for (Date day : WTCDateUtils.getDateRange(entryResult.getDutyDateQueryStartTime(), entryResult.getDutyDateQueryEndTime())) {
                    DynamicObject version = WTCHisServiceHelper.getHisVersionDy(day, versions);
                    Date lockTo = version == null ? null : version.getDate("wtteinfo.lockto");
                    if (lockTo != null && !day.after(WTCDateUtils.getDayStart(lockTo))) {
                        Date frozenStart = version.getDate("firstbsed") == null ? version.getDate("bsed") : version.getDate("firstbsed");
                        frozenInfo.put(day, new Tuple<>(frozenStart, lockTo));
                    }
                }
                entryResult.setFrozenInfo(frozenInfo);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFrozenInfo;
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return frozenInfoOf(UnifyBillCommonHelper.matchOneBillEntry(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,
                null, getBillInfoContext().getBillResult()));
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long billId, int entryIndex) {
        return frozenInfoOf(UnifyBillCommonHelper.matchEntryByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult()));
    }

    private static Map<Date, Tuple<Date, Date>> frozenInfoOf(UnifyBillEntryResult entryResult) {
        return entryResult == null || entryResult.getFrozenInfo() == null ? Collections.emptyMap() : entryResult.getFrozenInfo();
    }
}
