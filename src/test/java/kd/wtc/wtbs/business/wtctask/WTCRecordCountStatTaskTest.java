/*
 * Checks the task that stores a monthly statistic: the average number of detail rows per sampled
 * attendance file over last month. The value is saved under the key recordCountAvgMonth, or
 * nothing is saved when no file is sampled or the average is zero.
 */
package kd.wtc.wtbs.business.wtctask;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class WTCRecordCountStatTaskTest extends HostTest {

    /**
     * First day of the previous month, computed once when the class loads.
     */
    private static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1).minusMonths(1);

    /** A base record of a file on a day with the given number of detail rows. */
    private static void record(long fileId, LocalDate day, int details) {
        Date date = WTCDateUtils.toDate(day);
        DynamicObject base = save("wtte_attrecordbase", "attfileid", fileId, "owndate", date);
        // A details count of 0 saves a base record with no detail rows.
        for (int i = 0; i < details; i++) {
            save("wtte_attrecorddetail", "attmain", id(base), "owndate", date);
        }
    }

    private static DynamicObjectCollection stats() {
        return QueryServiceHelper.query("wtbs_sysstat", "key,name,content", null);
    }

    @Test
    void averageDetailRowsPerSampledFileOfLastMonthIsSaved() {
        record(1L, FIRST, 3);
        record(1L, FIRST.plusDays(10), 2);
        record(2L, FIRST, 1);
        // File 1 has 3 + 2 = 5 detail rows last month and file 2 has 1 + 2 = 3. File 3's 9 rows
        // start only on the second day, and file 1's 50 rows fall in this month.
        record(2L, FIRST.withDayOfMonth(FIRST.lengthOfMonth()), 2);
        record(3L, FIRST.plusDays(1), 9);
        record(1L, FIRST.plusMonths(1), 50);

        new WTCRecordCountStatTask().execute(RequestContext.get(), Collections.emptyMap());

        DynamicObjectCollection stats = stats();
        assertEquals(1, stats.size());
        assertEquals("recordCountAvgMonth", stats.get(0).getString("key"));
        // The name is the key followed by today's date.
        assertEquals("recordCountAvgMonth" + LocalDate.now(), stats.get(0).getString("name"));
        // 4 is (5 + 3) / 2, which holds when files 1 and 2, the ones with a record on the month's
        // first day, are sampled and file 3 is not.
        assertEquals(4, stats.get(0).getInt("content"));
    }

    @Test
    void nothingIsSavedWithoutSampledFilesOrWhenTheAverageIsZero() {
        record(3L, FIRST.plusDays(1), 9);
        // File 3 alone gives no sampled file, so no statistic row is written.
        new WTCRecordCountStatTask().execute(RequestContext.get(), Collections.emptyMap());
        assertEquals(0, stats().size());

        record(1L, FIRST, 0);
        record(2L, FIRST, 1);
        // Files 1 and 2 are sampled with 0 and 1 detail rows; the average of 1 row over 2 files
        // comes out as 0, so again nothing is saved.
        new WTCRecordCountStatTask().execute(RequestContext.get(), Collections.emptyMap());
        assertEquals(0, stats().size());
    }
}
