/*
 * Tests BillOptionalDutyDateService on a roster with a day shift, a night shift and another day
 * shift on three consecutive days. Spans crossing shifts and 24 hours are switched on for the app.
 * Two real-time params are converted to shift params, filled by BillShiftService and attached back
 * in order before handleRealTimeForDutyDate runs. The test then asks getDutyDate about a day with
 * no roster row and expects no match with the NOSHIFT error.
 */
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRealTimeParam;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.util.Tuples;

/** Duty dates of bill spans over the roster's shifts. */
class BillOptionalDutyDateServiceTest extends HostTest {

    @Test
    void spansGetTheDutyDateOfTheirShiftAndADayWithoutShiftGetsNoShift() {
        // The org with id 100 and the app with id 1WTP must exist so that parameters keyed on them
        // can be set below.
        save("bos_org", "id", 100L, "number", "root");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        // leave bills may cross 24 hours and shifts; such a span is judged at its start
        SystemParamServiceHelper.setAppCustomParameter("1WTP", "allowCrossShiftAnd24h", "true");
        // The check-rule parameter is set for org 100, the org the file is created in next.
        SystemParamServiceHelper.setAppParameter(new AppParam("1WTP", 100L), "billcheckrule", "0");
        // Employee 11's file starts on 2024-01-01 with no end date, so every roster day below
        // falls inside it.
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        Shifts.clockRule();
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        // The night shift 510 is rostered on 2024-03-05 only, between the two day-shift days.
        Shifts.shift(510L, "night", 79200, "1", 21600, 0);
        Shifts.roster(1000L, 11L, "2024-03-04", 500L);
        Shifts.roster(1000L, 11L, "2024-03-05", 510L);
        Shifts.roster(1000L, 11L, "2024-03-06", 500L);

        BillOptionalDutyDateService service = BillOptionalDutyDateService.getInstance();
        // The span begins on the 2024-03-04 day shift and runs past the start of the next day's
        // night shift; since such a span is judged at its start, 2024-03-04 is the expected duty
        // date.
        BillDutyDateRealTimeParam overnight = new BillDutyDateRealTimeParam(1L, 1000L, UnifyBillEnum.VA,
                Collections.singletonList(new Tuples.Tuple2<>(time("2024-03-04T17:00"), time("2024-03-05T23:00"))));
        // Nothing is rostered on 2024-03-09, so this span has no shift to take a duty date from.
        BillDutyDateRealTimeParam dayOff = new BillDutyDateRealTimeParam(2L, 1000L, UnifyBillEnum.VA,
                Collections.singletonList(new Tuples.Tuple2<>(time("2024-03-09T10:00"), time("2024-03-09T12:00"))));
        List<BillDutyDateRealTimeParam> params = Arrays.asList(overnight, dayOff);
        // The shift params come back in the same order as params; the two setShiftParam calls
        // below rely on that index order.
        List<BillShiftParam> shiftParams = service.convertShiftParam(params);
        new BillShiftService().fillShiftInfo(shiftParams);
        overnight.setShiftParam(shiftParams.get(0));
        dayOff.setShiftParam(shiftParams.get(1));

        // Reads the shift param attached to each bill param and fills its confirmed duty dates.
        service.handleRealTimeForDutyDate(params);

        assertEquals(Collections.singleton(date("2024-03-04")), overnight.getConfirmDutyDate());
        // The unrostered day gets an empty set of duty dates rather than a date.
        assertTrue(dayOff.getConfirmDutyDate().isEmpty());
        BillOptionDutyDateReq req = new BillOptionDutyDateReq();
        req.setAttFileBoId(1000L);
        req.setBillType(UnifyBillEnum.VA);
        req.setStartTime(time("2024-03-09T10:00"));
        req.setEndTime(time("2024-03-09T12:00"));
        // No shift info is handed in, so the service has to look up the roster itself.
        req.setShiftInfo(Collections.emptyList());
        BillOptionDutyDateResp resp = service.getDutyDate(Collections.singletonList(req)).get(0);
        assertFalse(resp.isCorrectMatch());
        assertNull(resp.getDutyDate());
        // The response names NOSHIFT as the reason for failing to match, and carries no duty date.
        assertEquals(ApplyBillDutyDateErrorEnum.NOSHIFT, resp.getErrorEnum());
    }
}
