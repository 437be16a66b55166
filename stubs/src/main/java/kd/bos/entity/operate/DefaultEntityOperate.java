// Stand-in for the platform: an operation run on the rows picked in a list (the focused row when
// none is picked), in the stand-in's store: type "delete" deletes them; any other type sets on each
// row the values its settings give ("values": field -> value) and saves it. A picked row that is
// not stored fails.
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import stubs.platform.DataStore;

public class DefaultEntityOperate extends FormOperate {

    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();
    private ListSelectedRow listFocusRow;

    public DefaultEntityOperate(String entityId, String operateKey, Map<String, Object> settings) {
        super(entityId, operateKey, settings);
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    public void setListFocusRow(ListSelectedRow listFocusRow) {
        this.listFocusRow = listFocusRow;
    }

    /** The list it runs for; there is no screen to update. */
    public void setView(IListView view) {
    }

    /** Whether it runs as a remote call; the stand-in runs in-process either way. */
    public void setRemoteInvoke(boolean remoteInvoke) {
    }

    @SuppressWarnings("unchecked")
    public OperationResult callEntityOperate() {
        Object[] pks = !listSelectedData.isEmpty() || listFocusRow == null ? listSelectedData.getPrimaryKeyValues()
                : new Object[]{listFocusRow.getPrimaryKeyValue()};
        Map<String, Object> values = (Map<String, Object>) getSetting("values");
        OperationResult result = new OperationResult();
        List<Object> done = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = DataStore.loadSingle(getEntityId(), pk);
            if (row == null) {
                result.getValidateResult().addErrorInfo(new OperateErrorInfo(pk, "The data " + pk + " does not exist.",
                        ErrorLevel.Error));
            } else if ("delete".equals(getType())) {
                DataStore.delete(getEntityId(), Collections.singletonList(pk));
                done.add(pk);
            } else {
                if (values != null) {
                    values.forEach(row::set);
                }
                DataStore.save(row);
                done.add(pk);
            }
        }
        result.setBillCount(pks.length);
        result.setSuccessPkIds(done);
        result.setSuccess(done.size() == pks.length);
        return result;
    }
}
