/*
 * Checks the condition matchers for each parameter type, the evaluation of condition expressions
 * over per-condition results, admin org matching by structure long numbers, and lookups of
 * configured values by unique code. Matchers write their verdict into a result map under the
 * condition's name, and the expression evaluator then joins those verdicts by name.
 */
package kd.wtc.wtbs.business.rulecondition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.daterange.access.RuleMatchAdminOrgParam;
import kd.wtc.wtbs.business.daterange.access.RuleMatchParam;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class RuleConditionResultMatchServiceTest extends HostTest {

    /**
     * Builds a condition with the fields every matcher reads; the name is the key its result is
     * stored under.
     */
    static ConditionDto condition(String name, String param, String paramType, String operators, String value) {
        ConditionDto dto = new ConditionDto();
        dto.setName(name);
        dto.setParam(param);
        dto.setParamType(paramType);
        dto.setOperators(operators);
        dto.setValue(value);
        return dto;
    }

    private static boolean match(ConditionDto dto, Object target) {
        Map<String, Boolean> result = new HashMap<>();
        // Looks up the three-argument function for the type and applies it, so this path has no
        // org structure data.
        RuleConditionResultMatchService.getParamMatchFunc(dto.getParamType()).apply(dto, target, result);
        return result.get(dto.getName());
    }

    @Test
    void matchersJudgeEachTypeAndTheExpressionJoinsThem() {
        assertTrue(match(condition("1", "p", "string", "contains", "bc"), "abcd"));
        // For type `other`, `in` splits the value on commas and tests membership.
        assertTrue(match(condition("1", "p", "other", "in", "a,b"), "b"));
        // `ab` is not one of the members `a` and `b`, so `in` compares whole members and not
        // substrings.
        assertFalse(match(condition("1", "p", "string", "in", "a,b"), "ab"));
        // Compared as numbers, so 1.50 and 1.5 are equal and `>=` holds.
        assertTrue(match(condition("1", "p", "number", ">=", "1.5"), 1.50));
        assertFalse(match(condition("1", "p", "number", "<", "2"), "2"));
        // A null target is expected to pass `<`.
        assertTrue(match(condition("1", "p", "number", "<", "2"), null));
        // an id of 0 is no value
        assertTrue(match(condition("1", "p", "basedata", "is_null", ""), 0L));
        // Passes because every id in the list, 5 and 7, is one of 5, 7, 9.
        assertTrue(match(condition("1", "p", "mul_dynamicObject", "in", "5,7,9"), Arrays.asList(5L, 7L)));
        // Fails because 8 is not one of the configured values.
        assertFalse(match(condition("1", "p", "mul_adminOrg", "in", "5,7"), "5,8"));
        // `mul_equal` compares the sets, so the order of `b,a` does not matter.
        assertTrue(match(condition("1", "p", "mul_enum", "mul_equal", "a,b"), "b,a"));
        // The target 1 is read as true.
        assertTrue(match(condition("1", "p", "boolean", "==", "true"), 1));
        Date date = WTCDateUtils.toDate(LocalDate.now());
        assertTrue(match(condition("1", "p", "date", "today", null), date));
        // A date given as a string is compared with the configured date string.
        assertTrue(match(condition("1", "p", "date", "<", "2999-01-01"), "2026-05-01"));
        assertTrue(match(condition("1", "p", "date", "!=", "2026-05-01"), null));

        Map<String, Boolean> results = new HashMap<>();
        results.put("101", true);
        results.put("102", false);
        results.put("103", true);
        // With 101 true, 102 false and 103 true: true and (false or true) is true; (true and
        // false) or (false and true) is false; false or (true and true) is true.
        assertTrue(RuleConditionResultMatchService.getMatchResult("101 and (102 or 103)", results));
        assertFalse(RuleConditionResultMatchService.getMatchResult("(101 and 102) or (102 and 103)", results));
        assertTrue(RuleConditionResultMatchService.getMatchResult("102 or 101 and 103", results));

        // A blank type is expected to have no match function, while a type without a matcher is
        // expected to throw a business exception instead.
        assertEquals(null, RuleConditionResultMatchService.getParamMatchFunc(""));
        assertThrows(KDBizException.class, () -> RuleConditionResultMatchService.getParamMatchConsumer("picture"));
    }

    @Test
    void aFalseTermBeforeAndLeavesTheTermAfterOrToDecide() {
        Map<String, Boolean> results = new HashMap<>();
        results.put("101", false);
        results.put("102", true);
        results.put("103", true);
        // Read with `and` binding tighter: (false and true) or true is true, so the false term
        // does not end the evaluation early.
        assertTrue(RuleConditionResultMatchService.getMatchResult("101 and 102 or 103", results));
    }

    @Test
    void mulNotEqualIsFalseForTheConfiguredSet() {
        // `a,b` and `b,a` are the same set, so `mul_not_equal` fails.
        assertFalse(match(condition("1", "p", "mul_enum", "mul_not_equal", "a,b"), "b,a"));
    }

    @Test
    void orgIsOrIsBelowUsesTheLongNumbersOfTheDate() {
        // Org 1 (`01`) is a root, org 2 (`0102`) lies under it, and org 3 (`02`) is a separate
        // root. All are valid over the test date.
        org(1L, "01", 0L);
        org(2L, "0102", 1L);
        org(3L, "02", 0L);
        ConditionDto dto = condition("c1", "attfile.wtp_attfilebase.adminorg.id", "adminOrg", "is_or_is_sub", "1");
        dto.setObjectId("1");
        AccessDto accessDto = new AccessDto();
        accessDto.setConditionList(Collections.singletonList(dto));
        RuleConditionAdminOrgService service = RuleConditionAdminOrgService.getInstance();
        // Only conditions whose operator is `is_or_is_sub` report their parameter as needing
        // sub-org data.
        assertEquals(Collections.singletonList("attfile.wtp_attfilebase.adminorg.id"),
                service.getContainsSubOrgKey(Collections.singletonList(accessDto)));
        assertEquals("org.id", service.convertNumberToIdKey("org.number"));
        // `number` is turned into an `id` key on the same prefix; a key with no prefix is expected
        // to give an empty string.
        assertEquals("", service.convertNumberToIdKey("number"));

        RuleMatchAdminOrgParam param = new RuleMatchAdminOrgParam();
        param.setEffectDate(LocalDate.now());
        param.setAccessDtoList(Collections.singletonList(accessDto));
        param.setTargetAdminOrgBoIds(new HashSet<>(Arrays.asList(2L, 3L)));
        Map<Long, String> longNumbers = service.getAdminOrgInfo(Collections.singletonList(param)).get(LocalDate.now());
        // Long numbers are keyed by effect date and then by org bo id, joining the numbers from
        // the root down with `!`.
        assertEquals("01!0102", longNumbers.get(2L));

        for (long target : new long[]{1L, 2L, 3L}) {
            RuleMatchParam matchParam = new RuleMatchParam();
            matchParam.setDto(dto);
            matchParam.setTargetParam(target);
            matchParam.setResultMap(new HashMap<>());
            matchParam.setRuleMatchAdminOrgInfos(longNumbers);
            RuleConditionResultMatchService.getParamMatchConsumer("adminOrg").accept(matchParam);
            // Org 1 matches as itself, org 2 as a sub-org of 1, and org 3 does not match.
            assertEquals(target != 3L, matchParam.getResultMap().get("c1"));
        }
        // without the structure numbers (the three-argument matcher) the org test fails
        assertFalse(match(dto, 2L));

        DynamicObject file = BusinessDataServiceHelper.newDynamicObject("wtp_attfilebase");
        file.getDynamicObjectType().setRefEntity("adminorg", "haos_adminorghrf7");
        file.getDynamicObjectType().setRefEntity("org", "bos_org");
        // Only the field that refers to the admin org entity is reported; `org` refers to another
        // entity and is left out.
        assertEquals(Collections.singleton("adminorg"), service.getFieldBelongsAdminOrg(file));
    }

    @Test
    void configuredValuesAreMatchedByUniqueCodeAndMissingOnesPass() {
        ConditionDto dto = condition("c1", "x.y.level", "number", ">", "3");
        dto.setUniqueCode("LEVEL");
        Map<String, Boolean> result = new HashMap<>();
        Map<String, Object> values = new HashMap<>();
        values.put("LEVEL", 5);
        // The value is found by the unique code `LEVEL`, not by the param path: 5 > 3, so the
        // condition passes.
        RuleConditionCommonService.configItemRetrieval(dto, result, new RuleConditionValues(values));
        assertTrue(result.get("c1"));
        RuleConditionCommonService.configItemRetrieval(dto, result, new RuleConditionValues(Collections.emptyMap()));
        // A value map without the code fails the condition, while a null map below passes it.
        assertFalse(result.get("c1"));
        RuleConditionCommonService.configItemRetrieval(dto, result, null);
        assertTrue(result.get("c1"));
        // The first two segments of the path are dropped, leaving `c.d`.
        assertEquals("c.d", RuleConditionCommonService.getParamNoPrefix("a.b.c.d"));
    }

    /**
     * Saves an enabled admin org that is valid over a long date range, so any current effect date
     * falls inside it.
     */
    private static void org(long boId, String number, long parent) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("haos_adminorghr");
        org.set("boid", boId);
        org.set("number", number);
        org.set("name", "org" + number);
        org.set("parentorg", parent);
        org.set("enable", "1");
        org.set("bsed", WTCDateUtils.toDate(LocalDate.of(2000, 1, 1)));
        org.set("bsled", WTCDateUtils.toDate(LocalDate.of(2999, 12, 31)));
        SaveServiceHelper.save(new DynamicObject[]{org});
    }
}
