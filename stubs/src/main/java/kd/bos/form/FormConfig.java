// Stand-in for the platform: a form's configuration: its caption, the entity it edits and its
// model type.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private final String formId;
    private LocaleString caption;
    private final String entityTypeId;
    private String modelType;

    public FormConfig(String formId) {
        this.formId = formId;
        this.entityTypeId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
