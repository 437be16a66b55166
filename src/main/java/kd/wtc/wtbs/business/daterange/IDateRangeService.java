/*
 * Date-range rules: whether a date (by its date type and attribute) or a time interval satisfies
 * the rule stored for a record, whether two rules say the same, and the stored rules of several
 * records. Written from what DateRangeServiceImpl implements.
 */
package kd.wtc.wtbs.business.daterange;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.common.model.TimeInterval;

public interface IDateRangeService {

    /** The rule stored for the record (meta number, id); a record without one is satisfied. */
    Boolean isSatisfyDateRange(Long dateType, String dateAttribute, String metaNumber, Long pk);

    /** Whether the first of contentCondition spells the same conditions as thisCondition. */
    Boolean isContentDateRange(List<String> contentCondition, String thisCondition);

    /** The rule JSON of each record id of a meta number. */
    Map<Long, String> queryDateRangeCondition(String pageNumber, Collection<Long> pkIdColl);

    Boolean isSatisfyDateRange(Long dateType, String dateAttribute, String conditionJson);

    Boolean isSatisfyDateRange(Long dateType, String dateAttribute, AccessDto accessDto);

    Boolean isSatisfyDateRange(Long dateType, String dateAttribute, Boolean isoff, AccessDto accessDto);

    /** The interval against the rule stored for the record; no rule or no interval gives false. */
    Boolean isSatisfyDateRange(String matchSource, TimeInterval interval, String metaNumber, Long pkId);

    Boolean isSatisfyDateRange(String matchSource, TimeInterval interval, String condition);
}
