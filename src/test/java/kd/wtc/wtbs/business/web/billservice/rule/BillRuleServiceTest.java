/*
 * Tests BillPlanService and BillRuleService resolving leave plans and their calculation entries by
 * file version and date. The main test gives the file's two versions different plans, one naming
 * its rule directly and one whose rule the engine picks by the org number, then checks the plan,
 * file version, rule and kept entries for a date in each version and the latest entry per leave
 * type across the file. A second test checks that dateRangeMatch keeps only the entry whose
 * date-range condition meets the roster day's date type. A third checks which plans usePlanEngine
 * flags. Helpers append calculation entries to saved rule versions.
 */
package kd.wtc.wtbs.business.web.billservice.rule;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchServiceTest;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRules;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;

/**
 * A file whose versions hold different leave plans (one with its own rule, one whose rule the
 * rule engine picks) gives each date the plan and rule of its version.
 */
class BillRuleServiceTest extends HostTest {

    /**
     * Leave type ids; calEntry saves leave types with these ids and ruleInfo asks for SICK.
     */
    private static final long SICK = 900L;
    private static final long ANNUAL = 901L;

    @Test
    void eachDateGetsThePlanAndRuleOfItsFileVersion() {
        // The org is numbered A, which is what the engine plan's condition compares against.
        save("bos_org", "id", 100L, "number", "A");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01", "2024-03-01");
        PlanRules.rule(600L, "2024-01-01");
        PlanRules.rule(610L, "2024-01-01");
        // Rule version 601 gets two entries, SICK and ANNUAL, while 611 gets only SICK, so SICK is
        // the leave type present in both rules.
        DynamicObject ownRuleEntry = calEntry(601L, SICK);
        calEntry(601L, ANNUAL);
        DynamicObject engineRuleEntry = calEntry(611L, SICK);
        // Plan 300 names rule 600 directly and has no engine policy.
        save("wtp_vacationplan", "id", 300L, "boid", 300L, "number", "VP300", "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "vacationrule", 600L, "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate());
        PlanRules.enginePlan(310L, PlanRules.scene(), "attfile.org.number == A", 610L);
        // Plan 300 covers version 1001 up to 2024-02-29, and plan 310 covers version 1002 from
        // 2024-03-01 with no end.
        save("wtp_attfilevp", "vp", 300L, "attfileid", 1000L, "attfilevid", 1001L,
                "startdate", date("2024-01-01"), "enddate", date("2024-02-29"));
        save("wtp_attfilevp", "vp", 310L, "attfileid", 1000L, "attfilevid", 1002L,
                "startdate", date("2024-03-01"), "enddate", HRDateTimeUtils.getSysMaxDate());
        // 2024-02-15 falls in the first assignment and 2024-03-15 in the second, so each date
        // should resolve to a different plan.
        List<BillDutyDatePlanInfo> plans = Arrays.asList(new BillDutyDatePlanInfo(1000L, date("2024-02-15")),
                new BillDutyDatePlanInfo(1000L, date("2024-03-15")));

        // Fills each plan info's plan row for its date; ruleInfo then copies that plan into the
        // rule query.
        BillPlanService.getInstance().fillPlanByAttFileAndDate(plans, AttFileScheduleConfig.VP, "wtp_vacationplan");
        List<BillDutyDateRuleInfo> rules = Arrays.asList(ruleInfo(plans.get(0)), ruleInfo(plans.get(1)));
        BillRuleService.getInstance().fillRuleCalByRetrieval(rules, PlanSceneEnum.VA, new BillRuleField("VA",
                "vacationrule", "wtp_vacationrule", "entryentity", "calculdes", "vacationtype"), true);

        assertEquals(300L, plans.get(0).getPlanDy().getLong("id"));
        assertEquals(310L, plans.get(1).getPlanDy().getLong("id"));
        assertEquals(1001L, rules.get(0).getAttFileVersionDy().getLong("id"));
        assertEquals(601L, rules.get(0).getRuleDy().getLong("id"));
        // The engine-picked rule 610 resolves to its version 611 for the second date.
        assertEquals(611L, rules.get(1).getRuleDy().getLong("id"));
        // only the calculation entries of the bill's leave type are kept
        assertEquals(Collections.singletonList(ownRuleEntry.getPkValue()), ids(rules.get(0).getRuleCalList()));
        assertEquals(Collections.singletonList(engineRuleEntry.getPkValue()), ids(rules.get(1).getRuleCalList()));
        // over all plans of the file, a leave type gets the entry of the later plan
        Map<Long, DynamicObject> latest = ApplyUtil.getLatestTypeAndRuleCalDy(1000L, UnifyBillEnum.VA);
        assertEquals(engineRuleEntry.getPkValue(), latest.get(SICK).getPkValue());
        assertEquals(2, latest.size());
    }

    @Test
    void onlyTheCalculationWhoseDateRangeMeetsTheRosterDayStays() {
        // No end date, so the file's version covers the 2024-03-04 roster day.
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        long workDay = id(save("wtbd_datetype", "number", "WD"));
        long holiday = id(save("wtbd_datetype", "number", "HD"));
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        // The roster day 2024-03-04 is marked with the work-day type, not the holiday type.
        new HRBaseServiceHelper("wts_personroster").saveOne(row("wts_personroster", "attfilebase", 1000L, "employee", 11L,
                "rosterdate", date("2024-03-04"), "rostertype", "0", "shift", 500L, "datetype", workDay,
                "iscurrentversion", Boolean.TRUE));
        PlanRules.rule(600L, "2024-01-01");
        // Both entries sit on rule version 601 for SICK and differ only in the date type their
        // condition compares against.
        DynamicObject onWorkDays = dateRangeEntry(workDay);
        DynamicObject onHolidays = dateRangeEntry(holiday);
        BillDutyDateRuleInfo info = new BillDutyDateRuleInfo();
        info.setAttFileBoId(1000L);
        info.setQueryDate(date("2024-03-04"));
        info.setAttFileVersionDy(new HRBaseServiceHelper("wtp_attfilebase").loadSingle(1001L));
        info.setCheckDateRange(true);
        // Wrapped in an ArrayList so the list can be changed; the result is read back from info
        // after the call.
        info.setRuleCalList(new ArrayList<>(Arrays.asList(onWorkDays, onHolidays)));

        BillRuleService.getInstance().dateRangeMatch(Collections.singletonList(info));

        assertEquals(Collections.singletonList(onWorkDays.getPkValue()), ids(info.getRuleCalList()));
    }

    @Test
    void onlyAPlanWithAnEnginePolicyUsesTheEngine() {
        DynamicObject enginePlan = PlanRules.enginePlan(310L, PlanRules.scene(), "attfile.org.number == A", 610L);
        // A bare plan row with only an id and no engine policy, to be reported as not using the
        // engine.
        DynamicObject ownRulePlan = row("wtp_vacationplan", "id", 300L);

        Map<Long, Boolean> usesEngine = BillPlanService.getInstance().usePlanEngine(Arrays.asList(enginePlan, ownRulePlan));

        assertEquals(Boolean.TRUE, usesEngine.get(310L));
        assertEquals(Boolean.FALSE, usesEngine.get(300L));
    }

    /** A calculation entry that applies on days of the date type. */
    private static DynamicObject dateRangeEntry(long dateType) {
        // Builds the condition JSON with a single condition numbered 1, comparing the date type
        // id, and an expression that refers to that condition alone.
        DynamicObject entry = calEntry(601L, SICK);
        entry.set("daterangecondition", "{\"conditionList\":[" + RuleConditionBillMatchServiceTest.cond("1",
                "ot.wtbd_ottype.datetype.id", "basedata", "==", String.valueOf(dateType)) + "],\"conditionExpressStr\":\"1\"}");
        return entry;
    }

    /**
     * Copies file, date and plan from a filled plan info and fixes the leave type to SICK, which
     * drives the entry filtering checked above.
     */
    private static BillDutyDateRuleInfo ruleInfo(BillDutyDatePlanInfo plan) {
        BillDutyDateRuleInfo info = new BillDutyDateRuleInfo();
        info.setAttFileBoId(plan.getAttFileBoId());
        info.setQueryDate(plan.getQueryDate());
        info.setPlanDy(plan.getPlanDy());
        info.setTypeId(SICK);
        return info;
    }

    /** A calculation entry of the rule version for a leave type, without conditions. */
    private static DynamicObject calEntry(long ruleVersionId, long leaveType) {
        // Loads the rule version by id, appends a new entry whose leave type row is saved with the
        // given id, and saves the whole rule again; calling it twice on the same version adds a
        // second entry.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_vacationrule");
        DynamicObject rule = helper.loadSingle(ruleVersionId);
        DynamicObject entry = rule.getDynamicObjectCollection("entryentity").addNew();
        entry.set("vacationtype", save("wtbd_vacationtype", "id", leaveType, "number", "T" + leaveType));
        helper.saveOne(rule);
        return entry;
    }

    /**
     * Primary keys in list order, so they can be compared with singletonList expectations.
     */
    private static List<Object> ids(List<DynamicObject> rows) {
        return Arrays.asList(rows.stream().map(DynamicObject::getPkValue).toArray());
    }
}
