/*
 * Checks two things. First, leave and trip bills are cut into working-time slices by the shifts
 * rostered on the file. Second, a changed leave bill becomes a bill application that covers the
 * dates of both versions and is queued for incremental calculation. Both parse params share one
 * duty-shift response, fetched once for file 1000, with day shift 500 rostered on 4 and 5 March.
 * The two leave bills are saved in order, because the change row points at the original's primary
 * key through parentid.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.BillParseParam;
import kd.wtc.wtbs.common.model.bill.EntryValidTimeVo;
import kd.wtc.wtbs.common.model.bill.tp.TpBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.tp.TpBillParseParam;
import kd.wtc.wtbs.common.model.bill.tp.TpBillVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import stubs.platform.MessageQueue;

/** Leave and trip bills cut into per-shift slices, and a changed leave bill sent for incremental calculation. */
class VaBillServiceTest extends HostTest {

    @Test
    void billsAreCutByTheShiftsOfTwoDaysAndAChangedLeaveIsSentWithTheRangeOfBothBills() {
        // AttFiles.file returns the file's rows. The leave helper below takes the first row as the
        // bill's attfile and the second as its attfilebasef7.
        List<DynamicObject> file = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        // 09:00 to 18:00, halves split at 13:30
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        Shifts.roster(1000L, 11L, "2024-03-04", 500L);
        Shifts.roster(1000L, 11L, "2024-03-05", 500L);
        // The query window starts a day before the rostered days, so the response also covers the
        // 3rd. The parse window that fill sets is narrower and stays within it.
        DutyShiftResponse shifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(Collections.singleton(1000L),
                date("2024-03-03"), date("2024-03-05"));
        // fill is generic over BillParseParam, so the leave and trip params get the same window
        // and shifts.
        VaBillParseParam vaParam = fill(new VaBillParseParam(), shifts);
        vaParam.setAttFileBoid(1000L);
        VaBillVo vaBill = new VaBillVo();
        // second half of the first day to the first half of the next; and a time-of-day span
        vaBill.setEntryEntities(Arrays.asList(
                entry(new VaBillEntryEntityVo(), date("2024-03-04"), "1", date("2024-03-05"), "0"),
                entry(new VaBillEntryEntityVo(), time("2024-03-04T17:00"), "3", time("2024-03-05T10:00"), "3")));
        vaParam.setVaBillVos(Collections.singletonList(vaBill));
        TpBillParseParam tpParam = fill(new TpBillParseParam(), shifts);
        tpParam.setAttFileBoId(1000L);
        TpBillVo tpBill = new TpBillVo();
        tpBill.setEntryEntities(Collections.singletonList(
                entry(new TpBillEntryEntityVo(), date("2024-03-04"), "1", date("2024-03-05"), "2")));
        tpParam.setTpBillVos(Collections.singletonList(tpBill));

        // Each parse call returns one result per bill. Taking get(0) reads the only bill.
        List<VaBillEntryEntityValidVo> leaves = VaBillService.getInstance().parseVaBillByShifts(vaParam).get(0).getEntryEntities();
        List<?> trip = TripBillService.getInstance().parseTpBillByShifts(tpParam).get(0).getEntryEntities().get(0).getTpEntryValidTimeVoList();

        // The half-day entry becomes one slice per rostered day, and each slice is clipped to that
        // day's shift half. The 4th gives 13:30 to 18:00 and the 5th gives 09:00 to 13:30.
        assertEquals(Arrays.asList("2024-03-04T13:30-2024-03-04T18:00", "2024-03-05T09:00-2024-03-05T13:30"),
                spans(leaves.get(0).getVaEntryValidTimeVoList()));
        // The time-of-day entry is also clipped to working time on each day. So 17:00 on the 4th
        // ends at the 18:00 shift end, and the 5th starts at the 09:00 shift start.
        assertEquals(Arrays.asList("2024-03-04T17:00-2024-03-04T18:00", "2024-03-05T09:00-2024-03-05T10:00"),
                spans(leaves.get(1).getVaEntryValidTimeVoList()));
        // Unlike the leave entries, the trip entry comes back as a single slice spanning both
        // days.
        assertEquals(Collections.singletonList("2024-03-04T13:30-2024-03-05T18:00"), spans(trip));

        DynamicObject original = leave(file, 0L, "VA-1", "2024-03-04", "2024-03-05");
        // The change is linked to the original by passing the original's primary key as its
        // parentid, with its dates moved one day later.
        DynamicObject change = leave(file, (Long) original.getPkValue(), "VA-1-1", "2024-03-05", "2024-03-06");
        BillApply apply = VaBillService.getInstance().generateBillApply(change);
        DateRange range = VaBillService.getInstance().getDateRange(apply);
        VaBillService.getInstance().sendBillIncrCalcMessage(Collections.singletonList(apply));

        assertEquals(1000L, apply.getAttFileBoId());
        // The application carries both the file's id and the id of the version the bills
        // reference.
        assertEquals(1001L, apply.getAttFileVId());
        assertEquals("annual", apply.getEntryEntities().get(0).getVacationType());
        // The range joins the original's 4th–5th with the change's 5th–6th, so it runs from the
        // 4th to the 6th.
        assertEquals(date("2024-03-04"), range.getBegin());
        assertEquals(date("2024-03-06"), range.getEnd());
        // The queue stub keeps sent messages undelivered. The first message is the application
        // built from the change, with its bill number and its two days.
        BillApply sent = (BillApply) MessageQueue.undelivered("wtc_bill_incr_calc_queue").get(0);
        assertEquals("VA-1-1", sent.getBillNo());
        assertEquals(new BigDecimal("2"), sent.getEntryEntities().get(0).getVaTimeDay());
    }

    /**
     * Sets the common 4–5 March window and the shared shift response, and returns the same param
     * so it can be used inline.
     */
    private static <P extends BillParseParam> P fill(P param, DutyShiftResponse shifts) {
        param.setStartDate(date("2024-03-04"));
        param.setEndDate(date("2024-03-05"));
        param.setDutyShiftResponse(shifts);
        return param;
    }

    /**
     * Fills the start and end dates and methods on any bill entry type, and returns the entry for
     * use in list literals.
     */
    private static <E extends BillEntryEntityVo> E entry(E entry, Date start, String startMethod, Date end, String endMethod) {
        entry.setStartDate(start);
        entry.setStartMethod(startMethod);
        entry.setEndDate(end);
        entry.setEndMethod(endMethod);
        return entry;
    }

    private static List<String> spans(List<?> slices) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        // The trip list is typed List<?>, so each element is cast to EntryValidTimeVo. A slice
        // from 13:30 on the 4th to 18:00 on the 5th formats as
        // "2024-03-04T13:30-2024-03-05T18:00".
        return slices.stream().map(slice -> (EntryValidTimeVo) slice)
                .map(slice -> format.format(slice.getStartDate()) + "-" + format.format(slice.getEndDate()))
                .collect(Collectors.toList());
    }

    /** A leave bill of the file's version with one entry of two days' annual leave. */
    private static DynamicObject leave(List<DynamicObject> file, long parentId, String billNo, String start, String end) {
        // parentid 0 marks a bill with no earlier version. The employee is copied from the file's
        // first row, so both bills belong to the same person.
        DynamicObject bill = save("wtabm_vaapply", "billno", billNo, "parentid", parentId,
                "employee", file.get(0).get("employee"), "org", 100L, "attfile", file.get(0), "attfilebasef7", file.get(1));
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("entrystartdate", date(start));
        entry.set("entryenddate", date(end));
        entry.set("entryvatimeday", new BigDecimal("2"));
        // The vacation type is its own saved row named "annual". The application reads it back as
        // its vacation type.
        entry.set("entryvacationtype", save("wtbd_vacationtype", "name", "annual"));
        // The entry row is added after the header row is created, so the bill is saved through the
        // HR helper to store it with its entry.
        new HRBaseServiceHelper("wtabm_vaapply").saveOne(bill);
        return bill;
    }
}
