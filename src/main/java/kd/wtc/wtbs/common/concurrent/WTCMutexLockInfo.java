/*
 * One request for the edit lock of a bill: the form asking, the bill (id, number, name), its
 * entity, the operation the lock is for, whether the same user may take it again (not strict),
 * the lock group, and where the reason of a refusal is written.
 */
package kd.wtc.wtbs.common.concurrent;

import kd.bos.form.IFormView;

public class WTCMutexLockInfo {

    private final IFormView view;
    private final String dataObjId;
    private final String billNo;
    private final String billName;
    private final String entityKey;
    private final String operationKey;
    private final boolean strict;
    private final String groupId;
    private final StringBuilder errorMsg;

    public WTCMutexLockInfo(IFormView view, String dataObjId, String billNo, String billName, String entityKey,
                            String operationKey, boolean strict, String groupId, StringBuilder errorMsg) {
        this.view = view;
        this.dataObjId = dataObjId;
        this.billNo = billNo;
        this.billName = billName;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
        this.strict = strict;
        this.groupId = groupId;
        this.errorMsg = errorMsg;
    }

    public IFormView getView() {
        return view;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillName() {
        return billName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isStrict() {
        return strict;
    }

    public String getGroupId() {
        return groupId;
    }

    public StringBuilder getErrorMsg() {
        return errorMsg;
    }
}
