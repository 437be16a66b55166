/*
 * Checks that matchRuleCal maps each calculation rule to whether it applies. A rule is tested
 * against its file version's person using the age condition in its description, and also against
 * whether its type matches the type it must match. One person is 35 and one is 25, and a third
 * rule pairs the older person with a different type.
 */
package kd.wtc.wtbs.business.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;

/** Calculation rules limited to persons of 30 or more, matched against the file versions of two persons. */
class AttfileLimitScopeServiceImplTest extends HostTest {

    /**
     * One condition, named 101, requires the person's age to be 30 or more. The expression "101"
     * consists of just that condition.
     */
    private static final String AGE_30_OR_MORE = "{\"conditionList\":[{\"name\":\"101\",\"param\":\"person.hrpi_employee.age\","
            + "\"paramType\":\"number\",\"operators\":\">=\",\"value\":\"30\"}],\"conditionExpressStr\":\"101\"}";

    @Test
    void aRuleMatchesTheOlderPersonOnlyAndARuleOfAnotherTypeNone() {
        DynamicObject older = version(1000L, 11L, 35);
        DynamicObject younger = version(2000L, 12L, 25);
        MatchRuleCal olderRule = rule(older, 7L);
        MatchRuleCal youngerRule = rule(younger, 7L);
        MatchRuleCal otherType = rule(older, 8L);

        Map<MatchRuleCal, Boolean> matched = new AttfileLimitScopeServiceImpl().matchRuleCal(
                Arrays.asList(olderRule, youngerRule, otherType));

        // The rule for the person aged 35 matches and the one for 25 does not. The type-8 rule
        // gets false despite the age, because 8 differs from the needed type 7.
        assertEquals(Arrays.asList(true, false, false),
                Arrays.asList(matched.get(olderRule), matched.get(youngerRule), matched.get(otherType)));
    }

    /** The current file version of a person of the age. */
    private static DynamicObject version(long boId, long employeeId, int age) {
        DynamicObject employee = AttFiles.employee(employeeId, "E" + employeeId, "");
        // The age is saved on the employee, where the condition's person path reads it.
        employee.set("age", age);
        SaveServiceHelper.save(new DynamicObject[]{employee});
        // The second element is the file version that the rule is checked against.
        return AttFiles.file(boId, employee, 100L, AttFiles.tag("1"), "2024-01-01").get(1);
    }

    /** A calculation rule of the type, for leave type 7, limited by age. */
    private static MatchRuleCal rule(DynamicObject version, long typeId) {
        MatchRuleCal rule = new MatchRuleCal();
        rule.setAttFileVersionDy(version);
        rule.setRuleCalTypeId(typeId);
        rule.setNeedMatchTypeId(7L);
        rule.setCalCulDes(AGE_30_OR_MORE);
        return rule;
    }
}
