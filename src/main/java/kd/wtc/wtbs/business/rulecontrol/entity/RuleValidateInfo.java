/*
 * The result of checking a rule condition config (ConditionValidateService.validCondition): the
 * messages of every problem found; the config is valid when there are none.
 */
package kd.wtc.wtbs.business.rulecontrol.entity;

import java.util.ArrayList;
import java.util.List;

public class RuleValidateInfo {

    private final List<String> msgList = new ArrayList<>(4);

    public boolean isSuccess() {
        return msgList.isEmpty();
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void addMsg(String msg) {
        msgList.add(msg);
    }
}
