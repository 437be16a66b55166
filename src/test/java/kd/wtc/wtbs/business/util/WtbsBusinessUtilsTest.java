/*
 * Checks form and metadata helpers. openMenu finds an app's menu for an entity and shows its form,
 * or posts a tip when the menu or app is missing. getFormCaption builds captions from the
 * operation status, the form caption and a name. propertyCopyToDynamicObject copies a bean's
 * getter values into a row and returns the fields it could not copy. setFieldsMustInput flags
 * controls as required, and onPreparePropertys lists the field keys to load, which depends on
 * whether an ISV is set.
 */
package kd.wtc.wtbs.business.util;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.RecordingFormView;

class WtbsBusinessUtilsTest extends HostTest {

    @Test
    void opensAppMenusAndBuildsFormCaptions() {
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        // Menu m1 of app 1WTAM links entity wtp_attfilebase to the list form wtp_attfilelist.
        save("bos_devportal_appmenu", "id", "m1", "appid", "1WTAM", "name", "files", "formid", "wtp_attfilelist",
                "entitynumber", "wtp_attfilebase");
        RecordingFormView view = new RecordingFormView(new FormShowParameter(), null);

        // The three calls give three outcomes: the menu is found; wtam has no menu for
        // wtam_leavebill; no app has number "nope". The last two give the two tips in order.
        WtbsBusinessUtils.openMenu(view, "wtp_attfilebase", "wtam");
        WtbsBusinessUtils.openMenu(view, "wtam_leavebill", "wtam");
        WtbsBusinessUtils.openMenu(view, "wtp_attfilebase", "nope");
        // The caption is cached only after the openMenu calls, because only getFormCaption reads
        // it.
        FormConfig files = new FormConfig("wtp_attfilebase");
        files.setCaption(new LocaleString("Files"));
        FormMetadataCache.setFormConfig(files);

        assertEquals("wtp_attfilelist", view.getShownForms().get(0).getFormId());
        assertEquals(Arrays.asList("tip:没有对应的菜单。", "tip:没有对应的应用。"), view.getMessages());
        // In view status the caption gets the view prefix and the "-Anna" suffix; in add-new
        // status the name suffix is dropped.
        assertEquals("查看Files-Anna", WtbsBusinessUtils.getFormCaption("wtp_attfilebase", OperationStatus.VIEW, "Anna"));
        assertEquals("新增Files", WtbsBusinessUtils.getFormCaption("wtp_attfilebase", OperationStatus.ADDNEW, "Anna"));
        // No config is cached for wtbd_shift, so the form id itself is joined to the supplied text
        // with "-".
        assertEquals("wtbd_shift-Day", WtbsBusinessUtils.getFormCaption("wtbd_shift", () -> "Day"));
    }

    @Test
    void copiesBeanFieldsAndNamesTheFieldsToLoad() {
        // Only name and startdate are registered on the shift type, so these are the fields the
        // bean can fill.
        MetadataServiceHelper.getDataEntityType("wtbd_shift").registerProperty("name");
        MetadataServiceHelper.getDataEntityType("wtbd_shift").registerProperty("startdate");
        DynamicObject shift = BusinessDataServiceHelper.newDynamicObject("wtbd_shift");
        ShiftBean bean = new ShiftBean();

        // hidden has no getter, so it is the one field reported back as not copied.
        assertEquals(Collections.singletonList("hidden"), WtbsBusinessUtils.propertyCopyToDynamicObject(bean, shift));
        assertEquals("Day", shift.getString("name"));
        assertEquals(bean.getStartDate(), shift.getDate("startdate"));

        RecordingFormView view = new RecordingFormView(new FormShowParameter(), null);
        FieldEdit name = new FieldEdit("name");
        view.addControl(name);
        WtbsBusinessUtils.setFieldsMustInput(view, true, "name");
        assertTrue(name.isMustInput());

        // Adds an entry row with worktime and a kd_extra field whose prefix matches the ISV "kd"
        // set next.
        shift.getDynamicObjectCollection("entryentity").addNew().set("worktime", 8);
        shift.set("kd_extra", "x");
        ISVServiceHelper.setISVInfo(new ISVInfo("kd", "ISV"));
        PreparePropertysEventArgs args = new PreparePropertysEventArgs();
        WtbsBusinessUtils.onPreparePropertys(args, MetadataServiceHelper.getDataEntityType("wtbd_shift"));
        // With the ISV set, kd_extra is left out, the entry's worktime is listed, and
        // "entryentity.seq" is added for the entry.
        assertEquals(Arrays.asList("name", "startdate", "worktime", "entryentity.seq"), args.getFieldKeys());
    }

    @Test
    void withoutAnIsvEveryMainFieldIsLoaded() {
        MetadataServiceHelper.getDataEntityType("wtbd_shift").registerProperty("name");
        PreparePropertysEventArgs args = new PreparePropertysEventArgs();

        // No ISV is set here, so the one registered main field, name, is all that is listed.
        WtbsBusinessUtils.onPreparePropertys(args, MetadataServiceHelper.getDataEntityType("wtbd_shift"));

        assertEquals(Collections.singletonList("name"), args.getFieldKeys());
    }

    /** A bean with a readable name and start date, and a field without a getter. */
    public static class ShiftBean {
        private final String name = "Day";
        private final Date startDate = new Date(0L);
        private final String hidden = "h";

        public String getName() {
            return name;
        }

        public Date getStartDate() {
            return startDate;
        }
    }
}
