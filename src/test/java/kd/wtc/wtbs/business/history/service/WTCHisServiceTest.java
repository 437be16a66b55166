/*
 * Tests when a history form is locked and what its summary panel shows, using recording form views
 * built over a shift row. An audited record shown for viewing is locked, while a draft or a
 * revise-version page is not, until the page cache marks the record as saved. A new form shows the
 * add summary, and an audited version shows its date range, with a status label that appears only
 * when the entity is configured as audited.
 */
package kd.wtc.wtbs.business.history.service;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.RecordingFormView;

class WTCHisServiceTest extends HostTest {

    @Test
    void locksAuditedRecordsAndShowsTheMatchingSummary() {
        // Status C in view mode, status A in edit mode, and status C opened on the revise page.
        RecordingFormView audited = view("C", OperationStatus.VIEW);
        RecordingFormView draft = view("A", OperationStatus.EDIT);
        RecordingFormView revise = view("C", OperationStatus.EDIT);
        revise.getFormShowParameter().setCustomParam("hisPage", "reviseversion");

        // Only the audited record shown for viewing is locked.
        assertTrue(WTCHisService.isLock(audited));
        assertFalse(WTCHisService.isLock(draft));
        assertFalse(WTCHisService.isLock(revise));
        // The page-cache flag "saveed" locks even a draft.
        draft.getPageCache().put("saveed", "true");
        assertTrue(WTCHisService.isLock(draft));

        // A new form with no status shows the add panel titled with the form id.
        RecordingFormView fresh = view(null, OperationStatus.ADDNEW);
        WTCHisService.showSummary(fresh);
        assertEquals(Boolean.TRUE, fresh.getVisible("addsummarypanel"));
        assertEquals("新增wtbd_shift", fresh.getControlMetadata("summarytitle").get("name").toString());

        // an audited version shows its range; the status label is hidden unless the entity is audited
        audited.getFormShowParameter().setCustomParam("boid", 7L);
        // Range comes from the row's bsed and bsled.
        WTCHisService.showSummary(audited);
        assertEquals(Boolean.FALSE, audited.getVisible("summarystatus"));
        assertEquals("2024-01-01 ~ 2999-12-31", audited.getControlMetadata("summaryrange").get("name").toString());
        // Marking the entity as audited in the base data config makes the status label visible.
        save("hbp_basedataconfig", "entitynumber", "wtbd_shift", "isaudit", Boolean.TRUE);
        WTCHisService.showSummary(audited);
        assertEquals(Boolean.TRUE, audited.getVisible("summarystatus"));
        assertEquals("已审核", audited.getControlMetadata("summarystatus").get("name").toString());
    }

    /**
     * Builds a shift form view in the given operation status over a row valid from 2024-01-01 to
     * 2999-12-31.
     */
    private static RecordingFormView view(String status, OperationStatus operationStatus) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtbd_shift");
        parameter.setStatus(operationStatus);
        DynamicObject data = row("wtbd_shift", "status", status, "name", "day", "firstbsed", date("2024-01-01"),
                "bsed", date("2024-01-01"), "bsled", date("2999-12-31"));
        return new RecordingFormView(parameter, data);
    }
}
