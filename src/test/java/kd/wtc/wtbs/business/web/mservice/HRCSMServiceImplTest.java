/*
 * Exercises HRCSMServiceImpl in three areas: data rules and authorized org sets for a user, prompt
 * texts read and filled through PromptService, and privacy relations, execution status and
 * statement signing. Each test saves its own rows and permission settings before calling the
 * service. It then reads the outcome back from the returned values or from the stored rows.
 */
package kd.wtc.wtbs.business.web.mservice;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.prompt.PromptService;
import stubs.platform.Permissions;

/** Data rules, prompt texts and privacy signing through the hrcs stand-in. */
class HRCSMServiceImplTest extends HostTest {

    /**
     * The same permission item value is passed to every rule and org call and to the org grant, so
     * lookups and grants refer to one item.
     */
    private static final String ITEM = "47150e89000000ac";

    @Test
    void dataRulesAndAuthorizedOrgs() {
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        // Setting the entity's app to wtp is what lets the blank app id given to
        // getDataRuleForBdProp be resolved.
        MetadataServiceHelper.getDataEntityType("wtp_attfilebase").setAppId("wtp");
        // The org property refers to haos_adminorghr, so the rule set on that entity is the one
        // returned for the org property.
        MetadataServiceHelper.getDataEntityType("wtp_attfilebase").setRefEntity("org", "haos_adminorghr");
        DynamicObject a = save("wtp_attfilebase", "number", "F1", "org", 900L);
        DynamicObject b = save("wtp_attfilebase", "number", "F2", "org", 910L);
        QFilter ownOrg = new QFilter("org", "=", 900L);
        // The rule is set for user 1 only, so user 2 has none.
        Permissions.setDataRule(1L, "wtp_attfilebase", ownOrg);
        Permissions.setDataRule(1L, "haos_adminorghr", new QFilter("number", "like", "A%"));

        HRCSMServiceImpl service = HRCSMServiceImpl.getInstance();
        assertEquals(ownOrg.toString(), service.getDataRule(1L, "wtp", "wtp_attfilebase", ITEM, null).toString());
        // A user with no rule gets null rather than an empty filter.
        assertNull(service.getDataRule(2L, "wtp", "wtp_attfilebase", ITEM, null));
        // a blank app id is taken from the entity's app; the rule is the one on the property's base data
        assertEquals("number like A%", service.getDataRuleForBdProp(1L, "", "wtp_attfilebase", "org", ITEM, null).toString());
        // Each row found by the given filter maps to whether it also meets user 1's rule: F1 in
        // org 900 does, and F2 in org 910 does not.
        Map<Object, Boolean> matched = service.matchDataRule(1L, "wtp", "wtp_attfilebase", ITEM,
                new QFilter("number", "in", Arrays.asList("F1", "F2")), null);
        assertEquals(Boolean.TRUE, matched.get(a.getPkValue()));
        assertEquals(Boolean.FALSE, matched.get(b.getPkValue()));

        Permissions.grantOrgs(1L, "wtp", "wtp_attfilebase", ITEM, Collections.singleton(900L), Collections.emptySet());
        // No user id is passed here, yet the grant made for user 1 is what comes back, without
        // all-org permission.
        AuthorizedOrgResult orgs = service.getAuthorizedAdminOrgSet("wtp", "wtp_attfilebase", ITEM, "org");
        assertFalse(orgs.isHasAllOrgPerm());
        assertEquals(Collections.singletonList(900L), orgs.getHasPermOrgs());
        assertFalse(service.isIgnoreEntityDataRule("wtp", "wtp_attfilebase"));
        // Once the entity's data rule is marked as ignored, the check flips to true.
        Permissions.ignoreDataRule("wtp", "wtp_attfilebase");
        assertTrue(service.isIgnoreEntityDataRule("wtp", "wtp_attfilebase"));
        // The org list that includes sub-orgs still holds 900 alone.
        assertEquals(Collections.singletonList(900L),
                service.getAuthorizedAdminOrgsWithSub(1L, "wtp", "wtp_attfilebase", ITEM, "org").getHasPermOrgs());
    }

    @Test
    void promptTextsThroughPromptService() {
        // The enabled prompt has placeholders filled from the model's fields. The second prompt,
        // with enable 0, must not appear in any result.
        DynamicObject prompt = save("hrcs_prompt", "promptform", "wtp_attfilebase", "promptfield", "name",
                "content", "File of ${name} (${number})", "enable", "1", "seq", 1);
        save("hrcs_prompt", "promptform", "wtp_attfilebase", "promptfield", "name", "content", "old", "enable", "0", "seq", 2);
        DynamicObject file = row("wtp_attfilebase", "name", "Zhang", "number", "F1");

        // The single result shows that the disabled prompt is left out and that ${name} and
        // ${number} were filled from the file row.
        assertEquals(Collections.singletonList("File of Zhang (F1)"),
                PromptService.queryPromptForString("wtp_attfilebase", "name", file));
        Map<String, Set<String>> fields = new HashMap<>();
        // org has no prompt row; it is requested to show that fields without prompts leave no key.
        fields.put("wtp_attfilebase", new LinkedHashSet<>(Arrays.asList("name", "org")));
        Map<String, DynamicObject> models = Collections.singletonMap("wtp_attfilebase", file);
        // The content query returns the raw template, while the for-string query below returns it
        // filled.
        assertEquals(Collections.singleton("File of ${name} (${number})"),
                PromptService.batchQueryPromptContent(fields, models).get("wtp_attfilebase").get("name"));
        assertEquals(Collections.singleton("File of Zhang (F1)"),
                PromptService.batchQueryPromptForString(fields, models).get("wtp_attfilebase").get("name"));
        assertFalse(PromptService.batchQueryPromptForString(fields, models).get("wtp_attfilebase").containsKey("org"));
        assertEquals("File of ${name} (${number})", PromptService.getPromptContentById(id(prompt)));
        // An id with no prompt row gives an empty string rather than null.
        assertEquals("", PromptService.getPromptContentById(0L));
    }

    @Test
    void privacyRelationsExecutionAndSigning() {
        // One privacy relation for the wtp app and employee subjects.
        save("hrcs_privacyrelation", "bizappid", "wtp", "datasubjectidtype", "employee", "statement", 7L);
        DynamicObject exec = save("hrcs_privacyexec", "bizappid", "wtp", "datasubjectidtype", "employee",
                "datasubjectid", "101", "execstatus", "1");
        // A second pending execution, for subject 201, checks that the batch update touches only
        // the subjects it is given.
        save("hrcs_privacyexec", "bizappid", "wtp", "datasubjectidtype", "employee", "datasubjectid", "201", "execstatus", "1");
        DynamicObject statement = save("hrcs_privacystatement", "number", "PS1", "name", "Attendance data", "bizappid", "wtp",
                "enable", "1");
        HRCSMServiceImpl service = HRCSMServiceImpl.getInstance();

        assertEquals(1, service.getPrivacyRelation("wtp", "employee").length);
        Object[] done = service.setExecStatueCompletedBatch("wtp", "employee", Collections.singletonList("101"), new Date());
        // The returned array holds the primary key of each updated execution row, here the row for
        // 101 alone.
        assertEquals(Collections.singletonList(exec.getPkValue()), Arrays.asList(done));
        // Completion changes execstatus from 1 to 2 in the stored row.
        assertEquals("2", QueryServiceHelper.queryOne("hrcs_privacyexec", "execstatus",
                new QFilter[]{new QFilter("datasubjectid", "=", "101")}).getString("execstatus"));

        Map<String, Object> query = Collections.singletonMap("bizAppId", "wtp");
        // Before signing, the first listed statement is not signed.
        assertEquals(Boolean.FALSE, firstSigned(service.getPrivacySigningList(query)));
        Map<String, Object> sign = new HashMap<>();
        sign.put("statement", statement.getPkValue());
        // Signing by statement primary key reports a count of one signed statement.
        assertEquals(1, service.signPrivacy(Collections.singletonList(sign)).get("count"));
        assertEquals(Boolean.TRUE, firstSigned(service.getPrivacySigningList(query)));
    }

    @SuppressWarnings("unchecked")
    private static Object firstSigned(Map<String, Object> list) {
        return ((List<Map<String, Object>>) list.get("data")).get(0).get("signed");
    }
}
