// Stand-in for the platform: a list form without a screen (see RecordingFormView); the host picks
// its rows, the last one picked has the focus.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import stubs.platform.RecordingFormView;

public class ListView extends RecordingFormView implements IListView {

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(ListShowParameter showParameter) {
        super(showParameter, null);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
    }
}
