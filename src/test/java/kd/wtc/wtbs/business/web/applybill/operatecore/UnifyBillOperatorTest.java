/*
 * Runs the business trip and leave auto operators over two bills, for persons A (file 1000) and B
 * (file 2000), and checks what each per-day lookup returns. persons() stores the orgs, the files,
 * A's lock, the user link, the shifts, the rosters, the plans, the rules and the settings for one
 * bill kind. context() wraps one bill of each person in a UnifyBillInfoContext. The first two
 * tests call invokeEvent(CHAIN) before any lookup, while the third calls lookups on operators that
 * never ran it. ids() and names() turn the lookup maps into lists in the order of the maps'
 * values.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.web.applybill.operatecore.tp.TpAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * The unified bill operators run the steps of the call chain on the bills of two persons, A (file
 * 1000, a new file version from 2024-03-06) and B (file 2000); each step fills the bills from the stored
 * files, plans, rules, settings and rosters.
 */
class UnifyBillOperatorTest extends HostTest {

    /**
     * The steps the first two tests pass to invokeEvent, in this order, from init through the
     * match of duty authorization.
     */
    private static final List<UnifyCallChainEnum> CHAIN = Arrays.asList(UnifyCallChainEnum.init,
            UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchAllPlan, UnifyCallChainEnum.matchAllRule,
            UnifyCallChainEnum.matchAllType, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate,
            UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchPlanInfo,
            UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo,
            UnifyCallChainEnum.matchChangeSetInfo, UnifyCallChainEnum.matchFrozenInfo, UnifyCallChainEnum.matchSuspendInfo,
            UnifyCallChainEnum.matchAdvanceAndAfter, UnifyCallChainEnum.matchDutyAuth);

    /**
     * Id of the travel or leave type that each test saves; initInfo puts it on every bill entry
     * and rule() puts it on every calculation, so lookups keyed by TYPE find those calculations.
     */
    private static final long TYPE = 900L;

    @Test
    void tripsGetTheDutyDatesOfTheirShiftsAndThePlanRuleAndSettingsOfEachDay() {
        // The arguments are the travel entities and field names. The returned list holds the
        // calculation of rule 600 (A's) at index 0 and of rule 610 (B's) at index 1.
        List<DynamicObject> cals = persons("wtp_taplan", "wtp_attfiletp", "tp", "tarule", "wtp_tarule",
                "traveltype", save("wtbd_traveltype", "id", TYPE, "number", "TT"), "wtp_travelmeter", "wtp_tachangeset");
        // A travels from Monday morning to Wednesday evening; B goes on the night shift of Tuesday
        Date aStart = time("2024-03-04T09:00");
        Date aEnd = time("2024-03-06T18:00");
        // B's trip crosses midnight, yet the assertions below expect the single duty date
        // 2024-03-05, the day of B's night shift.
        Date bStart = time("2024-03-05T23:00");
        Date bEnd = time("2024-03-06T05:00");
        // Both bills are unsaved rows of the business trip entity, A's at index 0 and B's at index
        // 1.
        TpAutoOperator operator = new TpAutoOperator(context("wtam_busitripbill", aStart, aEnd, bStart, bEnd));

        // The lookups below read what this run matched. Leaving out the call changes what the
        // first two tests observe.
        operator.invokeEvent(CHAIN);

        // A's times touch three rostered days, so there are three duty dates, one per day from
        // Monday to Wednesday.
        assertEquals(Arrays.asList(date("2024-03-04"), date("2024-03-05"), date("2024-03-06")),
                operator.getDutyDate(1000L, aStart, aEnd).item1);
        assertEquals(Collections.singletonList(date("2024-03-05")), operator.getDutyDate(2000L, bStart, bEnd).item1);
        // A's file is split on 2024-03-06 (see persons), so Monday and Tuesday get version 1001
        // and Wednesday gets 1002.
        assertEquals(Arrays.asList(1001L, 1001L, 1002L), ids(operator.getAttFileVersion(1000L, aStart, aEnd)));
        assertEquals(Arrays.asList("day", "day", "day"), names(operator.getShift(1000L, aStart, aEnd)));
        assertEquals(Collections.singletonList("night"), names(operator.getShift(2000L, bStart, bEnd)));
        // A's plan changes with the file version on Wednesday; both plans give rule 600
        assertEquals(Arrays.asList(300L, 300L, 320L), ids(operator.getPlanDy(1000L, aStart, aEnd)));
        assertEquals(Collections.singletonList(310L), ids(operator.getPlanDy(2000L, bStart, bEnd)));
        // rule() saves the dated version with id boid + 1, so rule 600 shows up as 601 and rule
        // 610 as 611.
        assertEquals(Arrays.asList(601L, 601L, 601L), ids(operator.getRuleDy(1000L, aStart, aEnd)));
        assertEquals(Collections.singletonList(611L), ids(operator.getRuleDy(2000L, bStart, bEnd)));
        // The calculation is found for the duty date and compared by primary key with the entry
        // that rule() created.
        assertEquals(cals.get(0).getPkValue(), operator.getRuleCalDy(1000L, aStart, aEnd, TYPE).get(date("2024-03-06")).getPkValue());
        assertEquals(cals.get(1).getPkValue(), operator.getRuleCalDy(2000L, bStart, bEnd, TYPE).get(date("2024-03-05")).getPkValue());
        // version() saved base setting 700 as row 701 and change setting 800 as row 801; only A's
        // rule has a change setting.
        assertEquals(Arrays.asList(701L, 701L, 701L), ids(operator.getBaseSetDy(1000L, aStart, aEnd, TYPE)));
        assertEquals(Collections.singletonList(711L), ids(operator.getBaseSetDy(2000L, bStart, bEnd, TYPE)));
        assertEquals(Arrays.asList(801L, 801L, 801L), ids(operator.getChangeSetDy(1000L, aStart, aEnd, TYPE)));
        assertEquals(Collections.singletonList(TYPE), ids(operator.getAllType(2000L)));
        // A's file is locked to Monday; the current user is A
        assertEquals(Collections.singleton(date("2024-03-04")), operator.getBillFrozenInfo(1000L, aStart, aEnd).keySet());
        // A's employee 11 is linked to user 1 in persons(), which grants authorization on each of
        // his three days. B has no such link and gets false.
        assertEquals(Arrays.asList(true, true, true), new ArrayList<>(operator.getDutyAuth(1000L, aStart, aEnd, TYPE).values()));
        assertEquals(Collections.singletonList(false), new ArrayList<>(operator.getDutyAuth(2000L, bStart, bEnd, TYPE).values()));
        assertEquals(Collections.singletonList(true), new ArrayList<>(operator.verifyNotInSuspend(2000L, bStart, bEnd).values()));
        // Base setting 701 has isadvanceapply TRUE, so A's Monday needs the advance check. B's 711
        // has it FALSE, which the next line asserts.
        assertTrue(operator.getAdvanceAndAfterInfo(1000L, aStart, aEnd, TYPE).get(date("2024-03-04")).getAdvanceInfo().isNeedVerify());
        assertFalse(operator.getAdvanceAndAfterInfo(2000L, bStart, bEnd, TYPE).get(date("2024-03-05")).getAdvanceInfo().isNeedVerify());
    }

    @Test
    void leavesGetTheDutyDatesOfTheirShiftsAndThePlanRuleAndSettingsOfEachDay() {
        // Same data as the trip test, but built on the leave plan, schedule, rule, type and base
        // setting entities.
        List<DynamicObject> cals = persons("wtp_vacationplan", "wtp_attfilevp", "vp", "vacationrule", "wtp_vacationrule",
                "vacationtype", save("wtbd_vacationtype", "id", TYPE, "number", "VT"), "wtp_vabaseset", "wtp_vachangeset");
        // A is off from Tuesday afternoon to Wednesday noon; B on Saturday morning, a day without roster
        Date aStart = time("2024-03-05T14:00");
        Date aEnd = time("2024-03-06T12:00");
        Date bStart = time("2024-03-09T10:00");
        Date bEnd = time("2024-03-09T12:00");
        // Both bills are unsaved rows of the leave entity.
        VaAutoOperator operator = new VaAutoOperator(context("wtabm_vaapply", aStart, aEnd, bStart, bEnd));

        operator.invokeEvent(CHAIN);

        // A's leave starts on Tuesday afternoon, so Monday is not a duty date here.
        assertEquals(Arrays.asList(date("2024-03-05"), date("2024-03-06")), operator.getDutyDate(1000L, aStart, aEnd).item1);
        assertEquals(Collections.singletonList(date("2024-03-09")), operator.getDutyDate(2000L, bStart, bEnd).item1);
        assertEquals(Arrays.asList("day", "day"), names(operator.getShift(1000L, aStart, aEnd)));
        // persons() rosters only 2024-03-03 to 2024-03-07, so Saturday 2024-03-09 maps to a null
        // shift, and names() keeps that null.
        assertEquals(Collections.singletonList(null), names(operator.getShift(2000L, bStart, bEnd)));
        // Tuesday still falls in plan 300 (up to 2024-03-05); Wednesday is on file version 1002
        // and plan 320.
        assertEquals(Arrays.asList(300L, 320L), ids(operator.getPlanDy(1000L, aStart, aEnd)));
        assertEquals(Collections.singletonList(310L), ids(operator.getPlanDy(2000L, bStart, bEnd)));
        assertEquals(Arrays.asList(601L, 601L), ids(operator.getRuleDy(1000L, aStart, aEnd)));
        assertEquals(Collections.singletonList(611L), ids(operator.getRuleDy(2000L, bStart, bEnd)));
        // Only B's calculation is checked here, on the one duty date, Saturday.
        assertEquals(cals.get(1).getPkValue(), operator.getRuleCalDy(2000L, bStart, bEnd, TYPE).get(date("2024-03-09")).getPkValue());
        assertEquals(Arrays.asList(701L, 701L), ids(operator.getBaseSetDy(1000L, aStart, aEnd, TYPE)));
        assertEquals(Collections.singletonList(711L), ids(operator.getBaseSetDy(2000L, bStart, bEnd, TYPE)));
        // A's file is locked to 2024-03-04 and this leave starts on 2024-03-05, so no day is
        // frozen; the trip, which includes Monday, had one.
        assertTrue(operator.getBillFrozenInfo(1000L, aStart, aEnd).isEmpty());
    }

    @Test
    void aLookupOnAFreshOperatorRunsTheFileStepsItReads() {
        // Same stored data as the trip test; the returned calculations are not needed.
        persons("wtp_taplan", "wtp_attfiletp", "tp", "tarule", "wtp_tarule",
                "traveltype", save("wtbd_traveltype", "id", TYPE, "number", "TT"), "wtp_travelmeter", "wtp_tachangeset");
        // One instant serves as both ends of both bills, since these lookups take only a file id.
        Date start = time("2024-03-04T09:00");

        // No invokeEvent here. getAllPlan still returns both of A's plans, 300 on version 1001 and
        // 320 on version 1002.
        assertEquals(Arrays.asList(300L, 320L), ids(new TpAutoOperator(context("wtam_busitripbill", start, start, start, start))
                .getAllPlan(1000L)));
        // A second fresh operator, so this lookup does not depend on the one above.
        assertEquals(Collections.singletonList(TYPE), ids(new TpAutoOperator(context("wtam_busitripbill", start, start, start, start))
                .getAllType(2000L)));
    }

    /**
     * A stored file of each person with its rosters (A: day shifts; B: the night shift on 2024-03-05) and, for the
     * bill kind, the plans on the files' schedules (A: 300, from 2024-03-06 320, both with rule 600; B: 310 with rule
     * 610), each rule with one calculation of the type (base settings 700 and 710, A's with change setting 800).
     * A is the current user; his file is locked to 2024-03-04. Returns the calculations of rules 600 and 610.
     */
    private static List<DynamicObject> persons(String planEntity, String schedule, String key, String ruleField,
                                               String ruleEntity, String typeField, DynamicObject type,
                                               String baseSetEntity, String changeSetEntity) {
        // Org 100, on which both files are created.
        save("bos_org", "id", 100L, "number", "root");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        DynamicObject tag = AttFiles.tag("1");
        // A's file from 2024-01-01, split on 2024-03-06; the assertions read these rows as
        // versions 1001 and 1002.
        List<DynamicObject> fileA = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag, "2024-01-01", "2024-03-06");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 100L, tag, "2024-01-01");
        // A single lock row, shared by every row of A's file, with lockto 2024-03-04.
        DynamicObject lock = save("wtte_computecheck", "lockto", date("2024-03-04"));
        fileA.forEach(version -> version.set("wtteinfo", lock));
        // Saves A's rows again so that the wtteinfo link set just above is stored.
        SaveServiceHelper.save(fileA.toArray(new DynamicObject[0]));
        // Links employee 11 to user 1, with enable "1"; the doc comment above names A as the
        // current user.
        save("hrpi_personuserrel", "employee", 11L, "user", 1L, "enable", "1");
        Shifts.clockRule();
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        Shifts.shift(510L, "night", 79200, "1", 21600, 0);
        // Rosters for 2024-03-03 to 2024-03-07. A works the day shift every day; B works the night
        // shift on 2024-03-05 and the day shift on the rest.
        for (String day : new String[]{"2024-03-03", "2024-03-04", "2024-03-05", "2024-03-06", "2024-03-07"}) {
            Shifts.roster(1000L, 11L, day, 500L);
            Shifts.roster(2000L, 12L, day, "2024-03-05".equals(day) ? 510L : 500L);
        }
        // A's two plans meet at the version split: 300 runs to 2024-03-05 on version 1001, and 320
        // runs from 2024-03-06 on version 1002. B's plan 310 covers his whole version 2001.
        plan(planEntity, schedule, key, ruleField, 300L, 600L, 1001L, "2024-01-01", "2024-03-05");
        plan(planEntity, schedule, key, ruleField, 320L, 600L, 1002L, "2024-03-06", "2999-12-31");
        plan(planEntity, schedule, key, ruleField, 310L, 610L, 2001L, "2024-01-01", "2999-12-31");
        // Only A's rule 600 gets this change setting; B's rule gets 0.
        long changeSet = version(changeSetEntity, 801L, 800L);
        // Rule 600's base setting turns on advance apply with unit "D" and number 2. Rule 610's
        // base setting turns it off.
        return Arrays.asList(rule(ruleEntity, 600L, typeField, type, version(baseSetEntity, 701L, 700L, "isadvanceapply",
                        Boolean.TRUE, "advanceunit", "D", "advancenumber", 2), changeSet),
                rule(ruleEntity, 610L, typeField, type, version(baseSetEntity, 711L, 710L, "isadvanceapply", Boolean.FALSE), 0L));
    }

    /** A plan (id = boid) with the rule, on the schedule of the file version from start to end. */
    private static void plan(String entity, String schedule, String key, String ruleField, long planId, long ruleBoId,
                             long fileVid, String start, String end) {
        // The plan version row uses the plan id as both id and boid, and its rule field holds the
        // rule boid.
        version(entity, planId, planId, "number", "P" + planId, ruleField, ruleBoId);
        // The file boid is derived from the version id by dropping the last three digits. For
        // example, 1002 - 1002 % 1000 = 1000, and 2001 gives 2000.
        save(schedule, key, planId, "attfileid", fileVid - fileVid % 1000, "attfilevid", fileVid,
                "startdate", date(start), "enddate", date(end));
    }

    /** Saves a version in force from 2024-01-01 with the fields; returns its boid. */
    private static long version(String entity, long id, long boId, Object... fields) {
        // The row is only built here; fields are set on it first and it is stored below.
        DynamicObject version = row(entity, "id", id, "boid", boId, "iscurrentversion", Boolean.FALSE, "datastatus", "1",
                "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate());
        // fields are read in name/value pairs. An odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            version.set((String) fields[i], fields[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{version});
        return boId;
    }

    /** A rule (current row boid, version boid + 1) with one calculation of the type; returns the calculation. */
    private static DynamicObject rule(String entity, long boId, String typeField, DynamicObject type, long baseSet, long changeSet) {
        // The current row of the rule, with id equal to boid, carries no dates.
        save(entity, "id", boId, "boid", boId, "number", "R" + boId, "iscurrentversion", Boolean.TRUE, "datastatus", "1");
        // The dated version has id boid + 1 and is in force from 2024-01-01; the calculation goes
        // on this row, not on the current row.
        DynamicObject version = row(entity, "id", boId + 1, "boid", boId, "number", "R" + boId, "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate());
        DynamicObject cal = version.getDynamicObjectCollection("entryentity").addNew();
        cal.set(typeField, type);
        // Base and change settings are stored by boid. A change setting of 0 is what rule 610
        // receives.
        cal.set("baseset", baseSet);
        cal.set("changeset", changeSet);
        new HRBaseServiceHelper(entity).saveOne(version);
        // Returns the entry row, whose primary key the tests compare with what getRuleCalDy
        // returns.
        return cal;
    }

    /** The context of two unsaved bills of the entity, A's and B's, each with one entry of the type from start to end. */
    private static UnifyBillInfoContext context(String entity, Date aStart, Date aEnd, Date bStart, Date bEnd) {
        // Both bills have status "A" and are never saved.
        DynamicObject billA = row(entity, "billstatus", "A");
        DynamicObject billB = row(entity, "billstatus", "A");
        // The application number "wtam" is used for both the trip and the leave entity in this
        // test.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtam", entity);
        attr.setBillDys(Arrays.asList(billA, billB));
        // The init infos are listed in the same order as the bills, A's first.
        return new UnifyBillInfoContext(Arrays.asList(initInfo(billA, 1000L, aStart, aEnd), initInfo(billB, 2000L, bStart, bEnd)), attr);
    }

    private static UnifyBillApplyInitInfo initInfo(DynamicObject bill, long fileBoId, Date start, Date end) {
        // One entry per bill, from start to end, of type TYPE.
        UnifyBillApplyServiceEntryInitInfo entry = new UnifyBillApplyServiceEntryInitInfo(start, end, TYPE);
        entry.setExpandInfo(new UnifyBillExpandInfo("3", "3"));
        // The first argument is left null; the file is given by its boid.
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(null, fileBoId, Collections.singletonList(entry));
        info.setBillDy(bill);
        return info;
    }

    private static List<String> names(Map<Date, Shift> shifts) {
        List<String> names = new ArrayList<>();
        // A null shift stays null in the list, so days without a roster keep their place and the
        // lists line up with the duty dates.
        shifts.values().forEach(shift -> names.add(shift == null ? null : shift.getName()));
        return names;
    }

    private static List<Long> ids(Map<Date, DynamicObject> rows) {
        return ids(new ArrayList<>(rows.values()));
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        List<Long> ids = new ArrayList<>();
        // Null rows likewise become null ids instead of being dropped.
        rows.forEach(row -> ids.add(row == null ? null : row.getLong("id")));
        return ids;
    }
}
