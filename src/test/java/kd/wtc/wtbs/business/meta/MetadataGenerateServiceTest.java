/*
 * Drives the metadata generation service through the host. A form is generated from field
 * parameters, read back from the designer store and then regenerated with changes. An ISV caller
 * is routed into an extension app, and bad requests are refused with nothing saved. Each test
 * starts from a saved wtp app and a designer template holding a text, a decimal and a basedata
 * field, whose items the generated fields are expected to take by type. The helpers build field
 * and request parameters and pick items out of the read-back model by layer and key.
 */
package kd.wtc.wtbs.business.meta;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.meta.MetadataParamCheckResult;
import kd.wtc.wtbs.common.meta.vo.BaseParam;
import kd.wtc.wtbs.common.meta.vo.FieldParam;

class MetadataGenerateServiceTest extends HostTest {

    /**
     * Lenient JSON with unquoted keys and single quotes, which fastjson parses. The formmeta,
     * entitymeta and entitytree layers hold the same three items under ids t1 to t3. The decimal
     * item carries a BaseEntityId that the generated days field must not keep.
     */
    private static final String TEMPLATE = "{id:'tpl',number:'hrdbs_metabasetpl',"
            + "formmeta:{Items:[{Key:'hrdbs_metabasetpl',Id:'tpl'},"
            + "{_Type_:'TextField',Key:'textfield',Id:'t1',ParentId:'tpl',MaxLength:100},"
            + "{_Type_:'DecimalField',Key:'decimalfield',Id:'t2',ParentId:'tpl'},"
            + "{_Type_:'BasedataField',Key:'basedatafield',Id:'t3',ParentId:'tpl'}]},"
            + "entitymeta:{Items:[{Key:'hrdbs_metabasetpl',Id:'tpl'},{_Type_:'TextField',Key:'textfield',Id:'t1'},"
            + "{_Type_:'DecimalField',Key:'decimalfield',Id:'t2',BaseEntityId:'x'},{_Type_:'BasedataField',Key:'basedatafield',Id:'t3'}]},"
            + "entitytree:{Items:[{_Type_:'TextField',Key:'textfield',Id:'t1'},{_Type_:'DecimalField',Key:'decimalfield',Id:'t2'},"
            + "{_Type_:'BasedataField',Key:'basedatafield',Id:'t3'}]}}";

    private String appId;

    @BeforeEach
    void appAndTemplate() {
        // No id is passed, so the id the stored row ends up with is read back.
        appId = save("bos_devportal_bizapp", "number", "wtp", "name", "Attendance", "bizcloud", "WTC").getString("id");
        new DesignerData().save(JSON.parseObject(TEMPLATE), true);
    }

    /**
     * With autoGenFieldName set, the tests expect the column name f plus the number, so reason
     * becomes freason; for an ISV caller it is fk_ plus the ISV id and the number.
     */
    private static FieldParam field(String number, String name, String type, int index) {
        FieldParam field = new FieldParam();
        field.setNumber(number);
        field.setName(name);
        field.setType(type);
        field.setIndex(index);
        field.setAutoGenFieldName(true);
        return field;
    }

    /**
     * Each request targets the app saved before the test and unit unit1, and asks for a generated
     * table name with the single split suffix a. The fields are copied into an ArrayList, because
     * the list from Arrays.asList cannot grow or shrink.
     */
    private MetadataGenParam param(String number, FieldParam... fields) {
        BaseParam base = BaseParam.builder().metadataNumber(number).metadataName("Leave").appId(appId)
                .bizUnitId("unit1").autoGenTableName(true).suffixes(Collections.singleton("a")).build();
        return new MetadataGenParam(base, new ArrayList<>(Arrays.asList(fields)));
    }

    /**
     * The unchecked casts assume that the read-back model holds each layer as a map and its Items
     * as a list of maps.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> model, String layer) {
        return (List<Map<String, Object>>) ((Map<String, Object>) model.get(layer)).get("Items");
    }

    /**
     * Returns null when no item has the key, which the tests use to check that an item was
     * removed.
     */
    private static Map<String, Object> item(Map<String, Object> model, String layer, String key) {
        return items(model, layer).stream().filter(i -> key.equals(i.get("Key"))).findFirst().orElse(null);
    }

    private static Map<String, Object> readBack(String number) {
        return MetadataDao.loadDesignerMetadata(MetadataDao.getIdByNumber(number, MetaCategory.Form), "zh_CN");
    }

    @Test
    void aFormIsGeneratedWithItsFieldsAndReadBackThenUpdated() {
        FieldParam reason = field("reason", "Reason", "textfield", 0);
        reason.setFieldRule(TransGenMetadataHelper.addFieldRule("textfield", null, null, 100));
        reason.setContainerNumber("wtbs_leave");
        FieldParam days = field("days", "Days", "decimalfield", 5);
        days.setFieldRule(TransGenMetadataHelper.addFieldRule("decimalfield", 2, null, null));
        // The third field has an unknown type and no name. The read-back expects it as a TextField
        // named note, parented to the template id tpl rather than to the new entity.
        MetadataGenParam param = param("wtbs_leave", reason, days, field("note", null, "nosuchfield", 0));
        MetadataGenerateService service = new MetadataGenerateService();

        assertTrue(service.checkBeforeGenerate(param).isSuccess());
        MetadataGenResult result = service.generate(param);

        assertTrue(result.isSuccess());
        assertEquals("wtbs_leave", result.getEntityNumber());
        Map<String, Object> model = readBack("wtbs_leave");
        assertEquals(result.getEntityId(), model.get("id"));
        assertEquals(appId, model.get("bizappid"));
        // After the root item, the items keep the request order, not the index order.
        assertEquals("[wtbs_leave, reason, days, note]",
                items(model, "formmeta").stream().map(i -> i.get("Key")).collect(Collectors.toList()).toString());
        Map<String, Object> root = items(model, "entitymeta").get(0);
        assertEquals("t_wtbs_leave", root.get("TableName"));
        assertEquals("a", ((List<Map<String, Object>>) root.get("SplitTables")).get(0).get("Suffix"));
        assertEquals("freason", item(model, "entitymeta", "reason").get("FieldName"));
        // The rule asked for 100 characters, but the stored MaxLength is 255.
        assertEquals(255, item(model, "entitymeta", "reason").get("MaxLength"));
        // reason was given index 0 and a container number, yet its form item gets 1001; days keeps
        // its index 5 in the entity tree.
        assertEquals(1001, item(model, "formmeta", "reason").get("Index"));
        assertEquals(5, item(model, "entitytree", "days").get("Index"));
        assertEquals(2, item(model, "entitymeta", "days").get("Scale"));
        assertNull(item(model, "entitymeta", "days").get("BaseEntityId"));
        assertEquals("TextField", item(model, "formmeta", "note").get("_Type_"));
        assertEquals("note", item(model, "formmeta", "note").get("Name"));
        assertEquals(result.getEntityId(), item(model, "formmeta", "reason").get("ParentId"));
        assertEquals("tpl", item(model, "formmeta", "note").get("ParentId"));
        assertEquals("Leave", items(model, "ListMeta").get(0).get("Name"));

        // The second pass makes four changes. It deletes days and adds a basedata leader that
        // refers to hrpi_employee. It renames reason to Why at index 3. It marks note as ignored,
        // so its new name Changed is not applied.
        FieldParam dropDays = field("days", null, "decimalfield", 0);
        dropDays.setDelete(true);
        // A minimal hrpi_employee designer entity with id emp, which the leader field's
        // BaseEntityId is expected to resolve to.
        new DesignerData().save(JSON.parseObject("{id:'emp',number:'hrpi_employee'}"), true);
        FieldParam leader = field("leader", "Leader", "basedatafield", 0);
        leader.setBasedataNumber("hrpi_employee");
        leader.setBasedataRefProp(Arrays.asList("number", "name"));
        leader.setTableField("fleaderid");
        FieldParam keepNote = field("note", "Changed", "textfield", 0);
        keepNote.setIgnore(true);
        MetadataGenResult again = service.generate(param("wtbs_leave", field("reason", "Why", "textfield", 3), dropDays,
                leader, keepNote));

        // Regenerating under the same number updates the existing entity instead of making a
        // second one.
        assertEquals(result.getEntityId(), again.getEntityId());
        model = readBack("wtbs_leave");
        assertEquals("Why", item(model, "entitymeta", "reason").get("Name"));
        assertEquals(3, item(model, "formmeta", "reason").get("Index"));
        assertNull(item(model, "entitytree", "days"));
        assertEquals("emp", item(model, "entitymeta", "leader").get("BaseEntityId"));
        assertEquals("[{Name=number}, {Name=name}]", item(model, "formmeta", "leader").get("RefProps").toString());
        assertEquals("fleaderid", item(model, "entitymeta", "leader").get("FieldName"));
        assertEquals("note", item(model, "formmeta", "note").get("Name"));
        // After both passes there is a single link of app, unit and form.
        assertEquals(1, QueryServiceHelper.query("bos_devportal_unitrelform", "bizapp,bizunit,form", null).size());
        assertEquals("unit1", QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizunit", null).getString("bizunit"));
    }

    @Test
    void anIsvGetsAnExtensionAppOnceAndItsOwnPrefixes() {
        // Makes the current developer the ISV abc, which is what moves generation into an
        // extension app.
        ISVServiceHelper.setISVInfo(new ISVInfo("abc", "ABC"));
        MetadataGenerateService service = new MetadataGenerateService();

        assertTrue(service.generate(param("wtbs_leave", field("reason", "Reason", "textfield", 0))).isSuccess());
        assertTrue(service.generate(param("wtbs_trip", field("place", "Place", "textfield", 0))).isSuccess());

        List<DynamicObject> extApps = QueryServiceHelper.query("bos_devportal_bizapp", "id,number,inheritpath,isv,parentid",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("type", "=", "2")});
        // Two generations yield one extension app of type 2, so the second generation reuses the
        // first.
        assertEquals(1, extApps.size());
        DynamicObject ext = extApps.get(0);
        assertEquals("abc_wtp_ext", ext.getString("number"));
        assertEquals(appId, ext.getString("inheritpath"));
        assertEquals("abc", ext.getString("isv"));
        Map<String, Object> model = readBack("wtbs_trip");
        assertEquals(ext.getString("id"), model.get("bizappid"));
        assertNotEquals(appId, model.get("bizappid"));
        // ISV tables and columns take tk_ and fk_ plus the ISV id, in place of t_ and f.
        assertEquals("tk_abc_wtbs_trip", items(model, "entitymeta").get(0).get("TableName"));
        assertEquals("fk_abc_place", item(model, "entitymeta", "place").get("FieldName"));
    }

    @Test
    void anIsvReusesItsExtensionOfAnAppThatItselfExtendsAnother() {
        // Resaves the app with inheritpath base, making it an extension itself; the one new
        // extension is expected to inherit base followed by the app id.
        save("bos_devportal_bizapp", "id", appId, "number", "wtp", "name", "Attendance", "bizcloud", "WTC", "inheritpath", "base");
        ISVServiceHelper.setISVInfo(new ISVInfo("abc", "ABC"));
        MetadataGenerateService service = new MetadataGenerateService();

        assertTrue(service.generate(param("wtbs_leave", field("reason", "Reason", "textfield", 0))).isSuccess());
        assertTrue(service.generate(param("wtbs_trip", field("place", "Place", "textfield", 0))).isSuccess());

        assertEquals("[base," + appId + "]", QueryServiceHelper.query("bos_devportal_bizapp", "inheritpath",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("type", "=", "2")}).stream()
                .map(app -> app.getString("inheritpath")).collect(Collectors.toList()).toString());
    }

    @Test
    void badRequestsAreReportedAndNothingIsSaved() {
        MetadataGenerateService service = new MetadataGenerateService();
        FieldParam blank = field(" ", null, "textfield", 0);
        // Every problem is reported at once, in order: the repeated number a, the empty type of b
        // at position 2, and the number of one space at position 3, which counts as empty. The
        // first a is not flagged.
        MetadataParamCheckResult check = service.checkBeforeGenerate(param("wtbs_leave", field("a", null, "textfield", 0),
                field("a", null, "textfield", 0), field("b", null, "", 0), blank));
        assertEquals(Arrays.asList("fieldParamList 中存在重复的 number：【a】", "fieldParamList[2]（number=【b】）.type 不能为空",
                "fieldParamList[3].number 不能为空"), check.getErrors());
        assertEquals(Collections.singletonList("metadataGenParam 不能为 null"), service.checkBeforeGenerate(null).getErrors());

        // Passed straight to generate, the duplicate comes back as a failure with code 1010, whose
        // first message mentions duplicate Key a.
        MetadataGenResult duplicate = service.generate(param("wtbs_leave", field("a", null, "textfield", 0),
                field("a", null, "textfield", 0)));
        assertFalse(duplicate.isSuccess());
        assertEquals(1010, duplicate.getErrorCode());
        assertTrue(duplicate.getMsgList().get(0).contains("duplicate Key a"));

        // The manual table name t_leave, with no autoGenTableName, is refused with a single
        // message that quotes that name.
        MetadataGenParam noTable = param("wtbs_leave");
        BaseParam manual = BaseParam.builder().metadataNumber("wtbs_leave").metadataName("Leave").appId(appId)
                .tableName("t_leave").build();
        noTable.setBaseParam(manual);
        assertEquals(Collections.singletonList("表名不能为空：【t_leave】"), service.generate(noTable).getMsgList());

        // An overlong form number, and further on an empty app id, throw instead of returning a
        // failed result.
        assertThrows(KDBizException.class, () -> service.generate(param("wtbs_a_number_far_too_long_for_a_table")));
        noTable.getBaseParam().setAppId("");
        assertThrows(KDBizException.class, () -> service.generate(noTable));
        // None of the requests above left a form named wtbs_leave behind.
        assertNull(MetadataDao.getIdByNumber("wtbs_leave", MetaCategory.Form));
    }
}
