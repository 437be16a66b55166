/*
 * Fills the duty dates of bill entries by themselves (the automatic operators, e.g. for business
 * trips that span days): the start and the end instant of each entry are each matched to the
 * duty date of the rostered shift they fall in (BillOptionalDutyDateService, with the entry's
 * rostered shifts that the shift-range step stored), an instant outside every shift taking its
 * own calendar day (a start or end entered as a whole or half day is that day), and every day
 * from the start's duty date to the end's becomes a duty date of the entry. An entry without
 * start or end, or whose end falls on an earlier duty date than its start, gets no duty date and
 * that error. Lookups are those of the duty-date step.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry.extend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class UnifyEntryDutyDateAutoService extends UnifyEntryDutyDateService {

    public UnifyEntryDutyDateAutoService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        List<UnifyBillEntryResult> entries = new ArrayList<>(16);
        List<BillOptionDutyDateReq> reqs = new ArrayList<>(16);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (entryResult.getDutyDateQueryStartTime() == null || entryResult.getDutyDateQueryEndTime() == null) {
                    setNoDutyDate(entryResult, ApplyBillDutyDateErrorEnum.EMPTYSTARTDATE);
                    continue;
                }
                entries.add(entryResult);
                reqs.add(pointReq(billResult, entryResult, entryResult.getDutyDateQueryStartTime()));
                reqs.add(pointReq(billResult, entryResult, entryResult.getDutyDateQueryEndTime()));
            }
        }
        List<BillOptionDutyDateResp> resps = new BillOptionalDutyDateService().getDutyDate(reqs);
        for (int index = 0; index < entries.size(); index++) {
            UnifyBillEntryResult entryResult = entries.get(index);
            UnifyBillExpandInfo methods = entryResult.getExpandInfo();
            setDutyDates(entryResult, WTCDateUtils.getDateRange(
                    dutyDateOf(resps.get(2 * index), entryResult.getDutyDateQueryStartTime(), methods == null ? null : methods.getStartMethod()),
                    dutyDateOf(resps.get(2 * index + 1), entryResult.getDutyDateQueryEndTime(), methods == null ? null : methods.getEndMethod())));
        }
    }

    private static void setDutyDates(UnifyBillEntryResult entryResult, List<Date> dutyDates) {
        if (dutyDates.isEmpty()) {
            setNoDutyDate(entryResult, ApplyBillDutyDateErrorEnum.START_END_ERROR);
            return;
        }
        setCorrectDutyDates(entryResult, dutyDates);
    }

    private BillOptionDutyDateReq pointReq(UnifyBillResult billResult, UnifyBillEntryResult entryResult, Date time) {
        BillOptionDutyDateReq req = new BillOptionDutyDateReq();
        req.setBillType(getOperator().getUnifyBillEnum());
        req.setAttFileBoId(billResult.getAttFileBoId());
        req.setShiftInfo(entryResult.getDutyShiftRange());
        req.setStartTime(time);
        req.setEndTime(time);
        return req;
    }

    /**
     * A day entered as a whole or half day is its own duty date; an instant takes the duty date it was matched to,
     * or its own day when it lies in no shift.
     */
    private static Date dutyDateOf(BillOptionDutyDateResp resp, Date time, String method) {
        boolean dayEntered = StringUtils.equalsAny(method, WtcTimeRangeBtnTypeEnum.HALF_UP.value,
                WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value);
        return !dayEntered && resp.isCorrectMatch() && resp.getDutyDate() != null ? resp.getDutyDate() : WTCDateUtils.getDayStart(time);
    }

    private static void setNoDutyDate(UnifyBillEntryResult entryResult, ApplyBillDutyDateErrorEnum errorEnum) {
        entryResult.setDutyInfos(new ArrayList<>(0));
        entryResult.setHaveCorrectDuty(Boolean.FALSE);
        entryResult.setBillDutyDateErrorEnum(errorEnum);
    }
}
