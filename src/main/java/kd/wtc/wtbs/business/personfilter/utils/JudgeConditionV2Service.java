/*
 * Judges one record against many stored rules (AccessDto JSON: named conditions and an and/or
 * expression over their names), as JudgeConditionService.judgeByData does for the rule-engine
 * format. Each condition's value is the record's value under the condition's param; the matcher
 * of its param type (RuleConditionResultMatchService) writes its outcome, with the context's
 * admin-org numbers at its use date for the "is or is below" operator. A condition without a
 * matcher counts as false, a blank expression joins all conditions with and, a rule without
 * conditions matches every record and a rule whose JSON cannot be read matches none.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.daterange.access.RuleMatchContext;
import kd.wtc.wtbs.business.daterange.access.RuleMatchParam;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class JudgeConditionV2Service {

    private static final Log LOG = LogFactory.getLog(JudgeConditionV2Service.class);

    /** The ids of the rules the record satisfies, in the rules' order. */
    public static JudgeResult judgeByData(LinkedHashMap<Long, String> conditions, Map<String, Object> data,
                                          RuleMatchContext ruleMatchContext) {
        Map<Long, String> adminOrgInfos = Collections.emptyMap();
        if (ruleMatchContext != null && ruleMatchContext.getRuleMatchAdminOrgInfos() != null) {
            adminOrgInfos = ruleMatchContext.getRuleMatchAdminOrgInfos()
                    .getOrDefault(ruleMatchContext.getUseDate(), Collections.emptyMap());
        }
        List<Long> matchedList = new ArrayList<>();
        for (Map.Entry<Long, String> condition : conditions.entrySet()) {
            if (isMatched(condition.getValue(), data, adminOrgInfos)) {
                matchedList.add(condition.getKey());
            }
        }
        JudgeResult judgeResult = new JudgeResult();
        judgeResult.setMatched(!matchedList.isEmpty());
        if (!matchedList.isEmpty()) {
            judgeResult.setMatchedList(matchedList);
        }
        return judgeResult;
    }

    private static boolean isMatched(String conditionJson, Map<String, Object> data, Map<Long, String> adminOrgInfos) {
        if (HRStringUtils.isEmpty(conditionJson)) {
            return true;
        }
        AccessDto accessDto;
        try {
            accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
        } catch (Exception e) {
            LOG.warn("JudgeConditionV2Service rule json cannot be read", e);
            return false;
        }
        if (accessDto == null) {
            return false;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) {
            return true;
        }
        Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionDto dto : conditionList) {
            resultMap.put(dto.getName(), Boolean.FALSE);
            Consumer<RuleMatchParam> matcher = RuleConditionResultMatchService.getParamMatchConsumer(dto.getParamType());
            if (matcher != null) {
                RuleMatchParam param = new RuleMatchParam();
                param.setDto(dto);
                param.setTargetParam(data.get(dto.getParam()));
                param.setResultMap(resultMap);
                param.setRuleMatchAdminOrgInfos(adminOrgInfos);
                matcher.accept(param);
            }
        }
        String expression = accessDto.getConditionExpressStr();
        if (HRStringUtils.isEmpty(expression) || expression.trim().isEmpty()) {
            return !resultMap.containsValue(Boolean.FALSE);
        }
        return RuleConditionResultMatchService.getMatchResult(expression, resultMap);
    }
}
