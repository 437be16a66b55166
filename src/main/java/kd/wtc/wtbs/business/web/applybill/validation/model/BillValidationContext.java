/*
 * Pairs the basic validation parameters with a free-form map for extra values that individual
 * checks can add and read.
 */
package kd.wtc.wtbs.business.web.applybill.validation.model;

import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class BillValidationContext {

    public static final String PARAMS_KEY = "billValidationContext";

    private BillValidationParams params; // 基本参数
    /**
     * putCustomParams writes into this one map, and getCustomParams returns the same map rather
     * than a copy, so changes made through either are seen by every holder of the context.
     */
    private Map<String, Object> customParams = new NullableConcurrentHashMap();  // 自定义参数

    public BillValidationParams getParams() {
        return params;
    }

    public void setParams(BillValidationParams params) {
        this.params = params;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void putCustomParams(String key, Object value) {
        this.customParams.put(key, value);
    }

}
