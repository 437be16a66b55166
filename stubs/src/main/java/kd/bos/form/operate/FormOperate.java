// Stand-in for the platform: an operation of a form, made from the settings its entity's metadata
// gives it ("name", a text or a language -> text map, "permission" item, "type"; name and type
// default to the key), with the options it runs with.
package kd.bos.form.operate;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {

    private String entityId;
    private final String operateKey;
    private final Map<String, Object> settings;
    private OperateOption option = OperateOption.create();

    public FormOperate(String entityId, String operateKey, Map<String, Object> settings) {
        this.entityId = entityId;
        this.operateKey = operateKey;
        this.settings = settings == null ? Collections.emptyMap() : settings;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    @SuppressWarnings("unchecked")
    public LocaleString getOperateName() {
        Object name = settings.getOrDefault("name", operateKey);
        return name instanceof Map ? LocaleString.fromMap((Map<String, String>) name) : new LocaleString(String.valueOf(name));
    }

    public String getPermissionItemId() {
        return (String) settings.get("permission");
    }

    protected String getType() {
        return (String) settings.getOrDefault("type", operateKey);
    }

    protected Object getSetting(String name) {
        return settings.get(name);
    }

    /** Whether it works on rows picked in a list: every operation but making a new row. */
    public boolean needSelectData() {
        return !"new".equals(getType());
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
