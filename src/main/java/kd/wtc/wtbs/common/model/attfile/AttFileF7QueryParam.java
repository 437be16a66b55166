/*
 * An attendance file query for F7 pickers: besides the file conditions it names the form, app and
 * permission field whose data rule limits the files, the user to check (0: the current user), and
 * whether the user's permitted orgs for that form limit them too.
 */
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private static final long serialVersionUID = 1L;

    private String formId;
    private String permField;
    private long userId;
    private boolean orgAuthCheck;

    public AttFileF7QueryParam() {
    }

    public AttFileF7QueryParam(boolean authCheck) {
        super(authCheck);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPermField() {
        return permField;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isOrgAuthCheck() {
        return orgAuthCheck;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }
}
