/*
 * The attendance periods of bills' persons and dates: person -> date -> (period entry id, period
 * id), null where no period applies, and the entries loaded per period id.
 */
package kd.wtc.wtbs.common.model.period;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.Tuple;

public class PeriodBillCheckResult {

    private final Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryTupleMap;
    private final Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList;

    public PeriodBillCheckResult(Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryTupleMap,
                                 Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList) {
        this.personToDateToPeriodEntryTupleMap = personToDateToPeriodEntryTupleMap;
        this.periodEntryBaseModelList = periodEntryBaseModelList;
    }

    public Map<Long, Map<LocalDate, Tuple<Long, Long>>> getPersonToDateToPeriodEntryTupleMap() {
        return personToDateToPeriodEntryTupleMap;
    }

    public Map<Long, List<PeriodEntryBaseModel>> getPeriodEntryBaseModelList() {
        return periodEntryBaseModelList;
    }
}
