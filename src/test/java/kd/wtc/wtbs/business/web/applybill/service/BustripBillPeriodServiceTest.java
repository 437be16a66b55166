package kd.wtc.wtbs.business.web.applybill.service;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** Job 42: a new trip that overlaps a stored trip of the employee is refused; one on another day passes. */
class BustripBillPeriodServiceTest extends HostTest {

    @Test
    void aTripOverlappingAStoredTripIsRefusedAndOneApartPasses() {
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        for (String day : new String[]{"2024-03-04", "2024-03-05", "2024-03-06"}) {
            Shifts.roster(1000L, 11L, day, 500L);
        }
        DynamicObject stored = trip("TP-OLD", "2024-03-04", "2024-03-04");
        stored.set("billstatus", "C");
        stored.set("ischange", Boolean.FALSE);
        new HRBaseServiceHelper("wtam_busitripbill").saveOne(stored);
        DynamicObject overlapping = trip("TP-1", "2024-03-04", "2024-03-05");
        DynamicObject apart = trip("TP-2", "2024-03-06", "2024-03-06");
        BustripBillPeriodService service = new BustripBillPeriodService();
        Map<Long, List<DynamicObject>> storedTrips = new HashMap<>();

        Map<Long, List<Tuple<DutyShift, Shift>>> shifts = service.checkTpBillRepeat(new ExtendedDataEntity[]{
                new ExtendedDataEntity(overlapping), new ExtendedDataEntity(apart)}, new HashMap<>(), storedTrips);
        BillResponse refused = service.checkAllOfRepeat(overlapping, shifts.get(1000L), 1000L, storedTrips, Collections.emptyMap());
        BillResponse passed = service.checkAllOfRepeat(apart, shifts.get(1000L), 1000L, storedTrips, Collections.emptyMap());

        assertFalse(refused.isSuccess());
        assertTrue(refused.topErrMsg().contains("TP-OLD"));
        assertTrue(passed.isSuccess());
    }

    /** An unsaved trip bill of the employee's file with one whole-day entry. */
    private static DynamicObject trip(String billNo, String start, String end) {
        DynamicObject bill = row("wtam_busitripbill", "billno", billNo, "attfile", 1000L, "employee", 11L, "parent", 0L,
                "sdate", date(start), "edate", date(end));
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("startdate", date(start));
        entry.set("startmethod", "2");
        entry.set("enddate", date(end));
        entry.set("endmethod", "2");
        return bill;
    }
}
