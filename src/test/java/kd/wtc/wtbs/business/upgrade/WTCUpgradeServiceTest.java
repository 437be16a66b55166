/*
 * Checks the upgrade template: afterExecuteSqlWithResult calls beforeUpgradeAction and then
 * upgradeAction, and turns the outcome into an UpgradeResult. A test subclass records each call
 * and writes one row through the data store and one through plain SQL before it may throw. This
 * lets the tests see whether a failed step's writes remain. A failing upgrade step becomes a
 * failed result, while an exception from the preparation step is thrown to the caller.
 */
package kd.wtc.wtbs.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;

class WTCUpgradeServiceTest extends HostTest {

    private static final DBRoute WTC = new DBRoute("wtc");

    @BeforeEach
    void upgradeLogTable() {
        // The log table must exist before every test, because written() counts its rows with SQL.
        DB.execute(WTC, "create table t_wtp_upgradelog (fver varchar(10))");
    }

    /** The rows the upgrade step wrote: in the store / through SQL. */
    private static String written() {
        // Returns "store count/SQL count", so "1/1" means both writes of one successful step
        // remain.
        try (DataSet rows = DB.queryDataSet("n", WTC, "select count(*) as n from t_wtp_upgradelog", null)) {
            return QueryServiceHelper.query("wtp_upgradelog", "id", null).size() + "/" + rows.iterator().next().get("n");
        }
    }

    /** An upgrade of a module whose steps record what they did; its upgrade step fails when told to. */
    private static final class ModuleUpgrade extends WTCUpgradeService {
        /**
         * Each entry records one step call, in call order, with the arguments that step received.
         */
        private final List<String> steps = new ArrayList<>();
        private final RuntimeException upgradeError;
        private final RuntimeException beforeError;

        /**
         * A null error makes that step succeed; a non-null one is thrown by it.
         */
        ModuleUpgrade(RuntimeException beforeError, RuntimeException upgradeError) {
            this.beforeError = beforeError;
            this.upgradeError = upgradeError;
        }

        @Override
        public void beforeUpgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
            steps.add("before " + ver + "/" + dbKey);
            if (beforeError != null) {
                throw beforeError;
            }
        }

        @Override
        public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
            steps.add("upgrade " + iteration + "/" + sqlFileName);
            // Both writes happen before the step may throw. The "0/0" in the failure test shows
            // that neither a store write nor a direct SQL write survives a failing step.
            StoreRows.save("wtp_upgradelog", "ver", ver);
            DB.update(WTC, "insert into t_wtp_upgradelog (fver) values (?)", new Object[]{ver});
            if (upgradeError != null) {
                throw upgradeError;
            }
        }
    }

    @Test
    void stepsRunInOrderAndGiveASuccessfulResult() {
        ModuleUpgrade upgrade = new ModuleUpgrade(null, null);

        UpgradeResult result = upgrade.afterExecuteSqlWithResult("6.0", "2", "wtc", "wtp.sql");

        // Preparation receives version and database key, and the upgrade step receives iteration
        // and SQL file name, from the same call.
        assertEquals("[before 6.0/wtc, upgrade 2/wtp.sql]", upgrade.steps.toString());
        assertTrue(result.isSuccess());
        // The el value is "warning" whether the step succeeds or fails.
        assertEquals("warning", result.getEl());
        assertEquals("WTCUpgradeService Success", result.getLog());
        assertEquals("1/1", written());
    }

    @Test
    void aFailingUpgradeStepGivesAFailedResultWhileAFailingPreparationIsThrown() {
        UpgradeResult result = new ModuleUpgrade(null, new IllegalStateException("column missing"))
                .afterExecuteSqlWithResult("6.0", "2", "wtc", "wtp.sql");

        assertFalse(result.isSuccess());
        // On failure the error info carries the thrown exception's message unchanged.
        assertEquals("column missing", result.getErrorInfo());
        assertEquals("WTCUpgradeService Fail", result.getLog());
        assertEquals("warning", result.getEl());
        assertEquals("0/0", written());

        ModuleUpgrade failsEarly = new ModuleUpgrade(new IllegalStateException("no db"), null);
        // An exception from beforeUpgradeAction is thrown to the caller instead of becoming a
        // result. Only one recorded step shows that upgradeAction never ran.
        assertThrows(IllegalStateException.class,
                () -> failsEarly.afterExecuteSqlWithResult("6.0", "2", "wtc", "wtp.sql"));
        assertEquals(1, failsEarly.steps.size());
    }
}
