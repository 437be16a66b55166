// Stand-in for app wtbd: the rule-condition matcher that the bill matching loads by this class
// name. For each retrieval that still needs matching it works out every condition's value (a
// result already given for the condition, else the retrieval's standard getter for the param, else
// a value put on the retrieval, else the param's field on the attendance file version), judges it
// with the matcher of its param type, and joins the outcomes by the rule's expression (all
// conditions and-ed when it has none).
package kd.wtc.wtbd.business.rulecondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.IRuleConditionMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionStandardRetrieval;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;

public class RuleConditionMatchService implements IRuleConditionMatchService {

    @Override
    public void matchRuleCondition(List<RuleConditionRetrieval> ruleConditionRetrievals) {
        for (RuleConditionRetrieval retrieval : ruleConditionRetrievals) {
            AccessDto accessDto = retrieval.getAccessDto();
            if (!retrieval.isNeedExecuteMatch() || accessDto == null || accessDto.getConditionList() == null
                    || accessDto.getConditionList().isEmpty()) {
                continue;
            }
            Map<String, Boolean> results = new HashMap<>(accessDto.getConditionList().size());
            List<String> names = new ArrayList<>(accessDto.getConditionList().size());
            for (ConditionDto condition : accessDto.getConditionList()) {
                names.add(condition.getName());
                String key = RuleConditionCommonService.getConditionParamUniqueKey(condition);
                Boolean given = retrieval.getParamResultMap().get(key);
                if (given != null) {
                    results.put(condition.getName(), given);
                    continue;
                }
                Object value = valueOf(retrieval, condition);
                retrieval.addParamValue(key, value);
                ThreeFunction<ConditionDto, Object, Map<String, Boolean>> match =
                        RuleConditionResultMatchService.getParamMatchFunc(condition.getParamType());
                if (match == null) {
                    results.put(condition.getName(), Boolean.TRUE);
                } else {
                    match.apply(condition, value, results);
                }
                retrieval.addParamResult(key, results.get(condition.getName()));
            }
            String express = accessDto.getConditionExpressStr();
            if (express == null || express.trim().isEmpty()) {
                express = String.join(" and ", names);
            }
            retrieval.setMatchResult(RuleConditionResultMatchService.getMatchResult(express, results));
        }
    }

    private static Object valueOf(RuleConditionRetrieval retrieval, ConditionDto condition) {
        String param = condition.getParam();
        if (retrieval.getStandardRetrievals() != null) {
            for (RuleConditionStandardRetrieval standard : retrieval.getStandardRetrievals()) {
                if (param != null && param.equals(standard.getConditionParamKey()) && standard.getRetrievalFunc() != null) {
                    return standard.getRetrievalFunc().apply(standard.getRetrievalObj());
                }
            }
        }
        if (retrieval.getParamValueMap().containsKey(param)) {
            return retrieval.getParamValueMap().get(param);
        }
        DynamicObject attFile = retrieval.getAttFileV();
        String field = RuleConditionCommonService.getParamNoPrefix(param);
        if (attFile != null && !field.isEmpty()) {
            Object value = attFile.get(field);
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        }
        return null;
    }
}
