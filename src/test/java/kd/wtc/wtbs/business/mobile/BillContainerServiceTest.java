/*
 * Runs a mobile leave bill through the bill container service on recording form views, which keep
 * the shown forms, messages, visibility and closing for assertions. The first test chains the
 * steps as a user would: home opens the container, the container opens the bill in its panel, the
 * bill opens its edit and success pages, and the success page goes back to the list or home. Each
 * step's view is found from the page id of the form shown before it, so the steps must run in this
 * order. The second test checks what the mobile helper reports about a bill whose attendance file
 * was discarded.
 */
package kd.wtc.wtbs.business.mobile;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.mobile.BillButtonHiddenService.BillButtonNameEnum;
import kd.wtc.wtbs.business.web.file.AttFiles;
import stubs.platform.Permissions;
import stubs.platform.RecordingFormView;

/** A mobile leave bill opened in the bill container, its buttons, and the way back to the list or home. */
class BillContainerServiceTest extends HostTest {

    private final BillContainerService service = BillContainerService.getInstance();

    @Test
    void opensTheBillInTheContainerWithRightsAndLeavesItForTheListOrHome() {
        save("perm_permitem", "id", "47150e89000000ac", "name", "查询");
        // Bill 500 is in status A and was created by user 1, the user to whom the grants below are
        // given.
        save("wtabm_vaapplyself", "id", 500L, "billstatus", "A", "applytyperadio", "0", "creator", 1L);
        FormConfig successForm = new FormConfig("wtbs_submitfeedback");
        successForm.setCaption(new LocaleString("填单成功"));
        // Registers the success form's caption, which appears in the denied message expected on
        // the first return to the list.
        FormMetadataCache.setFormConfig(successForm);
        FormShowParameter homeParameter = new FormShowParameter();
        homeParameter.setFormId("wtss_mobilehomepage");
        RecordingFormView home = new RecordingFormView(homeParameter, null);
        Map<String, Object> params = new HashMap<>();
        params.put("sourceApp", "myTime");

        // Opening from home shows exactly one form on the home view, the container, and sourceApp
        // travels with it.
        service.openContainer("wtabm", 500L, params, "wtabm_vaapplyself", home, null);
        FormShowParameter container = home.getShownForms().get(0);
        // The right is checked once before the view grant, to capture the refusal, and once after
        // it, when null means allowed.
        String denied = service.checkRight(container);
        Permissions.grantView(1L, "wtabm", "wtabm_vaapplyself");

        assertTrue(container instanceof MobileFormShowParameter);
        assertEquals("wtbs_billcontainer", container.getFormId());
        assertEquals(ShowType.Floating, container.getOpenStyle().getShowType());
        assertEquals(2, (Integer) container.getCustomParam("billType"));
        assertEquals("500", container.getCustomParam("billpkid"));
        assertEquals("wtabm", container.getCustomParam("billappid"));
        assertEquals("无“wtabm_vaapplyself”的“查询”权限，请联系管理员。", denied);
        assertNull(service.checkRight(container));
        assertEquals("休假申请", service.getCaption(container));

        // The container's view is looked up by the page id its show parameter carries, so the bill
        // opens inside that container.
        RecordingFormView containerView = RecordingFormView.ofPage(container.getPageId());
        service.openBill(containerView);
        MobileBillShowParameter bill = (MobileBillShowParameter) containerView.getShownForms().get(0);
        RecordingFormView billView = RecordingFormView.ofPage(bill.getPageId());
        Map<BillButtonNameEnum, String> buttons = new HashMap<>();
        buttons.put(BillButtonNameEnum.SUBMIT, "bar_submit");
        buttons.put(BillButtonNameEnum.DELETE, "bar_del");
        buttons.put(BillButtonNameEnum.CHANGE, "bar_change");
        // With the flag false and a bill in status A, submit and delete are expected to stay
        // visible while change is hidden.
        BillButtonHiddenService.getInstance().showButton(false, billView, buttons);

        assertEquals("wtabm_vaapplyself", bill.getFormId());
        assertEquals(ShowType.InContainer, bill.getOpenStyle().getShowType());
        assertEquals("flexpanelap_bill", bill.getOpenStyle().getTargetKey());
        assertEquals(500L, bill.getPkId());
        assertEquals(BillOperationStatus.VIEW, bill.getBillStatus());
        // billpkid is meant only for the container; the bill gets its id as pkId, while sourceApp
        // is passed on.
        assertFalse(bill.getCustomParams().containsKey("billpkid"));
        assertEquals("myTime", bill.getCustomParam("sourceApp"));
        assertEquals(Boolean.TRUE, billView.getVisible("bar_submit"));
        assertEquals(Boolean.TRUE, billView.getVisible("bar_del"));
        assertEquals(Boolean.FALSE, billView.getVisible("bar_change"));

        // The edit page drops the sourceApp given here and keeps myTime from the container.
        service.openEditPage(billView, "wtabm_vaapplyself", 500L, Collections.singletonMap("sourceApp", "other"));
        service.openSuccessPage(billView, "休假申请", "wtabm_vaapplyappro_self", 500L);
        // Both pages are shown on the container view, not on the bill view, at positions 1 and 2
        // after the bill.
        MobileBillShowParameter edit = (MobileBillShowParameter) containerView.getShownForms().get(1);
        MobileFormShowParameter success = (MobileFormShowParameter) containerView.getShownForms().get(2);

        assertEquals(BillOperationStatus.EDIT, edit.getBillStatus());
        assertEquals("flexpanelap_bill", edit.getOpenStyle().getTargetKey());
        assertEquals("myTime", edit.getCustomParam("sourceApp"));
        assertEquals("wtbs_submitfeedback", success.getFormId());
        assertEquals("wtabm_vaapplyappro_self", success.getCustomParam("applyFormId"));
        assertEquals(500L, (Long) success.getCustomParam("applyPkid"));

        // the host runs the success page in the bill's app; the list needs the view right on the PC bill there
        RecordingFormView successView = RecordingFormView.ofPage(success.getPageId());
        success.setAppId("wtabm");
        // The first return, made before the grant, only adds an error message. The second, made
        // after granting the permission item in all orgs, shows the mobile list with billtype 2.
        service.returnList(successView);
        Permissions.grantAllOrgs(1L, "wtabm", "wtabm_vaapplyself", "47150e89000000ac");
        service.returnList(successView);
        service.returnHome(successView);

        assertEquals(Collections.singletonList("error:无“填单成功”的“查询”权限，请联系管理员。"), successView.getMessages());
        FormShowParameter list = successView.getShownForms().get(0);
        assertEquals(1, successView.getShownForms().size());
        assertEquals("wtss_mobilebill", list.getFormId());
        assertEquals("2", list.getCustomParam("billtype"));
        // Returning closes the success page and its container but leaves home open; returnHome
        // shows no further form.
        assertTrue(successView.isClosed());
        assertTrue(containerView.isClosed());
        assertFalse(home.isClosed());
    }

    @Test
    void theBillFormTellsWhetherItsFileIsInUseAndWhetherItMayBeEdited() {
        DynamicObject me = save("bos_user", "id", 1L, "name", "me");
        DynamicObject employee = AttFiles.employee(11L, "E11", "");
        // Links employee 11 to user 1 through the person-user relation; getEmployeeId below
        // resolves the employee whose files are listed.
        save("hrpi_personuserrel", "employee", 11L, "user", 1L, "enable", "1");
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, employee, 100L, tag, "2024-01-01");
        // Every version of file 2000 is marked usablestatus -1 and the bill points at it.
        // judgeAttFile therefore returns false and leaves a tip naming its number, F2000.
        List<DynamicObject> discarded = AttFiles.file(2000L, employee, 200L, tag, "2024-01-01");
        discarded.forEach(version -> version.set("usablestatus", "-1"));
        SaveServiceHelper.save(discarded.toArray(new DynamicObject[0]));
        // An exception record for file 1000 on 2024-05-06, whose value 30 the day query returns.
        save("wtte_exrecord", "attfileid", 1000L, "owndate", date("2024-05-06"), "exconfig", 7L, "value", "30");
        RecordingFormView billView = new RecordingFormView(new MobileBillShowParameter(), save("wtabm_vaapplyself",
                "id", 500L, "billstatus", "A", "creator", me, "attfile", discarded.get(0)));
        MobileCommonServiceHelper helper = MobileCommonServiceHelper.getInstance();

        boolean fileInUse = helper.judgeAttFile(billView, "休假申请");
        List<Map<String, String>> files = helper.getAttFile(helper.getEmployeeId().orElse(0L));
        List<Map<String, String>> exceptions = helper.getExInfoByAttFileBidDay(1000L, "2024-05-06", null);

        assertFalse(fileInUse);
        assertEquals(Collections.singletonList("tip:休假申请员工.档案编号“F2000”已废弃，请核对。"), billView.getMessages());
        // The bill stays editable even though its file is discarded.
        assertTrue(helper.isEditable(billView.getModel()));
        // Only file 1000 is listed; distinct collapses its versions into one id, and the discarded
        // 2000 is left out.
        assertEquals(Collections.singletonList("1000"), files.stream().map(file -> file.get("boid")).distinct()
                .collect(Collectors.toList()));
        assertEquals("empE11", files.get(0).get("employee.name"));
        assertEquals("E11", files.get(0).get("employee.empnumber"));
        assertEquals("30", exceptions.get(0).get("value"));
    }
}
