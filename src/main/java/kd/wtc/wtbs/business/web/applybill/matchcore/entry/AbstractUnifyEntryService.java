/*
 * A matching step that works per bill entry: its result is looked up by the person and the
 * entry's query range, or by the bill and the entry's index. The shift steps find a day's roster
 * among the entry's rostered shifts here.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class AbstractUnifyEntryService<T> extends AbstractUnifyMatchService<T> {

    protected AbstractUnifyEntryService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime);

    protected abstract T getResult(long billId, int entryIndex);

    public T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                            WtcAbstractUnityBillOperator operator) {
        matchIfAbsent();
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
    }

    public T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator operator) {
        matchIfAbsent();
        return getResult(billId, entryIndex);
    }

    /** The first rostered shift of the range whose roster date is the day's date; null when there is none. */
    protected static Tuple<DutyShift, Shift> getDutyShiftOfDay(List<Tuple<DutyShift, Shift>> dutyShiftRange, Date day) {
        if (dutyShiftRange == null) {
            return null;
        }
        return dutyShiftRange.stream().filter(tuple -> WTCDateUtils.isSameDate(tuple.item1.getRosterDate(), day))
                .findFirst().orElse(null);
    }

    /** Gives the entry these days as its duty dates, found correctly and without an error. */
    protected static void setCorrectDutyDates(UnifyBillEntryResult entryResult, List<Date> dutyDates) {
        entryResult.setDutyInfos(dutyDates.stream().map(UnifyBillDutyInfoResult::new).collect(Collectors.toList()));
        entryResult.setHaveCorrectDuty(Boolean.TRUE);
        entryResult.setBillDutyDateErrorEnum(null);
    }
}
