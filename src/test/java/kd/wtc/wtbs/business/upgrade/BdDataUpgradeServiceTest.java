/*
 * Checks that the base-data upgrade takes each queued record's create org and writes it as a use
 * org into the matching "_u" table on the record's route. It also checks that the queue entry is
 * then marked done. Before each test a shift table holds id 11 with org 500 and id 12 with org
 * 600. Tests queue entries with status false and run either the service or the scheduled task,
 * then read the use-org rows and count what is still pending. The failure tests drop or misname
 * tables to show that a group which cannot finish stays pending and makes the whole result
 * unsuccessful.
 */
package kd.wtc.wtbs.business.upgrade;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.api.JobInfo;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;

class BdDataUpgradeServiceTest extends HostTest {

    /**
     * The queued entries name this same route in their "router" field, so the upgrade reads and
     * writes these tables.
     */
    private static final DBRoute WTC = new DBRoute("wtc");

    @BeforeEach
    void baseData() {
        save("bos_org", "number", "root");
        // The create table holds the org each record starts with, and the "_u" table pairs a
        // record id with a use org, one row per assignment.
        DB.execute(WTC, "create table t_wtp_shift (fid bigint primary key, fcreateorgid bigint)");
        DB.execute(WTC, "create table t_wtp_shift_u (fdataid bigint, fuseorgid bigint)");
        DB.execute(WTC, "insert into t_wtp_shift values (11, 500), (12, 600)");
    }

    /**
     * Saves one queue entry as a non-tree record of group wtp_shift with status false, which every
     * test here treats as pending.
     */
    private static void queue(long dataId, String table) {
        save("wtbs_upgradeuseorg", "number", "wtp_shift", "dataid", dataId, "tablename", table,
                "istreetype", false, "router", "wtc", "status", false);
    }

    /**
     * Renders each use-org row as "dataid>orgid", ordered by data id so a list's toString can be
     * compared directly, for example "[11>500, 12>600]".
     */
    private static List<String> useOrgs() {
        List<String> rows = new ArrayList<>();
        try (DataSet set = DB.queryDataSet("t", WTC, "select fdataid, fuseorgid from t_wtp_shift_u order by fdataid", null)) {
            for (Row row : set) {
                rows.add(row.getLong("fdataid") + ">" + row.getLong("fuseorgid"));
            }
        }
        return rows;
    }

    /**
     * Counts the queue entries whose status is still false.
     */
    private static long pending() {
        return QueryServiceHelper.query("wtbs_upgradeuseorg", "id", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("status", "=", false)}).size();
    }

    @Test
    void queuedBaseDataGetsItsCreateOrgAndIsMarkedDone() {
        queue(11L, "t_wtp_shift");
        queue(12L, "t_wtp_shift");

        // The arguments are version, iteration, database key and SQL file name; the later tests
        // pass nulls for all but the key.
        UpgradeResult result = new BdDataUpgradeService().afterExecuteSqlWithResult("1.0", "1", "wtc", "x.sql");

        assertTrue(result.isSuccess());
        // Both records get their create org as use org, 11 to 500 and 12 to 600.
        assertEquals("[11>500, 12>600]", useOrgs().toString());
        assertEquals(0, pending());
        // Both entries still exist after the run, so finishing an entry changes its status rather
        // than deleting it.
        assertEquals(2, new HRBaseServiceHelper("wtbs_upgradeuseorg").count("c", null));
    }

    @Test
    void theScheduledTaskRunsOnlyWhatIsStillPendingAndIdsMissingFromTheTableCountAsDone() throws Exception {
        queue(11L, "t_wtp_shift");
        // This first run handles only record 11 and marks it done, before 12 and 99 are queued.
        new BdDataUpgradeService().afterExecuteSqlWithResult(null, null, "wtc", null);
        queue(12L, "t_wtp_shift");
        queue(99L, "t_wtp_shift");
        // Clearing the use-org rows means any row found afterwards was written by the task.
        // "[12>600]" shows that entry 11, already done, is not run again. Id 99 does not exist in
        // t_wtp_shift, so it writes nothing, yet it still leaves no pending entry.
        DB.execute(WTC, "delete from t_wtp_shift_u");

        JobInfo job = new JobInfo();
        job.setTaskClassname(WTCBdDataUpgradeTask.class.getName());
        // Dispatches the task by class name and blocks for up to 30 seconds until it finishes.
        ScheduleServiceHelper.awaitTask(ScheduleServiceHelper.dispatch(job), 30_000);

        assertEquals("[12>600]", useOrgs().toString());
        assertEquals(0, pending());
    }

    @Test
    void aGroupWhoseAssignmentFailsStaysPending() {
        // With the use-org table gone, writing the assignment for group wtp_shift fails.
        DB.execute(WTC, "drop table t_wtp_shift_u");
        queue(11L, "t_wtp_shift");

        UpgradeResult result = new BdDataUpgradeService().afterExecuteSqlWithResult(null, null, "wtc", null);

        assertFalse(result.isSuccess());
        // The error text is a fixed string, not the message of the underlying database exception.
        assertEquals("has error,please check log", result.getErrorInfo());
        assertEquals(1, pending());
    }

    @Test
    void aGroupWhoseTableCannotBeReadStaysPending() {
        // Table t_wtp_noshift is never created, so reading the create orgs for this group fails.
        queue(11L, "t_wtp_noshift");

        UpgradeResult result = new BdDataUpgradeService().afterExecuteSqlWithResult(null, null, "wtc", null);

        assertFalse(result.isSuccess());
        assertEquals(1, pending());
    }

    @Test
    void aFailedGroupIsReportedThoughTheGroupHandledLastSucceeds() {
        DB.execute(WTC, "drop table t_wtp_shift_u");
        queue(11L, "t_wtp_shift");
        // A second group, wtp_rule on route hr, has working tables and succeeds. The result is
        // still failed and exactly one entry, the wtc one, stays pending. So each group's entries
        // are settled on their own, and one failed group marks the whole run as failed.
        DBRoute hr = new DBRoute("hr");
        DB.execute(hr, "create table t_wtp_rule (fid bigint primary key, fcreateorgid bigint)");
        DB.execute(hr, "create table t_wtp_rule_u (fdataid bigint, fuseorgid bigint)");
        DB.execute(hr, "insert into t_wtp_rule values (21, 500)");
        save("wtbs_upgradeuseorg", "number", "wtp_rule", "dataid", 21L, "tablename", "t_wtp_rule",
                "istreetype", false, "router", "hr", "status", false);

        UpgradeResult result = new BdDataUpgradeService().afterExecuteSqlWithResult(null, null, "wtc", null);

        assertFalse(result.isSuccess());
        assertEquals(1, pending());
    }
}
