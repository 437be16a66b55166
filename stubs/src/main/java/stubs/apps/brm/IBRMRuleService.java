// Stand-in for app brm (business rule management): runs the rules of a scene on the request's
// input parameters. Policies are rows of brm_policy_edit in the stand-in's store (number,
// scenenumber, bunumber, enable, defaultresult as JSON, entry "ruleentry" with rulenumber, seq,
// condition, result as JSON). A condition is "<input>.<path> <op> <value>" terms joined by
// " and " / " or " (and binds closer), with ops ==, !=, >, >=, <, <=, in, not_in (value a
// comma list) and is_null / is_not_null. Each policy reports the rules whose condition holds,
// or its default result when none does. A result value under an output of the scene (brm_scene
// row of that number, entry "sceneoutputparams") typed dynamicObject or basedata is an id, and is
// answered as that output entity's row.
package stubs.apps.brm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IBRMRuleService {

    private static final Pattern TERM = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(==|!=|>=|<=|>|<|not_in|in|is_not_null|is_null)\\s*(.*?)\\s*$");

    /**
     * Request: sceneNumber, buNumber (optional), executePolicyIds (optional), serialNumber,
     * inputParams. Response: serialNumber, sceneNumber, responseCode ("200", or "404" when the
     * scene has no enabled policy) and policyResults.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        String sceneNumber = (String) request.get("sceneNumber");
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        Collection<Object> policyIds = (Collection<Object>) request.get("executePolicyIds");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("scenenumber", "=", sceneNumber));
        filters.add(new QFilter("enable", "=", "1"));
        if (request.get("buNumber") != null) {
            filters.add(new QFilter("bunumber", "=", request.get("buNumber")));
        }
        if (policyIds != null && !policyIds.isEmpty()) {
            filters.add(new QFilter("id", "in", policyIds));
        }
        List<DynamicObject> policies = AppRows.load("brm_policy_edit", "number", filters.toArray(new QFilter[0]));

        Map<String, Object> response = new LinkedHashMap<>();
        response.put("serialNumber", request.get("serialNumber"));
        response.put("sceneNumber", sceneNumber);
        response.put("responseCode", policies.isEmpty() ? "404" : "200");
        List<DynamicObject> scenes = AppRows.load("brm_scene", new QFilter("number", "=", sceneNumber));
        List<DynamicObject> outputs = scenes.isEmpty() ? new ArrayList<>()
                : scenes.get(0).getDynamicObjectCollection("sceneoutputparams");
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (DynamicObject policy : policies) {
            policyResults.add(runPolicy(policy, inputs == null ? new LinkedHashMap<>() : inputs, outputs));
        }
        response.put("policyResults", policyResults);
        return response;
    }

    public List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> requests) {
        List<Map<String, Object>> responses = new ArrayList<>(requests.size());
        requests.forEach(request -> responses.add(callRuleEngine(request)));
        return responses;
    }

    private static Map<String, Object> runPolicy(DynamicObject policy, Map<String, Object> inputs,
            List<DynamicObject> outputs) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("policyId", policy.getPkValue());
        result.put("policyNumber", policy.getString("number"));
        List<DynamicObject> rules = new ArrayList<>(policy.getDynamicObjectCollection("ruleentry"));
        rules.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
        List<Map<String, Object>> ruleResults = new ArrayList<>();
        for (DynamicObject rule : rules) {
            if (holds(rule.getString("condition"), inputs)) {
                Map<String, Object> ruleResult = new LinkedHashMap<>();
                ruleResult.put("ruleNumber", rule.getString("rulenumber"));
                ruleResult.put("matchResults", objects(json(rule.getString("result")), outputs));
                ruleResults.add(ruleResult);
            }
        }
        result.put("ruleResults", ruleResults);
        result.put("defaultResults", ruleResults.isEmpty() ? objects(json(policy.getString("defaultresult")), outputs)
                : new LinkedHashMap<>());
        return result;
    }

    /** The values of object-typed outputs become the rows they name. */
    private static Map<String, Object> objects(Map<String, Object> results, List<DynamicObject> outputs) {
        for (DynamicObject output : outputs) {
            String type = output.getString("outputparamstype");
            DynamicObject entity = output.getDynamicObject("outputobject");
            Object id = results.get(output.getString("outputnumber"));
            if (entity != null && id != null && ("dynamicObject".equals(type) || "basedata".equals(type))) {
                results.put(output.getString("outputnumber"), AppRows.loadOne(entity.getString("number"), id));
            }
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new LinkedHashMap<>();
        }
        return new LinkedHashMap<>((Map<String, Object>) JSON.parseObject(text, Map.class));
    }

    /** An empty condition always holds. */
    static boolean holds(String condition, Map<String, Object> inputs) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        for (String alternative : condition.split("(?i)\\s+or\\s+")) {
            boolean all = true;
            for (String term : alternative.split("(?i)\\s+and\\s+")) {
                if (!termHolds(term, inputs)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean termHolds(String term, Map<String, Object> inputs) {
        Matcher m = TERM.matcher(term);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported rule condition: " + term);
        }
        Object left = inputValue(m.group(1), inputs);
        String op = m.group(2);
        String value = m.group(3);
        switch (op) {
            case "==":
                return DataStore.compare(left, "=", value);
            case "in":
                return DataStore.compare(left, "in", value.split("\\s*,\\s*"));
            case "not_in":
                return DataStore.compare(left, "not in", value.split("\\s*,\\s*"));
            case "is_null":
                return DataStore.compare(left, "is null", null);
            case "is_not_null":
                return DataStore.compare(left, "is not null", null);
            default:
                return DataStore.compare(left, op, value);
        }
    }

    /** "key.path": the input under key, then the path inside it (a row's field, a map's entry). */
    private static Object inputValue(String path, Map<String, Object> inputs) {
        String[] parts = path.split("\\.", 2);
        Object input = inputs.get(parts[0]);
        if (parts.length == 1 || input == null) {
            return input;
        }
        if (input instanceof DynamicObject) {
            return DataStore.path((DynamicObject) input, parts[1]);
        }
        if (input instanceof Map) {
            return ((Map<?, ?>) input).get(parts[1]);
        }
        return null;
    }
}
