/*
 * Tests the four grayscale publish classes of the qtformula feature against tables built inside
 * each test, so each case decides which tables exist before it calls onOpen or onClose. Small
 * helpers create text-only tables, read a single column aliased "v" back as strings, count rows,
 * and put an entity row into the data-entity cache or read it back. The switch test opens the
 * feature switch after building every table and expects each class to have written its rows. The
 * other tests call each class directly twice to show repeated calls add nothing, remove tables to
 * drive the error paths, and check which cache entries are evicted.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.i18n.GrayScaleKDStringHelper;
import stubs.platform.GrayscaleSwitch;

class QTFormulaGrayscaleTest extends HostTest {

    /**
     * Data routes for the two databases the publish classes write to; each table helper below
     * targets one of them.
     */
    private static final DBRoute WTC = new DBRoute("wtc");
    private static final DBRoute HR = new DBRoute("hr");

    /** A platform table whose columns all hold text. */
    private static void table(DBRoute route, String name, String columns) {
        // Builds "create table NAME (a varchar(4000),b varchar(4000),...)" by appending one typed
        // column per comma-separated name.
        StringBuilder ddl = new StringBuilder("create table " + name + " (");
        for (String column : columns.split(",")) {
            ddl.append(column).append(" varchar(4000),");
        }
        // Drops the trailing comma left by the loop before closing the parenthesis; with
        // "fid,fname" the text becomes "create table X (fid varchar(4000),fname varchar(4000))".
        DB.execute(route, ddl.substring(0, ddl.length() - 1) + ")");
    }

    /**
     * Runs the query and collects the column aliased "v" from each row as text, so callers must
     * alias their single output column as v; a null value comes back as the string "null".
     */
    private static List<String> column(DBRoute route, String sql) {
        List<String> values = new ArrayList<>();
        // The try-with-resources closes the data set even when an assertion or read fails
        // mid-loop.
        try (DataSet rows = DB.queryDataSet("t", route, sql, null)) {
            for (Row row : rows) {
                values.add(String.valueOf(row.get("v")));
            }
        }
        return values;
    }

    private static int count(DBRoute route, String table) {
        // Parses the single count(*) value returned by column and sums it, which for one row is
        // just that count.
        return column(route, "select count(*) as v from " + table).stream().mapToInt(Integer::parseInt).sum();
    }

    /**
     * Stores a row with the given id and then loads it through the cache, so cached() below finds
     * it until some code evicts it.
     */
    private static void cache(String entity, long id) {
        save(entity, "id", id);
        BusinessDataServiceHelper.loadSingleFromCache(id, entity);
    }

    private static Object cached(String entity, long id) {
        // Looks the id up directly in the entity's data cache, giving null once the entry has been
        // cleared.
        return new DataEntityCacheManager(EntityMetadataCache.getDataEntityType(entity)).get(id);
    }

    private static void accountSchemeTables() {
        table(WTC, "T_WTP_ACCOUNTSTEPS", "fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,"
                + "fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,"
                + "fsourcebitindex,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,"
                + "fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbsed,fbsled,fchangedescription,fhisversion,"
                + "fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule");
        // The use-org table is typed with bigint columns, unlike the all-text tables built by
        // table().
        DB.execute(WTC, "create table T_WTP_ACCOUNTSTEPS_U (fdataid bigint, fuseorgid bigint)");
        table(WTC, "T_WTP_PHASEENTRY", "fentryid,fseq,fphasename,fdel,fphasenumber,fentryboid,fphasetype,fmove,"
                + "fphaseresultdeal,fphasesave,fnoreturnhandler,fphasenamelang,fid");
        table(WTC, "T_WTP_STEPSENTRY", "fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid");
    }

    private static void attFileHrTables() {
        table(HR, "T_HIES_DIAETPLCONF", "fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,"
                + "fmodifytime,fmasterid,fsimplename,fdescription,findex,fissyspreset,fdisablerid,fdisabledate,"
                + "fentitytype,ftmpltype,forgfield,fallocationpolicy,fimporttype,fenabledowncond,fplugin,fentityid,"
                + "finstruction,fapplyscope,fmainentityuniqueval,ftplscope,fcustompage,ffieldstyle,ffieldmerge,"
                + "fmetaversion,fsource,ftplgenmode,fqueryentityid");
        table(HR, "T_HIES_DIAETPLFIELDCONF", "fentryid,fid,fseq,fparententryid,ffieldnumber,fisimport,fismustinput,"
                + "fisdownloadcond,fiscondgetdata,fisfield,fchildentityid,fentitydescription,ffieldimportdesc,"
                + "fimptattr,fexptattr,fissheet,fdefvalprop,fiscusfield,fischecked,ffieldname,fcusfieldid");
    }

    private static void scheduleConfigTable() {
        table(WTC, "T_WTP_SCHECONFIG", "fid,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fkey,fschedulepage,"
                + "findex,fissyspreset,ftype");
    }

    private static void coordTables() {
        table(HR, "T_HRCS_COORDBIZFIELD", "fdetailid,ffieldnumber,ffieldname,ffieldstatus,fcreatorid,fmodifierid,"
                + "ffieldenable,fcreatetime,fmodifytime,fmasterid,fentryid,fdisablerid,fdisabledate,fissyspreset,"
                + "ffieldtype,fismustinput,fiskeepold,fmustinputgroup,ftips,fisfieldgroup,frealfields,ffieldalias,fseq");
        table(HR, "T_BRM_SCENEINPUT", "fentryid,findex,fnumber,fparamstype,fparamsobject,fname,fcombofield,fmultiple,"
                + "fdateformat,fdynprop,fissyspreset,fpresetisedit,ftreelv,fid");
        table(HR, "T_BRM_SCENEOUTPUT", "fentryid,findex,fnumber,fparamstype,fparamsobject,fname,fmultiple,fcombofield,"
                + "fdateformat,fdynprop,fissyspreset,fpresetisedit,fid");
    }

    private static void forbidTable() {
        table(HR, "T_HRCS_ENTITYFORBID", "fid,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fappid,fentitytypeid,"
                + "fpermitemid,fforbidtype,fissyspreset");
    }

    /**
     * Builds every table first, because a publish class whose table is missing throws before the
     * switch test can check its rows.
     */
    @Test
    void theQtFormulaSwitchRunsEveryPublishClassOfTheFeature() {
        accountSchemeTables();
        attFileHrTables();
        scheduleConfigTable();
        coordTables();
        forbidTable();

        // Closing the switch first makes the entity-forbid class write its four forbid rows, so
        // the later open has rows to delete.
        GrayscaleSwitch.close("kd.wtc.grayscale.qtformula");
        assertEquals(4, count(HR, "T_HRCS_ENTITYFORBID"));
        // Opening the switch runs every publish class; the counts below are what each leaves
        // behind.
        GrayscaleSwitch.open("kd.wtc.grayscale.qtformula");

        assertEquals(2, count(WTC, "T_WTP_ACCOUNTSTEPS"));
        assertEquals(17, count(HR, "T_HIES_DIAETPLFIELDCONF"));
        assertEquals(1, count(WTC, "T_WTP_SCHECONFIG"));
        assertEquals(1, count(HR, "T_HRCS_COORDBIZFIELD"));
        // The entity-forbid rows written by the close above are gone after the open.
        assertEquals(0, count(HR, "T_HRCS_ENTITYFORBID"));
    }

    @Test
    void accountSchemeStepIsPresetGivenToItsOrgAndRemovedAgain() {
        accountSchemeTables();
        // Three entities are cached so the test can prove onOpen evicts all three entries.
        cache("wtp_accountsteps", 1929866746181727232L);
        cache("wtp_accountplan", 1660040628450362368L);
        cache("wtp_accountplan", 1660061414347244545L);
        QTFormulaAccountScheme scheme = new QTFormulaAccountScheme();

        // Calling onOpen twice checks that a second open does not add duplicate rows.
        scheme.onOpen();
        scheme.onOpen();

        // Exactly two step rows exist after two opens, one marked as the current version (1) and
        // one not (0), ordered by fid.
        assertEquals("[1929866746181727232:1, 1929866832349508609:0]",
                column(WTC, "select concat(fid, ':', fiscurrentversion) as v from T_WTP_ACCOUNTSTEPS order by fid").toString());
        assertEquals(2, count(WTC, "T_WTP_PHASEENTRY"));
        assertEquals("[1929866746181727232, 1929866746181727232]",
                column(WTC, "select fstepid as v from T_WTP_STEPSENTRY").toString());
        // Both step rows, current and non-current, are assigned to use org 100000.
        assertEquals("[1929866746181727232>100000, 1929866832349508609>100000]", column(WTC,
                "select concat(fdataid, '>', fuseorgid) as v from T_WTP_ACCOUNTSTEPS_U order by fdataid").toString());
        assertNull(cached("wtp_accountsteps", 1929866746181727232L));
        assertNull(cached("wtp_accountplan", 1660040628450362368L));
        assertNull(cached("wtp_accountplan", 1660061414347244545L));

        scheme.onClose();

        // onClose removes the step rows together with their phase and step entry rows.
        assertEquals(0, count(WTC, "T_WTP_ACCOUNTSTEPS") + count(WTC, "T_WTP_PHASEENTRY") + count(WTC, "T_WTP_STEPSENTRY"));
    }

    @Test
    void attFileImportTemplateAndScheduleConfigComeAndGo() {
        attFileHrTables();
        QTFormulaAttFile attFile = new QTFormulaAttFile();

        // Without the schedule config table onOpen fails with the open error message.
        KDBizException noConfigTable = assertThrows(KDBizException.class, attFile::onOpen);
        assertEquals(GrayScaleKDStringHelper.openErr(), noConfigTable.getMessage());
        // The failed open still leaves 1 template row plus 17 field rows, so the template insert
        // is not undone when the config write fails.
        assertEquals(18, count(HR, "T_HIES_DIAETPLCONF") + count(HR, "T_HIES_DIAETPLFIELDCONF"));

        scheduleConfigTable();
        // With the config table present the open succeeds, and its second template write adds no
        // rows beyond the 18 already counted.
        attFile.onOpen();

        // Only four template fields are marked must-input, in field sequence order.
        assertEquals("[attfileid, qf, startdate, enddate]", column(HR, "select ffieldnumber as v from T_HIES_DIAETPLFIELDCONF"
                + " where fismustinput = '1' order by fseq").toString());
        // One schedule config row maps the key qf to the page wtp_qfschedule.
        assertEquals("[qf:wtp_qfschedule]", column(WTC, "select concat(fkey, ':', fschedulepage) as v from T_WTP_SCHECONFIG").toString());

        // Dropping the field table makes onClose fail, which surfaces as the close error message.
        DB.execute(HR, "drop table T_HIES_DIAETPLFIELDCONF");
        KDBizException noFieldTable = assertThrows(KDBizException.class, attFile::onClose);
        assertEquals(GrayScaleKDStringHelper.closeErr(), noFieldTable.getMessage());
    }

    @Test
    void coordFieldsAreWrittenOnOpenAndCachesClearedEitherWay() {
        coordTables();
        cache("hrcs_coordbizfield", 7L);
        cache("brm_scene", 2215965698423785472L);
        cache("brm_scene", 8L);
        QTFormulaCoord coord = new QTFormulaCoord();

        // Opened twice to check the coord field row and scene rows are not duplicated.
        coord.onOpen();
        coord.onOpen();

        assertEquals("[qf]", column(HR, "select ffieldalias as v from T_HRCS_COORDBIZFIELD").toString());
        // One scene input row and one scene output row in total.
        assertEquals(2, count(HR, "T_BRM_SCENEINPUT") + count(HR, "T_BRM_SCENEOUTPUT"));
        assertNull(cached("hrcs_coordbizfield", 7L));
        assertNull(cached("brm_scene", 2215965698423785472L));
        // Only scene 2215965698423785472 is evicted; an unrelated scene with id 8 stays in the
        // cache.
        assertNotNull(cached("brm_scene", 8L));

        // The coord field is cached again so the test can show onClose also evicts it.
        cache("hrcs_coordbizfield", 7L);
        coord.onClose();

        assertNull(cached("hrcs_coordbizfield", 7L));
        // onClose clears the cache but leaves the coord field row written by the open in place.
        assertEquals(1, count(HR, "T_HRCS_COORDBIZFIELD"));
    }

    @Test
    void entityForbidRowsGoOnOpenAndComeBackOnClose() {
        QTFormulaEntityForbid forbid = new QTFormulaEntityForbid();
        // With no forbid table yet, onOpen fails with the open error message.
        KDBizException noTable = assertThrows(KDBizException.class, forbid::onOpen);
        assertEquals(GrayScaleKDStringHelper.openErr(), noTable.getMessage());

        forbidTable();
        // Closing twice still yields four rows, so a close replaces its rows instead of adding a
        // second set.
        forbid.onClose();
        forbid.onClose();

        assertEquals("[wtp_qfschedule, wtp_qtformulaplan, wtp_qtformularule, wtp_qtformulaset]",
                column(HR, "select fentitytypeid as v from T_HRCS_ENTITYFORBID order by fentitytypeid").toString());

        forbid.onOpen();

        // Opening deletes every forbid row the closes wrote.
        assertEquals(0, count(HR, "T_HRCS_ENTITYFORBID"));
    }

    @Test
    void aCloseWhoseReinsertFailsKeepsTheForbidRowsItDeleted() {
        // The table has only an fid column, so the close's insert of full forbid rows cannot
        // succeed.
        DB.execute(HR, "create table T_HRCS_ENTITYFORBID (fid bigint)");
        DB.execute(HR, "insert into T_HRCS_ENTITYFORBID values (1944299349693533186)");

        // The close fails, and the row it would have replaced must survive the failure.
        assertThrows(KDBizException.class, new QTFormulaEntityForbid()::onClose);

        // The pre-existing row is still there, so the delete done before the failed insert did not
        // persist.
        assertEquals(1, count(HR, "T_HRCS_ENTITYFORBID"));
    }
}
