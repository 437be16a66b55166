// Stand-in for the platform: form metadata. A form registered by the host (setFormConfig) gives
// its configuration; any other form is made on demand, editing the entity of its own id and
// without a caption.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FormMetadataCache {

    private static final Map<String, FormConfig> FORMS = new ConcurrentHashMap<>();

    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        return FORMS.computeIfAbsent(formId, FormConfig::new);
    }

    /** An operation of the form, made from its entity's operation settings. */
    public static kd.bos.form.operate.FormOperate getFormOperation(String formId, String operateKey) {
        return new kd.bos.entity.operate.DefaultEntityOperate(formId, operateKey,
                kd.bos.entity.EntityMetadataCache.getDataEntityOperate(formId, operateKey));
    }

    /** For the host: a form's configuration. */
    public static void setFormConfig(FormConfig config) {
        FORMS.put(config.getFormId(), config);
    }

    public static void reset() {
        FORMS.clear();
    }
}
