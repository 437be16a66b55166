/*
 * Tests AttFileBusiness.showAttFileDetailForm against a recording view. The form is refused twice,
 * first with no rights and then with the query right but no org, and each refusal records the same
 * message. Once org 100 is granted, the detail form opens with the file id, its primary key as
 * text, a close callback and a caption.
 */
package kd.wtc.wtbs.business.web.file;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.Permissions;
import stubs.platform.RecordingFormView;

class AttFileBusinessTest extends HostTest {

    /**
     * The exact text the view records on each refusal, with the error prefix.
     */
    private static final String REFUSED = "error:没有“日常考勤>考勤档案”的“查询”权限，请核实授权。";

    @Test
    void opensTheFileDetailOnlyWithTheQueryRightAndTheFileInTheUsersOrgs() {
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01", "2024-07-01");
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.getOpenStyle().setShowType(ShowType.Modal);
        RecordingFormView view = new RecordingFormView(listParameter, null);
        IFormPlugin plugin = new IFormPlugin() {
        };

        // The user holds no right yet, so this first attempt is refused.
        AttFileBusiness.showAttFileDetailForm(view, plugin, "detail", 1002L);
        Permissions.grantView(1L, "wtam", "wtp_attfilebase");
        // the query right alone is not enough: the file must be in an org the user holds it in
        AttFileBusiness.showAttFileDetailForm(view, plugin, "detail", 1002L);
        // Both refused attempts record the same message and show no form.
        assertEquals(Collections.nCopies(2, REFUSED), view.getMessages());
        assertTrue(view.getShownForms().isEmpty());

        // Grants the query right in org 100, the org the file was created in.
        Permissions.grantOrgs(1L, "1WTAM", "wtp_attfilebase", "47150e89000000ac", Collections.singleton(100L),
                Collections.emptySet());
        AttFileBusiness.showAttFileDetailForm(view, plugin, "detail", 1002L);

        assertEquals(1, view.getShownForms().size());
        FormShowParameter detail = view.getShownForms().get(0);
        assertEquals("wtp_attfiledetail", detail.getFormId());
        // The file id goes in as a Long, while currentObjectPKId carries the same id as text.
        assertEquals(1002L, (Long) detail.getCustomParam("attfileid"));
        assertEquals("1002", detail.getCustomParam("currentObjectPKId"));
        assertEquals("detail", detail.getCloseCallBack().getActionId());
        // The caption joins the entity name with the employee's number E11.
        assertEquals("wtp_attfilebase-empE11", detail.getCaption());
    }
}
