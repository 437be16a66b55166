/*
 * A stored rule: named conditions plus the boolean expression over their names ("c1 and (c2 or
 * c3)"), kept as JSON in the rule tables and read back with SerializationUtils.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The conditions, each under its own name. */
    private List<ConditionDto> conditionList = new ArrayList<>();
    /** The expression over the condition names, with and / or and parentheses. */
    private String conditionExpressStr;
    /** How the expression was entered: "0" all conditions joined by one operator, "1" a custom expression. */
    private String conditionExpressType;
    /** The expression as a list: each condition name with the word joining it to the next. */
    private List<ExpressType> conditionExpressList = new ArrayList<>();
    /** The id of the rule the conditions came from, when they came from one. */
    private String conditionRuleId;

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public List<ExpressType> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ExpressType> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public String getConditionRuleId() {
        return conditionRuleId;
    }

    public void setConditionRuleId(String conditionRuleId) {
        this.conditionRuleId = conditionRuleId;
    }

    @Override
    public String toString() {
        return "AccessDto{conditionList=" + conditionList + ", conditionExpressStr='" + conditionExpressStr + "'}";
    }
}
