/*
 * Checks how TakeCardRuleService sets the clock-in window of each shift day from the matching
 * take-card rule version. On workdays the window comes from the rule's per-segment before and
 * after minutes around the work times; on off days it comes from the rule's day offsets and times
 * of day. It also checks the two errors raised when no rule version fits a day.
 */
package kd.wtc.wtbs.business.web.takecardrule;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;

class TakeCardRuleServiceTest extends HostTest {

    @Test
    void windowsComeFromWorkTimesOnWorkdaysAndFromTheRuleOnOffDays() {
        DynamicObject work = rule(800L, false, "2024-01-01");
        // Entries are added with timeseq 2 first, so the expected times show that the entry list's
        // order does not decide which segment's minutes apply.
        entry(work, 2, 15, 60);
        entry(work, 1, 30, 45);
        DynamicObject off = rule(900L, true, "2024-01-01");
        // Day offsets -1 and 1, with start 79200 and end 21600 seconds, put the off-day window
        // from 22:00 the day before to 06:00 the day after.
        off.set("offrefdaystart", "-1");
        off.set("offrefdayend", "1");
        off.set("takecardstarttime", 79200);
        off.set("takecardendtime", 21600);
        // Both rules are saved together; each shift day refers to its rule through the rule boid
        // set in shiftDay.
        SaveServiceHelper.save(new DynamicObject[]{work, off});
        // offNonPlan is passed as the text "false" or "true", not as a boolean.
        ShiftDateVo workday = shiftDay(800L, "false", "2024-03-04");
        workday.setWorkStartDate(time("2024-03-04T09:00"));
        workday.setWorkEndDate(time("2024-03-04T18:00"));
        ShiftDateVo offDay = shiftDay(900L, "true", "2024-03-09");

        TakeCardRuleService.setTakeCardScope(Arrays.asList(workday, offDay));

        // before the first time segment's start and after the last one's end
        assertEquals(time("2024-03-04T08:30"), workday.getStartScopeDate());
        // 09:00 minus timeseq 1's 30 minutes gives 08:30, and 18:00 plus timeseq 2's 60 minutes
        // gives 19:00.
        assertEquals(time("2024-03-04T19:00"), workday.getEndScopeDate());
        // For off day 2024-03-09, one day back plus 79200 s (22 h) is 2024-03-08T22:00, and one
        // day ahead plus 21600 s (6 h) is 2024-03-10T06:00.
        assertEquals(time("2024-03-08T22:00"), offDay.getStartScopeDate());
        assertEquals(time("2024-03-10T06:00"), offDay.getEndScopeDate());
    }

    @Test
    void refusesDaysWithoutAMatchingRuleVersion() {
        // Rule 800 has one version, a workday rule effective from 2024-01-01.
        SaveServiceHelper.save(new DynamicObject[]{rule(800L, false, "2024-01-01")});
        String mismatch = "排班或班次数据错误";

        // An empty list fails with the schedule or shift data error.
        assertEquals(mismatch, assertThrows(KDBizException.class,
                () -> TakeCardRuleService.setTakeCardScope(Collections.emptyList())).getMessage());
        // An off-day shift against a rule whose isoff is false fails with the same message.
        assertEquals(mismatch, assertThrows(KDBizException.class,
                () -> TakeCardRuleService.setTakeCardScope(Collections.singletonList(shiftDay(800L, "true", "2024-03-04"))))
                .getMessage());
        // A day before the rule's first effective date gets the message about the rule's effective
        // time instead.
        assertEquals("班次数据无法匹配取卡规则。请检查取卡规则的生效时间应早于班次的生效时间。", assertThrows(KDBizException.class,
                () -> TakeCardRuleService.setTakeCardScope(Collections.singletonList(shiftDay(800L, "false", "2023-12-31"))))
                .getMessage());
    }

    private static DynamicObject rule(long boId, boolean off, String bsed) {
        // Rule rows get id boid + 1 and are non-current versions running from bsed to 2999-12-31.
        // They are built with row, so callers can add entries before saving.
        return row("wtbd_takecardrule", "id", boId + 1, "boid", boId, "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "isoff", off, "bsed", date(bsed), "bsled", date("2999-12-31"));
    }

    /**
     * The before and after minutes widen the segment's start and end respectively, as the expected
     * times above show.
     */
    private static void entry(DynamicObject rule, int timeSeq, int beforeMinutes, int afterMinutes) {
        DynamicObject entry = rule.getDynamicObjectCollection("wtbd_tcardruleentry").addNew();
        entry.set("timeseq", timeSeq);
        entry.set("sbeforescope", beforeMinutes);
        entry.set("eafterscope", afterMinutes);
    }

    /**
     * The belong date and split date are the same day.
     */
    private static ShiftDateVo shiftDay(long ruleBid, String offNonPlan, String day) {
        ShiftDateVo vo = new ShiftDateVo();
        vo.setRuleBid(ruleBid);
        vo.setOffNonPlan(offNonPlan);
        vo.setBelongDate(date(day));
        vo.setSplitDate(date(day));
        return vo;
    }
}
