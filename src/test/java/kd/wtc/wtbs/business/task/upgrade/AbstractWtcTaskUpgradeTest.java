/*
 * Checks AbstractWtcTaskUpgrade.execute using a sch_job row and a sch_schedule row saved under the
 * ids the subclass returns. One execution must run process once, switch the job's enable flag off
 * and delete the schedule row.
 */
package kd.wtc.wtbs.business.task.upgrade;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.HostTest;

class AbstractWtcTaskUpgradeTest extends HostTest {

    /**
     * Counts process calls; because it is static it outlives a test, so it is reset before the
     * run.
     */
    private static final AtomicInteger RUNS = new AtomicInteger();

    /** A one-shot upgrade step of a test app. */
    static class OneShotUpgrade extends AbstractWtcTaskUpgrade {

        @Override
        protected String getJobId() {
            // Must match the sch_job id saved by the test, or the job row would not be found.
            return "UPGRADE_JOB";
        }

        @Override
        protected String getScheduleId() {
            return "UPGRADE_SCH";
        }

        @Override
        protected boolean process() {
            // Returning true reports the step as done.
            RUNS.incrementAndGet();
            return true;
        }
    }

    @Test
    void runsTheStepOnceAndSwitchesItsJobOff() {
        save("sch_job", "id", "UPGRADE_JOB", "number", "upgrade", "enable", true);
        save("sch_schedule", "id", "UPGRADE_SCH", "job", "UPGRADE_JOB", "enable", true);
        // Reset so that only this execution's calls are counted.
        RUNS.set(0);

        new OneShotUpgrade().execute(RequestContext.get(), new HashMap<>());

        assertEquals(1, RUNS.get());
        // The job row is kept, with enable now false.
        assertFalse(BusinessDataServiceHelper.loadSingle("UPGRADE_JOB", "sch_job").getBoolean("enable"));
        // loadSingle returns null, so the schedule row was deleted.
        assertNull(BusinessDataServiceHelper.loadSingle("UPGRADE_SCH", "sch_schedule"));
    }
}
