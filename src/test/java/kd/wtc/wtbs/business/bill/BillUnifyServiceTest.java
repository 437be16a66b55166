/*
 * Drives the self-service leave form of user 1, whose employee 11 has file 1000 with versions 1001
 * and 1002. The first test walks a new bill and a saved draft through the unify service: employee
 * lookup, file by date, person header, version refresh, form status under the edit lock, operation
 * rights and data rules, first for user 1 and then for user 2. The second test checks field sync
 * from a picked version, the single-container flex form, change-flag clearing and the filters of
 * the employee's lists. The third shows that a lock taken through the mutex helper is refused by a
 * separately loaded copy of that class.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.concurrent.WTCMutexLockInfo;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;
import stubs.platform.DataStore;
import stubs.platform.Permissions;

/** A leave bill form of the current user's employee, whose file has two versions. */
class BillUnifyServiceTest extends HostTest {

    /**
     * The self-service leave form that every view here opens.
     */
    private static final String FORM = "wtabm_vaapplyself";
    /**
     * Permission item of the submit operation, granted to user 1 and stored as a perm_permitem
     * row.
     */
    private static final String SUBMIT_ITEM = "0SUBMIT";
    /**
     * The form shown in the single container.
     */
    private static final String FLEX = "wtabm_vaapplyflex";

    @Test
    void billFormOfTheUsersEmployeeGetsTheFileOfTheDateItsHeaderTheEditLockRightsAndDataRule() {
        save("bos_devportal_bizapp", "id", "1WTABM", "number", "wtabm");
        // Both file fields resolve to attendance file rows, so the bill holds loaded rows in
        // attfile and attfilebasef7.
        MetadataServiceHelper.getDataEntityType(FORM).setRefEntity("attfilebasef7", "wtp_attfilebase");
        MetadataServiceHelper.getDataEntityType(FORM).setRefEntity("attfile", "wtp_attfilebase");
        // Versions start on the two given days; on 2024-03-10, a day before the second one, the
        // form still takes version 1002, the later version.
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01", "2024-07-01");
        // Employee 12 has no file; it is used at the end of the test.
        AttFiles.employee(12L, "E12", "");
        // Binds user 1 to employee 11.
        save("hrpi_personuserrel", "employee", 11L, "user", 1L, "enable", "1");
        Permissions.grantOrgs(1L, "wtabm", FORM, "47150e89000000ac", Collections.singleton(100L), Collections.emptySet());
        Permissions.grantOrgs(1L, "wtabm", FORM, SUBMIT_ITEM, Collections.singleton(100L), Collections.emptySet());
        Map<String, Object> submit = new HashMap<>();
        submit.put("permission", SUBMIT_ITEM);
        submit.put("name", "Submit");
        // Declares the submit operation with its permission item and name; the name "Submit"
        // appears in both refusal messages.
        DataStore.type(FORM).getOperations().put("submit", submit);
        save("perm_permitem", "id", SUBMIT_ITEM, "name", "Submit");
        // The rights message takes its form name from this caption of wtabm_vaapply, while the
        // data rule message names FORM by its id.
        FormConfig leave = new FormConfig("wtabm_vaapply");
        leave.setCaption(new LocaleString("Leave"));
        FormMetadataCache.setFormConfig(leave);

        // a new bill: the user's employee, his file on the day (its latest version) and its header
        BillView newBill = view(null, BillOperationStatus.ADDNEW);
        // Reads the user's employee and caches it as the custom parameter employee_cache.
        assertEquals(11L, BillUnifyService.getEmployeeBoId(newBill));
        assertEquals("11", newBill.getFormShowParameter().getCustomParam("employee_cache"));
        // Returns 1 when a file covers the date and 0 when none does, as the early case below
        // shows.
        assertEquals(1, BillUnifyService.initAttFileByDate(newBill, 11L, "wtabm", FORM, "attfile", date("2024-03-10")));
        DynamicObject bill = newBill.getModel().getDataEntity();
        assertEquals(1000L, bill.getDynamicObject("attfile").getLong("id"));
        assertEquals(1002L, bill.getDynamicObject("attfilebasef7").getLong("id"));
        // Fills the header labels and image that view() added; with no photo the image takes the
        // default person picture.
        BillUnifyService.setPersonInfo(newBill);
        assertEquals("empE11", ((Label) newBill.getControl("labname")).getText());
        assertEquals("/images/pc/emotion/default_person_82_82.png", ((Image) newBill.getControl("imahead")).getUrl());
        // no file before the file starts
        BillView early = view(null, BillOperationStatus.ADDNEW);
        assertEquals(0, BillUnifyService.initAttFileByDate(early, 11L, "wtabm", FORM, "attfile", date("2023-12-01")));
        // The refusal is shown as a message prefixed with tip:.
        assertTrue(early.getMessages().get(0).startsWith("tip:您没有"));

        // the saved draft, made on the older version: the form moves it to the latest one and takes the edit lock
        bill.set("attfilebasef7", BusinessDataServiceHelper.loadSingle(1001L, "wtp_attfilebase"));
        bill.set("billstatus", "A");
        bill.set("org", 100L);
        bill.set("applytyperadio", "0");
        // The creator is user1 with id 1, the current user.
        bill.set("creator", save("bos_user", "id", 1L, "name", "user1"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        BillView edit = view(stored(bill), BillOperationStatus.EDIT);
        // Finding the stored version older than the latest one, it moves the model to 1002 and
        // asks for confirmation.
        BillCommonService.getInstance().showAttFileChangeInfoAndUpdate(edit, edit.getModel(), new UnifyBillApplyAttr("wtabm", FORM));
        assertEquals(1002L, edit.getModel().getDataEntity().getDynamicObject("attfilebasef7").getLong("id"));
        assertEquals("confirm:最新档案版本已发生变更，请确认变更。", edit.getMessages().get(0));
        assertEquals(BillApplyTypeEnum.SELF, BillCommonService.getInstance().billChangeOpenType(stored(bill), edit));
        // For the lock holder the status stays EDIT.
        BillUnifyService.setBillFormStatus(edit);
        assertEquals(BillOperationStatus.EDIT, ((BillShowParameter) edit.getFormShowParameter()).getBillStatus());
        assertTrue(BillUnifyService.checkBillRight(FORM, "submit", edit).getKey());
        assertTrue(BillUnifyService.checkBillDataRule("wtabm", FORM, "submit", new DynamicObject[]{stored(bill)}).isSuccess());

        // another user: the bill is locked, so he only views it; he holds no submit right and his data rule fails it
        RequestContext.get().setCurrUserId(2L);
        BillView other = view(stored(bill), BillOperationStatus.EDIT);
        // isMutex reports the bill as held by another user's lock, and setBillFormStatus then
        // drops it to VIEW.
        assertTrue(BillUnifyService.isMutex(other));
        BillUnifyService.setBillFormStatus(other);
        assertEquals(BillOperationStatus.VIEW, ((BillShowParameter) other.getFormShowParameter()).getBillStatus());
        Tuple<Boolean, String> right = BillUnifyService.checkBillRight(FORM, "submit", other);
        assertFalse(right.getKey());
        assertEquals("无“Leave”的“Submit”权限，请联系管理员。", right.getValue());
        // nor may he submit it picked in the list
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setAppId("wtabm");
        ListView list = new ListView(listParameter);
        // The list check goes by the selected row's key rather than an open bill.
        list.getSelectedRows().add(new ListSelectedRow(bill.getPkValue()));
        assertFalse(BillUnifyService.checkBillRight(FORM, "submit", list).getKey());
        // User 2's data rule admits only org 200, while the bill is in org 100.
        Permissions.setDataRule(2L, FORM, new QFilter("org", "=", 200L));
        OperationResult dataRule = BillUnifyService.checkBillDataRule("wtabm", FORM, "submit", new DynamicObject[]{stored(bill)});
        assertFalse(dataRule.isSuccess());
        assertEquals("您没有“wtabm_vaapplyself”的“Submit”的数据规则权限。", dataRule.getMessage());

        // an employee without a file
        assertEquals("您当前组织下未创建考勤档案，请先创建考勤档案。", BillUnifyService.checkAttFileEmptyErrorMsg(12L));
    }

    @Test
    void formHelpersSyncTheFileOpenTheSingleContainerAndClearChangeFlagsAndTheSelfListShowsTheEmployeesBills() {
        save("bos_org", "id", 100L, "number", "root");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        // Sets hrdefaultbilltype to "1" for org 100 in the wtp app; sysSingleStyle below then
        // reports true.
        SystemParamServiceHelper.setAppParameter(new AppParam("1WTP", 100L), "hrdefaultbilltype", "1");
        MetadataServiceHelper.getDataEntityType(FORM).setRefEntity("attfilebasef7", "wtp_attfilebase");
        DynamicObject employee = AttFiles.employee(11L, "E11", "");
        AttFiles.file(1000L, employee, 100L, AttFiles.tag("1"), "2024-01-01", "2024-07-01");

        // the version picked on a new bill gives the bill its file and employee
        BillView view = view(null, BillOperationStatus.ADDNEW);
        DynamicObject bill = view.getModel().getDataEntity();
        // Setting the version and the org through the model marks both as changed; their flags are
        // read further down.
        view.getModel().setValue("attfilebasef7", 1002L);
        view.getModel().setValue("org", 100L);
        // Takes the file and employee from the picked version, using the attendance file and
        // employee types.
        BillDataSyncService.syncBillEmployeeData(bill, MetadataServiceHelper.getDataEntityType("wtp_attfilebase"),
                MetadataServiceHelper.getDataEntityType("hrpi_employee"));
        assertEquals("F1000", bill.getDynamicObject("attfile").getString("number"));
        assertEquals(1000L, bill.getDynamicObject("attfile").getLong("id"));
        assertEquals(11L, bill.getDynamicObject("employee").getLong("id"));

        // the system opens bills in the single container: the flex form gets the bill's file, version and org
        BillStyleService style = BillStyleService.getInstance();
        assertTrue(style.sysSingleStyle(view));
        // Gets the passed params, the bill and the flex form id; advconap is the control to hide.
        style.openSingleFlex(view, new HashMap<>(Collections.singletonMap("from", "list")), bill, FLEX,
                Collections.singleton("advconap"));
        assertFalse(view.getVisible("advconap"));
        FormShowParameter flex = view.getShownForms().get(0);
        assertEquals(ShowType.InContainer, flex.getOpenStyle().getShowType());
        assertEquals("single_flex", flex.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.ADDNEW, flex.getStatus());
        assertEquals(flex.getPageId(), view.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));
        // The flex form receives "from" plus the bill's file id, version id and org id.
        assertEquals(Arrays.asList("list", 1000L, 1002L, 100L), Arrays.asList(flex.getCustomParam("from"),
                flex.getCustomParam("attfile"), flex.getCustomParam("attfilebasef7"), flex.getCustomParam("org")));
        // the bill's values go to the flex form's own fields, but the one left out
        MetadataServiceHelper.getDataEntityType(FLEX).setRefEntity("attfile", "wtp_attfilebase");
        MetadataServiceHelper.getDataEntityType(FLEX).setRefEntity("employee", "hrpi_employee");
        MetadataServiceHelper.getDataEntityType(FLEX).setRefEntity("org", "bos_org");
        IFormView flexView = view.getViewNoPlugin(flex.getPageId());
        // org is the excluded field; attfilebasef7 is not added because the flex type has no such
        // property.
        style.setModelVal(flexView, style.convertValToMap(bill), Collections.singleton("org"), 0);
        DynamicObject flexRow = flexView.getModel().getDataEntity();
        assertEquals("F1000", flexRow.getDynamicObject("attfile").getString("number"));
        assertEquals("empE11", flexRow.getDynamicObject("employee").getString("name"));
        assertNull(flexRow.get("org"));
        assertFalse(flexRow.containsProperty("attfilebasef7"));

        // the version and org set by the form are no change of the user; kept: the listed and the developer's fields
        view.getModel().setValue("description", "ill");
        // kdtest_note carries the kdtest prefix of the developer info set below.
        view.getModel().setValue("kdtest_note", "n");
        // With false, only the listed version flag is cleared: the version is false, while org,
        // description and note stay true.
        BillFormInteractiveService.setDataChangeFalse(bill, Collections.singleton("attfilebasef7"), false);
        assertEquals(Arrays.asList(false, true, true, true), changed(bill, "attfilebasef7", "org", "description", "kdtest_note"));
        ISVServiceHelper.setISVInfo(new ISVInfo("kdtest", "kdtest"));
        // With true, the listed description and the kdtest_ field keep their flags and org is
        // cleared.
        BillFormInteractiveService.setDataChangeFalse(bill, Collections.singleton("description"), true);
        assertEquals(Arrays.asList(false, false, true, true), changed(bill, "attfilebasef7", "org", "description", "kdtest_note"));

        // the employee's self list on mobile: his own bills, others' for him past draft, batch bills on the way,
        // in permitted orgs and his data rule, none of his left file
        Permissions.grantOrgs(1L, "wtabm", FORM, "47150e89000000ac", Collections.singleton(100L), Collections.emptySet());
        // User 1's rule drops bills in status D.
        Permissions.setDataRule(1L, FORM, new QFilter("billstatus", "!=", "D"));
        // A second file of the same employee, under a tag named left.
        AttFiles.file(3000L, employee, 100L, save("wtp_atttag", "id", 1020L, "name", "left"), "2023-01-01");
        // applytyperadio "0", "1" and "2" give own, others' and batch bills; the unnamed batch
        // draft is never expected in the self list.
        long own = listed("0", "A", 1000L, 100L);
        long othersDraft = listed("1", "A", 1000L, 100L);
        long others = listed("1", "C", 1000L, 100L);
        long batch = listed("2", "B", 1000L, 100L);
        listed("2", "A", 1000L, 100L);
        long leftFile = listed("0", "C", 3000L, 100L);
        long otherOrg = listed("0", "C", 1000L, 200L);
        long outOfRule = listed("0", "D", 1000L, 100L);
        save(FORM, "employee", 12L, "applytyperadio", "0", "billstatus", "C", "attfile", 1000L, "org", 100L);
        BillCommonFilterService filters = new BillCommonFilterService();
        // Worked: of employee 11's eight rows, othersDraft, the batch draft, leftFile, otherOrg
        // (org 200) and outOfRule (status D) drop out, leaving three; employee 12's bill drops out
        // too.
        assertEquals(Arrays.asList(own, others, batch), ids(filters.getSelfListFilter(11L, "wtabm", FORM, 0, true)));
        // other lists: every self and other bill and the batch bills on the way
        assertEquals(Arrays.asList(own, othersDraft, others, batch, leftFile, otherOrg, outOfRule),
                ids(Arrays.asList(new QFilter("employee", "=", 11L), filters.getBatchBillFilter(false))));
    }

    private static long listed(String applyType, String status, long attFile, long org) {
        // Saves a bill of employee 11 and returns its id.
        return StoreRows.id(save(FORM, "employee", 11L, "applytyperadio", applyType, "billstatus", status,
                "attfile", attFile, "org", org));
    }

    private static List<Long> ids(List<QFilter> filters) {
        // Ordered by id; the expected lists follow the order the rows were saved in.
        return QueryServiceHelper.query(FORM, "id", filters.toArray(new QFilter[0]), "id").stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void aBillLockedOnOneHostIsRefusedOnAnother() throws Exception {
        // The trailing StringBuilder collects the error message read at the end.
        WTCMutexLockInfo lockInfo = new WTCMutexLockInfo(null, "1", null, null, FORM, "modify", false, "default", new StringBuilder());
        // The first host takes the lock.
        assertTrue(WTCMutexHelper.require(lockInfo));
        // another host of the cluster runs its own copy of the helper
        Method otherHostRequire = otherHost(WTCMutexHelper.class).getMethod("require", WTCMutexLockInfo.class);
        RequestContext.get().setCurrUserId(2L);
        // The second copy has its own static fields, so its refusal shows that the lock is held
        // outside that class's statics.
        assertEquals(false, otherHostRequire.invoke(null, lockInfo));
        assertEquals("数据已被锁定，请稍后再试。", lockInfo.getErrorMsg().toString());
    }

    private static Class<?> otherHost(Class<?> type) throws Exception {
        // Reads the compiled bytes of the type from its class resource.
        byte[] bytes = Files.readAllBytes(Paths.get(type.getResource(type.getSimpleName() + ".class").toURI()));
        // defineClass in a new loader gives a second class of the same name with its own static
        // state; the classes it refers to still resolve through the parent loader.
        return new ClassLoader(type.getClassLoader()) {
            Class<?> define() {
                return defineClass(type.getName(), bytes, 0, bytes.length);
            }
        }.define();
    }

    private static List<Boolean> changed(DynamicObject row, String... fields) {
        // For each field, whether its business-changed flag is set, looked up by the property's
        // ordinal.
        return Arrays.stream(fields).map(field -> row.getDataEntityState()
                .isBizChanged(row.getDynamicObjectType().getProperty(field).getOrdinal())).collect(Collectors.toList());
    }

    private static DynamicObject stored(DynamicObject bill) {
        // Reloads the stored bill, so views start from saved data.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), FORM);
    }

    private static BillView view(DynamicObject bill, BillOperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FORM);
        parameter.setAppId("wtabm");
        parameter.setBillStatus(status);
        // The operation status is taken by the same name as the bill status, so both say ADDNEW or
        // EDIT.
        parameter.setStatus(OperationStatus.valueOf(status.name()));
        BillView view = new BillView(parameter, bill);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(FORM);
        list.setCustomParam("billopenfrom", "1");
        // A parent list of FORM with billopenfrom "1".
        view.setParentView(new ListView(list));
        // Labels and images the person header writes into; labname and imahead are read by the
        // first test.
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
