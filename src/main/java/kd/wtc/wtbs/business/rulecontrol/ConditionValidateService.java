/*
 * Reads and checks rule condition configs (the JSON that rule controls and person filters store:
 * a conditionList and the conditionExpressList that joins the conditions by name with brackets
 * and and/or). getRuleConditionInfo parses one into an AccessDto, null when it is empty or cannot
 * be read. validCondition lists what is wrong with one: a config that cannot be read, a condition
 * without param or operator, a condition without value (unless it tests for null), an expression
 * naming an unknown condition, brackets that are not only '(' or ')' or do not pair up, and a
 * joining word other than and/or.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;

public class ConditionValidateService {

    private static final Log LOG = LogFactory.getLog(ConditionValidateService.class);

    private ConditionValidateService() {
    }

    public static AccessDto getRuleConditionInfo(String condition) {
        if (HRStringUtils.isEmpty(condition)) {
            return null;
        }
        try {
            return SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception e) {
            LOG.warn("ConditionValidateService.getRuleConditionInfo cannot read condition:{}", condition);
            return null;
        }
    }

    public static RuleValidateInfo validCondition(String condition) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleConditionInfo ruleCondition = null;
        if (HRStringUtils.isNotEmpty(condition)) {
            try {
                ruleCondition = SerializationUtils.fromJsonString(condition, RuleConditionInfo.class);
            } catch (Exception e) {
                LOG.warn("ConditionValidateService.validCondition cannot read condition:{}", condition);
            }
        }
        if (ruleCondition == null) {
            info.addMsg(ResManager.loadKDString("条件配置无法识别。", "ConditionValidateService_0", "wtc-wtbs-business"));
            return info;
        }
        Set<String> names = new HashSet<>(16);
        List<ConditionInfo> conditionList = ruleCondition.getConditionList();
        if (conditionList != null) {
            for (ConditionInfo conditionInfo : conditionList) {
                names.add(conditionInfo.getName());
                String operators = conditionInfo.getOperators();
                boolean nullTest = RuleOperatorEnum.IS_NULL.getValue().equals(operators)
                        || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators);
                if (HRStringUtils.isEmpty(conditionInfo.getParam()) || HRStringUtils.isEmpty(operators)
                        || (!nullTest && HRStringUtils.isEmpty(conditionInfo.getValue()))) {
                    info.addMsg(ResManager.loadKDString("条件项%s不完整。", "ConditionValidateService_1",
                            "wtc-wtbs-business", conditionInfo.getName()));
                }
            }
        }
        List<ConditionExpressInfo> expressList = ruleCondition.getConditionExpressList();
        if (expressList != null && !validExpress(expressList, names)) {
            info.addMsg(ResManager.loadKDString("条件逻辑表达式无法识别。", "ConditionValidateService_2", "wtc-wtbs-business"));
        }
        return info;
    }

    private static boolean validExpress(List<ConditionExpressInfo> expressList, Set<String> names) {
        int open = 0;
        for (int i = 0; i < expressList.size(); i++) {
            ConditionExpressInfo express = expressList.get(i);
            if (!names.contains(express.getName())) {
                return false;
            }
            for (char c : nullToEmpty(express.getLeftBracket()).toCharArray()) {
                if (c == '(') {
                    open++;
                } else if (c != ' ') {
                    return false;
                }
            }
            for (char c : nullToEmpty(express.getRightBracket()).toCharArray()) {
                if (c == ')') {
                    open--;
                } else if (c != ' ') {
                    return false;
                }
                if (open < 0) {
                    return false;
                }
            }
            String logical = nullToEmpty(express.getLogical()).trim();
            boolean last = i == expressList.size() - 1;
            if (last ? !logical.isEmpty() : !("and".equals(logical) || "or".equals(logical))) {
                return false;
            }
        }
        return open == 0;
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
