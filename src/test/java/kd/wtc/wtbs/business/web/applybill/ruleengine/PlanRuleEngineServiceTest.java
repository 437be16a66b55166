/*
 * Runs the plan rule engine in the leave plan scene on batches of file, plan and day inputs, and
 * checks the rule returned for each input. PlanRules stores the scene, one policy per plan whose
 * condition tests the file's org number, and the rules. The first test shows that an input gets
 * its plan's rule only when its file meets the policy. The second shows that a later policy
 * answering no rule does not clear the rule found earlier in the same batch.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;

/** Plans whose rule the rule engine picks, for two files whose data meet different policies. */
class PlanRuleEngineServiceTest extends HostTest {

    @Test
    void eachFileGetsTheRuleOfThePolicyItMeets() {
        save("bos_org", "id", 100L, "number", "A");
        // Org B is a child of org A. Each file's org number decides which policy condition it
        // meets.
        save("bos_org", "id", 200L, "number", "B", "parent", 100L);
        DynamicObject tag = AttFiles.tag("1");
        // The tests use index 1 of the rows that AttFiles.file returns as the file.
        DynamicObject fileA = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag, "2024-01-01").get(1);
        DynamicObject fileB = AttFiles.file(2000L, AttFiles.employee(22L, "E22", ""), 200L, tag, "2024-01-01").get(1);
        DynamicObject scene = PlanRules.scene();
        // The policy of each plan returns its rule boid when the file's org number matches the
        // condition.
        DynamicObject planA = PlanRules.enginePlan(300L, scene, "attfile.org.number == A", 600L);
        DynamicObject planB = PlanRules.enginePlan(310L, scene, "attfile.org.number == B", 610L);
        // Each rule gets a dated version with id boid + 1, which is the id the engine returns (601
        // and 611).
        PlanRules.rule(600L, "2024-01-01");
        PlanRules.rule(610L, "2024-01-01");
        Date day = date("2024-03-04");

        PlanRuleEngineService service = PlanRuleEngineService.getInstance();
        // Outputs come back in input order; the assertions rely on that index order.
        List<PlanRuleEngineOutParam> outs = service.batchCallRuleEngine(PlanSceneEnum.VA,
                Arrays.asList(in(fileA, planA, day), in(fileB, planB, day), in(fileB, planA, day)));

        assertEquals(601L, outs.get(0).getRule().getLong("id"));
        // Finds the output for plan B, the day and file B within the batch, and returns it as an
        // Optional.
        assertEquals(611L, service.getRuleFromRuleEngineParam(outs, planB, day, fileB).get().getLong("id"));
        // file B does not meet the policy of plan A
        assertNull(outs.get(2).getRule());
    }

    @Test
    void aLastMatchResultWithoutRuleKeepsTheRulesOfTheBatch() {
        save("bos_org", "id", 100L, "number", "A");
        DynamicObject file = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01").get(1);
        DynamicObject scene = PlanRules.scene();
        DynamicObject planA = PlanRules.enginePlan(300L, scene, "attfile.org.number == A", 600L);
        DynamicObject planB = PlanRules.enginePlan(310L, scene, "attfile.org.number == B", 610L);
        PlanRules.rule(600L, "2024-01-01");
        // plan B's policy answers a default result that names no rule
        DynamicObject policyB = BusinessDataServiceHelper.loadSingle("brm_policy_edit", "", new QFilter[]{new QFilter("number", "=", "P310")});
        // A default result with no "rule" key, returned when file org A fails plan B's condition.
        policyB.set("defaultresult", "{\"note\":\"none\"}");
        SaveServiceHelper.save(new DynamicObject[]{policyB});
        Date day = date("2024-03-04");

        // The file meets plan A's policy but not plan B's, so the second input gets the rule-less
        // default.
        List<PlanRuleEngineOutParam> outs = PlanRuleEngineService.getInstance().batchCallRuleEngine(PlanSceneEnum.VA,
                Arrays.asList(in(file, planA, day), in(file, planB, day)));

        // The first input still carries rule 601 after the second input's empty result.
        assertEquals(601L, outs.get(0).getRule().getLong("id"));
    }

    /**
     * A single engine input: the file, the plan and the day.
     */
    private static PlanRuleEngineInParam in(DynamicObject file, DynamicObject plan, Date date) {
        PlanRuleEngineInParam in = new PlanRuleEngineInParam();
        in.setAttFile(file);
        in.setPlan(plan);
        in.setDate(date);
        return in;
    }
}
