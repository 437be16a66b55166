/*
 * Tests the date-range rules stored as JSON on wtbd_daterange rows under a meta number and a base
 * data id. The rules are checked against a day's date type and attribute, against an overtime
 * interval's position around the shift, and against a fixed-time date-type pattern. The rule
 * helper builds the condition JSON that every test saves or passes directly. The
 * boolean-expression evaluator getResult is also tested on its own, including operator precedence.
 */
package kd.wtc.wtbs.business.daterange;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** Date-range rules on wtbd_daterange and wtbd_datetypeper rows, inside and outside the range. */
class DateRangeServiceImplTest extends HostTest {

    private static final String META = "wtp_otbaseset";
    private final DateRangeServiceImpl service = new DateRangeServiceImpl();

    /**
     * Takes conditions in groups of four: name, param, operator, value. For example, rule("c1",
     * "c1", "datetype", "==", "3") gives
     * {"conditionExpressStr":"c1","conditionList":[{"name":"c1","param":"datetype","operators":"==","value":"3"}]}.
     * A count that is not a multiple of four throws ArrayIndexOutOfBoundsException. Values are put
     * in unescaped.
     */
    private static String rule(String expression, String... conditions) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < conditions.length; i += 4) {
            list.append(i == 0 ? "" : ",").append(String.format("{\"name\":\"%s\",\"param\":\"%s\",\"operators\":\"%s\",\"value\":\"%s\"}",
                    conditions[i], conditions[i + 1], conditions[i + 2], conditions[i + 3]));
        }
        return "{\"conditionExpressStr\":\"" + expression + "\",\"conditionList\":[" + list + "]}";
    }

    @Test
    void dateTypeAndAttributeRuleOfARecord() {
        save("wtbd_daterange", "metanumber", META, "basedataid", 5001L,
                "conditions", rule("c1 and c2", "c1", "datetype", "==", "3", "c2", "dateattribute", "in", "1,2"));
        save("wtbd_daterange", "metanumber", META, "basedataid", 5002L,
                "conditions", rule("c1 or c2", "c1", "datetype", "!=", "3", "c2", "dateattribute", "is_null", ""));

        // Date type 3 with attribute "1" meets both terms. The next two calls each break one term,
        // the type and then the attribute.
        assertTrue(service.isSatisfyDateRange(3L, "1", META, 5001L));
        assertFalse(service.isSatisfyDateRange(4L, "1", META, 5001L));
        assertFalse(service.isSatisfyDateRange(3L, "3", META, 5001L));
        // the second call reads the rule from the app cache
        assertTrue(service.isSatisfyDateRange(3L, "2", META, 5001L));
        // a record with no rule is not restricted
        assertTrue(service.isSatisfyDateRange(4L, "9", META, 9999L));
        // Under the "or" rule, date type 4 alone is enough, since the first term is "!= 3".
        assertTrue(service.isSatisfyDateRange(4L, "1", META, 5002L));

        Map<Long, String> rules = service.queryDateRangeCondition(META, Arrays.asList(5001L, 5002L, 9999L));
        // Only ids that have a saved rule appear in the map, so 9999 is absent.
        assertEquals(2, rules.size());
        // same conditions under other names say the same; another value does not
        String renamed = rule("x1 and x2", "x1", "datetype", "==", "3", "x2", "dateattribute", "in", "1,2");
        assertTrue(service.isContentDateRange(Collections.singletonList(rules.get(5001L)), renamed));
        assertFalse(service.isContentDateRange(Collections.singletonList(rules.get(5002L)), renamed));
        // An empty list of rules contains nothing, so no rule can match.
        assertFalse(service.isContentDateRange(Collections.emptyList(), renamed));
    }

    @Test
    void overtimeIntervalAgainstTheShiftsTimeBuckets() {
        // a 09:00-12:00, 13:00-18:00 shift; the rule wants overtime after the shift on a work day (off = false)
        DynamicObject shiftRow = BusinessDataServiceHelper.newDynamicObject("wtbd_shift");
        shiftRow.set("name", "Day");
        // Segment times are seconds from midnight: 9 * 3600 is 09:00 and 12 * 3600 is 12:00.
        addSegment(shiftRow, 9 * 3600, 12 * 3600);
        addSegment(shiftRow, 13 * 3600, 18 * 3600);
        SaveServiceHelper.save(new DynamicObject[]{shiftRow});
        save("wtbd_daterange", "metanumber", META, "basedataid", 6001L,
                "conditions", rule("c1 and c2", "c1", "timebucketposition", "==", "3", "c2", "off", "==", "false"));
        Shift shift = new Shift(id(shiftRow), 77L, "Day");

        TimeInterval evening = interval(shift, "2026-03-02T18:30", "2026-03-02T20:30");
        TimeInterval morning = interval(shift, "2026-03-02T07:00", "2026-03-02T08:30");
        // 18:30–20:30 lies after the 18:00 shift end, so the position term holds on a work day.
        assertTrue(service.isSatisfyDateRange("2", evening, META, 6001L));
        assertFalse(service.isSatisfyDateRange("2", morning, META, 6001L));
        // Changing the first argument from "2" to "1" does not change the result for this
        // interval.
        assertTrue(service.isSatisfyDateRange("1", evening, META, 6001L));
        // no rule for the record, or no interval: not satisfied
        assertFalse(service.isSatisfyDateRange("2", evening, META, 6002L));
        assertFalse(service.isSatisfyDateRange("2", null, META, 6001L));
        // on a day off the shift is not split: the whole day is non-plan time
        shift.setOff(true);
        assertFalse(service.isSatisfyDateRange("2", evening, META, 6001L));
    }

    @Test
    void dateTypePatternOfFixedTimes() {
        // The pattern's one fixed-time row covers 19:00 to 22:00, with "D" as both its start and
        // end day tag.
        DynamicObject pattern = BusinessDataServiceHelper.newDynamicObject("wtbd_datetypeper");
        pattern.set("datatype", "2");
        DynamicObject fixed = pattern.getDynamicObjectCollection("fixtimeentity").addNew();
        fixed.set("stagdate", "D");
        fixed.set("begintime", 19 * 3600);
        fixed.set("etagdate", "D");
        fixed.set("endtime", 22 * 3600);
        SaveServiceHelper.save(new DynamicObject[]{pattern});
        String condition = rule("c1", "c1", "datetypepattern", "==", String.valueOf(id(pattern)));
        Shift shift = new Shift(1L, 1L, "Any");

        // The condition string is passed directly instead of being read by meta number and id.
        // 18:30–20:30 overlaps the 19:00–22:00 window, and 07:00–08:30 does not.
        assertTrue(service.isSatisfyDateRange("2", interval(shift, "2026-03-02T18:30", "2026-03-02T20:30"), condition));
        assertFalse(service.isSatisfyDateRange("2", interval(shift, "2026-03-02T07:00", "2026-03-02T08:30"), condition));
        // (false or true) and true evaluates to true. Setting c3 to false makes the whole
        // expression false.
        assertTrue(DateRangeServiceImpl.getResult("(c1 or c2) and c3", map(false, true, true)));
        assertFalse(DateRangeServiceImpl.getResult("(c1 or c2) and c3", map(false, true, false)));
    }

    @Test
    void aFalseTermBeforeAndLeavesTheTermAfterOrToDecide() {
        // Read as (c1 and c2) or c3: false or true gives true. The false c1 does not cut off the
        // "or" term.
        assertTrue(DateRangeServiceImpl.getResult("c1 and c2 or c3", map(false, true, true)));
    }

    private static Map<String, Boolean> map(boolean c1, boolean c2, boolean c3) {
        Map<String, Boolean> map = new java.util.HashMap<>();
        map.put("c1", c1);
        map.put("c2", c2);
        map.put("c3", c3);
        return map;
    }

    private static void addSegment(DynamicObject shiftRow, int start, int end) {
        DynamicObject segment = shiftRow.getDynamicObjectCollection("shiftentry").addNew();
        // Day offset 0 at both ends keeps each segment within the roster day.
        segment.set("startday", 0);
        segment.set("start", start);
        segment.set("endday", 0);
        segment.set("end", end);
        segment.set("property", "1");
    }

    private static TimeInterval interval(Shift shift, String otStart, String otEnd) {
        TimeInterval interval = new TimeInterval();
        // The interval spans the whole roster day, from the 2nd to the 3rd, and only the overtime
        // start and end vary. Date type 3 and attribute "1" are fixed.
        interval.setRosterDate(date("2026-03-02"));
        interval.setStartDate(date("2026-03-02"));
        interval.setEndDate(date("2026-03-03"));
        interval.setOtStartDate(time(otStart));
        interval.setOtEndDate(time(otEnd));
        interval.setDateType(3L);
        interval.setDateAttribute("1");
        interval.setShiftSpec(shift);
        return interval;
    }
}
