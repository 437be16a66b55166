/*
 * Sets up one attendance file on a day shift with a trip plan, then drives the business-trip
 * checks against unsaved trip bills built by the helpers at the bottom. tripPlan must run before
 * trip, because trip loads travel type 900 from the store, and the roster days decide which dates
 * have shift time to count. Most tests build bills with trip, run BustripBillCheckService or
 * BustripEntityCheckService on them, and read the apply time those services write into the bill's
 * first entry. The repeat test then passes the same two bills, wrapped as ExtendedDataEntity, to
 * BustripBillPeriodService, and hands the shift map and the stored-trip map it produces to
 * checkAllOfRepeat for each bill.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchServiceTest;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * Two new trips pass the full trip check, which writes each entry's apply time (days of the 09:00-18:00
 * shift, halves split at 13:30); then the one that overlaps a stored trip of the employee is refused.
 */
class BustripBillPeriodServiceTest extends HostTest {

    @Test
    void twoTripsPassTheFullCheckWithTheirApplyTimeAndTheOneOverlappingAStoredTripIsRefused() {
        save("bos_org", "id", 100L, "number", "A");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        save("bos_devportal_bizapp", "id", "1WTTE", "number", "wtte");
        // AttFiles.file returns the file's versions as rows; they are saved again below, after
        // each one has been linked to the position relation.
        List<DynamicObject> file = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        DynamicObject jobDetail = save("hrpi_empposorgrel", "employee", 11L, "startdate", date("2024-01-01"),
                "enddate", HRDateTimeUtils.getSysMaxDate(), "isdeleted", Boolean.FALSE);
        // Every version gets the same relation id, which spans from the file's start date to the
        // system maximum date.
        file.forEach(version -> version.set("empposorgrel", id(jobDetail)));
        SaveServiceHelper.save(file.toArray(new DynamicObject[0]));
        Shifts.clockRule();
        // Start 32400 s is 09:00, end 64800 s is 18:00 and 48600 s is 13:30, the point where the
        // day splits into halves.
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        // Only these three days are rostered, so only they have shift time for the trips below.
        for (String day : new String[]{"2024-03-04", "2024-03-05", "2024-03-06"}) {
            Shifts.roster(1000L, 11L, day, 500L);
        }
        tripPlan();
        // The stored trip takes the whole of 2024-03-04, the day TP-1 starts on, while TP-2 on
        // 2024-03-06 touches no stored day.
        DynamicObject stored = trip("TP-OLD", "2024-03-04", "2", "2024-03-04", "2");
        stored.set("billstatus", "C");
        stored.set("ischange", Boolean.FALSE);
        new HRBaseServiceHelper("wtam_busitripbill").saveOne(stored);
        // from the first morning to the next morning; a whole day two days on
        DynamicObject overlapping = trip("TP-1", "2024-03-04", "0", "2024-03-05", "0");
        DynamicObject apart = trip("TP-2", "2024-03-06", "2", "2024-03-06", "2");
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtam", "wtam_busitripbill");

        // checkAll runs on both new bills together and is expected to pass, since neither clashes
        // with the other; it writes each entry's triptime, which is read below.
        BillResponse checked = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                Arrays.asList(overlapping, apart), null, attr).checkAll();

        assertTrue(checked.isSuccess(), checked.topErrMsg());
        // TP-1 counts the whole rostered day 2024-03-04 plus the morning half of 2024-03-05: 1 +
        // 0.5 = 1.5 days.
        assertEquals(new BigDecimal("1.5"), applyTime(overlapping).stripTrailingZeros());
        assertEquals(BigDecimal.ONE, applyTime(apart).stripTrailingZeros());
        // The entry's unit comes out as A, the same code as the unit of base setting 801.
        assertEquals("A", entry(apart).getString("unit"));
        // the trip form asks for the types the file may use, their policy, and an entry's apply time
        assertEquals(Collections.singleton(900L), TpApplyService.getEnumTypeIdSet(1000L, attr));
        // Type 900 maps to policy 700, the pair stored together in the rule entry built by
        // tripPlan.
        assertEquals(Collections.singletonMap(900L, 700L), TpApplyService.getTypeRegulation(1000L, attr));
        // A fresh attr holds only TP-2 and a context pointing at its first entry, index 0 of
        // entryentity, so generateApplyTime works on that single entry.
        UnifyBillApplyAttr formAttr = new UnifyBillApplyAttr("wtam", "wtam_busitripbill");
        formAttr.setBillDys(Collections.singletonList(apart));
        formAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(apart, entry(apart), 0, "entryentity"));
        assertEquals(BigDecimal.ONE, BustripEntityCheckService.createService(1000L, ApplyBillCheckEnum.BUSTRIP, entry(apart),
                false, formAttr).generateApplyTime().getTimeByUnit().stripTrailingZeros());

        BustripBillPeriodService service = new BustripBillPeriodService();
        Map<Long, List<DynamicObject>> storedTrips = new HashMap<>();
        // The stored-trip map goes in empty and is then passed on to checkAllOfRepeat; the
        // returned shifts are keyed by file id, hence shifts.get(1000L).
        Map<Long, List<Tuple<DutyShift, Shift>>> shifts = service.checkTpBillRepeat(new ExtendedDataEntity[]{
                new ExtendedDataEntity(overlapping), new ExtendedDataEntity(apart)}, new HashMap<>(), storedTrips);
        // The refusal message has to name the stored bill TP-OLD that TP-1 overlaps.
        BillResponse refused = service.checkAllOfRepeat(overlapping, shifts.get(1000L), 1000L, storedTrips, Collections.emptyMap());
        BillResponse passed = service.checkAllOfRepeat(apart, shifts.get(1000L), 1000L, storedTrips, Collections.emptyMap());

        assertFalse(refused.isSuccess());
        assertTrue(refused.topErrMsg().contains("TP-OLD"));
        assertTrue(passed.isSuccess());
    }

    @Test
    void aStagedTripOfAFileWithoutRosterIsCheckedWithoutShifts() {
        // Both staged rows are whole-day entries of file 1000 on 2024-03-04 that differ only in
        // row index; nothing is saved in this test, so the file has no roster.
        BillEntryEntityVo staged = stagedEntry(1);
        BillEntryEntityVo current = stagedEntry(2);

        // The staged list holds only row 1, and row 2 is the entry being checked against it;
        // success is expected without any shift data.
        BillResponse checked = new BustripBillPeriodService().checkStagingBillRepeat(Collections.singletonList(staged), current);

        assertTrue(checked.isSuccess(), checked.topErrMsg());
    }

    private static BillEntryEntityVo stagedEntry(int rowIndex) {
        BillEntryEntityVo vo = new BillEntryEntityVo();
        vo.setAttFileBoid(1000L);
        vo.setRowIndex(rowIndex);
        vo.setOwnDate(date("2024-03-04"));
        vo.setStartDate(date("2024-03-04"));
        vo.setStartMethod("2");
        vo.setEndDate(date("2024-03-04"));
        vo.setEndMethod("2");
        return vo;
    }

    @Test
    void aTripOfTheSecondBillTooFarAheadIsRefused() {
        fileOnTheDayShift();
        // Dates are counted from today because the advance limit is measured from the day of the
        // check; fixed dates would drift out of range over time.
        String soon = LocalDate.now().plusDays(1).toString();
        String farAhead = LocalDate.now().plusDays(60).toString();
        Shifts.roster(1000L, 11L, soon, 500L);
        Shifts.roster(1000L, 11L, farAhead, 500L);
        tripPlan();
        // trips may be asked for at most 30 natural days ahead
        HRBaseServiceHelper meter = new HRBaseServiceHelper("wtp_travelmeter");
        DynamicObject baseSet = meter.loadSingle(801L);
        baseSet.set("islateadvanceapple", Boolean.TRUE);
        baseSet.set("lateadvanceunit", "A");
        baseSet.set("lateadvancenumber", 30);
        meter.saveOne(baseSet);

        // Only the advance-and-after check runs, so the refusal can come only from the date-range
        // limit set on base setting 801.
        BillResponse checked = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                Arrays.asList(trip("TP-1", soon, "2", soon, "2"), trip("TP-2", farAhead, "2", farAhead, "2")), null,
                new UnifyBillApplyAttr("wtam", "wtam_busitripbill")).checkAdviceAndAfter();

        assertFalse(checked.isSuccess());
        // The message states the limit of 30 natural days, matching lateadvancenumber set above.
        assertEquals("已超出提单日期范围限制，最多只能提交30个自然日内的申请。", checked.topErrMsg());
    }

    @Test
    void aCustomTripEndingBeforeTheEveningOvertimeCountsItsOwnHours() {
        fileOnTheDayShift();
        // the shift goes on with overtime from 19:00 to 21:00, which the base setting does not count as trip time
        HRBaseServiceHelper shifts = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject shift = shifts.loadSingle(501L);
        // The evening segment is appended to the entries of the wtbd_shift row with id 501 and
        // saved, before the roster that uses shift 500 is written.
        DynamicObject overtime = shift.getDynamicObjectCollection("shiftentry").addNew();
        overtime.set("refstartday", "0");
        overtime.set("shiftstartdate", 68400);
        overtime.set("refendday", "0");
        overtime.set("shiftenddate", 75600);
        overtime.set("outworktype", "3");
        shifts.saveOne(shift);
        Shifts.roster(1000L, 11L, "2024-03-04", 500L);
        tripPlan();
        HRBaseServiceHelper meter = new HRBaseServiceHelper("wtp_travelmeter");
        DynamicObject baseSet = meter.loadSingle(801L);
        // Turning isshiftot off on the dated base setting 801 keeps the 19:00-21:00 overtime out
        // of the trip time.
        baseSet.set("isshiftot", Boolean.FALSE);
        meter.saveOne(baseSet);
        // With method 3 at both ends, the entry's start and end are then overwritten with clock
        // times instead of plain dates.
        DynamicObject bill = trip("TP-1", "2024-03-04", "3", "2024-03-04", "3");
        entry(bill).set("startdate", time("2024-03-04T09:00"));
        entry(bill).set("enddate", time("2024-03-04T15:00"));
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtam", "wtam_busitripbill");
        attr.setBillDys(Collections.singletonList(bill));
        attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, entry(bill), 0, "entryentity"));

        // The expected 6 hours is 15:00 minus 09:00; the trip ends before the overtime starts, so
        // the overtime adds nothing either way.
        assertEquals(new BigDecimal("6"), BustripEntityCheckService.createService(1000L, ApplyBillCheckEnum.BUSTRIP, entry(bill),
                false, attr).generateApplyTime().getValHour().stripTrailingZeros());
    }

    /** File 1000 of employee 11 in org 100, and the 09:00-18:00 shift 500. */
    private static void fileOnTheDayShift() {
        save("bos_org", "id", 100L, "number", "A");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        Shifts.clockRule();
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
    }

    /**
     * The file's trip plan: its rule gives travel type 900 (whole and half days) policy 700 and a base setting in
     * days that counts the days of shift 500.
     */
    private static void tripPlan() {
        // The rule entry below takes this saved row as its travel type, and trip loads it back by
        // id 900.
        DynamicObject type = save("wtbd_traveltype", "id", 900L, "number", "T900", "name", "trip", "applytimetype", ",A,B,");
        // Row 800 is only the current-version record of the base setting; the tests load and
        // change its dated version 801.
        DynamicObject baseSet = save("wtp_travelmeter", "id", 800L, "boid", 800L, "iscurrentversion", Boolean.TRUE);
        // Version 801 holds the settings (unit A, shift overtime counted) and applies only when
        // the travel type's shiftspec id equals 500.
        save("wtp_travelmeter", "id", 801L, "boid", 800L, "iscurrentversion", Boolean.FALSE, "datastatus", "1",
                "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate(), "unit", "A", "isshiftot", Boolean.TRUE,
                "auditbegindate", "A", "auditenddate", "A", "daterangecondition", "{\"conditionList\":["
                        + RuleConditionBillMatchServiceTest.cond("1", "tp.wtbd_traveltype.shiftspec.id", "basedata", "==", "500")
                        + "],\"conditionExpressStr\":\"1\"}");
        // Rule 600 follows the same pattern: a current-version record plus the dated version 601
        // that carries the entries.
        save("wtp_tarule", "id", 600L, "boid", 600L, "number", "TR600", "iscurrentversion", Boolean.TRUE, "datastatus", "1");
        DynamicObject rule = row("wtp_tarule", "id", 601L, "boid", 600L, "number", "TR600", "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate(), "firstbsed", date("2024-01-01"));
        // One rule entry ties travel type 900 to base setting 800 and attendance policy 700; the
        // policy lookups in the first test read this pair.
        DynamicObject cal = rule.getDynamicObjectCollection("entryentity").addNew();
        cal.set("traveltype", type);
        cal.set("baseset", baseSet);
        cal.set("attpolicy", save("wtbd_attpolicy", "id", 700L, "number", "AP700"));
        new HRBaseServiceHelper("wtp_tarule").saveOne(rule);
        // Plan 300 points at rule 600 by its boid and covers all dates from 2024-01-01.
        save("wtp_taplan", "id", 300L, "boid", 300L, "number", "TP300", "iscurrentversion", Boolean.FALSE, "datastatus", "1",
                "tarule", 600L, "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate());
        // Assigns plan 300 to file 1000 (version 1001) for the same span, which is how the file
        // reaches the rule.
        save("wtp_attfiletp", "tp", 300L, "attfileid", 1000L, "attfilevid", 1001L,
                "startdate", date("2024-01-01"), "enddate", HRDateTimeUtils.getSysMaxDate());
    }

    /** An unsaved trip bill of the employee's file with one entry of travel type 900. */
    private static DynamicObject trip(String billNo, String start, String startMethod, String end, String endMethod) {
        // The header's sdate and edate repeat the entry's dates; parent 0 is set on every bill
        // built here.
        DynamicObject bill = row("wtam_busitripbill", "billno", billNo, "attfile", 1000L, "employee", 11L, "parent", 0L,
                "sdate", date(start), "edate", date(end));
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        // The type is loaded from the store, so it is null unless tripPlan has saved it first.
        entry.set("busitriptype", new HRBaseServiceHelper("wtbd_traveltype").loadSingle(900L));
        entry.set("startdate", date(start));
        entry.set("startmethod", startMethod);
        entry.set("enddate", date(end));
        entry.set("endmethod", endMethod);
        return bill;
    }

    private static DynamicObject entry(DynamicObject bill) {
        // trip builds exactly one entry, so index 0 is that entry.
        return bill.getDynamicObjectCollection("entryentity").get(0);
    }

    private static BigDecimal applyTime(DynamicObject bill) {
        // triptime is empty until a check service has written the apply time.
        return entry(bill).getBigDecimal("triptime");
    }
}
