/*
 * Tests the attendance-period services: matching person dates to period entries, listing the
 * periods an org may use, and generating person period records. Rows are saved through the shared
 * StoreRows helpers, and every date in the matching tests is taken relative to TODAY, so the
 * current, past and future records keep their roles on any run day. The generation tests build a
 * file, period and entry through genParam, then compare the plain and report generators and change
 * the param between calls to see which fields follow it.
 */
package kd.wtc.wtbs.business.web.attperiod;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class AttPeriodServicesTest extends HostTest {

    /**
     * Fixed once per test class, so all rows and queries in one run share the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Period entries point at their period by masterid; the number and name are derived from the
     * begin date, which keeps them distinct.
     */
    private static DynamicObject entry(DynamicObject period, LocalDate begin, LocalDate end) {
        return save("wtp_attperiodentry", "masterid", id(period), "begindate", WTCDateUtils.toDate(begin),
                "enddate", WTCDateUtils.toDate(end), "number", "P-" + begin, "name", "period " + begin);
    }

    /**
     * A person period record links an employee to a period, one of its entries, and its own start
     * and end dates.
     */
    private static void personPeriod(long employee, DynamicObject period, DynamicObject entry, LocalDate start, LocalDate end) {
        save("wtp_perattperiod", "employee", employee, "period", id(period), "periodentry", id(entry),
                "startdate", WTCDateUtils.toDate(start), "enddate", WTCDateUtils.toDate(end));
    }

    @Test
    void eachDateGetsTheCurrentOrTheNearestPeriodOfItsPerson() {
        DynamicObject current = save("wtp_attperiod", "name", "current");
        DynamicObject past = save("wtp_attperiod", "name", "past");
        DynamicObject future = save("wtp_attperiod", "name", "future");
        // The current entry spans TODAY, the past one ended 10 days ago, and the future one starts
        // in 20 days.
        DynamicObject currentEntry = entry(current, TODAY.minusDays(5), TODAY.plusDays(5));
        DynamicObject pastEntry = entry(past, TODAY.minusDays(40), TODAY.minusDays(10));
        DynamicObject futureEntry = entry(future, TODAY.plusDays(20), TODAY.plusDays(50));
        personPeriod(1L, current, currentEntry, TODAY.minusDays(5), TODAY.plusDays(5));
        personPeriod(2L, past, pastEntry, TODAY.minusDays(40), TODAY.minusDays(10));
        personPeriod(2L, future, futureEntry, TODAY.plusDays(20), TODAY.plusDays(50));
        personPeriod(4L, past, pastEntry, TODAY.minusDays(40), TODAY.minusDays(10));
        Map<Long, List<LocalDate>> dates = new HashMap<>();
        // Person 1 has a record covering TODAY, and dates a year before and a year after still
        // resolve to it.
        dates.put(1L, Arrays.asList(TODAY.minusYears(1), TODAY.plusYears(1)));
        // Person 2 has only a past and a future record; the day before TODAY and TODAY itself are
        // expected to get different ones.
        dates.put(2L, Arrays.asList(TODAY.minusDays(1), TODAY));
        // Person 3 has no records at all.
        dates.put(3L, Collections.singletonList(TODAY));
        // Person 4 has only a past record and asks about tomorrow.
        dates.put(4L, Collections.singletonList(TODAY.plusDays(1)));

        PeriodBillCheckResult result = AttPeriodCommonService.getInstance().getPeriodBillCheckResult(dates);

        Map<Long, Map<LocalDate, Tuple<Long, Long>>> periods = result.getPersonToDateToPeriodEntryTupleMap();
        Tuple<Long, Long> inCurrent = Tuple.of(id(currentEntry), id(current));
        assertEquals(inCurrent, periods.get(1L).get(TODAY.minusYears(1)));
        assertEquals(inCurrent, periods.get(1L).get(TODAY.plusYears(1)));
        assertEquals(Tuple.of(id(pastEntry), id(past)), periods.get(2L).get(TODAY.minusDays(1)));
        assertEquals(Tuple.of(id(futureEntry), id(future)), periods.get(2L).get(TODAY));
        // A person without records still gets the date as a key, mapped to null.
        assertTrue(periods.get(3L).containsKey(TODAY));
        assertNull(periods.get(3L).get(TODAY));
        // Tomorrow gets no entry for person 4, even though that person has a past record.
        assertNull(periods.get(4L).get(TODAY.plusDays(1)));
        // The entry list is keyed by period id; the future period's first entry starts on TODAY +
        // 20.
        assertEquals(TODAY.plusDays(20), result.getPeriodEntryBaseModelList().get(id(future)).get(0).getStartDate());
    }

    @Test
    void aDateWithoutACurrentPeriodGetsTheEntryOfTheNearestRecord() {
        DynamicObject past = save("wtp_attperiod", "name", "past");
        // This earlier entry of the same period has no person record; the resolved entry must be
        // the one the person's record points at.
        entry(past, TODAY.minusDays(70), TODAY.minusDays(41));
        DynamicObject lastEntry = entry(past, TODAY.minusDays(40), TODAY.minusDays(10));
        personPeriod(5L, past, lastEntry, TODAY.minusDays(40), TODAY.minusDays(10));

        PeriodBillCheckResult result = AttPeriodCommonService.getInstance().getPeriodBillCheckResult(
                Collections.singletonMap(5L, Collections.singletonList(TODAY.minusDays(1))));

        assertEquals(Tuple.of(id(lastEntry), id(past)), result.getPersonToDateToPeriodEntryTupleMap().get(5L).get(TODAY.minusDays(1)));
    }

    @Test
    void noPersonsGiveAnEmptyResultAndMoreThan500AreRefused() {
        // With no persons the map is empty, and no error is raised.
        assertTrue(AttPeriodCommonService.getInstance().getPeriodBillCheckResult(new HashMap<>())
                .getPersonToDateToPeriodEntryTupleMap().isEmpty());
        Map<Long, List<LocalDate>> dates = new HashMap<>();
        // 501 persons is one over the limit that makes the call throw.
        for (long person = 1; person <= 501; person++) {
            dates.put(person, Collections.singletonList(TODAY));
        }
        assertThrows(KDBizException.class, () -> AttPeriodCommonService.getInstance().getPeriodBillCheckResult(dates));
    }

    @Test
    void anOrgSeesTheAuditedPeriodsItMayUse() {
        // Only status C rows appear in the result: the first belongs to org 100, the second is
        // created elsewhere with org 100 as its use org, and the third has control strategy 5.
        long own = id(save("wtp_attperiod", "status", "C", "createorg", 100L));
        long given = id(save("wtp_attperiod", "status", "C", "createorg", 200L, "useorg", 100L));
        long shared = id(save("wtp_attperiod", "status", "C", "createorg", 200L, "ctrlstrategy", "5"));
        // A status C period of another org, with neither a use org nor a control strategy, is not
        // returned.
        save("wtp_attperiod", "status", "C", "createorg", 200L);
        // Org 100's own period in status B is not returned either.
        save("wtp_attperiod", "status", "B", "createorg", 100L);

        List<Long> ids = AttPeriodDetailService.getInstance().getAttPeriodIdsByOrgId(100L);

        // The ids come back in the order the rows were saved.
        assertEquals(Arrays.asList(own, given, shared), ids);
        assertTrue(AttPeriodDetailService.getInstance().getAttPeriodIdsByOrgId(0L).isEmpty());
    }

    private static PerAttPeriodGenParam genParam(DynamicObject file) {
        // A monthly period with one May 2024 entry; the person period inside it runs from
        // 2024-05-10 to 2024-05-31.
        DynamicObject period = save("wtp_attperiod", "name", "monthly", "looptype", "M",
                "createtime", date("2024-01-01"));
        DynamicObject mhsa = save("wtp_mhsa", "name", "HQ");
        DynamicObject entry = save("wtp_attperiodentry", "masterid", id(period), "begindate", date("2024-05-01"),
                "enddate", date("2024-05-31"), "number", "2024-05", "name", "May", "mhsa", mhsa,
                "ascriptionyear", "2024", "ascriptionmonth", "05");
        PerAttPeriodGenParam param = new PerAttPeriodGenParam();
        param.setFileDy(file);
        param.setPeriodDy(period);
        param.setPeriodEntry(entry);
        param.setPerAttPeriodStartDate(date("2024-05-10"));
        param.setPerAttPeriodEndDate(date("2024-05-31"));
        return param;
    }

    @Test
    void personPeriodsAreGeneratedFromFilePeriodAndEntry() {
        DynamicObject employee = save("hrpi_employee", "name", "Li Lei", "empnumber", "E01");
        DynamicObject file = save("wtp_attfilebase", "employee", employee, "boid", 77L, "textname", "Li Lei file",
                "startdate", date("2024-01-01"), "enddate", date("2999-12-31"));
        PerAttPeriodGenParam param = genParam(file);
        long entryId = id(param.getPeriodEntry());

        PerAttPeriod plain = new PerAttPeriodGenServiceImpl().genPerAttPeriod(param, 5L);
        PerAttPeriodReport report = (PerAttPeriodReport) new PerAttPeriodReportGenServiceImpl().genPerAttPeriod(param, 5L);

        // The id is joined from the employee id, the entry id, and the start and end dates.
        String expectedId = id(employee) + "_" + entryId + "_2024-05-10_2024-05-31";
        assertEquals(expectedId, plain.getId());
        assertEquals(77L, plain.getFileBoId());
        // getAttPeriodId holds the entry's id, not the period's.
        assertEquals(entryId, plain.getAttPeriodId());
        assertEquals(id(param.getPeriodEntry().getDynamicObject("mhsa")), plain.getMhsa());
        assertEquals(expectedId, report.getId());
        assertEquals(5L, report.getPrimaryId().longValue());
        assertEquals("Li Lei", report.getPersonName());
        assertEquals("E01", report.getPersonNumber());
        // The file has no company, so the report's company name is an empty string rather than
        // null.
        assertEquals("", report.getCompanyName());
        // 2024-05-10 through 2024-05-31, both days counted: 31 - 10 + 1 = 22.
        assertEquals(22L, report.getDayNumber());
        // Built from the entry's ascription year 2024 and month 05.
        assertEquals("2024-05", report.getAscriptionYearMonth());
        assertEquals("HQ", report.getMhsaName());
        // With no last-storage value set on the param, the report holds 2.
        assertEquals("2", report.getLastStoragePeriod());

        // Once set on the param, these flags and markers are copied into the next report.
        param.setChangeTime(true);
        param.setMaybeCultByParam(true);
        param.setLastStoragePeriod("1");
        param.setEarliestNoStoragePeriod("0");
        PerAttPeriodReport marked = (PerAttPeriodReport) new PerAttPeriodReportGenServiceImpl().genPerAttPeriod(param, 5L);
        assertEquals("1", marked.getLastStoragePeriod());
        assertEquals("0", marked.getEarliestNoStoragePeriod());
        assertTrue(marked.isChangeTime() && marked.isMaybeCultByParam());

        // a later file of the same generator without a company still gets an empty company name
        DynamicObject company = save("bos_org", "name", "Co");
        PerAttPeriodReportGenServiceImpl generator = new PerAttPeriodReportGenServiceImpl();
        file.set("company", company);
        assertEquals("Co", ((PerAttPeriodReport) generator.genPerAttPeriod(param, 5L)).getCompanyName());
        file.set("company", null);
        assertEquals("", ((PerAttPeriodReport) generator.genPerAttPeriod(param, 5L)).getCompanyName());

        // Without an entry the report generator throws instead of building a record.
        param.setPeriodEntry(null);
        KDBizException noEntry = assertThrows(KDBizException.class,
                () -> new PerAttPeriodReportGenServiceImpl().genPerAttPeriod(param, 5L));
        // The message names the file's textname and the period's name, monthly.
        assertEquals("Li Lei file的人员考勤期间数据异常，请检查考勤周期:monthly。", noEntry.getMessage());
    }
}
