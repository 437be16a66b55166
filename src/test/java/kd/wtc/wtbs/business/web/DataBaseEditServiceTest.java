/*
 * Checks edit helpers. setSysField stamps the modifier and create time on a row. isPkIdGen is
 * false for null and for a row never saved, and true for a saved row. Builders produce list, bill
 * and form show parameters, and showErrorNotification posts an error only when the text is not
 * empty.
 */
package kd.wtc.wtbs.business.web;

import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.RecordingFormView;

class DataBaseEditServiceTest extends HostTest {

    @Test
    void stampsNewRowsAndBuildsTheParametersOfFormsToOpen() {
        DynamicObject fresh = row("wtbd_shift", "number", "S1");
        Date now = new Date();
        // The given date becomes the create time; the modifier is set to 1 here.
        DataBaseEditService.setSysField(fresh, now);
        // With an empty form id the list keeps a null form id but carries the bill form id, and
        // the default size sets a 900px width.
        ListShowParameter list = DataBaseEditService.getListShowParameter("wtbd_shift", "", ShowType.Modal);
        DataBaseEditService.setListDefaultWidthAndHeight(list);
        RecordingFormView view = new RecordingFormView(new FormShowParameter(), null);
        // The empty text posts nothing, so "error:bad" is the only message.
        DataBaseEditService.showErrorNotification(view, "");
        DataBaseEditService.showErrorNotification(view, "bad");

        assertFalse(DataBaseEditService.isPkIdGen(null));
        assertFalse(DataBaseEditService.isPkIdGen(fresh));
        assertTrue(DataBaseEditService.isPkIdGen(save("wtbd_shift", "number", "S2")));
        assertEquals(1L, fresh.getLong("modifier"));
        assertEquals(now, fresh.getDate("createtime"));
        assertEquals("wtbd_shift", list.getBillFormId());
        assertNull(list.getFormId());
        assertEquals("900px", list.getOpenStyle().getInlineStyleCss().getWidth());
        // The bill parameter carries the primary key given, 9.
        assertEquals(9L, DataBaseEditService.getBillShowParameter("wtbd_shift", ShowType.MainNewTabPage, 9L).getPkId());
        assertEquals(ShowType.InContainer, DataBaseEditService.getFormShowParameter("f", ShowType.InContainer)
                .getOpenStyle().getShowType());
        assertEquals(Collections.singletonList("error:bad"), view.getMessages());
    }
}
