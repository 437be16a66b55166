/*
 * Checks the cleanup task that deletes task reports older than a retention in months, together
 * with their wtbs_taskreportex child rows. The task is run both directly and through the
 * scheduler. Rows are dated relative to today, and the tests read back which reports and how many
 * children remain.
 */
package kd.wtc.wtbs.business.wtctask;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class TieTaskReportCleanTaskTest extends HostTest {

    /**
     * Each report gets one child row that points at it through calreportid.
     */
    private static DynamicObject report(LocalDate created) {
        DynamicObject report = save("wtbs_taskreport", "createtime", WTCDateUtils.toDate(created));
        save("wtbs_taskreportex", "calreportid", id(report));
        return report;
    }

    private static boolean exists(DynamicObject report) {
        return QueryServiceHelper.exists("wtbs_taskreport", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("id", "=", report.getPkValue())});
    }

    /**
     * Counts the children of all reports, which shows whether the children of deleted reports went
     * too.
     */
    private static int children() {
        return QueryServiceHelper.query("wtbs_taskreportex", "id", null).size();
    }

    @Test
    void reportsOlderThanTheRetentionGoWithTheirChildren() {
        LocalDate today = LocalDate.now();
        DynamicObject old = report(today.minusMonths(3));
        DynamicObject recent = report(today.minusMonths(1));

        // With retention 2, the three-month-old report is removed and the one-month-old one is
        // kept.
        new TieTaskReportCleanTask().execute(RequestContext.get(), Collections.singletonMap("retentionmonth", "2"));

        assertFalse(exists(old));
        assertTrue(exists(recent));
        // One child left means the deleted report's child went with it.
        assertEquals(1, children());
    }

    @Test
    void retentionDefaultsToOneMonthAndNeverGoesBelowToday() {
        LocalDate today = LocalDate.now();
        DynamicObject twoMonths = report(today.minusMonths(2));
        DynamicObject tenDays = report(today.minusDays(10));
        DynamicObject todays = report(today);

        // A retention that is not a number falls back to one month, so the two-month-old report is
        // removed and the ten-day-old one is kept.
        new TieTaskReportCleanTask().execute(RequestContext.get(), Collections.singletonMap("retentionmonth", "x"));
        assertFalse(exists(twoMonths));
        assertTrue(exists(tenDays));

        // With -3 the cut-off would lie after today, yet today's report survives while the
        // ten-day-old one goes.
        new TieTaskReportCleanTask().execute(RequestContext.get(), Collections.singletonMap("retentionmonth", "-3"));
        assertFalse(exists(tenDays));
        assertTrue(exists(todays));
        assertEquals(1, children());
    }

    @Test
    void moreReportsThanOneBatchAreAllRemovedWhenDispatchedByTheScheduler() throws Exception {
        // 1001 year-old reports, all past the six-month retention set below.
        for (int i = 0; i < 1001; i++) {
            report(LocalDate.now().minusYears(1));
        }
        JobInfo job = new JobInfo();
        job.setTaskClassname(TieTaskReportCleanTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        // Here retentionmonth is an Integer rather than the text used in the other tests.
        params.put("retentionmonth", 6);
        job.setParams(params);

        // Blocks until the dispatched task ends or the 30_000 timeout passes, so the checks below
        // see its result.
        ScheduleServiceHelper.awaitTask(ScheduleServiceHelper.dispatch(job), 30_000);

        assertEquals(0, QueryServiceHelper.query("wtbs_taskreport", "id", null).size());
        assertEquals(0, children());
    }
}
