/*
 * Names the rule-engine code shares. BASE_AND_RULE_PLAN_FIELDS are the fields of an attendance
 * file that come from its schedule side tables (the AttFileScheduleConfig keys: work schedule,
 * period, time zone, the base-set and rule plans, mode and card): they are loaded with the
 * schedules, not with the file's own query. INPUT_PARAM_IDENTIFY_SET are the input objects the
 * rule-engine requests always carry, so a condition parameter "<object>.<field>.<prop>" on one of
 * them needs no extra input.
 */
package kd.wtc.wtbs.common.constants.ruleengine;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

public final class RuleEngineConstants {

    public static final Set<String> BASE_AND_RULE_PLAN_FIELDS =
            Collections.unmodifiableSet(new LinkedHashSet<>(AttFileScheduleConfig.keys()));

    public static final Set<String> INPUT_PARAM_IDENTIFY_SET = Collections.unmodifiableSet(new LinkedHashSet<>(
            java.util.Arrays.asList("wtp_attfilebase", "hrpi_employee", "hrpi_empentrel", "hrpi_empposorgrel")));

    private RuleEngineConstants() {
    }
}
