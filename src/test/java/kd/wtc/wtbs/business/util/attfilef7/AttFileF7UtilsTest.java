/*
 * Checks the attendance-file picker helpers end to end. openAttFileAuthCommon shows a modal lookup
 * list with rows already selected and passes the page's date scope on as a custom parameter.
 * dealCallbackSetSelectRows writes the picked ids into a model field and ignores values that are
 * not row collections. getAttFileAuthList and batchQueryAttFileBoidByVid map version ids back to
 * their files.
 */
package kd.wtc.wtbs.business.util.attfilef7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import stubs.platform.RecordingFormView;

class AttFileF7UtilsTest extends HostTest {

    @Test
    void opensThePickerWritesThePickedRowsBackAndReadsTheFiles() {
        // The assertions below show that file 1000 has versions 1001 and 1002, and file 2000 has
        // version 2001.
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01", "2024-07-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 100L, AttFiles.tag("1"), "2024-01-01");
        RecordingFormView view = new RecordingFormView(new FormShowParameter(), null);
        // The date scope JSON is read from the page cache and reaches the picker unchanged.
        view.getPageCache().put("dateScope", "{\"startDate\":\"2024-01-01\"}");

        // Passes an org filter, the callback class and preselected version 1002; the picker's ids
        // and captions are checked below.
        AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, view, AttFileF7UtilsTest.class,
                new QFilter[]{new QFilter("org", "=", 100L)}, new Object[]{1002L}, "pick", null, null, null);
        ListShowParameter picker = (ListShowParameter) view.getShownForms().get(0);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(1002L));
        picked.add(new ListSelectedRow(2001L));
        AttFileF7Utils.dealCallbackSetSelectRows(view.getModel(), picked, "attfiles");
        // A value that is not a row collection leaves the field as the previous call set it, which
        // the later assertion confirms.
        AttFileF7Utils.dealCallbackSetSelectRows(view.getModel(), "not rows", "attfiles");
        List<AttFileAuth> auths = AttFileF7Utils.getAttFileAuthList(Arrays.asList(1002L));

        assertEquals("wtp_attfileorgtreelistf7", picker.getFormId());
        assertEquals("wtp_attfilebase", picker.getBillFormId());
        assertTrue(picker.isLookUp());
        assertEquals(ShowType.Modal, picker.getOpenStyle().getShowType());
        // The caption is the fixed text for choosing persons.
        assertEquals("选择人员", picker.getCaption());
        assertEquals("{\"startDate\":\"2024-01-01\"}", picker.getCustomParam("dateScope"));
        assertEquals(AttFileF7UtilsTest.class.getName(), picker.getCloseCallBack().getClassName());
        assertArrayEquals(new Object[]{1002L}, picker.getSelectedRows());
        assertArrayEquals(new Object[]{1002L, 2001L}, (Object[]) view.getModel().getValue("attfiles"));
        assertEquals(1000L, auths.get(0).getBoid());
        assertEquals(1002L, auths.get(0).getAttFile().getVid());
        // Versions 1001 and 2001 resolve to files 1000 and 2000, in the order they were given.
        assertEquals(Arrays.asList(1000L, 2000L), AttFileF7Utils.batchQueryAttFileBoidByVid(Arrays.asList(1001L, 2001L)));
    }
}
