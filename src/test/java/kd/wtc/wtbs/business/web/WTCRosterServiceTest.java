/*
 * Checks person and org roster storage. saveRosterData stores rows and a history snapshot for
 * each. getPersonRosterDys reads them by file, with either a date range or a date list, one row
 * per day. deleteRosterData stops the rows in given ranges. calWorkDaysBetweenTwoDate and
 * getWorkDays count workdays, marked by dateproperty 1, between two dates. getAdminOrgRosterDy
 * reads org rosters, one per day.
 */
package kd.wtc.wtbs.business.web;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.roster.model.RosterQuery;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;

class WTCRosterServiceTest extends HostTest {

    /**
     * The person roster entity and its history entity, used to save directly and inspect what the
     * service wrote.
     */
    private final HRBaseServiceHelper rosters = new HRBaseServiceHelper("wts_personroster");
    private final HRBaseServiceHelper snapshots = new HRBaseServiceHelper("wts_personrosterhis");

    @Test
    void savesReadsAndStopsPersonRostersWithSnapshots() {
        // Three days, with 2024-03-03 marked as a non-workday.
        WTCRosterService.saveRosterData(new DynamicObject[]{day("2024-03-01", 1L), day("2024-03-02", 1L),
                day("2024-03-03", 2L)});
        // an older second row of the same day is read only once, as the newer one
        DynamicObject stale = day("2024-03-01", 2L);
        // Saved straight through the helper, so it gets no snapshot, with a modify time older than
        // the rows above.
        stale.set("iscurrentversion", Boolean.TRUE);
        stale.set("modifytime", time("2020-01-01T00:00"));
        rosters.saveOne(stale);

        DynamicObject[] read = WTCRosterService.getPersonRosterDys(RosterQuery.of(Collections.singletonList(1000L),
                date("2024-03-01"), date("2024-03-03"), null, null));
        assertEquals(3, read.length);
        // The kept row for 2024-03-01 has dateproperty 1, from the newer row, not 2 from the stale
        // one.
        assertEquals(1L, byDate(read, "2024-03-01").getLong("dateproperty"));
        DynamicObject second = byDate(read, "2024-03-02");
        // A roster row saved through the service has a boid equal to its id.
        assertEquals(second.getLong("id"), second.getLong("boid"));
        // Three snapshots with status "1", one per service-saved row; the stale row added none.
        assertEquals(3, snapshots.loadDynamicObjectArray(new QFilter("datastatus", "=", "1")).length);

        Map<Date, Date> range = new HashMap<>();
        range.put(date("2024-03-02"), date("2024-03-02"));
        // Maps file 1000 to a single range from 2024-03-02 to 2024-03-02, and one row is stopped.
        assertEquals(1, WTCRosterService.deleteRosterData(Collections.singletonMap(1000L, range)));

        DynamicObject stopped = rosters.loadSingle(second.getLong("id"));
        // A stopped row gets status "-2" and loses its shift, and its snapshots now include
        // statuses "1" and "2".
        assertEquals("-2", stopped.getString("datastatus"));
        assertNull(stopped.get("shift"));
        DynamicObject[] stoppedSnaps = snapshots.loadDynamicObjectArray(new QFilter("boid", "=", second.getLong("id")));
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), statuses(stoppedSnaps));
    }

    @Test
    void aDateListWithoutARangeReadsOnlyTheListedDays() {
        WTCRosterService.saveRosterData(new DynamicObject[]{day("2024-03-01", 1L), day("2024-03-02", 1L),
                day("2024-03-03", 2L)});

        // No start or end date, just a one-day list, so only 2024-03-02 is read.
        DynamicObject[] read = WTCRosterService.getPersonRosterDys(RosterQuery.of(Collections.singletonList(1000L),
                null, null, Collections.singletonList(date("2024-03-02")), null));

        assertEquals(1, read.length);
        assertEquals(date("2024-03-02"), read[0].getDate("rosterdate"));
    }

    @Test
    void countsWorkdaysBetweenTwoDatesAndReadsOrgRosters() {
        for (String workday : new String[]{"2024-03-01", "2024-03-02", "2024-03-04", "2024-03-05"}) {
            // Workdays 03-01, 03-02, 03-04 and 03-05, with 03-03 a non-workday, all saved directly
            // as current rows.
            rosters.saveOne(stored(day(workday, 1L)));
        }
        rosters.saveOne(stored(day("2024-03-03", 2L)));
        // The arguments are baseline date, compare date and needed days.
        RosterRepairAndAdvance repair = request("2024-03-05", "2024-03-01", 2);
        RosterRepairAndAdvance advance = request("2024-03-01", "2024-03-04", null);
        Set<RosterRepairAndAdvance> requests = new HashSet<>(Arrays.asList(repair, advance));

        Map<RosterRepairAndAdvance, Integer> days = WTCRosterService.calWorkDaysBetweenTwoDate(requests);
        WTCRosterService.getWorkDays(requests);

        // the baseline day itself never counts; a later baseline counts backwards
        assertEquals(-3, (int) days.get(repair));
        // With baseline 03-01 and compare 03-04, the workdays after the baseline are 03-02 and
        // 03-04, so 2. With baseline 03-05 and compare 03-01, the workdays are 03-01, 03-02 and
        // 03-04, so -3.
        assertEquals(2, (int) days.get(advance));
        // getWorkDays stores the count 3 on the repair request. Its latest date 03-02 is the
        // second workday counting back from 03-05: 03-04, then 03-02, with 03-03 skipped.
        assertEquals(3, repair.getWorkDays());
        assertEquals(date("2024-03-02"), repair.getLatestDate());

        // Two rows for org 300 on 03-01, the newer one with shift 501, plus one on 03-02. Two rows
        // are read, one per day, and the newer 03-01 row is the one kept.
        save("wts_orgroster", "adminorg", 300L, "rosterdate", date("2024-03-01"), "shift", 500L, "iscurrentversion",
                Boolean.TRUE, "modifytime", time("2024-02-01T00:00"));
        DynamicObject newer = save("wts_orgroster", "adminorg", 300L, "rosterdate", date("2024-03-01"), "shift", 501L,
                "iscurrentversion", Boolean.TRUE, "modifytime", time("2024-02-02T00:00"));
        save("wts_orgroster", "adminorg", 300L, "rosterdate", date("2024-03-02"), "iscurrentversion", Boolean.TRUE);
        DynamicObject[] orgRosters = WTCRosterService.getAdminOrgRosterDy(Collections.singletonList(300L),
                date("2024-03-01"), date("2024-03-31"), null);
        assertEquals(2, orgRosters.length);
        assertEquals(501L, Arrays.stream(orgRosters).filter(dy -> dy.getLong("id") == newer.getLong("id"))
                .findFirst().get().getLong("shift"));
    }

    /**
     * Builds an unsaved roster row for file 1000 and employee 11 with shift 500, roster type "0",
     * and modify time 2024-02-01.
     */
    static DynamicObject day(String rosterDate, long dateProperty) {
        return row("wts_personroster", "attfilebase", 1000L, "employee", 11L, "rosterdate", date(rosterDate),
                "rostertype", "0", "shift", 500L, "dateproperty", dateProperty, "modifytime", time("2024-02-01T00:00"));
    }

    /**
     * Marks the row as the current version before it is saved directly through the helper.
     */
    private static DynamicObject stored(DynamicObject row) {
        row.set("iscurrentversion", Boolean.TRUE);
        return row;
    }

    /**
     * A request for file 1000; a null need leaves the needed repair days unset.
     */
    private static RosterRepairAndAdvance request(String baseline, String compare, Integer need) {
        RosterRepairAndAdvance request = new RosterRepairAndAdvance();
        request.setAttFileBoId(1000L);
        request.setBaselineDate(date(baseline));
        request.setCompareDate(date(compare));
        request.setNeedRepairDays(need);
        return request;
    }

    /**
     * Returns the first row with that roster date and throws if there is none.
     */
    private static DynamicObject byDate(DynamicObject[] rows, String rosterDate) {
        return Arrays.stream(rows).filter(dy -> dy.getDate("rosterdate").equals(date(rosterDate))).findFirst().get();
    }

    /**
     * Collects the distinct data statuses of the rows.
     */
    private static Set<String> statuses(DynamicObject[] rows) {
        Set<String> statuses = new HashSet<>();
        Arrays.stream(rows).forEach(dy -> statuses.add(dy.getString("datastatus")));
        return statuses;
    }
}
