/*
 * Checks getFirstSignPoint, which returns, for a set of employees and a day, each employee's
 * earliest sign point on that shift date. It searches both multi-card entries and once-card
 * records. Employees 11 to 13 sign on 2024-03-04 and employee 14 only on 2024-03-05, so a query on
 * 2024-03-04 returns three entries. A null date gives an empty map.
 */
package kd.wtc.wtbs.business.util.signcard;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;

class SignCardHelperTest extends HostTest {

    @Test
    void firstSignPointOfEachEmployeeOnTheDay() {
        DynamicObject multi = row("wtpm_multicard", "employee", 11L, "shiftdate", date("2024-03-04"));
        // An entry without an effectivepoint sits beside 08:55 and 18:05; the earliest set point,
        // 08:55, is what comes back for employee 11.
        multi.getDynamicObjectCollection("entryentity").addNew();
        multi.getDynamicObjectCollection("entryentity").addNew().set("effectivepoint", time("2024-03-04T08:55"));
        multi.getDynamicObjectCollection("entryentity").addNew().set("effectivepoint", time("2024-03-04T18:05"));
        SaveServiceHelper.save(new DynamicObject[]{multi});
        save("wtpm_oncecard", "employee", 12L, "shiftdate", date("2024-03-04"), "oncepoint", time("2024-03-04T09:10"));
        save("wtpm_oncecard", "employee", 13L, "shiftdate", date("2024-03-04"), "oncepoint", time("2024-03-04T09:20"));
        save("wtpm_oncecard", "employee", 14L, "shiftdate", date("2024-03-05"), "oncepoint", time("2024-03-05T09:00"));

        // Only employees with a record on the shift date of the given time appear in the map;
        // employee 14 has none on 2024-03-04.
        Map<Long, Date> points = SignCardHelper.getFirstSignPoint(new HashSet<>(Arrays.asList(11L, 12L, 13L, 14L)),
                time("2024-03-04T12:00"));

        assertEquals(3, points.size());
        assertEquals(time("2024-03-04T08:55"), points.get(11L));
        assertEquals(time("2024-03-04T09:10"), points.get(12L));
        assertEquals(time("2024-03-04T09:20"), points.get(13L));
        assertTrue(SignCardHelper.getFirstSignPoint(new HashSet<>(Arrays.asList(11L)), null).isEmpty());
    }

    @Test
    void earliestPointWinsOverLaterRecordsOfTheSameEmployee() {
        // Two multi-card records at 08:40 and 08:50, plus a once card at 09:30, give 08:40 as the
        // earliest of the three.
        for (String point : new String[]{"2024-03-04T08:40", "2024-03-04T08:50"}) {
            DynamicObject multi = row("wtpm_multicard", "employee", 15L, "shiftdate", date("2024-03-04"));
            multi.getDynamicObjectCollection("entryentity").addNew().set("effectivepoint", time(point));
            SaveServiceHelper.save(new DynamicObject[]{multi});
        }
        save("wtpm_oncecard", "employee", 15L, "shiftdate", date("2024-03-04"), "oncepoint", time("2024-03-04T09:30"));

        assertEquals(time("2024-03-04T08:40"),
                SignCardHelper.getFirstSignPoint(new HashSet<>(Arrays.asList(15L)), time("2024-03-04T12:00")).get(15L));
    }
}
