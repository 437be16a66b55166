/*
 * A "standard" way to get the value of one condition parameter: a getter (retrievalFunc) applied
 * to an object the bill matching prepared (retrievalObj, e.g. an AttfileLimitScope or a
 * DateRangeDto). conditionParamKey is the condition's param this value is for. The getter may be
 * null when no standard getter exists for the parameter.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.util.function.Function;

public class RuleConditionStandardRetrieval {

    private String conditionParamKey;
    private Object retrievalObj;
    private Function<Object, Object> retrievalFunc;

    public String getConditionParamKey() {
        return conditionParamKey;
    }

    public void setConditionParamKey(String conditionParamKey) {
        this.conditionParamKey = conditionParamKey;
    }

    public Object getRetrievalObj() {
        return retrievalObj;
    }

    public void setRetrievalObj(Object retrievalObj) {
        this.retrievalObj = retrievalObj;
    }

    public Function<Object, Object> getRetrievalFunc() {
        return retrievalFunc;
    }

    public void setRetrievalFunc(Function<Object, Object> retrievalFunc) {
        this.retrievalFunc = retrievalFunc;
    }
}
