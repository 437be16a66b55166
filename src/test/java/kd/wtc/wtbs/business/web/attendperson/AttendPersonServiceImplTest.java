/*
 * Tests how AttendPersonServiceImpl turns stored employee rows into dated version sequences. The
 * helpers at the top write plain rows through the platform save service; each test then asks the
 * singleton service for EmployeeInfo over a date range, or groups hand-made row maps into
 * TimeSeqBo per business object. The cases cover versions being cut to the requested range,
 * duplicate ids, one employee failing without stopping the others, and timelines that overlap or
 * leave a gap.
 */
package kd.wtc.wtbs.business.web.attendperson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class AttendPersonServiceImplTest extends HostTest {

    /**
     * Turns ISO text such as 2026-04-01 into a Date through WTCDateUtils, the form the stored date
     * fields take.
     */
    private static Date day(String text) {
        return WTCDateUtils.toDate(LocalDate.parse(text));
    }

    /**
     * Arguments come in field-name/value pairs; an odd count fails on the missing value at i + 1.
     */
    private static void save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Each version row gets boid as its business object, iscurrentversion false and data status 1;
     * the employee number is E followed by the boid.
     */
    private static void employeeVersion(long id, long boId, String name, String bsed, String bsled) {
        save("hrpi_employee", "id", id, "boid", boId, "name", name, "empnumber", "E" + boId, "iscurrentversion", false,
                "datastatus", "1", "bsed", day(bsed), "bsled", day(bsled));
    }

    /**
     * Employment rows are current data with labor relation status 3, which the first test reads
     * back.
     */
    private static void employment(long id, long employee, String start, String end) {
        save("hrpi_empentrel", "id", id, "employee", employee, "startdate", day(start), "enddate", day(end),
                "laborrelstatus", 3L, "iscurrentdata", true);
    }

    @Test
    void buildsTheDatedVersionsOfEachEmployee() {
        // the business row itself is not a version
        save("hrpi_employee", "id", 500L, "boid", 500L, "name", "Now", "iscurrentversion", true, "datastatus", "1",
                "bsed", day("2026-04-01"), "bsled", day("2999-12-31"));
        // Versions 501 and 502 meet at 2026-03-31 and 2026-04-01, so they form a timeline without
        // a gap.
        employeeVersion(501L, 500L, "Before", "2026-01-01", "2026-03-31");
        employeeVersion(502L, 500L, "After", "2026-04-01", "2999-12-31");
        // Version 503 starts in 2027, after the requested range ends on 2026-06-30, so it is not
        // among the versions expected below.
        employeeVersion(503L, 500L, "Later", "2027-01-01", "2999-12-31");
        employment(601L, 500L, "2020-01-01", "2999-12-31");
        save("hrpi_assignmentmag", "id", 701L, "employee", 500L, "assignment", 800L, "isprimary", "1",
                "orgtype", PreDataOtClassify.OTCLASSIFY_ADMINORG, "adminorg", 10L, "startdate", day("2020-01-01"),
                "enddate", day("2999-12-31"), "iscurrentdata", true);
        // employee 510 has overlapping employments, which a timeline refuses
        employeeVersion(511L, 510L, "Other", "2020-01-01", "2999-12-31");
        employment(611L, 510L, "2020-01-01", "2026-06-30");
        // Row 611 runs to 2026-06-30 while 612 starts on 2026-05-01, so May and June are covered
        // twice.
        employment(612L, 510L, "2026-05-01", "2999-12-31");

        // Employee 500 is asked for twice, yet only two infos come back, one for each distinct id.
        List<EmployeeInfo> infos = AttendPersonServiceImpl.getInstance().getEmployeeInfo(Arrays.asList(500L, 510L, 500L),
                day("2026-02-01"), day("2026-06-30"));
        Map<Long, EmployeeInfo> byId = infos.stream().collect(Collectors.toMap(EmployeeInfo::getEmployeeId, info -> info));
        assertEquals(2, infos.size());

        EmployeeInfo info = byId.get(500L);
        assertEquals(Boolean.TRUE, info.getInitSuccess());
        TimeSeqBo<Employee> employee = info.getEmployee();
        // Only 501 and 502 remain: row 500 is the current-version record and 503 lies outside the
        // range.
        assertEquals(Arrays.asList(501L, 502L), employee.getVersions().stream().map(Employee::getId).collect(Collectors.toList()));
        // The switch from Before to After falls exactly on the boundary date of the two versions.
        assertEquals("Before", employee.getVersionByDate(LocalDate.parse("2026-03-31")).getName());
        assertEquals("After", employee.getVersionByDate(LocalDate.parse("2026-04-01")).getName());
        // Employment and assignment come back as timelines that are looked up by date; the
        // assignment map is keyed by assignment id 800.
        assertEquals(3L, info.getEmpEntRelMap().getTimelineInfo(LocalDate.parse("2026-05-01")).getLaborRelStatus());
        assertEquals(10L, info.getAssignmentMagMap().get(800L).getTimelineInfo(LocalDate.parse("2026-05-01")).getAdminorg());

        EmployeeInfo broken = byId.get(510L);
        // Employee 510 fails at the employment stage: its single employee version is still built,
        // and its employment map stays null.
        assertEquals(Boolean.FALSE, broken.getInitSuccess());
        assertEquals("empentrel", broken.getExceptionType());
        assertEquals(1, broken.getEmployee().getVersions().size());
        assertNull(broken.getEmpEntRelMap());

        // A null start date gives an empty list rather than an error.
        assertEquals(Collections.emptyList(), AttendPersonServiceImpl.getInstance().getEmployeeInfo(
                Collections.singletonList(500L), null, day("2026-06-30")));
    }

    @Test
    void aFailingEmployeeVersionStepIsReportedAsTheEmployeeStageAfterAnotherEmployee() {
        employeeVersion(501L, 500L, "Whole", "2020-01-01", "2999-12-31");
        // employee 520 has a gap between its versions, which a time sequence refuses
        employeeVersion(521L, 520L, "Early", "2020-01-01", "2026-02-28");
        // March 2026 is covered by neither version of employee 520.
        employeeVersion(522L, 520L, "Late", "2026-04-01", "2999-12-31");

        List<EmployeeInfo> infos = AttendPersonServiceImpl.getInstance().getEmployeeInfo(Arrays.asList(500L, 520L),
                day("2026-02-01"), day("2026-06-30"));
        Map<Long, EmployeeInfo> byId = infos.stream().collect(Collectors.toMap(EmployeeInfo::getEmployeeId, info -> info));

        // Employee 500 is processed first and still succeeds, so the failure of 520 is recorded
        // only on its own info.
        assertEquals(Boolean.TRUE, byId.get(500L).getInitSuccess());
        assertEquals(Boolean.FALSE, byId.get(520L).getInitSuccess());
        assertEquals("employee", byId.get(520L).getExceptionType());
    }

    @Test
    void groupsPlainRowsIntoVersionsPerBusinessObject() {
        Map<Long, List<Map<String, Object>>> rows = new HashMap<>();
        // Object 10's rows are given latest first; the sequence still resolves each date to the
        // right version.
        rows.put(10L, Arrays.asList(row(12L, "2026-04-01", "2999-12-31", "New Co"), row(11L, "2026-01-01", "2026-03-31", "Old Co")));
        // Objects 20 and 30 break the timeline: 20's versions share June 2026, and 30 leaves
        // 2026-04-01 uncovered.
        rows.put(20L, Arrays.asList(row(21L, "2026-01-01", "2026-06-30", "A"), row(22L, "2026-06-01", "2999-12-31", "B")));
        rows.put(30L, Arrays.asList(row(31L, "2026-01-01", "2026-03-31", "C"), row(32L, "2026-04-02", "2999-12-31", "D")));
        AttendPersonServiceImpl service = AttendPersonServiceImpl.getInstance();

        // genCompany turns each row map into a Company version, and the service assembles those
        // versions into one sequence per business object.
        Map<Long, TimeSeqBo<Company>> companies = service.getTimeSeqBoMap(rows, service::genCompany);
        assertEquals("Old Co", companies.get(10L).getVersionByDate(LocalDate.parse("2026-02-01")).getName());
        assertEquals("New Co", companies.get(10L).getVersionByDate(LocalDate.parse("2026-05-01")).getName());
        // overlapping versions, or versions with a gap between them, cannot be combined: those business objects are left out
        assertEquals(Collections.singleton(10L), companies.keySet());
    }

    /**
     * Builds a row with an id, a validity span from bsed to bsled and a name, as a plain map
     * rather than a stored row.
     */
    private static Map<String, Object> row(long id, String bsed, String bsled, String name) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("bsed", day(bsed));
        row.put("bsled", day(bsled));
        row.put("name", name);
        return row;
    }
}
