/*
 * Checks the work-schedule queries of attendance files: a date-window query per file boid, a query
 * across several schedule kinds by name, a list query by boid, and grouping of those rows onto
 * each file version whose effective range they touch. Schedule rows are saved by plan against a
 * file boid and compared as ordered id lists.
 */
package kd.wtc.wtbs.business.web.file.schedule;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

class AttFileScheduleServiceImplTest extends HostTest {

    private final AttFileScheduleServiceImpl service = AttFileScheduleServiceImpl.getInstance();

    @Test
    void readsTheScheduleRowsOfFilesAndGroupsThemByFileVersion() {
        // fileA is [current 1000, version 1001 to 2024-06-30, version 1002 from 2024-07-01].
        List<DynamicObject> fileA = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"),
                "2024-01-01", "2024-07-01");
        DynamicObject early = plan(1000L, "2024-01-01", "2024-03-31");
        DynamicObject late = plan(1000L, "2024-04-01", "2999-12-31");
        // A schedule of file 2000 that the boid filters below must leave out.
        plan(2000L, "2024-01-01", "2999-12-31");

        AttFileScheduleQueryParam fromMay = new AttFileScheduleQueryParam();
        fromMay.setFileBoIdSet(Collections.singleton(1000L));
        fromMay.setStartDate(date("2024-05-01"));
        fromMay.setEndDate(date("2024-12-31"));
        // The window 2024-05-01 to 2024-12-31 misses early, which ends 2024-03-31, so late is the
        // one row returned for 1000.
        Map<Long, List<DynamicObject>> inRange = service.queryAttFileSchedule(AttFileScheduleConfig.WS, fromMay);
        // "nope" names no schedule kind and leaves no key in the result, while WS returns both
        // rows of file 1000, early before late.
        Map<String, Map<Long, List<DynamicObject>>> byPlan = service.queryAttFileSchedule(Arrays.asList("WS", "nope"),
                Collections.singletonList(1000L));

        AttFileScheduleQueryParam ofFileA = new AttFileScheduleQueryParam();
        ofFileA.setBoId(1000L);
        List<DynamicObject> rows = service.queryAttFileScheduleByList(AttFileScheduleConfig.WS, ofFileA);
        // version 1001 runs to 2024-06-30 and takes both rows; version 1002 (from 2024-07-01) only the later one
        Map<Long, List<DynamicObject>> byVersion = service.queryAttFileScheduleGroupByFileVersion(AttFileScheduleConfig.WS,
                fileA.subList(1, 3), rows);

        assertEquals(Collections.singletonList(id(late)), ids(inRange.get(1000L)));
        assertEquals(Collections.singleton("WS"), byPlan.keySet());
        assertEquals(Arrays.asList(id(early), id(late)), ids(byPlan.get("WS").get(1000L)));
        assertEquals(Arrays.asList(id(early), id(late)), ids(byVersion.get(1001L)));
        assertEquals(Collections.singletonList(id(late)), ids(byVersion.get(1002L)));
    }

    /**
     * Each schedule gets its own work-schedule row named after its start. Its attfilevid is boid +
     * 1, the id of the file's first version.
     */
    private static DynamicObject plan(long fileBoId, String start, String end) {
        DynamicObject workSchedule = save("wtbd_workschedule", "name", "plan" + start);
        return save("wtp_attfilews", "ws", workSchedule, "attfileid", fileBoId, "attfilevid", fileBoId + 1,
                "startdate", date(start), "enddate", date(end));
    }

    /**
     * Keeps the order, so the assertions also check that early comes before late.
     */
    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }
}
