/*
 * A matching step after the rule calculation (settings that hang off the matched rule row): its
 * result is looked up by the person, the entry's query range and the attendance type the entry
 * needs, or by the bill and the entry's index.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public abstract class AbstractUnifyARCService<T> extends AbstractUnifyMatchService<T> {

    protected AbstractUnifyARCService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                   Long needMatchTypeId);

    protected abstract T getResult(long billId, int entryIndex);

    public T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                            long needMatchTypeId, WtcAbstractUnityBillOperator operator) {
        matchIfAbsent();
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
    }

    public T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator operator) {
        matchIfAbsent();
        return getResult(billId, entryIndex);
    }
}
