/*
 * Checks the attendance-file query service against rows built by AttFiles. It covers lookups by
 * employee, id and number, paging over non-current versions, filtering versions by an
 * effective-date window, employee photo paths, and the F7 picker that applies data rules and org
 * grants. Each test first saves its own file versions, then calls the service and compares id
 * sets, so result order is checked only for the paged list.
 */
package kd.wtc.wtbs.business.web.file;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import stubs.platform.Permissions;

class AttFileQueryServiceImplTest extends HostTest {

    private final AttFileQueryServiceImpl service = AttFileQueryServiceImpl.getInstance();

    @Test
    void queriesFilesByEmployeeIdAndPageAndFiltersThemByDates() {
        DynamicObject tag = AttFiles.tag("1");
        // File 1000 gets version 1001 (2024-01-01 to 2024-06-30), version 1002 (from 2024-07-01)
        // and current row 1000. File 2000 gets version 2001 and current row 2000. Employee 12 has
        // a blank photo path, which the image map check below relies on.
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", "/img/11.png"), 100L, tag, "2024-01-01", "2024-07-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 200L, tag, "2024-03-01");

        AttFileQueryParam byEmployee = new AttFileQueryParam(false);
        // With beCurrent set to FALSE the current rows 1000 and 2000 are left out, so employee 11
        // yields exactly its two versions 1001 and 1002.
        byEmployee.setEmployeeSetIds(Collections.singleton(11L));
        byEmployee.setBeCurrent(Boolean.FALSE);
        byEmployee.setProperties("id,boid,bsed");
        assertEquals(ids(1001, 1002), idsOf(service.queryAttFiles(byEmployee)));
        assertEquals("F1000", service.queryOneAttFile("number", 1000L).getString("number"));
        // A null property list still returns the requested rows, here one version of each file.
        assertEquals(ids(1002, 2001), idsOf(service.queryAttFileByIds(null, Arrays.asList(1002L, 2001L))));

        AttFileQueryParam versions = new AttFileQueryParam(false);
        versions.setBeCurrent(Boolean.FALSE);
        // Page index 0 with size 2: the three non-current rows give a total of 3 and two pages,
        // since 3 rows at 2 per page round up to 2.
        Page<DynamicObject> page = service.queryAttFile(versions, 0, 2);
        // This is the one order-sensitive check: the first page holds 1001 and 2001, not 1002.
        assertEquals(Arrays.asList(1001L, 2001L), page.getListRecords().stream().map(dy -> dy.getLong("id"))
                .collect(Collectors.toList()));
        assertEquals(3, page.getTotalRecord());
        assertEquals(2, page.getTotalPage());

        List<DynamicObject> all = service.queryAttFileByIds("id,startdate,enddate,bsed,bsled", Arrays.asList(1001L, 1002L, 2001L));
        // For the window 2024-08-01 to 2024-09-01, 1001 ended on 2024-06-30 and drops out, while
        // 1002 and 2001 run to the system maximum date and overlap it.
        assertEquals(ids(1002, 2001), idsOf(service.filterAttFileByDateRange(all, date("2024-08-01"), date("2024-09-01"))));
        // A null start leaves the window open on the left; with the end at 2024-05-01, 1002
        // (starting 2024-07-01) is the row that drops out.
        assertEquals(ids(1001, 2001), idsOf(service.filterAttFileByDateRange(all, null, date("2024-05-01"))));

        // Employee 11 appears twice in the input yet maps to one entry, and employee 12's blank
        // path is replaced by the default portrait path.
        Map<Long, String> images = service.queryEmployeeImgMap(Arrays.asList(11L, 12L, 11L));
        assertEquals("/img/11.png", images.get(11L));
        assertEquals("/images/pc/emotion/default_person_82_82.png", images.get(12L));
    }

    @Test
    void f7PageKeepsTheLatestEffectingVersionOfEachFileTheUserMaySee() {
        // Registers the wtam app and points wtam_leavebill's attfile field at wtp_attfilebase,
        // matching the app, form and field named in f7Param.
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        MetadataServiceHelper.getDataEntityType("wtam_leavebill").setRefEntity("attfile", "wtp_attfilebase");
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag, "2024-01-01", "2024-07-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 200L, tag, "2024-03-01");
        AttFiles.file(3000L, AttFiles.employee(13L, "E13", ""), 300L, tag, "2024-03-01");
        // a version that starts later is not in effect yet, so the F7 keeps the one before it
        save("wtp_attfilebase", "id", 1003L, "boid", 1000L, "iscurrentversion", Boolean.FALSE, "datastatus", "0",
                "usablestatus", "0", "atttag", tag, "org", 100L, "bsed", date("2030-01-01"), "bsled", date("2999-12-31"),
                "startdate", date("2024-01-01"), "enddate", date("2999-12-31"));
        // User 1's data rule admits orgs 100 and 200, so file 3000 in org 300 is never returned.
        Permissions.setDataRule(1L, "wtp_attfilebase", new QFilter("org", "in", Arrays.asList(100L, 200L)));
        // The org grant covers org 100 alone, which narrows the result only when the parameter
        // asks for an org check.
        Permissions.grantOrgs(1L, "wtam", "wtam_leavebill", "47150e89000000ac", Collections.singleton(100L),
                Collections.emptySet());

        Page<DynamicObject> withOrgs = service.queryAttFileF7WithPerm(f7Param(true), 0, 10);
        Page<DynamicObject> byRuleOnly = service.queryAttFileF7WithPerm(f7Param(false), 0, 10);

        // With the org check, file 1000 is the one file passing both filters, and its version 1002
        // is returned rather than 1003 or current row 1000.
        assertEquals(ids(1002), idsOf(withOrgs.getListRecords()));
        assertEquals(1, withOrgs.getTotalRecord());
        // Without the org check the data rule alone decides, so files 1000 and 2000 each
        // contribute one version.
        assertEquals(ids(1002, 2001), idsOf(byRuleOnly.getListRecords()));
    }

    /**
     * Builds an F7 parameter for the leave bill form's attfile field; the org-check flag is the
     * one value that differs between calls.
     */
    private static AttFileF7QueryParam f7Param(boolean orgAuthCheck) {
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setAppId("wtam");
        param.setFormId("wtam_leavebill");
        param.setPermField("attfile");
        param.setOrgAuthCheck(orgAuthCheck);
        param.setProperties("id,boid,number");
        return param;
    }

    private static Set<Long> ids(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }

    /**
     * Collects into a set so the checks ignore the order in which rows come back.
     */
    private static Set<Long> idsOf(List<DynamicObject> rows) {
        return rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toCollection(HashSet::new));
    }
}
