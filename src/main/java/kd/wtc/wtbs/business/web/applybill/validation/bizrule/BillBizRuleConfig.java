/*
 * Loads, for one entity and operation, which business-rule validators are switched on, and answers
 * whether a given validator may run. getInstance creates a new object and fills its map from
 * hrcs_bizrule rows in a single query. canDoRun then only reads that map, so each instance
 * reflects the configuration as it was when it was created.
 */
package kd.wtc.wtbs.business.web.applybill.validation.bizrule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillBizRuleConfig {
    /**
     * Keyed by the rule library's service class name; it holds only classes that have a
     * configuration row.
     */
    private Map<String, Boolean> bizRuleConfig = new ConcurrentHashMap<>(16);

    private static final String GBS_BIZRULE = "hrcs_bizrule";

    private BillBizRuleConfig() {
    }

    public static BillBizRuleConfig getInstance(String entityNumber, String opKey) {
        BillBizRuleConfig instance = new BillBizRuleConfig();
        instance.initBizRuleConfig(entityNumber, opKey);
        return instance;
    }

    private void initBizRuleConfig(String entityNumber, String opKey) {
        // With either key empty the map stays empty, so every validator is allowed.
        if (WTCStringUtils.isEmpty(entityNumber) || WTCStringUtils.isEmpty(opKey)) {
            return;
        }
        QFilter qFilter = new QFilter("entity", QCP.equals, entityNumber);
        qFilter.and("applyoperation", QCP.equals, opKey);
        String selectProperties="enable,bizrulelibrary.serviceclass";
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(GBS_BIZRULE);
        DynamicObject[] bizRuleArr = serviceHelper.queryOriginalArray(selectProperties,qFilter.toArray());
        for (DynamicObject bizRule : bizRuleArr) {
            String serviceClass = bizRule.getString("bizrulelibrary.serviceclass");
            // Rows without a service class could never be matched by canDoRun, so they are
            // dropped.
            if(WTCStringUtils.isEmpty(serviceClass)){
                continue;
            }
            boolean enable = bizRule.getBoolean("enable");
            // If two rows share a service class, the later row in query order wins.
            bizRuleConfig.put(serviceClass, enable);
        }
    }

    public boolean canDoRun(String serviceClass) {
        Boolean enable= bizRuleConfig.get(serviceClass);
        // Unconfigured means allowed: no row gives true, and a row with enable=false gives false.
        if (enable == null) {
            return true;
        }
        return enable;
    }


}
