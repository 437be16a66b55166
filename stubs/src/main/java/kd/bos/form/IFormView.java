// Stand-in for the platform: an open form as its plug-ins see it (show parameter, data model,
// page cache) and what they can ask of it (open forms, update controls, show messages).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IFormView getParentViewNoPlugin();

    IFormView getViewNoPlugin(String pageId);

    /** The control of the form with that key (null when the form has none), as the type the caller expects. */
    <T extends kd.bos.form.control.Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void updateControlMetadata(String key, java.util.Map<String, Object> control);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options);

    /** A confirm whose answer goes to the listener, told the custom value. */
    void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, java.util.Map<Integer, String> buttonNames, String customValue);

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);

    void updateView(String key);

    /** Sends this view's pending client actions through the request of the given view. */
    void sendFormAction(IFormView view);

    void setStatus(kd.bos.bill.OperationStatus status);

    kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey);

    kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);

    void close();
}
