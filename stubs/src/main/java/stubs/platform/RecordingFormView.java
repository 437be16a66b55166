// Stand-in for the platform: an open form without a screen. Its model is backed by one
// DynamicObject, its page cache is a map, and it records what it was asked to show or say (forms
// opened, control metadata sent, visibility, notifications) for a test or example to read; its
// operations run on its stored row; a bill shown by its key is loaded from the store; refreshing
// it does nothing, closing it is recorded.
package stubs.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;

public class RecordingFormView implements IFormView {

    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static final Map<String, RecordingFormView> PAGES = new java.util.concurrent.ConcurrentHashMap<>();

    private final FormShowParameter showParameter;
    private final IDataModel model;
    private final PageCache pageCache;
    private IFormView parentView;
    private final Map<String, IFormView> childViews = new LinkedHashMap<>();
    private final Map<String, kd.bos.form.control.Control> controls = new LinkedHashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> metadataUpdates = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private boolean closed;

    /** A view of the form that the parameter names, over the given data row (a new row of that form when null). */
    public RecordingFormView(FormShowParameter showParameter, DynamicObject data) {
        this.showParameter = showParameter;
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(nextPageId());
        }
        this.pageCache = new PageCache(showParameter.getPageId());
        PAGES.put(showParameter.getPageId(), this);
        this.model = new DynamicObjectDataModel(data != null ? data : DataStore.newRow(
                showParameter.getFormId() == null ? "form" : showParameter.getFormId()));
    }

    /** Page ids start anew (the host calls this when it resets). */
    public static void reset() {
        PAGE_IDS.set(0);
        PAGES.clear();
    }

    /** The open view of a page id, or null. */
    public static RecordingFormView ofPage(String pageId) {
        return PAGES.get(pageId);
    }

    private static String nextPageId() {
        return "page" + PAGE_IDS.incrementAndGet();
    }

    // ------------------------------------------------------------------ IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public void cacheFormShowParameter() {
        // the parameter object is the one kept; nothing else to store
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parentView;
    }

    /** The view this one was opened from (its page becomes this form's parent page). */
    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
        showParameter.setParentPageId(parentView.getPageId());
    }

    /** The view of a form this view opened, or of its parent, by its page id. */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        if (parentView != null && parentView.getPageId().equals(pageId)) {
            return parentView;
        }
        return childViews.get(pageId);
    }

    /** The control of the form with that key, or null when the form has none. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends kd.bos.form.control.Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /** Puts a control on the form (as its metadata would). */
    public void addControl(kd.bos.form.control.Control control) {
        controls.put(control.getKey(), control);
    }

    /** Records the form and gives it a page id (and this page as its parent), as the platform does when it opens it. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(nextPageId());
        }
        parameter.setParentPageId(getPageId());
        shownForms.add(parameter);
        Object pkId = parameter instanceof kd.bos.bill.BillShowParameter ? ((kd.bos.bill.BillShowParameter) parameter).getPkId() : null;
        RecordingFormView child = new RecordingFormView(parameter, pkId == null ? null : DataStore.loadSingle(parameter.getFormId(), pkId));
        child.setParentView(this);
        childViews.put(parameter.getPageId(), child);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> control) {
        metadataUpdates.add(key);
        controlMetadata.put(key, control);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(key -> this.visible.put(key, visible));
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip:" + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error:" + message);
    }

    @Override
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options) {
        messages.add("confirm:" + message);
    }

    @Override
    public void showConfirm(String title, String message, String detail, kd.bos.form.MessageBoxOptions options,
                            kd.bos.form.ConfirmTypes type, kd.bos.form.ConfirmCallBackListener listener,
                            Map<Integer, String> buttonNames, String customValue) {
        showConfirm(message, options);
    }

    /** Records the result's message, or else the messages of its infos, one a line. */
    @Override
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult result) {
        StringJoiner text = new StringJoiner("\n");
        result.getAllErrorOrValidateInfo().forEach(info -> text.add(info.getMessage()));
        messages.add("operation:" + (result.getMessage() != null ? result.getMessage() : text));
    }

    @Override
    public void updateView(String key) {
    }

    /** Without a screen there are no client actions to send. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The status is the show parameter's. */
    @Override
    public void setStatus(kd.bos.bill.OperationStatus status) {
        showParameter.setStatus(status);
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, kd.bos.dataentity.OperateOption.create());
    }

    /** Runs the form's operation (FormMetadataCache) with the option on the stored row of this form's data. */
    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey,
                                                                       kd.bos.dataentity.OperateOption option) {
        kd.bos.entity.operate.DefaultEntityOperate operate = (kd.bos.entity.operate.DefaultEntityOperate)
                kd.bos.form.FormMetadataCache.getFormOperation(getEntityId(), operateKey);
        operate.setOption(option);
        operate.setListFocusRow(new kd.bos.entity.datamodel.ListSelectedRow(model.getDataEntity().getPkValue()));
        return operate.callEntityOperate();
    }

    @Override
    public void close() {
        closed = true;
    }

    // ------------------------------------------------------------------ what was recorded

    public boolean isClosed() {
        return closed;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** Keys of the controls whose metadata was sent, in the order sent. */
    public List<String> getMetadataUpdates() {
        return metadataUpdates;
    }

    /** The last metadata sent for a control key. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    /** The last visibility set for a control key, or null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** Notifications shown, each prefixed by its kind ("tip:", "error:", "confirm:", "operation:"). */
    public List<String> getMessages() {
        return messages;
    }
}
