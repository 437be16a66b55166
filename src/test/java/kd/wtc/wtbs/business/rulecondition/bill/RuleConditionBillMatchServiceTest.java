/*
 * Checks the three ways bill rules are matched: by type with no date limit, by the limits of a
 * unified bill's duty dates, and by overtime time ranges. Attendance files and persons are saved
 * rows, and each test passes dimension keys to the service and reads back, in input order, one
 * retrieval result for each key.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Conditions are given as JSON strings and parsed with
 * `ConditionValidateService.getRuleConditionInfo` before they are handed to the service.
 */
public class RuleConditionBillMatchServiceTest extends HostTest {

    /** Workplace in 11,12 and age at least 30. */
    private static final String WORKPLACE_AND_AGE = "{\"conditionList\":["
            + cond("101", "attfile.wtp_attfilebase.workplace.id", "basedata", "in", "11,12")
            + "," + cond("102", "person.hrpi_employee.age", "number", ">=", "30")
            + "],\"conditionExpressStr\":\"101 and 102\"}";

    /**
     * Builds the JSON of one condition by string concatenation. The value is always emitted as a
     * string, even for numbers.
     */
    public static String cond(String name, String param, String paramType, String operators, String value) {
        return "{\"name\":\"" + name + "\",\"param\":\"" + param + "\",\"paramType\":\"" + paramType
                + "\",\"operators\":\"" + operators + "\",\"value\":\"" + value + "\"}";
    }

    /**
     * The varargs come in field and value pairs, so an odd count would make the read at `i + 1` go
     * past the end.
     */
    private static DynamicObject saved(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * The file's bo id and assignment are offset from the employee id by 1000 and 2000, so they
     * never collide with it and the test can tell them apart.
     */
    private static DynamicObject attFile(long employeeId, long workplace, int age) {
        saved("hrpi_employee", "id", employeeId, "age", age);
        return saved("wtp_attfilebase", "boid", employeeId + 1000, "employee", employeeId, "assignment", employeeId + 2000,
                "workplace", workplace);
    }

    private static RuleConditionBillNoDateLimitDto noDateLimit(String key, DynamicObject attFile, String condition) {
        RuleConditionBillNoDateLimitDto dto = new RuleConditionBillNoDateLimitDto();
        dto.setDimensionKey(key);
        dto.setAttFileV(attFile);
        // The person id is the file's `employee` value, which is the id of the saved
        // `hrpi_employee` row carrying the age.
        dto.setAttPersonId(attFile.getLong("employee"));
        dto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));
        return dto;
    }

    @Test
    void typeRulesMatchTheFileAndThePersonsAge() {
        DynamicObject matching = attFile(1L, 11L, 35);
        DynamicObject tooYoung = attFile(2L, 12L, 25);
        DynamicObject otherPlace = attFile(3L, 13L, 40);
        List<RuleConditionRetrieval> results = RuleConditionBillMatchService.billLimitMatchForType(Arrays.asList(
                noDateLimit("a", matching, WORKPLACE_AND_AGE), noDateLimit("b", tooYoung, WORKPLACE_AND_AGE),
                noDateLimit("c", otherPlace, WORKPLACE_AND_AGE), noDateLimit("d", otherPlace, null)));

        // a has workplace 11 and age 35, so it passes; b's age of 25 fails the age check; c's
        // workplace 13 is not in 11,12; d has no condition and counts as a match.
        assertEquals(Arrays.asList(true, false, false, true), Arrays.asList(results.get(0).isMatchResult(),
                results.get(1).isMatchResult(), results.get(2).isMatchResult(), results.get(3).isMatchResult()));
        // Parameter values are keyed by condition name and param joined with `_`, so the age that
        // was read can be checked.
        assertEquals(25, results.get(1).getParamValueMap().get("102_person.hrpi_employee.age"));
        // With no condition, nothing needs to be evaluated.
        assertFalse(results.get(3).isNeedExecuteMatch());
        // without a duty date the rules are matched for today
        assertEquals(WTCDateUtils.toDate(LocalDate.now()), results.get(0).getOwnDate());
        // The result carries the file's bo id (employee id + 1000), not the employee id.
        assertEquals(matching.getLong("boid"), results.get(0).getAttFileBoId());
    }

    @Test
    void monthLimitRulesOfAnotherAttendanceTypeFailUnlessPreHoliday() {
        DynamicObject file = attFile(1L, 11L, 35);
        DynamicObject bill = saved("wtam_vabill", "billno", "VA-1");
        // The single duty date on the bill entry becomes the date the rules are matched for.
        Date dutyDate = WTCDateUtils.toDate(LocalDate.of(2026, 5, 4));
        UnifyBillDutyInfoResult dutyInfo = new UnifyBillDutyInfoResult();
        dutyInfo.setDutyDate(dutyDate);
        UnifyBillEntryResult entry = new UnifyBillEntryResult();
        entry.setEntryKey("entryentity");
        entry.setEntryIndex(0);
        entry.setDutyInfos(Collections.singletonList(dutyInfo));
        UnifyBillResult billResult = new UnifyBillResult();
        billResult.setBillDy(bill);
        billResult.setEntryResultList(Collections.singletonList(entry));
        UnifyBillInfoContext context = new UnifyBillInfoContext();
        context.setBillType(UnifyBillEnum.VA);
        context.setBillResult(Collections.singletonList(billResult));

        Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCals = new HashMap<>();
        // Both rules need type 7: `same` has type 7 and `other` has type 8.
        ruleCals.put(dutyInfo, Arrays.asList(ruleCal("same", 7L, file), ruleCal("other", 8L, file)));
        RuleConditionBillLimitDto limitDto = new RuleConditionBillLimitDto();
        limitDto.setUnifyBillInfoContext(context);
        limitDto.setRuleCalIdAndMatchRuleCalMap(ruleCals);

        List<RuleConditionRetrieval> results = RuleConditionBillMatchService.billLimitMatch(limitDto);
        assertTrue(results.get(0).isMatchResult());
        assertEquals(dutyDate, results.get(0).getOwnDate());
        // The bill's business type comes from the context's bill type, VA.
        assertEquals("VA", results.get(0).getBillBusType());
        assertFalse(results.get(1).isMatchResult());
        // A rule of another type is rejected without its conditions being evaluated.
        assertFalse(results.get(1).isNeedExecuteMatch());

        context.setCheckPreHoliday(true);
        results = RuleConditionBillMatchService.billLimitMatch(limitDto);
        // With the pre-holiday check on, the rule of another type is evaluated and passes on its
        // conditions.
        assertTrue(results.get(1).isMatchResult());
    }

    private static MatchRuleCal ruleCal(String key, long typeId, DynamicObject file) {
        MatchRuleCal ruleCal = new MatchRuleCal();
        ruleCal.setDimensionKey(key);
        ruleCal.setRuleCalTypeId(typeId);
        // Every rule built here needs type 7, so the rule type alone decides whether the types
        // agree.
        ruleCal.setNeedMatchTypeId(7L);
        ruleCal.setAttFileVersionDy(file);
        ruleCal.setCalCulDes(WORKPLACE_AND_AGE);
        ruleCal.setAccessDto(ConditionValidateService.getRuleConditionInfo(WORKPLACE_AND_AGE));
        return ruleCal;
    }

    @Test
    void timeRangeRulesMatchDateTypeAndFixedDayPatternAgainstTheOvertime() {
        DynamicObject file = attFile(1L, 11L, 35);
        DynamicObject pattern = BusinessDataServiceHelper.newDynamicObject("wtbd_datetypeper");
        pattern.set("datatype", "2");
        DynamicObject window = pattern.getDynamicObjectCollection("fixtimeentity").addNew();
        // The fixed time window is given in seconds from midnight: 19 * 3600 to 21 * 3600, which
        // is 19:00 to 21:00.
        window.set("begintime", 19 * 3600);
        window.set("endtime", 21 * 3600);
        SaveServiceHelper.save(new DynamicObject[]{pattern});
        String condition = "{\"conditionList\":["
                + cond("101", "ot.wtbd_ottype.datetype.id", "basedata", "==", "3")
                + "," + cond("102", "ot.wtbd_ottype.datetypepattern", "basedata", "in", String.valueOf(pattern.getPkValue()))
                + "],\"conditionExpressStr\":\"101 and 102\"}";

        // The overtime from 18:00 to 20:00 overlaps the window, 07:00 to 09:00 does not, and the
        // holiday case has date type 2 instead of the required 3.
        List<RuleConditionRetrieval> results = RuleConditionBillMatchService.billDateRangeMatch(Arrays.asList(
                dateRange("evening", file, condition, 3L, 18, 20),
                dateRange("morning", file, condition, 3L, 7, 9),
                dateRange("holiday", file, condition, 2L, 18, 20)));

        assertEquals(Arrays.asList(true, false, false), Arrays.asList(results.get(0).isMatchResult(),
                results.get(1).isMatchResult(), results.get(2).isMatchResult()));
        // The morning case fails only on the pattern condition, and it is recorded under the name
        // and param key.
        assertEquals(Boolean.FALSE, results.get(1).getParamResultMap().get("102_ot.wtbd_ottype.datetypepattern"));
    }

    @Test
    void aShiftSpecConditionOnAnIntervalWithoutShiftSpecReadsNoValue() {
        String condition = "{\"conditionList\":[" + cond("101", "ot.wtbd_ottype.shiftspec.id", "basedata", "is_null", "")
                + "],\"conditionExpressStr\":\"101\"}";
        List<RuleConditionRetrieval> results = RuleConditionBillMatchService.billDateRangeMatch(
                Collections.singletonList(dateRange("evening", attFile(1L, 11L, 35), condition, 3L, 18, 20)));
        // An interval with no shift spec reads no value, so `is_null` holds.
        assertTrue(results.get(0).isMatchResult());
    }

    private static RuleConditionBillDateRangeDto dateRange(String key, DynamicObject file, String condition, long dateType,
                                                           int otStartHour, int otEndHour) {
        // All intervals fall on the same fixed day; only the date type and the overtime hours
        // vary.
        LocalDate day = LocalDate.of(2026, 5, 4);
        TimeInterval interval = new TimeInterval();
        interval.setDateType(dateType);
        interval.setRosterDate(WTCDateUtils.toDate(day));
        interval.setOtStartDate(WTCDateUtils.toDate(LocalDateTime.of(day, java.time.LocalTime.of(otStartHour, 0))));
        interval.setOtEndDate(WTCDateUtils.toDate(LocalDateTime.of(day, java.time.LocalTime.of(otEndHour, 0))));
        RuleConditionBillDateRangeDto dto = new RuleConditionBillDateRangeDto();
        dto.setDimensionKey(key);
        dto.setAttFileV(file);
        // The file doubles as the bill row; only the interval and the conditions decide the
        // result.
        dto.setBillDy(file);
        dto.setCondition(condition);
        dto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));
        dto.setTimeInterval(interval);
        return dto;
    }
}
