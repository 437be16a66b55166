/*
 * Tests HRAuthService's F7 filter for an entity published to another app, stepping through the app
 * switch, a view grant with a data rule, and a super user. The Permissions stub gives each grant
 * to user 1. A second test reads the auth fields of a file version through both batch and
 * single-object paths and checks that they agree.
 */
package kd.wtc.wtbs.business.auth;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFiles;
import stubs.platform.Permissions;

class HRAuthServiceTest extends HostTest {

    @Test
    void f7FilterOrsTheRulesOfTheAppsTheEntityIsPublishedTo() {
        save("bos_devportal_bizapp", "id", "1WTBD", "number", "wtbd");
        // The shift entity belongs to app 1WTBD but is published to 1WTAM, so rules from either
        // app may apply.
        MainEntityType shiftType = MetadataServiceHelper.getDataEntityType("wtbd_shift");
        shiftType.setAppId("1WTBD");
        PermissionControlType published = new PermissionControlType();
        published.setPublishApps(Collections.singletonList("1WTAM"));
        shiftType.setPermissionControlType(published);
        // Two shifts, in orgs 100 and 200. numbers shows which of them a filter lets through.
        save("wtbd_shift", "number", "S1", "org", 100L);
        save("wtbd_shift", "number", "S2", "org", 200L);
        HRAuthService service = HRAuthService.getInstance();

        // the switch of the wtbd app is off until set
        assertFalse(service.getF7PermQFilterByDataRule("wtbd_shift").isPresent());
        SystemParamServiceHelper.setAppCustomParameter("1WTBD", HRAuthService.PARAM_RETRIEVAL_CONFIG_F7_AUTH_ENABLE, "true");
        // no view right in either app: nothing matches
        assertEquals(Collections.emptyList(), numbers(service.getF7PermQFilterByDataRule("wtbd_shift").get()));

        Permissions.grantView(1L, "1WTBD", "wtbd_shift");
        Permissions.setDataRule(1L, "wtbd_shift", new QFilter("org", "=", 100L));
        // The view right in 1WTBD with the rule org = 100 lets only S1 through.
        assertEquals(Collections.singletonList("S1"), numbers(service.getF7PermQFilterByDataRule("wtbd_shift").get()));

        Permissions.grantSuperUser(1L);
        // A super user gets no filter at all, shown by the empty Optional.
        assertFalse(service.getF7PermQFilterByDataRule("wtbd_shift").isPresent());
    }

    @Test
    void authFieldsOfAFileComeFromItsVersionAndPerson() {
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01");

        // getAttFileAuthList takes version ids. 1001 is the version of file 1000.
        Map<String, Object> fields = HRAuthUtil.getAuthFieldByAttFileBatch(AttFileF7Utils.getAttFileAuthList(
                Collections.singletonList(1001L))).get(0);
        DynamicObject file = QueryServiceHelper.queryOne("wtp_attfilebase", HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY,
                new QFilter[]{new QFilter("id", "=", 1001L)});

        assertEquals(1001L, fields.get("attFileId"));
        assertEquals(1000L, fields.get("attFileBoId"));
        assertEquals(100L, fields.get("org"));
        assertEquals(11L, fields.get("employee.id"));
        // The batch and single-object paths must agree on the tag. The single path calls the
        // person's id attPersonId.
        assertEquals(fields.get("attTagId"), HRAuthUtil.getAuthFieldByAttFileDyn(file).get("attTagId"));
        assertEquals(11L, HRAuthUtil.getAuthFieldByAttFileDyn(file).get("attPersonId"));
    }

    /**
     * Runs a query on the shift numbers with the given filter and returns the numbers that pass,
     * in query order.
     */
    private static List<String> numbers(QFilter filter) {
        return QueryServiceHelper.query("wtbd_shift", "number", new QFilter[]{filter}).stream()
                .map(dy -> dy.getString("number")).collect(Collectors.toList());
    }
}
