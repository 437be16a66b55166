/*
 * Tests EvaluationServiceHelper's duty-shift queries for one employee, once by employee id and
 * once by file boid, over 2024-03-01 to 2024-03-03. The file starts on 2024-03-02, and roster rows
 * exist for all three days, with no shift on the third. Shift 500 has a dated version 501 that
 * links clock rule 700, whose version 701 is in force. The test checks the date attribute, date
 * type and shift version of a day, what is left out on each path, and the clock rule version per
 * day.
 */
package kd.wtc.wtbs.business.web.evaluation;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;

class EvaluationServiceHelperTest extends HostTest {

    @Test
    void dutyShiftsOfEmployeesCarryTheShiftAndRuleVersionsOfTheDay() {
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-03-02");
        // The date property id 1 is what every roster row references; the test expects it to be
        // read as a work day.
        save("wtbd_dateproperty", "id", 1L, "number", "1");
        long workType = (Long) save("wtbd_datetype", "number", "WD", "name", new OrmLocaleValue("work")).getPkValue();
        save("wtbd_shift", "id", 500L, "boid", 500L, "iscurrentversion", Boolean.TRUE, "name", "day");
        // Version 501 of shift boid 500 is in force from 2024-01-01 and names clock rule boid 700.
        save("wtbd_shift", "id", 501L, "boid", 500L, "iscurrentversion", Boolean.FALSE, "datastatus", "1", "name", "day v1",
                "clockrule", 700L, "bsed", date("2024-01-01"), "bsled", date("2999-12-31"));
        // Version 701 of clock rule 700 covers the same range, so it is the version in force on
        // every roster day.
        save("wtbd_takecardrule", "id", 701L, "boid", 700L, "iscurrentversion", Boolean.FALSE, "datastatus", "1",
                "bsed", date("2024-01-01"), "bsled", date("2999-12-31"));
        HRBaseServiceHelper rosters = new HRBaseServiceHelper("wts_personroster");
        // the first day lies before the file starts, so it is not a duty shift of the employee
        for (String day : new String[]{"2024-03-01", "2024-03-02", "2024-03-03"}) {
            rosters.saveOne(row("wts_personroster", "attfilebase", 1000L, "employee", 11L,
                    "rosterdate", date(day), "rostertype", "0", "shift", day.endsWith("3") ? 0L : 500L, "dateproperty", 1L,
                    "datetype", workType, "iscurrentversion", Boolean.TRUE));
        }

        DutyShiftResponse byEmployee = EvaluationServiceHelper.getDutyShifts(Collections.singletonList(11L),
                date("2024-03-01"), date("2024-03-03"));
        DutyShiftQueryResponse byFile = (DutyShiftQueryResponse) EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
                Collections.singleton(1000L), date("2024-03-01"), date("2024-03-03"));

        Map<Long, DutyShift> days = byEmployee.getDutyShiftOfFileMap().get(11L);
        // Two days stay for the employee; the assertion below shows that 2024-03-01, before the
        // file starts, is not among them.
        assertEquals(2, days.size());
        DutyShift second = byEmployee.getDutyShift(11L, date("2024-03-02")).get();
        assertEquals(DateAttribute.WORKDAY, second.getDateAttribute());
        assertEquals("work", second.getDateTypeModel().getName());
        // The duty shift carries the dated version 501 in force that day, not the current row 500.
        assertEquals(501L, (long) second.getShiftVid());
        assertEquals("day v1", byEmployee.getCurrShiftHis(11L, date("2024-03-02")).get().getName());
        assertFalse(byEmployee.getDutyShift(11L, date("2024-03-01")).isPresent());
        // by file, the day without a shift is dropped; the rule version is the one in force that day
        assertEquals(2, byFile.getDutyShiftMap().get(1000L).size());
        assertEquals(701L, byFile.getTakeCardRuleVid(1000L, date("2024-03-01")));
        // The day with shift 0 has no clock rule, so its version id comes back as 0.
        assertEquals(0L, byFile.getTakeCardRuleVid(1000L, date("2024-03-03")));
    }
}
