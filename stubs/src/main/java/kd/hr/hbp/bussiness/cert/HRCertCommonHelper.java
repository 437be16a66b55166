// Stand-in for the platform: the licence server. Here there is no licence, so it refuses every
// request: each count check answers "forbidden" with its message, no count is usable, and used
// counts are never raised. The licence group of a form is named after its app and form.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public final class HRCertCommonHelper {

    /** The form that shows a licence prompt. */
    public static final String PROMPT_FORM = "hrcs_certprompt";

    private HRCertCommonHelper() {
    }

    /** The licence group of an app's form (business object). */
    public static String getGroupIdByBizObjID(String appId, String bizObjId) {
        return appId + "/" + bizObjId;
    }

    /** Count check of an app's form: refused. */
    public static Map<String, String> verifyCertCount(String appId, String bizObjId) {
        return refusal("app " + appId + ", form " + bizObjId);
    }

    /** Whether a group has room for count more people: refused. */
    public static Map<String, String> verifyCertCount(String groupId, int count) {
        return refusal("group " + groupId + ", " + count + " more");
    }

    /** Count check of a group: refused. */
    public static Map<String, String> verifyCertCount(String groupId) {
        return refusal("group " + groupId);
    }

    /** Raising the used count of an app's form by count: refused, nothing is counted. */
    public static Map<String, String> updateUsedCertCount(String appId, String bizObjId, int count) {
        return refusal("app " + appId + ", form " + bizObjId + ", " + count + " more");
    }

    /** The licences still free for an app's form: none. */
    public static int getUsableCount(String appId, String bizObjId) {
        return 0;
    }

    /** The prompt form that shows a licence answer. */
    public static FormShowParameter getFormShowParameter(String infoType, String title, String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PROMPT_FORM);
        parameter.setCaption(title);
        parameter.setCustomParam("infoType", infoType);
        parameter.setCustomParam("message", message);
        return parameter;
    }

    private static Map<String, String> refusal(String subject) {
        Map<String, String> answer = new HashMap<>(4);
        answer.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        answer.put("message", "No valid licence (" + subject + ").");
        return answer;
    }
}
