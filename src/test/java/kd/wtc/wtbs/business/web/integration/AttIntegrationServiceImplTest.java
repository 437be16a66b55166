/*
 * Checks that the payroll push task opens inside the settlement app. Without the wtte app the view
 * gets a tip message only. With it, the view shows the app and then the settlement guide menu
 * carrying the push task.
 */
package kd.wtc.wtbs.business.web.integration;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.RecordingFormView;

class AttIntegrationServiceImplTest extends HostTest {

    @Test
    void opensThePayrollPushTaskInTheSettlementApp() {
        // Called before the wtte app row exists.
        RecordingFormView withoutApp = new RecordingFormView(new FormShowParameter(), null);
        AttIntegrationServiceImpl.getInstance().jumpPayAttPushTask(withoutApp);
        save("bos_devportal_bizapp", "id", "1WTTE", "number", "wtte");
        RecordingFormView view = new RecordingFormView(new FormShowParameter(), null);
        AttIntegrationServiceImpl.getInstance().jumpPayAttPushTask(view);

        assertEquals(Collections.singletonList("tip:没有对应的应用。"), withoutApp.getMessages());
        assertEquals(Arrays.asList("wtte", "wtte_settleguidemenu"),
                view.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // The second shown form is the guide menu. Its page id is the view's page id with the task
        // form id appended, and flow_cusparam names the task form.
        FormShowParameter task = view.getShownForms().get(1);
        assertEquals(view.getPageId() + "wtis_payattpushtask", task.getPageId());
        assertEquals("wtis_payattpushtask", task.getCustomParam("flow_cusparam"));
        assertEquals("wtte", task.getAppId());
    }
}
