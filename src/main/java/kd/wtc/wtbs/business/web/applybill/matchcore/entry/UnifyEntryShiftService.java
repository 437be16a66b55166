/*
 * Puts on every duty day of every bill entry the rostered shift of that day, taken from the
 * entry's rostered shifts that the shift-range step stored (so that step must run first); a day
 * without a roster keeps none. Lookups return date -> shift in duty-info order, null for a day
 * without a roster.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyEntryShiftService extends AbstractUnifyEntryService<Map<Date, Shift>> {

    public UnifyEntryShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    setDutyShift(dutyInfo, getDutyShiftOfDay(entryResult.getDutyShiftRange(), dutyInfo.getDutyDate()));
                }
            }
        }
    }

    /** Puts the roster and its shift on the duty info, or none of them when the day has no roster. */
    static void setDutyShift(UnifyBillDutyInfoResult dutyInfo, Tuple<DutyShift, Shift> dutyShift) {
        dutyInfo.setDutyShift(dutyShift == null ? null : dutyShift.item1);
        dutyInfo.setShift(dutyShift == null ? null : dutyShift.item2);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchShift;
    }

    @Override
    protected Map<Date, Shift> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return dutyInfoMap(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, UnifyBillDutyInfoResult::getShift);
    }

    @Override
    protected Map<Date, Shift> getResult(long billId, int entryIndex) {
        return dutyInfoMap(billId, entryIndex, UnifyBillDutyInfoResult::getShift);
    }
}
