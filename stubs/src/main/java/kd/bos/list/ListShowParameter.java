// Stand-in for the platform: what a list form is opened with (the bill form it lists, lookup and
// selection options).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Holds list-opening options in plain fields; multiSelect and showTitle start true, lookUp starts
 * false, and the filter parameter starts as an empty ListFilterParameter rather than null.
 */
public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private boolean showTitle = true;
    private Object[] selectedRows;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String filterSchemeId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /** The saved filter scheme the list opens with. */
    public void setFilterSchemeId(String filterSchemeId) {
        this.filterSchemeId = filterSchemeId;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }
}
