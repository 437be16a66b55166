/*
 * Switches a grayscale feature on and off by writing or removing fixed configuration rows directly
 * in two databases. onOpen and onClose call the same two private helpers in the same order. The
 * first writes import-template rows on the "hr" route, and the second writes one schedule-config
 * row on the "wtc" route. Both pass true to open and false to close. Each helper always deletes
 * its rows by fixed key first and inserts them again only when its flag is true, so opening twice
 * leaves one copy and closing removes everything opening added. No state is held between calls;
 * every value lives in the SQL constants.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.i18n.GrayScaleKDStringHelper;

/**
 * The INSERT and DELETE constants come in matched pairs keyed on the same id, and
 * enableAttFileFormulaImportUpdate runs both lists. Adding a field row means adding one constant
 * to each list and a call to each block of that method; otherwise a close leaves the new row
 * behind.
 */
public class QTFormulaAttFile implements GrayscalePublish {

    private static final Log LOGGER = LogFactory.getLog(QTFormulaAttFile.class);

    /**
     * Header row of the import template. Its fid 1944996532835068928 is also written as fmasterid
     * and reused as fid by all seventeen field rows below. fentityid and fqueryentityid both name
     * wtp_qfschedule, fimporttype is 'updateandnew', and fmainentityuniqueval ',attfileid,' names
     * the attfileid field row defined later. The {ts'...'} literals use the JDBC timestamp escape,
     * so the driver renders the date for the target database.
     */
    private static final String INSERT_HIES_DIAETPLCONF_1 = "INSERT INTO t_hies_diaetplconf(fid, fnumber, fname, fstatus, fcreatorid, fmodifierid, fenable, fcreatetime, fmodifytime, fmasterid, fsimplename, fdescription, findex, fissyspreset," +
            " fdisablerid, fdisabledate, fentitytype, ftmpltype, forgfield, fallocationpolicy, fimporttype, fenabledowncond, fplugin, fentityid, finstruction, fapplyscope, fmainentityuniqueval, ftplscope, fcustompage, ffieldstyle, ffieldmerge, fmetaversion, fsource, ftplgenmode, fqueryentityid) " +
            "VALUES (1944996532835068928, 'wtp_qfschedule_dg_IMPT_UPDATE', '定额公式方案信息维护引入更新', 'C', 1310966519949358080, 1310966519949358080, '1', {ts'1900-01-01  00:00:00'}, {ts'1900-01-01  00:00:00'}, 1944996532835068928, ' ', ' ', 0, '1', 0, NULL, " +
            "'SE', 'IMPT', 100000, '0', 'updateandnew', '1', ' ', 'wtp_qfschedule', '带星号（*）的字段为必录字段。', ' ', ',attfileid,', 'standard', ' ', ' ', ' ', " +
            "' ', 'normal', 'sysgen', 'wtp_qfschedule');";

    /**
     * Field row seq 1 is the tree root: fparententryid is 0, and its entry id 1944994924982185984
     * is named as parent by the seq 2 row.
     */
    private static final String INSERT_HIES_DIAETPLCONF_2 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, " +
            "ffieldimportdesc, fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944994924982185984, 1944996532835068928, 1, 0, 'wtp_qfschedule', '0', '0', '0', '0', '0', 'wtp_qfschedule', ' ', ' ', ' ', ' ', ' ', ' ', '0', '0', ' ', 0);";

    /**
     * The seq 2 row has a blank ffieldnumber, and its entry id 1944994925711994886 is the parent
     * of every row from seq 3 to seq 17. The rows therefore form three levels: a root, one group
     * node, then the fields.
     */
    private static final String INSERT_HIES_DIAETPLCONF_3 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, fimptattr," +
            " fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944994925711994886, 1944996532835068928, 2, 1944994924982185984, ' ', '0', '0', '0', '0', '0', 'wtp_qfschedule', ' ', ' ', ' ', ' ', ' ', ' ', '0', '0', ' ', 0);";

    /**
     * First leaf, for the id field. fisfield is '1' here as in all later rows, while fisimport and
     * fismustinput stay '0', so the field is listed but not marked for import.
     */
    private static final String INSERT_HIES_DIAETPLCONF_4 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, fimptattr," +
            " fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530192657408, 1944996532835068928, 3, 1944994925711994886, 'id', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', ' ', ' ', ' ', ' ', '0', '0', '内码', 0);";

    /**
     * attfileid has fisimport and fismustinput both '1' and fimptattr 'number'. Its
     * fentitydescription is doubly escaped: the Java escapes yield a JSON object whose number and
     * name values are themselves JSON strings of per-language labels. Any edit must keep both
     * levels of quoting intact.
     */
    private static final String INSERT_HIES_DIAETPLCONF_5 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, fimptattr, " +
            "fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047040, 1944996532835068928, 4, 1944994925711994886, 'attfileid', '1', '1', '0', '0', '1', 'wtp_qfschedule', '{\"number\":\"{\\\"zh_TW\\\":\\\"檔案編號\\\",\\\"GLang\\\":\\\"档案编号\\\",\\\"zh_CN\\\":\\\"档案编号\\\"}\",\"name\":\"{\\\"zh_TW\\\":\\\"檔案名稱\\\",\\\"GLang\\\":\\\"档案名称\\\",\\\"zh_CN\\\":\\\"档案名称\\\"}\"}', ' ', 'number', ' ', '0', ' ', '0', '1', '档案*', 0);";

    /**
     * qf is imported and required and, like attfileid, carries fimptattr 'number'.
     */
    private static final String INSERT_HIES_DIAETPLCONF_6 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, fimptattr, " +
            "fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046016, 1944996532835068928, 5, 1944994925711994886, 'qf', '1', '1', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', 'number', ' ', '0', ' ', '0', '1', '定额公式方案*', 0);";

    /**
     * startdate and enddate are both imported and required and carry no fimptattr value.
     */
    private static final String INSERT_HIES_DIAETPLCONF_7 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047041, 1944996532835068928, 6, 1944994925711994886, 'startdate', '1', '1', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', ' ', ' ', ' ', " +
            "' ', '0', '1', '开始日期*', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_8 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, " +
            "ffieldimportdesc, fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046017, 1944996532835068928, 7, 1944994925711994886, 'enddate', '1', '1', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', ' ', " +
            "' ', ' ', ' ', '0', '1', '结束日期', 0);";

    /**
     * description is imported but has fismustinput '0'.
     */
    private static final String INSERT_HIES_DIAETPLCONF_9 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047042, 1944996532835068928, 8, 1944994925711994886, 'description', '1', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '1', '描述', 0);";

    /**
     * org is imported with fimptattr 'number' and fismustinput '0'.
     */
    private static final String INSERT_HIES_DIAETPLCONF_10 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046018, 1944996532835068928, 9, 1944994925711994886, 'org', '1', '0', '0', '0', '1', 'wtp_qfschedule', ' ', " +
            "' ', 'number', ' ', '0', ' ', '0', '1', '考勤管理组织*', 0);";

    /**
     * From busistatus through sourcevid (seq 10 to 17), every row has fisimport, fismustinput and
     * fischecked all '0'. These fields are present in the template but not selected for import.
     */
    private static final String INSERT_HIES_DIAETPLCONF_11 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047043, 1944996532835068928, 10, 1944994925711994886, 'busistatus', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '业务状态', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_12 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046019, 1944996532835068928, 11, 1944994925711994886, 'attfilevid', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '考勤档案版本', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_13 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047044, 1944996532835068928, 12, 1944994925711994886, 'filestatus', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '档案状态', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_14 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, " +
            "ffieldimportdesc, fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046020, 1944996532835068928, 13, 1944994925711994886, 'attendstatus', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '考勤状态', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_15 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, fimptattr, " +
            "fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047045, 1944996532835068928, 14, 1944994925711994886, 'isshowline', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '是否展示时间轴连线', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_16 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, fimptattr, " +
            "fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046021, 1944996532835068928, 15, 1944994925711994886, 'changedescription', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '变更说明', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_17 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, fentitydescription, ffieldimportdesc, " +
            "fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201047046, 1944996532835068928, 16, 1944994925711994886, 'datastatus', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '数据版本状态', 0);";

    private static final String INSERT_HIES_DIAETPLCONF_18 = "INSERT INTO t_hies_diaetplfieldconf(fentryid, fid, fseq, fparententryid, ffieldnumber, fisimport, fismustinput, fisdownloadcond, fiscondgetdata, fisfield, fchildentityid, " +
            "fentitydescription, ffieldimportdesc, fimptattr, fexptattr, fissheet, fdefvalprop, fiscusfield, fischecked, ffieldname, fcusfieldid) VALUES (1944996530201046022, 1944996532835068928, 17, 1944994925711994886, 'sourcevid', '0', '0', '0', '0', '1', 'wtp_qfschedule', ' ', ' ', " +
            "' ', ' ', ' ', ' ', '0', '0', '关联历史版本id/来源版本', 0);";

    /**
     * Delete keys match the insert keys one for one. This one removes the header by its fid, and
     * the seventeen that follow remove each field row by the fentryid its INSERT wrote. Field rows
     * are deleted by entry id rather than by fid, so other rows that share the header id are not
     * touched.
     */
    private static final String DELETE_HIES_DIAETPLCONF_1 = "DELETE FROM T_HIES_DIAETPLCONF WHERE fid =1944996532835068928;";

    private static final String DELETE_HIES_DIAETPLCONF_2 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944994924982185984;";

    private static final String DELETE_HIES_DIAETPLCONF_3 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944994925711994886;";

    private static final String DELETE_HIES_DIAETPLCONF_4 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530192657408;";

    private static final String DELETE_HIES_DIAETPLCONF_5 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047040;";

    private static final String DELETE_HIES_DIAETPLCONF_6 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046016;";

    private static final String DELETE_HIES_DIAETPLCONF_7 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047041;";

    private static final String DELETE_HIES_DIAETPLCONF_8 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046017;";

    private static final String DELETE_HIES_DIAETPLCONF_9 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047042;";

    private static final String DELETE_HIES_DIAETPLCONF_10 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046018;";

    private static final String DELETE_HIES_DIAETPLCONF_11 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047043;";

    private static final String DELETE_HIES_DIAETPLCONF_12 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046019;";

    private static final String DELETE_HIES_DIAETPLCONF_13 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047044;";

    private static final String DELETE_HIES_DIAETPLCONF_14 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046020;";

    private static final String DELETE_HIES_DIAETPLCONF_15 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047045;";

    private static final String DELETE_HIES_DIAETPLCONF_16 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046021;";

    private static final String DELETE_HIES_DIAETPLCONF_17 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201047046;";

    private static final String DELETE_HIES_DIAETPLCONF_18 = "DELETE FROM t_hies_diaetplfieldconf WHERE FENTRYID = 1944996530201046022;";


    /**
     * Single row on the wtc route, keyed on fid 2326852652643712000, that pairs the key 'qf' with
     * the page wtp_qfschedule. DELETE_WTP_SCHECONFIG removes it by the same fid.
     */
    private static final String INSERT_WTP_SCHECONFIG = "INSERT INTO T_WTP_SCHECONFIG(fid,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fkey,fschedulepage,findex,fissyspreset,ftype) VALUES(2326852652643712000,1,{ts'1900-01-01 00:00:00'},1,{ts'1900-01-01 00:00:00'},'qf','wtp_qfschedule',170,'1','2');";

    private static final String DELETE_WTP_SCHECONFIG = "DELETE FROM T_WTP_SCHECONFIG WHERE fid =2326852652643712000;";

    /**
     * Opening writes the import template first, then the schedule config. A failure in the first
     * step throws before the second runs, so the config row is never written after a failed
     * template step. Each step gets its own handle from TX.requiresNew, so the two steps are not
     * one unit of work.
     */
    @Override
    public void onOpen() {
        // 打开定额公式方案引入更新
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                enableAttFileFormulaImportUpdate(Boolean.TRUE);
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        } catch (Exception e) {
            LOGGER.warn("QTFormulaAttFile.enableAttFileFormulaImportUpdate backswitch error", e);
            // The helper already wraps its errors in a KDBizException. This catch logs that
            // exception once more and replaces it with a new KDBizException whose message comes
            // from GrayScaleKDStringHelper.
            throw new KDBizException(GrayScaleKDStringHelper.openErr());
        }
        // 打开定额考勤档案方案灰度
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                enableAttFileFormula(Boolean.TRUE);
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        } catch (Exception e) {
            LOGGER.warn("QTFormulaAttFile.enableAttFileFormula backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.openErr());
        }
    }

    /**
     * Closing calls the same helpers in the same order with false, so each one only runs its
     * deletes. Closing when nothing was opened changes nothing, because each DELETE simply matches
     * no rows.
     */
    @Override
    public void onClose() {
        // 关闭定额公式方案引入更新
        try (TXHandle txHandle = TX.requiresNew()) {
            enableAttFileFormulaImportUpdate(Boolean.FALSE);
        } catch (Exception e) {
            LOGGER.warn("QTFormulaAttFile.enableAttFileFormulaImportUpdate backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
        // 关闭定额考勤档案方案灰度
        try (TXHandle txHandle = TX.requiresNew()) {
            enableAttFileFormula(Boolean.FALSE);
        } catch (Exception e) {
            LOGGER.warn("QTFormulaAttFile.enableAttFileFormula backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
    }

    /**
     * 定额考勤档案方案灰度
     *
     * @param isBlackSwitch 是否黑名单
     */
    @SuppressWarnings("all")
    private void enableAttFileFormula(boolean isBlackSwitch) {

        // The config row lives on the wtc route, apart from the template rows that the other
        // helper writes on the hr route.
        DBRoute wtcDBRoute = new DBRoute("wtc");
        try {
            // Deleting before inserting makes opening repeatable, since a second open would
            // otherwise add another row with the same fid. With false, this delete alone is the
            // whole close.
            HRDBUtil.execute(wtcDBRoute, DELETE_WTP_SCHECONFIG, null);
            if (isBlackSwitch) {
                HRDBUtil.execute(wtcDBRoute, INSERT_WTP_SCHECONFIG, null);
            }
        } catch (Exception e) {
            LOGGER.error("QTFormulaAttFile enableAttFileFormula error", e);
            // This exception propagates to the catch in onOpen or onClose, which logs again and
            // throws its own KDBizException.
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
    }

    /**
     * 开启/关闭定额公式方案的引入更新
     *
     * @param isBlackSwitch 是否黑名单
     */
    @SuppressWarnings("all")
    private void enableAttFileFormulaImportUpdate(boolean isBlackSwitch) {
        try {
            DBRoute hrDBRoute = new DBRoute("hr");
            // All eighteen deletes run every time, header first, whatever the flag. Deleting an
            // absent row changes nothing, so this block also clears any subset of these rows left
            // behind by an earlier run.
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_1, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_2, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_3, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_4, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_5, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_6, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_7, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_8, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_9, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_10, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_11, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_12, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_13, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_14, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_15, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_16, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_17, null);
            HRDBUtil.execute(hrDBRoute, DELETE_HIES_DIAETPLCONF_18, null);
            // Inserts go header first and then field rows in fseq order 1 to 17, so each parent
            // entry is written before the rows that name it.
            if (isBlackSwitch) {
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_1, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_2, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_3, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_4, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_5, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_6, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_7, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_8, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_9, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_10, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_11, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_12, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_13, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_14, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_15, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_16, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_17, null);
                HRDBUtil.execute(hrDBRoute, INSERT_HIES_DIAETPLCONF_18, null);
            }
        } catch (Exception e) {
            LOGGER.warn("QTFormulaAttFile.enableAttFileFormulaImportUpdate error", e);
            // Any failing delete or insert surfaces as this one localized message; the original
            // exception appears only in the warn log.
            throw new KDBizException(ResManager.loadKDString("定额公式方案附表引入更新模板时出现错误。", "QTFormulaAttFile_1", "wtc-wtbs-business", new Object[0]));
        }
    }

}
