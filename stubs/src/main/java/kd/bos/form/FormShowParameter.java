// Stand-in for the platform: what a form is opened with (form id, page id, app, custom params,
// open style). The recording view gives a shown form its page id.
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    private String formId;
    private String pageId;
    private String parentPageId;
    private String appId;
    private String caption;
    private boolean hasRight;
    private OpenStyle openStyle = new OpenStyle();
    private kd.bos.bill.OperationStatus status = kd.bos.bill.OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private boolean cancelDataRight;
    private Map<String, Object> customParams = new LinkedHashMap<>();
    /** Parameters for the client page (for example "requestBeforeClose"). */
    private Map<String, Object> clientParams = new LinkedHashMap<>();
    private String serviceAppId;
    private String rootPageId;
    private FormConfig formConfig;
    private String permissionEntityId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The app whose rights the form is checked against: the form's own app. */
    public String getCheckRightAppId() {
        return appId;
    }

    /** The form's name: its configured caption in the current language. */
    public String getFormName() {
        kd.bos.dataentity.entity.LocaleString name = getFormConfig().getCaption();
        return name == null ? null : name.getLocaleValue();
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public kd.bos.bill.OperationStatus getStatus() {
        return status;
    }

    public void setStatus(kd.bos.bill.OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** Whether the user's data rights on the opened form were withdrawn since it was opened. */
    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    /** Copies the given params in (the map itself is not kept). */
    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    /** The app whose service the form runs under. */
    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    /** The configuration set on the parameter, else the form's own (FormMetadataCache). */
    public FormConfig getFormConfig() {
        return formConfig != null ? formConfig : FormMetadataCache.getFormConfig(formId);
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    /** The entity whose rights the form is checked against. */
    public void setPermissionEntityId(String permissionEntityId) {
        this.permissionEntityId = permissionEntityId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }
}
