/*
 * Checks ShardingTaskRangeCheckService.probablyRange. It maps each attendance file's employee to
 * the part of the date range that the file and its accounting and lock cutoffs leave open, given a
 * request for March 2024. The files are passed in by ids 1000, 2000 and 3000, but the result is
 * keyed by employee ids 11, 12 and 13. The three files cover a lock later than the accounted date,
 * no cutoffs with an early file end, and a file that ends before its lock.
 */
package kd.wtc.wtbs.business.task.sharding;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.util.Tuple;

class ShardingTaskRangeCheckServiceTest extends HostTest {

    @Test
    void narrowsEachPersonsRangeToWhatTheFileAndItsCutoffsLeaveOpen() {
        // All three files share this tag and the value 100.
        DynamicObject tag = AttFiles.tag("1");
        // accounted to Feb 20 but locked to Mar 5: the range starts after the lock; versions clamp and merge
        List<DynamicObject> locked = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag,
                "2024-01-01", "2024-03-10");
        set(locked, "wtteinfo", save("wtte_computecheck", "accountto", date("2024-02-20"), "lockto", date("2024-03-05")));
        // no cutoffs: from the file's start; the file ends Mar 15, so the version from Mar 20 falls out
        List<DynamicObject> left = AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 100L, tag,
                "2024-01-01", "2024-03-20");
        set(left, "enddate", date("2024-03-15"));
        // the file ended Mar 3 and is locked to Mar 5: no version is left open
        List<DynamicObject> ended = AttFiles.file(3000L, AttFiles.employee(13L, "E13", ""), 100L, tag, "2024-01-01");
        set(ended, "enddate", date("2024-03-03"));
        set(ended, "bsled", date("2024-03-03"));
        set(ended, "wtteinfo", save("wtte_computecheck", "lockto", date("2024-03-05")));
        // The request spans 2024-03-01 to 2024-03-31.
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setStartDate(date("2024-03-01"));
        request.setEndDate(date("2024-03-31"));

        Map<Long, Tuple<Date, Date>> ranges = ShardingTaskRangeCheckService.probablyRange(request,
                Arrays.asList(1000L, 2000L, 3000L));

        assertEquals(3, ranges.size());
        // The lock to Mar 5 outweighs accountto Feb 20, so the range opens on Mar 6 and runs to
        // the request's end, Mar 31.
        assertEquals(Arrays.asList(date("2024-03-06"), date("2024-03-31")), pair(ranges.get(11L)));
        // With no cutoffs the start is the file's own Jan 1, earlier than the request start, and
        // the end is the file's end date, Mar 15.
        assertEquals(Arrays.asList(date("2024-01-01"), date("2024-03-15")), pair(ranges.get(12L)));
        // The employee still has an entry, but both of its dates are null because nothing is left
        // open.
        assertEquals(Arrays.asList(null, null), pair(ranges.get(13L)));
    }

    /**
     * Sets the field on every row of one file and saves them together, so the service reads the
     * change from the store.
     */
    private static void set(List<DynamicObject> rows, String field, Object value) {
        rows.forEach(row -> row.set(field, value));
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /**
     * Turns the tuple into a list so that one assertion compares both ends; Arrays.asList accepts
     * the null ends.
     */
    private static List<Date> pair(Tuple<Date, Date> range) {
        return Arrays.asList(range.getKey(), range.getValue());
    }
}
