/*
 * Checks the rule-engine helper end to end against saved rows: two gender base-data rows, two
 * employees, a scene whose employee input lists the fields to read, and later a policy on that
 * scene. From the scene ids and the employee fields already queried, the helper derives per-entity
 * query modes. Those modes drive the merged field list, the per-employee input maps and the
 * rebuilt objects. The inputs then go into rule-engine requests. The scene must be saved before
 * the modes are asked for, and the policy before the engine is called.
 */
package kd.wtc.wtbs.business.ruleengine;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;

/** Scene fields, scene inputs and rule engine calls through the brm stand-in. */
class RuleEngineHelperTest extends HostTest {

    @Test
    void sceneFieldsInputsAndRuleEngineCall() {
        // employees with a gender (base data hbss_sex); the scene reads name, gender and gender.number
        DynamicObject male = save("hbss_sex", "number", "M", "name", "Male");
        DynamicObject female = save("hbss_sex", "number", "F", "name", "Female");
        // Makes gender a reference to hbss_sex, so the scene's gender.number can be read through
        // the stored gender id.
        MetadataServiceHelper.getDataEntityType("hrpi_employee").setRefEntity("gender", "hbss_sex");
        DynamicObject zhang = save("hrpi_employee", "name", "Zhang", "gender", id(male));
        save("hrpi_employee", "name", "Li", "gender", id(female));
        DynamicObject scene = BusinessDataServiceHelper.newDynamicObject("brm_scene");
        scene.set("number", "wtp_otscene");
        DynamicObject input = scene.getDynamicObjectCollection("inputparams").addNew();
        input.set("number", "hrpi_employee");
        input.set("type", "dynamicObject");
        input.set("inputobject", "hrpi_employee");
        // The expected sets at 56 hold no nosuchfield, so an unknown field is dropped. A reference
        // such as gender is queried as gender.id next to its listed gender.number.
        input.set("inputdynprop", "name,gender,gender.number,nosuchfield");
        // A second input of type string with no input object, saved with the scene.
        scene.getDynamicObjectCollection("inputparams").addNew().set("type", "string");
        SaveServiceHelper.save(new DynamicObject[]{scene});

        RuleEngineHelper helper = RuleEngineHelper.getInstance();
        RuleEngineQueryDto dto = new RuleEngineQueryDto();
        dto.setSceneIdSet(Collections.singleton(id(scene)));
        // Already-queried fields are taken out of the extra fields: the scene fields {name,
        // gender.id, gender.number} minus {id, name} leave {gender.id, gender.number}, as 56 and
        // 57 show.
        dto.setEmployeeAlreadyQueryFields(new HashSet<>(Arrays.asList("id", "name")));
        Map<String, SceneQueryPropMode> modes = helper.getExtraQueryFields(dto);

        // Four modes come back, one of them for hrpi_empentrel, which carries no scene fields
        // here.
        assertEquals(4, modes.size());
        SceneQueryPropMode employeeMode = modes.get("hrpi_employee");
        assertEquals(new HashSet<>(Arrays.asList("name", "gender.id", "gender.number")), employeeMode.getSceneQueryFields());
        assertEquals(new HashSet<>(Arrays.asList("gender.id", "gender.number")), employeeMode.getExtraQueryNormalFields());
        assertTrue(modes.get("hrpi_empentrel").getSceneQueryFields().isEmpty());

        // The given id and name plus the extra gender fields form one comma-separated list; it is
        // compared as a set, so field order is not checked.
        String fields = helper.getAllQueryFields("hrpi_employee", new String[]{"id", "name"}, modes);
        assertEquals(new HashSet<>(Arrays.asList("id", "name", "gender.id", "gender.number")),
                new HashSet<>(Arrays.asList(fields.split(","))));
        // Rows are ordered by name, so Li comes before Zhang; that is why rebuilt[0] at 71 has
        // gender F.
        List<DynamicObject> rows = QueryServiceHelper.query("hrpi_employee", fields, new QFilter[0], "name");
        // Inputs are keyed by employee id, each map holding the scene's fields for that row.
        Map<Long, Map<String, Object>> inputs = helper.getValueForSceneQueryFields("hrpi_employee", rows, modes);
        Map<String, Object> zhangInput = inputs.get(id(zhang));
        assertEquals("Zhang", zhangInput.get("name"));
        // The gender input is an object rather than an id, so its number can be read from it.
        assertEquals("M", ((DynamicObject) zhangInput.get("gender")).getString("number"));

        DynamicObject[] rebuilt = RuleEngineHelper.rebuildDynamicObjectArray(rows.toArray(new DynamicObject[0]), fields, employeeMode);
        assertEquals(2, rebuilt.length);
        assertEquals("F", rebuilt[0].getDynamicObject("gender").getString("number"));

        // a policy of the scene: men get rule R1's result, others the default
        DynamicObject policy = BusinessDataServiceHelper.newDynamicObject("brm_policy_edit");
        policy.set("number", "P1");
        policy.set("scenenumber", "wtp_otscene");
        policy.set("enable", "1");
        policy.set("defaultresult", "{\"plan\":\"default\"}");
        DynamicObject rule = policy.getDynamicObjectCollection("ruleentry").addNew();
        rule.set("rulenumber", "R1");
        // Zhang (gender M, name in Zhang,Wang) meets both parts of the condition; Li fails the
        // gender part.
        rule.set("condition", "hrpi_employee.gender.number == M and hrpi_employee.name in Zhang,Wang");
        rule.set("result", "{\"plan\":\"men\"}");
        SaveServiceHelper.save(new DynamicObject[]{policy});

        // Zhang's request matches R1, so the first rule's match result carries plan men.
        assertEquals("men", firstResult(helper.callRuleEngine(request(zhangInput))).get("plan"));
        Map<String, Object> liInput = inputs.values().stream().filter(m -> "Li".equals(m.get("name"))).findFirst().get();
        Map<String, Object> liResponse = helper.callRuleEngine(request(liInput));
        assertEquals("200", liResponse.get("responseCode"));
        // Li matches no rule, yet the call still answers 200 and the policy result carries the
        // default result.
        assertEquals("default", ((Map<?, ?>) policyResult(liResponse).get("defaultResults")).get("plan"));
        // A scene number with no saved scene gives a response code other than 200.
        assertFalse(helper.callRuleEngine(Collections.singletonMap("sceneNumber", "none")).get("responseCode").equals("200"));
    }

    /**
     * Copies each input value onto a new employee object and wraps it as the hrpi_employee input
     * param of a wtp_otscene request with serial number 0.
     */
    private static Map<String, Object> request(Map<String, Object> employeeInput) {
        DynamicObject employee = BusinessDataServiceHelper.newDynamicObject("hrpi_employee");
        employeeInput.forEach(employee::set);
        Map<String, Object> inputParams = new HashMap<>();
        inputParams.put("hrpi_employee", employee);
        Map<String, Object> request = new HashMap<>();
        request.put("sceneNumber", "wtp_otscene");
        request.put("serialNumber", "0");
        request.put("inputParams", inputParams);
        return request;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> policyResult(Map<String, Object> response) {
        // The first entry of the response's policyResults list.
        return ((List<Map<String, Object>>) response.get("policyResults")).get(0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstResult(Map<String, Object> response) {
        // Reads ruleResults of the first policy result and returns the matchResults map of its
        // first rule.
        List<Map<String, Object>> rules = (List<Map<String, Object>>) policyResult(response).get("ruleResults");
        return (Map<String, Object>) rules.get(0).get("matchResults");
    }
}
