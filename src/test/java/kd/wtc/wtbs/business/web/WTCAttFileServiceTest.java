/*
 * Checks attendance-file queries that ask for no permission, and the building of AttFileInfo with
 * its org, person and labor-relation status. File 1000 is created with two dates from 2024-01-01
 * to 2024-07-01. A separate row 1009 of the same file has usablestatus -1 and covers 2023. The
 * employee's current labor relation is what the info reports as status.
 */
package kd.wtc.wtbs.business.web;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

class WTCAttFileServiceTest extends HostTest {

    @Test
    void queriesFilesWithoutPermissionAndBuildsTheirInfo() {
        save("bos_org", "id", 100L, "name", "HQ");
        DynamicObject employee = AttFiles.employee(11L, "E11", "");
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, employee, 100L, tag, "2024-01-01", "2024-07-01");
        // Row 1009 is the discarded one, found by the discard query but not by the normal one.
        save("wtp_attfilebase", "id", 1009L, "boid", 1000L, "usablestatus", "-1", "datastatus", "1", "atttag", tag,
                "startdate", date("2023-01-01"), "enddate", date("2023-12-31"), "bsed", date("2023-01-01"),
                "bsled", date("2023-12-31"));
        DynamicObject working = save("hbss_laborrelstatus", "name", "working");
        // A current labor relation for employee 11 whose status is the saved working row.
        save("hrpi_empentrel", "employee", 11L, "iscurrentdata", "1", "laborrelstatus", working);

        // the user holds no permission at all, and these queries do not ask for any
        List<DynamicObject> upToMay = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(
                Collections.singleton(1000L), date("2024-05-01"));
        List<DynamicObject> inYear = WTCAttFileService.queryAttFilesWithOutAuthCheck(Collections.singletonList(11L),
                date("2024-01-01"), date("2024-12-31"));
        List<AttFileInfo> infos = WTCAttFileService.queryAttFileInfoByIds(Arrays.asList(1002L));

        // For 2024-05-01 only version 1001 comes back, and discarded 1009 does not.
        assertEquals(Collections.singletonList(1001L), upToMay.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        assertEquals(3, inYear.size());
        // The discard query, with null as its second argument, returns row 1009.
        assertEquals(1009L, WTCAttFileService.queryDiscardAttFilesByAttFileBoIds(Collections.singleton(1000L), null)
                .get(0).getLong("id"));
        AttFileInfo info = infos.get(0);
        assertEquals(1002L, info.getAttFile().getVid());
        assertEquals(1000L, info.getAttFile().getBoid());
        assertEquals("HQ", info.getAttFile().getOrg().getName());
        assertEquals("E11", info.getAttPerson().getNumber());
        // The employee's empty head image is replaced by the default picture path.
        assertEquals("/images/pc/emotion/default_person_82_82.png", info.getAttPerson().getHeadsculpture());
        assertEquals(id(working), info.getAttPerson().getLaborRelStatus().getBoid());
    }

    @Test
    void aFileOfAnEmployeeVersionGetsTheEmployeesLaborRelationStatus() {
        save("bos_org", "id", 100L, "name", "HQ");
        AttFiles.employee(12L, "E12", "");
        // Version 21 of employee 12 is not current, and the file is linked to this version.
        DynamicObject version = save("hrpi_employee", "id", 21L, "boid", 12L, "number", "E12", "empnumber", "E12",
                "name", "empE12", "headsculpture", "", "iscurrentversion", Boolean.FALSE);
        AttFiles.file(2000L, version, 100L, AttFiles.tag("1"), "2024-01-01");
        DynamicObject working = save("hbss_laborrelstatus", "name", "working");
        save("hrpi_empentrel", "employee", 12L, "iscurrentdata", "1", "laborrelstatus", working);

        AttFileInfo info = WTCAttFileService.queryAttFileInfoByIds(Arrays.asList(2001L)).get(0);

        // The labor relation is stored against employee 12, not version 21, and is still found, so
        // the lookup goes from version to employee.
        assertEquals(id(working), info.getAttPerson().getLaborRelStatus().getBoid());
    }
}
