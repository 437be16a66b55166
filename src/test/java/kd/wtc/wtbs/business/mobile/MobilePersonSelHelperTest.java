/*
 * Exercises the mobile person picker and scheme matching against attendance files saved through
 * AttFiles. The picker takes a UserCustomParam naming the app, permission entity and field, the
 * page size and the filters, and returns a page of file rows. getFileF7Result turns those rows
 * into maps keyed by field name, and boids reduces them to sorted file ids. Scheme matching gives
 * each current file version one scheme of a workspace by the schemes' file-range rules, or lets a
 * registered plugin choose among the matches.
 */
package kd.wtc.wtbs.business.mobile;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchExtPlugin;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;
import stubs.platform.Permissions;

/** The mobile person picker searching files by name, and files matched to mobile schemes. */
class MobilePersonSelHelperTest extends HostTest {

    @Test
    void findsTheFilesOfBothPeopleWhoShareTheSearchedNameWithTheirHeadPictures() {
        DynamicObject tag = AttFiles.tag("1");
        // Files 1000 and 2000 belong to two employees who share one name, so a name search finds
        // both; 3000 belongs to someone else. Only employee 11 has a picture path.
        AttFiles.file(1000L, named(AttFiles.employee(11L, "E11", "/img/11.png"), "张三"), 100L, tag, "2024-01-01");
        AttFiles.file(2000L, named(AttFiles.employee(12L, "E12", ""), "张三"), 100L, tag, "2024-01-01");
        AttFiles.file(3000L, named(AttFiles.employee(13L, "E13", ""), "李四"), 100L, tag, "2024-01-01");
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        Permissions.grantAllOrgs(1L, "wtam", "wtam_leavebill", "47150e89000000ac");
        UserCustomParam search = new UserCustomParam();
        search.setSearchContent("张三");
        search.setAppId("wtam");
        search.setAuthEntity("wtam_leavebill");
        search.setAuthField("attfile");
        search.setPageSize(10);
        MobilePersonSelHelper helper = MobilePersonSelHelper.getInstance();

        Page<DynamicObject> page = helper.getAttFileF7ByName(search);
        Map<String, Map<String, String>> byFile = helper.getFileF7Result(page.getListRecords()).stream()
                .collect(Collectors.toMap(row -> row.get("boid"), row -> row));

        // The total counts matching files, here two.
        assertEquals(2, page.getTotalRecord());
        assertEquals(Arrays.asList("1000", "2000"), byFile.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("张三", byFile.get("2000").get("textname"));
        assertEquals("/img/11.png", byFile.get("1000").get("BILL_SELECT_PERSON_HEAD"));
        // An employee with an empty picture path gets the default head image.
        assertEquals("/images/pc/emotion/default_person_82_82.png", byFile.get("2000").get("BILL_SELECT_PERSON_HEAD"));
    }

    @Test
    void leavesOutTheCurrentUsersOwnFileUnlessAskedAndKeepsToTheGivenPersonAndOrg() {
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag, "2024-01-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 100L, tag, "2024-01-01");
        AttFiles.file(3000L, AttFiles.employee(13L, "E13", ""), 200L, tag, "2024-01-01");
        // Employee 11, who owns file 1000, is linked to user 1, making 1000 the current user's own
        // file.
        save("hrpi_personuserrel", "employee", 11L, "user", 1L, "enable", "1");
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        Permissions.grantAllOrgs(1L, "wtam", "wtam_leavebill", "47150e89000000ac");

        // Without a user id, file 1000 is dropped unless containCurrentUser is set. With user id
        // 11 only that person's file appears, and none when it is excluded. Org 200 keeps only
        // file 3000.
        assertEquals(Arrays.asList("2000", "3000"), boids(search(null, false, null)));
        assertEquals(Arrays.asList("1000", "2000", "3000"), boids(search(null, true, null)));
        assertEquals(Collections.singletonList("1000"), boids(search("11", true, null)));
        assertEquals(Collections.emptyList(), boids(search("11", false, null)));
        assertEquals(Collections.singletonList("3000"), boids(search(null, true, 200L)));
    }

    /** A wtam leave-bill search for the person (employee id as text) in the org, with or without the current user. */
    private static UserCustomParam search(String userId, boolean containCurrentUser, Long orgId) {
        UserCustomParam search = new UserCustomParam();
        search.setUserId(userId);
        search.setContainCurrentUser(containCurrentUser);
        search.setOrgId(orgId);
        search.setAppId("wtam");
        search.setAuthEntity("wtam_leavebill");
        search.setAuthField("attfile");
        search.setPageSize(10);
        return search;
    }

    /**
     * With page size 10 the first page holds every file saved here.
     */
    private static List<String> boids(UserCustomParam search) {
        MobilePersonSelHelper helper = MobilePersonSelHelper.getInstance();
        return helper.getFileF7Result(helper.getAttFileF7ByName(search).getListRecords()).stream()
                .map(row -> row.get("boid")).sorted().collect(Collectors.toList());
    }

    @Test
    void givesEachFileTheNewestSchemeWhoseConditionsItMeetsOrThePluginsChoice() {
        // Admin org 10 has child 11, and org 20 stands apart; the department rule below takes 10
        // and anything under it.
        save("haos_adminorghr", "id", 10L, "boid", 10L, "number", "01", "bsed", date("2000-01-01"), "bsled", date("2999-12-31"));
        save("haos_adminorghr", "id", 11L, "boid", 11L, "number", "0101", "parentorg", 10L, "bsed", date("2000-01-01"),
                "bsled", date("2999-12-31"));
        save("haos_adminorghr", "id", 20L, "boid", 20L, "number", "02", "bsed", date("2000-01-01"), "bsled", date("2999-12-31"));
        // byOrg, made on 2024-01-01, matches files whose org is 100 or 300. underDept, made on
        // 2024-02-01 and so newer, matches files whose affiliated admin org is 10 or lies under
        // it.
        long byOrg = scheme("2024-01-01", "{\"conditionList\":[{\"name\":\"c1\",\"param\":\"attfilebase.wtp_attfilebase.org.id\","
                + "\"paramType\":\"basedata\",\"operators\":\"in\",\"value\":\"100,300\"}],\"conditionExpressStr\":\"c1\"}");
        long underDept = scheme("2024-02-01", "{\"conditionList\":[{\"name\":\"c1\",\"param\":"
                + "\"attfilebase.wtp_attfilebase.affiliateadminorg.id\",\"paramType\":\"adminOrg\","
                + "\"operators\":\"is_or_is_sub\",\"value\":\"10\",\"objectId\":\"10\"}]}");
        MetadataServiceHelper.getDataEntityType("wtp_attfilebase").setRefEntity("affiliateadminorg", "haos_adminorghrf7");
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag, "2024-01-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 200L, tag, "2024-01-01");
        AttFiles.file(3000L, AttFiles.employee(13L, "E13", ""), 300L, tag, "2024-01-01");
        AttFiles.file(4000L, AttFiles.employee(14L, "E14", ""), 400L, tag, "2024-01-01");
        // Departments: file 1000 is in org 20, 2000 in 11 (under 10), 3000 in 10 and 4000 in 20.
        Map<Long, Long> deptOf = new HashMap<>();
        deptOf.put(1000L, 20L);
        deptOf.put(2000L, 11L);
        deptOf.put(3000L, 10L);
        deptOf.put(4000L, 20L);
        // Only current versions are loaded, changed and saved, then reloaded with boid for
        // matching.
        DynamicObject[] files = BusinessDataServiceHelper.load("wtp_attfilebase", "id,org,affiliateadminorg",
                new QFilter[]{new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        Arrays.stream(files).forEach(file -> file.set("affiliateadminorg", deptOf.get(file.getLong("id"))));
        SaveServiceHelper.save(files);
        List<DynamicObject> fileList = Arrays.asList(BusinessDataServiceHelper.load("wtp_attfilebase",
                "id,boid,org,affiliateadminorg", new QFilter[]{new QFilter("iscurrentversion", "=", Boolean.TRUE)}));

        // Tracing the files: 1000 has org 100 but department 20, so it gets byOrg. 2000 sits under
        // 10, so it gets underDept. 3000 meets both rules and takes the newer underDept. 4000
        // meets neither and maps to 0. The ws2 schemes do not apply, despite being newer.
        Map<Long, Long> matched = MobileSchemeServiceHelper.batchMatchMobileScheme(fileList, "ws1");
        // The plugin returns the last of the matching ids, or null when none match. Matches are
        // listed newest first, so 3000 now gets byOrg, while 4000 still gets 0.
        WTCPluginProxyFactory.register("kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchExtPlugin",
                (ISchemeMatchExtPlugin) (scene, fileId, schemeIds, schemes) -> schemeIds == null ? null
                        : schemeIds.get(schemeIds.size() - 1));
        Map<Long, Long> chosen = MobileSchemeServiceHelper.batchMatchMobileScheme(fileList, "ws1");

        assertEquals(Arrays.asList(underDept, byOrg), new ArrayList<>(
                MobileSchemeServiceHelper.getAllMobileSchemeWithWorkspace("ws1").keySet()));
        assertEquals(byOrg, matched.get(1000L));
        assertEquals(underDept, matched.get(2000L));
        assertEquals(underDept, matched.get(3000L));
        assertEquals(0L, matched.get(4000L));
        assertEquals(byOrg, chosen.get(3000L));
        assertEquals(underDept, chosen.get(2000L));
        assertEquals(0L, chosen.get(4000L));
    }

    /** A valid scheme of workspace ws1 made on the day with its file rule, beside a later ws2 scheme whose empty rule takes any file. */
    private static long scheme(String createTime, String rule) {
        // Each call also saves a ws2 scheme dated 2030 with an empty range, so by the end there
        // are two.
        save("wtp_mobilescheme", "workspace", "ws2", "status", "C", "enable", "1", "createtime", date("2030-01-01"),
                "attfilebaserange", "");
        return StoreRows.id(save("wtp_mobilescheme", "workspace", "ws1", "status", "C", "enable", "1",
                "createtime", date(createTime), "attfilebaserange", rule));
    }

    /**
     * Sets the name on the given object and returns it for chaining; nothing is saved here.
     */
    private static DynamicObject named(DynamicObject employee, String name) {
        employee.set("name", name);
        return employee;
    }
}
