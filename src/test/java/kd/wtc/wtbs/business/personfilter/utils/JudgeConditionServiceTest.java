/*
 * Tests JudgeConditionService. It parses rule JSON into a RuleConditionInfo and then either judges
 * in-memory records or turns the conditions into named QFilters that a textual pattern combines
 * for a store query. Records are maps from param name to value, held in a LinkedHashMap keyed by
 * record id, so matches come back in insertion order. The expression list links named conditions
 * with and/or, optionally inside brackets. Further tests cover field-valued conditions, typed
 * number and date comparisons, one record against several rules, config validation and
 * WTCBooleanPareUtils bracket evaluation.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;

class JudgeConditionServiceTest extends HostTest {

    /**
     * A null value is written as JSON null instead of a quoted string, which an is_null condition
     * needs.
     */
    static String cond(String name, String param, String paramType, String operators, String value) {
        return "{\"name\":\"" + name + "\",\"param\":\"" + param + "\",\"paramType\":\"" + paramType
                + "\",\"operators\":\"" + operators + "\",\"value\":" + (value == null ? "null" : "\"" + value + "\"") + "}";
    }

    /**
     * The express argument is inserted raw, so it must already be a JSON array.
     */
    private static String rule(String express, String... conditions) {
        return "{\"conditionList\":[" + String.join(",", conditions) + "],\"conditionExpressList\":" + express + "}";
    }

    /** (T1 or T2) and T3: gender 1 or 2, and in org 10. */
    private static final String RULE = rule("[{\"leftBracket\":\"(\",\"name\":\"T1\",\"logical\":\"or\"},"
                    + "{\"name\":\"T2\",\"rightBracket\":\")\",\"logical\":\"and\"},{\"name\":\"T3\"}]",
            cond("T1", "hrpi_employee.gender", "basedata", "==", "1"),
            cond("T2", "hrpi_employee.gender", "basedata", "==", "2"),
            cond("T3", "hrpi_employee.org", "basedata", "in", "10"));

    private static void employee(long id, long gender, long org) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hrpi_employee");
        row.set("id", id);
        row.set("gender", gender);
        row.set("org", org);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @Test
    void judgesStoredEmployeesByTheRuleExpression() {
        employee(1L, 1L, 10L);
        employee(2L, 2L, 20L);
        employee(3L, 3L, 10L);
        employee(4L, 2L, 10L);
        employee(5L, 1L, 20L);
        LinkedHashMap<Long, Map<String, Object>> data = new LinkedHashMap<>();
        // Ordering by id fixes insertion order, which the matched list and first match both
        // follow.
        for (DynamicObject row : QueryServiceHelper.query("hrpi_employee", "id,gender,org", new QFilter[0], "id")) {
            Map<String, Object> values = new LinkedHashMap<>();
            // The gender key uses an upper-case entity prefix, yet records 1 and 4 are still
            // expected to match, so judge must find it. Worked check: 1 (gender 1, org 10)
            // matches, 2 has org 20, 3 has gender 3, 4 (gender 2, org 10) matches, and 5 has org
            // 20.
            values.put("HRPI_EMPLOYEE.gender", row.get("gender"));
            values.put("hrpi_employee.org", row.get("org"));
            data.put(row.getLong("id"), values);
        }
        RuleConditionInfo rule = JudgeConditionService.getRuleCondition(RULE);
        JudgeResult result = JudgeConditionService.judge(data, rule);
        assertEquals(Arrays.asList(1L, 4L), result.getMatchedList());
        // The first match in insertion order is record 1.
        assertEquals(1L, result.getFisrtMatched());
        // the original-param judge needs the keys exactly as the params write them: no gender is found
        assertFalse(JudgeConditionService.judgeOriginalParam(data, rule).isMatched());

        // the same rule as a filter over the store
        QFilter filter = JudgeConditionService.parseQFilter(JudgeConditionService.packageQFilter(rule, "hrpi_employee"),
                "T3 and (T1 or T2)");
        // The pattern lists the conditions in a different order from the rule's expression but
        // names the same filters, so the same ids 1 and 4 result.
        Set<Long> ids = QueryServiceHelper.query("hrpi_employee", "id", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toSet());
        assertEquals(new java.util.HashSet<>(Arrays.asList(1L, 4L)), ids);
    }

    @Test
    void aFieldValuedConditionIsResolvedAgainForEachRecord() {
        // Both records hold equal gender and org strings, "1"/"1" and "2"/"2".
        LinkedHashMap<Long, Map<String, Object>> data = new LinkedHashMap<>();
        for (long id = 1; id <= 2; id++) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("hrpi_employee.gender", String.valueOf(id));
            values.put("hrpi_employee.org", String.valueOf(id));
            data.put(id, values);
        }
        // cond's output ends in its only "}", so the replace adds valueType "1" inside the
        // condition, which makes the value a field name compared per record.
        RuleConditionInfo rule = JudgeConditionService.getRuleCondition(rule("[{\"name\":\"T1\"}]",
                cond("T1", "hrpi_employee.gender", "basedata", "==", "hrpi_employee.org").replace("}", ",\"valueType\":\"1\"}")));
        assertEquals(Arrays.asList(1L, 2L), JudgeConditionService.judge(data, rule).getMatchedList());

        // fields that hold numbers and dates: gender equal to org, and born on the day of joining
        data.clear();
        long day = 86_400_000L;
        // Each triple is gender, org and birthday offset. Record 1 matches both conditions. Record
        // 2 has an equal gender and org but a birthday one day after joindate. Record 3 has gender
        // 2 against org 3. The Long gender is compared with the BigDecimal org.
        long[][] records = {{1, 1, 0}, {2, 2, day}, {2, 3, 0}};
        for (long[] record : records) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("hrpi_employee.gender", record[0]);
            values.put("hrpi_employee.org", new java.math.BigDecimal(record[1]));
            values.put("hrpi_employee.birthday", new java.util.Date(1_700_000_000_000L + record[2]));
            values.put("hrpi_employee.joindate", new java.util.Date(1_700_000_000_000L));
            // Keys run 1, 2, 3 in insertion order.
            data.put(data.size() + 1L, values);
        }
        RuleConditionInfo typedRule = JudgeConditionService.getRuleCondition(rule("[{\"name\":\"T1\",\"logical\":\"and\"},{\"name\":\"T2\"}]",
                cond("T1", "hrpi_employee.gender", "number", "==", "hrpi_employee.org").replace("}", ",\"valueType\":\"1\"}"),
                cond("T2", "hrpi_employee.birthday", "date", "==", "hrpi_employee.joindate").replace("}", ",\"valueType\":\"1\"}")));
        assertEquals(Collections.singletonList(1L), JudgeConditionService.judge(data, typedRule).getMatchedList());
    }

    @Test
    void aTabInTheFilterPatternIsSkipped() {
        employee(1L, 1L, 10L);
        employee(2L, 1L, 20L);
        Map<String, QFilter> filters = JudgeConditionService.packageQFilter(JudgeConditionService.getRuleCondition(RULE), "hrpi_employee");
        // Fails the test if parsing a pattern with tab separators takes more than five seconds,
        // instead of letting it hang.
        QFilter filter = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> JudgeConditionService.parseQFilter(filters, "T3\tand\t(T1 or T2)"));
        // Employee 2 fails T3 because its org is 20.
        assertEquals(Collections.singletonList(1L), QueryServiceHelper.query("hrpi_employee", "id", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void oneRecordAgainstManyRulesAndRuleChecks() {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("hrpi_employee.gender", 2L);
        person.put("hrpi_employee.org", 10L);
        LinkedHashMap<Long, String> rules = new LinkedHashMap<>();
        // Rule 100 fails because gender is 2. Rule 200 matches, rule 300 cannot be parsed, and
        // rule 400's empty expression list is expected to count as a match.
        rules.put(100L, rule("[{\"name\":\"T1\"}]", cond("T1", "hrpi_employee.gender", "basedata", "==", "1")));
        rules.put(200L, RULE);
        rules.put(300L, "not json");
        rules.put(400L, rule("[]"));
        assertEquals(Arrays.asList(200L, 400L), JudgeConditionService.judgeByData(rules, person).getMatchedList());
        // With no rule matching, the result has a null list, not an empty one, and 0 as the first
        // match.
        JudgeResult none = JudgeConditionService.judgeByData(new LinkedHashMap<>(Collections.singletonMap(1L, "x")), person);
        assertFalse(none.isMatched());
        assertNull(none.getMatchedList());
        assertEquals(0L, none.getFisrtMatched());

        assertEquals(true, JudgeConditionService.checkConfigJson(RULE).get("isSucess"));
        // is_null needs no value, so null passes the check.
        assertEquals(true, JudgeConditionService.checkConfigJson(rule("[{\"name\":\"T1\"}]",
                cond("T1", "hrpi_employee.org", "basedata", "is_null", null))).get("isSucess"));
        // An empty value for "in" fails the check.
        assertEquals(false, JudgeConditionService.checkConfigJson(rule("[{\"name\":\"T1\"}]",
                cond("T1", "hrpi_employee.org", "basedata", "in", ""))).get("isSucess"));
        // Only "(" is accepted as a left bracket, so "[" fails.
        assertEquals(false, JudgeConditionService.checkConfigJson(RULE.replace("\"(\"", "\"[\"")).get("isSucess"));

        // (true&false) is false, and false|true gives true. false|false is false, and true&false
        // gives false.
        assertTrue(WTCBooleanPareUtils.dealBrackets("(true&false)|true"));
        assertFalse(WTCBooleanPareUtils.dealBrackets("true&(false|false)"));
    }
}
