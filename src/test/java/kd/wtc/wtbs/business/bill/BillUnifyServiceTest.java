package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;
import stubs.platform.DataStore;
import stubs.platform.Permissions;

/** Job 47: a leave bill form of the current user's employee, whose file has two versions. */
class BillUnifyServiceTest extends HostTest {

    private static final String FORM = "wtabm_vaapplyself";
    private static final String SUBMIT_ITEM = "0SUBMIT";

    @Test
    void billFormOfTheUsersEmployeeGetsTheFileOfTheDateItsHeaderTheEditLockRightsAndDataRule() {
        save("bos_devportal_bizapp", "id", "1WTABM", "number", "wtabm");
        MetadataServiceHelper.getDataEntityType(FORM).setRefEntity("attfilebasef7", "wtp_attfilebase");
        MetadataServiceHelper.getDataEntityType(FORM).setRefEntity("attfile", "wtp_attfilebase");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01", "2024-07-01");
        AttFiles.employee(12L, "E12", "");
        save("hrpi_personuserrel", "employee", 11L, "user", 1L, "enable", "1");
        Permissions.grantOrgs(1L, "wtabm", FORM, "47150e89000000ac", Collections.singleton(100L), Collections.emptySet());
        Permissions.grantOrgs(1L, "wtabm", FORM, SUBMIT_ITEM, Collections.singleton(100L), Collections.emptySet());
        Map<String, Object> submit = new HashMap<>();
        submit.put("permission", SUBMIT_ITEM);
        submit.put("name", "Submit");
        DataStore.type(FORM).getOperations().put("submit", submit);
        save("perm_permitem", "id", SUBMIT_ITEM, "name", "Submit");
        FormConfig leave = new FormConfig("wtabm_vaapply");
        leave.setCaption(new LocaleString("Leave"));
        FormMetadataCache.setFormConfig(leave);

        // a new bill: the user's employee, his file on the day (its latest version) and its header
        BillView newBill = view(null, BillOperationStatus.ADDNEW);
        assertEquals(11L, BillUnifyService.getEmployeeBoId(newBill));
        assertEquals("11", newBill.getFormShowParameter().getCustomParam("employee_cache"));
        assertEquals(1, BillUnifyService.initAttFileByDate(newBill, 11L, "wtabm", FORM, "attfile", date("2024-03-10")));
        DynamicObject bill = newBill.getModel().getDataEntity();
        assertEquals(1000L, bill.getDynamicObject("attfile").getLong("id"));
        assertEquals(1002L, bill.getDynamicObject("attfilebasef7").getLong("id"));
        BillUnifyService.setPersonInfo(newBill);
        assertEquals("empE11", ((Label) newBill.getControl("labname")).getText());
        assertEquals("/images/pc/emotion/default_person_82_82.png", ((Image) newBill.getControl("imahead")).getUrl());
        // no file before the file starts
        BillView early = view(null, BillOperationStatus.ADDNEW);
        assertEquals(0, BillUnifyService.initAttFileByDate(early, 11L, "wtabm", FORM, "attfile", date("2023-12-01")));
        assertTrue(early.getMessages().get(0).startsWith("tip:您没有"));

        // the saved draft, made on the older version: the form moves it to the latest one and takes the edit lock
        bill.set("attfilebasef7", BusinessDataServiceHelper.loadSingle(1001L, "wtp_attfilebase"));
        bill.set("billstatus", "A");
        bill.set("org", 100L);
        bill.set("applytyperadio", "0");
        bill.set("creator", save("bos_user", "id", 1L, "name", "user1"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        BillView edit = view(stored(bill), BillOperationStatus.EDIT);
        BillCommonService.getInstance().showAttFileChangeInfoAndUpdate(edit, edit.getModel(), new UnifyBillApplyAttr("wtabm", FORM));
        assertEquals(1002L, edit.getModel().getDataEntity().getDynamicObject("attfilebasef7").getLong("id"));
        assertEquals("confirm:最新档案版本已发生变更，请确认变更。", edit.getMessages().get(0));
        assertEquals(BillApplyTypeEnum.SELF, BillCommonService.getInstance().billChangeOpenType(stored(bill), edit));
        BillUnifyService.setBillFormStatus(edit);
        assertEquals(BillOperationStatus.EDIT, ((BillShowParameter) edit.getFormShowParameter()).getBillStatus());
        assertTrue(BillUnifyService.checkBillRight(FORM, "submit", edit).getKey());
        assertTrue(BillUnifyService.checkBillDataRule("wtabm", FORM, "submit", new DynamicObject[]{stored(bill)}).isSuccess());

        // another user: the bill is locked, so he only views it; he holds no submit right and his data rule fails it
        RequestContext.get().setCurrUserId(2L);
        BillView other = view(stored(bill), BillOperationStatus.EDIT);
        assertTrue(BillUnifyService.isMutex(other));
        BillUnifyService.setBillFormStatus(other);
        assertEquals(BillOperationStatus.VIEW, ((BillShowParameter) other.getFormShowParameter()).getBillStatus());
        Tuple<Boolean, String> right = BillUnifyService.checkBillRight(FORM, "submit", other);
        assertFalse(right.getKey());
        assertEquals("无“Leave”的“Submit”权限，请联系管理员。", right.getValue());
        Permissions.setDataRule(2L, FORM, new QFilter("org", "=", 200L));
        OperationResult dataRule = BillUnifyService.checkBillDataRule("wtabm", FORM, "submit", new DynamicObject[]{stored(bill)});
        assertFalse(dataRule.isSuccess());
        assertEquals("您没有“wtabm_vaapplyself”的“Submit”的数据规则权限。", dataRule.getMessage());

        // an employee without a file
        assertEquals("您当前组织下未创建考勤档案，请先创建考勤档案。", BillUnifyService.checkAttFileEmptyErrorMsg(12L));
    }

    private static DynamicObject stored(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), FORM);
    }

    private static BillView view(DynamicObject bill, BillOperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FORM);
        parameter.setAppId("wtabm");
        parameter.setBillStatus(status);
        parameter.setStatus(OperationStatus.valueOf(status.name()));
        BillView view = new BillView(parameter, bill);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(FORM);
        list.setCustomParam("billopenfrom", "1");
        view.setParentView(new ListView(list));
        for (String label : Arrays.asList("labname", "labnumber", "labborreltype", "labpost", "labadminorg", "lab_org",
                "sex", "depname", "lableader1")) {
            view.addControl(new Label(label));
        }
        for (String image : Arrays.asList("imahead", "depimg", "imaleader1")) {
            view.addControl(new Image(image));
        }
        return view;
    }
}
