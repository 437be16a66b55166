/*
 * A matching step that works per bill entry: its result is looked up by the person and the
 * entry's query range, or by the bill and the entry's index.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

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

    /** Date -> value of each duty info, in duty-info order (a later equal date wins); null gives an empty map. */
    protected static <V> Map<Date, V> toDateMap(List<UnifyBillDutyInfoResult> dutyInfos,
                                                Function<UnifyBillDutyInfoResult, V> value) {
        if (dutyInfos == null) {
            return Collections.emptyMap();
        }
        return dutyInfos.stream().collect(LinkedHashMap::new,
                (map, info) -> map.put(info.getDutyDate(), value.apply(info)), HashMap::putAll);
    }
}
