/*
 * Static facade over HRCSMServiceImpl for looking up prompt text. It serves either one form
 * control with its data object or batches of controls per form. Each call goes unchanged to the
 * instance returned by HRCSMServiceImpl.getInstance().
 */
package kd.wtc.wtbs.business.prompt;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

public class PromptService {

    public static List<String> queryPromptForString(String formId, String controlKey, DynamicObject dynamicObject) {
        return HRCSMServiceImpl.getInstance().queryPromptForString(formId, controlKey, dynamicObject);
    }

    public static Map<String, Map<String, Set<String>>> batchQueryPromptForString(Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataModelMap) {
        return HRCSMServiceImpl.getInstance().batchQueryPromptForString(controlMap, dataModelMap);
    }

    public static Map<String, Map<String, Set<String>>> batchQueryPromptContent(Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataModelMap) {
        return HRCSMServiceImpl.getInstance().batchQueryPromptContent(controlMap, dataModelMap);
    }

    /**
     * 根据数据明细段ID获取提示内容
     * @param promptId 数据明细段ID
     * @return 内容
     * */
    public static String getPromptContentById(Long promptId){
        // A null or zero id returns an empty string without calling the service.
        if(promptId == null || promptId == 0L){
            return "";
        }
        return HRCSMServiceImpl.getInstance().getPromptContentById(promptId);
    }
}
