package kd.wtc.wtbs.business.web.applybill.ruleengine;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Leave plans (wtp_vacationplan) whose rule (wtp_vacationrule) the rule engine picks: the leave plan scene
 * with the attendance file as input "attfile" (its org number read) and the rule as output "rule".
 */
public final class PlanRules {

    private PlanRules() {
    }

    public static DynamicObject scene() {
        DynamicObject scene = row("brm_scene", "number", "wtc_scene_vaplan");
        DynamicObject input = scene.getDynamicObjectCollection("sceneinputparams").addNew();
        input.set("inputnumber", "attfile");
        input.set("inputparamstype", "dynamicObject");
        input.set("inputobject", save("bos_entityobject", "number", "wtp_attfilebase"));
        DynamicObject output = scene.getDynamicObjectCollection("sceneoutputparams").addNew();
        output.set("outputnumber", "rule");
        output.set("outputparamstype", "basedata");
        output.set("outputobject", save("bos_entityobject", "number", "wtp_vacationrule"));
        DynamicObject fields = scene.getDynamicObjectCollection("inputparams").addNew();
        fields.set("number", "attfile");
        fields.set("type", "dynamicObject");
        fields.set("inputobject", "wtp_attfilebase");
        fields.set("inputdynprop", "org.number");
        SaveServiceHelper.save(new DynamicObject[]{scene});
        return scene;
    }

    /** A plan version (id) whose policy gives the rule when the condition holds. */
    public static DynamicObject enginePlan(long planId, DynamicObject scene, String condition, long ruleBoId) {
        DynamicObject policy = row("brm_policy_edit", "number", "P" + planId, "scene", scene,
                "scenenumber", scene.getString("number"), "enable", "1");
        DynamicObject rule = policy.getDynamicObjectCollection("ruleentry").addNew();
        rule.set("rulenumber", "R" + planId);
        rule.set("condition", condition);
        rule.set("result", "{\"rule\":" + ruleBoId + "}");
        SaveServiceHelper.save(new DynamicObject[]{policy});
        save("wtp_ruleassociation", "planid", planId, "ruleset", "2", "policyid", id(policy));
        return save("wtp_vacationplan", "id", planId, "boid", planId, "number", "VP" + planId, "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate());
    }

    /** A rule (current row id = boid) with one version (id boid + 1) from the start day on. */
    public static DynamicObject rule(long boId, String start) {
        save("wtp_vacationrule", "id", boId, "boid", boId, "number", "VR" + boId, "iscurrentversion", Boolean.TRUE,
                "datastatus", "1");
        return save("wtp_vacationrule", "id", boId + 1, "boid", boId, "number", "VR" + boId, "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "bsed", date(start), "bsled", HRDateTimeUtils.getSysMaxDate(), "firstbsed", date(start));
    }
}
