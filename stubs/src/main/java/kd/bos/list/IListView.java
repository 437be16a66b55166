// Stand-in for the platform: an open list form: the bill form it lists and the rows picked in it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    /** The row that has the focus. */
    ListSelectedRow getCurrentSelectedRowInfo();
}
