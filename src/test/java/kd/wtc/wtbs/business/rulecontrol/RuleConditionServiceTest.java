/*
 * Checks that the rule condition service routes values either to a custom control or to the
 * platform rule control, picks the scene rule by explicit id, then by create org, then by the
 * default rule, and that the helper clears conditions outside their rule and localises display
 * texts. Use configs and scene rules are saved rows, and the form view records what is sent to the
 * controls.
 */
package kd.wtc.wtbs.business.rulecontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.RecordingFormView;

class RuleConditionServiceTest extends HostTest {

    private static final String FORM = "wtp_otrule";

    /**
     * An empty `hrcontrolnumber` means the config has no platform control. Configs are saved as
     * not enabled, so the test can see which ones the service switches on.
     */
    private static DynamicObject useCfg(String number, String hrControlNumber) {
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("wtbd_sceneusecfg");
        cfg.set("applyentity", FORM);
        cfg.set("number", number);
        cfg.set("hrcontrolnumber", hrControlNumber);
        cfg.set("isenable", "0");
        SaveServiceHelper.save(new DynamicObject[]{cfg});
        return cfg;
    }

    /** A rule of the scene, enabled, listing the use configs and applying to the orgs. */
    private static DynamicObject rule(String enable, Long[] orgIds, DynamicObject... useCfgs) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("wtbd_scenerulecfg");
        rule.set("enable", enable);
        // Each use config is linked by primary key in `usecfg`, and each org becomes an
        // `applyscope` row. No orgs at all makes the rule a default.
        for (DynamicObject cfg : useCfgs) {
            rule.getDynamicObjectCollection("usecfg").addNew().set("fbasedataid", cfg.getPkValue());
        }
        for (Long orgId : orgIds) {
            rule.getDynamicObjectCollection("applyscope").addNew().set("applyorg", orgId);
        }
        SaveServiceHelper.save(new DynamicObject[]{rule});
        return rule;
    }

    private static RecordingFormView view(long createOrgId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM);
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(FORM);
        // The create org on the form data is what org-based rule selection reads.
        data.set("createorg", createOrgId);
        return new RecordingFormView(parameter, data);
    }

    @Test
    void valuesGoToTheCustomControlOrToThePlatformRuleControl() {
        DynamicObject custom = useCfg("ctlA", "");
        DynamicObject platform = useCfg("ctlB", "hrB");
        DynamicObject sceneRule = rule("1", new Long[]{100L}, custom, platform);
        // the form's metadata is extended, so its platform rule control stays in use
        DynamicObject meta = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        meta.set("number", FORM);
        SaveServiceHelper.save(new DynamicObject[]{meta});
        DynamicObject extension = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        extension.set("number", FORM + "_ext");
        extension.set("masterid", meta.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{extension});
        RecordingFormView view = view(100L);
        TargetCondition hrControl = new TargetCondition("hrB");
        view.addControl(hrControl);

        // The value gives no rule id, so the enabled rule applying to org 100 is chosen. The
        // replace map rewrites the `hrpi_employee` prefix in params to `wtp_attfilebase`.
        RuleConditionService serviceA = RuleConditionService.getInstance("ctlA").setView(view);
        serviceA.setReplaceText(Collections.singletonMap("hrpi_employee", "wtp_attfilebase"));
        serviceA.setValue("{\"conditionRuleId\":\"\",\"conditionList\":[{\"param\":\"hrpi_employee.name\"}]}");
        String value = serviceA.getValue();
        assertEquals(String.valueOf(sceneRule.getPkValue()), JSON.parseObject(value).getString("conditionRuleId"));
        assertTrue(value.contains("wtp_attfilebase.name"));
        // not yet inited: nothing was sent to the custom control
        assertNull(view.getControlMetadata("ctlA"));
        // a config without a platform control switched to the custom control, also in the store
        assertTrue(new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("wtbd_sceneusecfg")
                .loadSingle(custom.getPkValue()).getBoolean("isenable"));
        assertFalse(new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("wtbd_sceneusecfg")
                .loadSingle(platform.getPkValue()).getBoolean("isenable"));

        // Once the control is marked as inited, `clear` and the page state are sent as control
        // metadata. The page state is sent upper-cased.
        RuleCusCacheService.cacheInitStatus(view, "ctlA", true);
        serviceA.clear();
        assertEquals(Collections.singletonMap("clearAll", true), view.getControlMetadata("ctlA"));
        serviceA.setPageState("view");
        assertEquals(Collections.singletonMap("pageState", "VIEW"), view.getControlMetadata("ctlA"));

        RuleConditionService serviceB = RuleConditionService.getInstance("ctlB").setView(view);
        serviceB.setValue("{\"conditionList\":[]}");
        // For a config with a platform control, the value is passed straight to that control and
        // read back from it.
        assertEquals("{\"conditionList\":[]}", hrControl.getValue());
        assertEquals("{\"conditionList\":[]}", serviceB.getValue());
        serviceB.setPageState("view");
        // The platform control gets the page state as given, in lower case.
        assertEquals("view", hrControl.getPageState());
        // Control keys are listed in the order the services registered them.
        assertEquals(Arrays.asList("ctlA", "ctlB"), RuleCusCacheService.getAllControlKey(view));
    }

    @Test
    void configsAreChosenByRuleIdThenCreateOrgThenDefault() {
        DynamicObject cfg = useCfg("ctl", "");
        // All three rules share the config: one enabled for org 200, one disabled for org 100, and
        // one enabled default with no orgs.
        DynamicObject orgRule = rule("1", new Long[]{200L}, cfg);
        DynamicObject disabledRule = rule("0", new Long[]{100L}, cfg);
        DynamicObject defaultRule = rule("1", new Long[0], cfg);

        RecordingFormView view = view(100L);
        RuleConditionService service = RuleConditionService.getInstance("ctl").setView(view);
        service.setValue("{}");
        // For org 100 the only rule is disabled, so the enabled default is chosen.
        assertEquals(String.valueOf(defaultRule.getPkValue()), RuleCusCacheService.getConditionRuleId(view, "ctl"));

        RecordingFormView orgView = view(200L);
        RuleConditionService.getInstance("ctl").setView(orgView).setValue("{}");
        assertEquals(String.valueOf(orgRule.getPkValue()), RuleCusCacheService.getConditionRuleId(orgView, "ctl"));

        RecordingFormView editView = view(100L);
        RuleConditionService.getInstance("ctl").setView(editView)
                .setValue("{\"conditionRuleId\":\"" + disabledRule.getPkValue() + "\"}");
        // An explicit rule id is used even though that rule is disabled.
        assertEquals(String.valueOf(disabledRule.getPkValue()), RuleCusCacheService.getConditionRuleId(editView, "ctl"));
    }

    @Test
    void theHelperClearsConditionsOutsideTheirRuleAndLocalisesDisplayTexts() {
        DynamicObject cfg = useCfg("ctl", "");
        DynamicObject rule = rule("1", new Long[0], cfg);
        DynamicObject field = BusinessDataServiceHelper.newDynamicObject("wtbd_scenefieldcfg");
        field.set("number", "level");
        field.set("type", "string");
        SaveServiceHelper.save(new DynamicObject[]{field});
        DynamicObject entry = rule.getDynamicObjectCollection("entryentity").addNew();
        entry.set("inputnumber", "emp");
        // The rule's entry `emp` holds the field `level`, so `emp.level` is a condition the rule
        // allows.
        entry.getDynamicObjectCollection("subentryentity").addNew().set("fieldid", field);
        SaveServiceHelper.save(new DynamicObject[]{rule});

        RecordingFormView view = view(100L);
        RuleConditionService service = RuleConditionService.getInstance("ctl").setView(view);
        service.setValue("{\"conditionRuleId\":\"" + rule.getPkValue() + "\",\"conditionList\":[{\"param\":\"emp.level\"}]}");
        assertFalse(RuleCusControlHelper.checkRetrievalRuleDeletedOrOrgChanged(view));
        service.setValue("{\"conditionRuleId\":\"" + rule.getPkValue() + "\",\"conditionList\":[{\"param\":\"emp.grade\"}]}");
        // `emp.grade` is not in the rule, so the check reports a change and the stored value is
        // cleared to an empty string.
        assertTrue(RuleCusControlHelper.checkRetrievalRuleDeletedOrOrgChanged(view));
        assertEquals("", service.getValue());

        String shown = RuleCusControlHelper.convertDisplayData2Locale(
                "{\"conditionList\":[{\"param\":\"emp.wtp_otrule.isok\",\"paramType\":\"boolean\",\"value\":\"true\"}]}");
        // The boolean value true is turned into its localised text, and the language used is
        // stored in `conditionLang`.
        assertEquals("是", JSON.parseObject(shown).getJSONArray("conditionList").getJSONObject(0).getString("displayValue"));
        assertEquals("zh_CN", JSON.parseObject(shown).getString("conditionLang"));
        // already in the current language: returned as it is
        assertEquals(shown, RuleCusControlHelper.convertDisplayData2Locale(shown));
    }
}
