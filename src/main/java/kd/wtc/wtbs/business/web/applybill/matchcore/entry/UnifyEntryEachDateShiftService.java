/*
 * Makes the bill entries that have no rostered shift on any day of their query range valid: such
 * an entry gets every day of its range as its duty dates, is marked as having correct duty dates
 * and loses any duty-date error. It reads the entries' rostered shifts that the shift-range step
 * stored (so that step must run first); entries with a roster keep what the duty-date step gives
 * them.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyEntryEachDateShiftService extends AbstractUnifyEntryService<Void> {

    public UnifyEntryEachDateShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                List<Date> days = WTCDateUtils.getDateRange(entryResult.getDutyDateQueryStartTime(), entryResult.getDutyDateQueryEndTime());
                if (days.isEmpty() || days.stream().anyMatch(day -> getDutyShiftOfDay(entryResult.getDutyShiftRange(), day) != null)) {
                    continue;
                }
                setCorrectDutyDates(entryResult, days);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchEachDateWithNoShift;
    }

    @Override
    protected Void getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return null;
    }

    @Override
    protected Void getResult(long billId, int entryIndex) {
        return null;
    }
}
