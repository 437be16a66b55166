/*
 * Switches a preset quota-formula calculation step into or out of the default account schemes by
 * rewriting fixed rows in the "wtc" database, as a grayscale feature toggle. onOpen and onClose
 * each run enableAccountScheme in a new transaction: both first delete every preset row by primary
 * key, and opening then re-inserts them. Opening also assigns both step rows to the HR root
 * organisation through the org-upgrade helper. After the SQL succeeds, cached entities are evicted
 * so later reads see the new rows.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.upgrade.OrgBdUpgradeParam;
import kd.wtc.wtbs.business.upgrade.OrgUpgradeHelper;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.i18n.GrayScaleKDStringHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class QTFormulaAccountScheme  extends AbstractBaseDataUpgradeService implements GrayscalePublish {
    private static final Log LOGGER = LogFactory.getLog(QTFormulaAccountScheme.class);

    /**
     * Routing key for every statement here, and the dbKey that onOpen passes on to the org
     * assignment.
     */
    private static final String DB_KEY = "wtc";

    /**
     * History row of the preset step (fiscurrentversion '0'); its fboid holds the fid of
     * INSERT_ACCOUNTSTEP_2, tying the two rows together.
     */
    private static final String INSERT_ACCOUNTSTEP_1 =
            "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime," +
                    "fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,findex," +
                    "fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus," +
                    "fsourcevid,ffirstbsed,fbsed,fbsled,fchangedescription,fhisversion,fresulttype,ffilterrule,ffiltertrueclass," +
                    "fcalimpclass,faccounttype,fcalrule) VALUES(" +
                    "1929866832349508609,'QUFO_1010_S','定额生成公式默认步骤','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'}," +
                    "1929866832349508609,100000,100000,100000,'5',0,0,0,0,' ',' ','1',0,null,1929866746181727232,'0','1',0," +
                    "null,{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ','V0001','0','0',0,2039086142774589440,',C,','1');";

    /**
     * Current row of the same step (fiscurrentversion '1'); its fsourcevid points back to the
     * history row's fid, and its fid is the step that the steps-entry rows and the org map
     * reference.
     */
    private static final String INSERT_ACCOUNTSTEP_2 =
            "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime," +
                    "fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,findex," +
                    "fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus," +
                    "fsourcevid,ffirstbsed,fbsed,fbsled,fchangedescription,fhisversion,fresulttype,ffilterrule,ffiltertrueclass," +
                    "fcalimpclass,faccounttype,fcalrule) VALUES(" +
                    "1929866746181727232,'QUFO_1010_S','定额生成公式默认步骤','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'}," +
                    "1929866746181727232,100000,100000,100000,'5',0,0,0,0,' ',' ','1',0,null,1929866746181727232,'1','1',1929866832349508609," +
                    "{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ',' ','0','0',0,2039086142774589440,',C,','1');";

    /**
     * Removes both step versions at once, so a second open cannot fail on duplicate keys.
     */
    private static final String DELETE_ACCOUNTSTEP = "DELETE FROM T_WTP_ACCOUNTSTEPS WHERE fid in (1929866832349508609, 1929866746181727232);";

    /**
     * Adds the phase at fseq 3 to the account scheme with fid 1660061414347244545.
     */
    private static final String INSERT_ACCOUNTPLAN_1 =
            "INSERT INTO T_WTP_PHASEENTRY(fentryid,fseq,fphasename,fdel,fphasenumber,fentryboid,fphasetype,fmove,fphaseresultdeal," +
                    "fphasesave,fnoreturnhandler,fphasenamelang,fid) VALUES(" +
                    "2076788357853099010,3,'定额公式','1','1110_S',2076788357853099010,1478150767117337600,'1','1','1','1','定额公式',1660061414347244545);";
    /**
     * Same phase for the second account scheme, 1660040628450362368, under its own fentryid.
     */
    private static final String INSERT_ACCOUNTPLAN_2 =
            "INSERT INTO T_WTP_PHASEENTRY(fentryid,fseq,fphasename,fdel,fphasenumber,fentryboid,fphasetype,fmove,fphaseresultdeal," +
                    "fphasesave,fnoreturnhandler,fphasenamelang,fid) VALUES(" +
                    "2076788376064768002,3,'定额公式','1','1110_S',2076788357853099010,1478150767117337600,'1','1','1','1','定额公式',1660040628450362368);";
    /**
     * Places step 1929866746181727232 as the only step (fseq 0) of the phase from
     * INSERT_ACCOUNTPLAN_1, linked through fentryid.
     */
    private static final String INSERT_ACCOUNTPLAN_3 =
            "INSERT INTO T_WTP_STEPSENTRY(" +
                    "fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid)" +
                    " VALUES(2076788357853100045,0,1929866746181727232,2076788357853100045,'1','1','1',2076788357853099010);";
    /**
     * Same step for the phase from INSERT_ACCOUNTPLAN_2; its fentryboid reuses the fdetailid of
     * INSERT_ACCOUNTPLAN_3.
     */
    private static final String INSERT_ACCOUNTPLAN_4 =
            "INSERT INTO T_WTP_STEPSENTRY(" +
                    "fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid)" +
                    " VALUES(2076788376064766991,0,1929866746181727232,2076788357853100045,'1','1','1',2076788376064768002);";


    /**
     * Each delete targets exactly one row inserted above, so closing leaves no preset rows and
     * deleting already-absent rows does nothing.
     */
    private static final String DELETE_ACCOUNTPLAN_1 = "DELETE FROM T_WTP_PHASEENTRY WHERE fentryid =2076788357853099010;";
    private static final String DELETE_ACCOUNTPLAN_2 = "DELETE FROM T_WTP_PHASEENTRY WHERE fentryid =2076788376064768002;";
    private static final String DELETE_ACCOUNTPLAN_3 = "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2076788357853100045;";
    private static final String DELETE_ACCOUNTPLAN_4 = "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2076788376064766991;";


    /**
     * Enables the preset step. A failure in the switch is logged and rethrown as the generic open
     * error, which also replaces the message raised inside enableAccountScheme.
     */
    @Override
    public void onOpen() {
        try {
            // The handle is closed by try-with-resources, which ends the new transaction before
            // the org assignment below starts.
            try (TXHandle ignored = TX.requiresNew()) {
                try {
                    enableAccountScheme(true);
                } catch (Exception e) {
                    ignored.markRollback();
                    throw e;
                }
            }
        } catch (Exception exception) {
            LOGGER.warn("accountSchemeFormula backswitch error", exception);

            throw new KDBizException(GrayScaleKDStringHelper.openErr());
        }
        // Reached only after the rows are written. Only DB_KEY is used by the override; the empty
        // version, iteration and file name are ignored there, and the returned result is
        // discarded.
        afterExecuteSqlWithResult("", "", DB_KEY, "");

    }

    /**
     * Disables the preset step by deleting its rows only. No org re-assignment follows, because
     * the step rows no longer exist.
     */
    @Override
    public void onClose() {
        try {
            try (TXHandle ignored = TX.requiresNew()) {
                enableAccountScheme(false);
            }
        } catch (Exception exception) {
            LOGGER.warn("accountSchemeFormula backswitch error", exception);
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }

    }

    /**
     * Order matters: deletes always run first, so true gives a fresh insert and false a plain
     * removal. Every failure becomes one KDBizException, and the cache eviction is then skipped.
     */
    private void enableAccountScheme(boolean isBlackSwitch) {
        try {
            DBRoute dbRoute = new DBRoute(DB_KEY);
            HRDBUtil.execute(dbRoute, DELETE_ACCOUNTSTEP, null);
            HRDBUtil.execute(dbRoute, DELETE_ACCOUNTPLAN_1, null);
            HRDBUtil.execute(dbRoute, DELETE_ACCOUNTPLAN_2, null);
            HRDBUtil.execute(dbRoute, DELETE_ACCOUNTPLAN_3, null);
            HRDBUtil.execute(dbRoute, DELETE_ACCOUNTPLAN_4, null);

            if (isBlackSwitch) {
                HRDBUtil.execute(dbRoute, INSERT_ACCOUNTSTEP_1, null);
                HRDBUtil.execute(dbRoute, INSERT_ACCOUNTSTEP_2, null);
                HRDBUtil.execute(dbRoute, INSERT_ACCOUNTPLAN_1, null);
                HRDBUtil.execute(dbRoute, INSERT_ACCOUNTPLAN_2, null);
                HRDBUtil.execute(dbRoute, INSERT_ACCOUNTPLAN_3, null);
                HRDBUtil.execute(dbRoute, INSERT_ACCOUNTPLAN_4, null);

            }
        } catch (Exception e) {
            LOGGER.warn("accountSchemeFormula delete or insert DB operation error");
            throw new KDBizException(ResManager.loadKDString("删除或插入公式到默认核算方案时出现问题。", "QTFormulaAccountScheme_1", "wtc-wtbs-business", new Object[0]));
        }
        // Evicts both account schemes and both step versions.
        clearEntityCache("wtp_accountplan", 1660061414347244545L, 1660040628450362368L);
        clearEntityCache("wtp_accountsteps", 1929866832349508609L, 1929866746181727232L);
    }

    /**
     * Builds a cache manager for the entity's metadata and drops the cached objects for the given
     * primary keys. The ids are passed as varargs, so one call can evict several rows.
     */
    private void clearEntityCache(String entity, Object... idArr) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(mainEntityType);
        cacheManager.removeByPrimaryKey(idArr);
    }


    /**
     * Returns null; the entity name is supplied per parameter in afterExecuteSqlWithResult
     * instead.
     */
    @Override
    public String getEntityName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    @Override
    public String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    /**
     * Returns null; the step-to-org map is built inside afterExecuteSqlWithResult.
     */
    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        return null;
    }

    /**
     * The step entity is flat, matching the false passed in OrgBdUpgradeParam.
     */
    @Override
    public boolean isTreeType() {
        return false;
    }

    /**
     * Builds one upgrade parameter mapping both step versions to the same root org. For each
     * parameter, the inherited five-argument afterExecuteSqlWithResult runs through
     * OrgUpgradeHelper, which returns the combined UpgradeResult.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // 将预置的核算步骤分配到人力资源根组织
        Long rootOrg = OrgServiceUtil.getHRRootOrgId();
        // The sizes 10 and 16 are capacity hints only; the code adds one parameter and two map
        // entries.
        List<OrgBdUpgradeParam> list = new ArrayList<>(10);
        Map<Long, Long> accountSetpMap = Maps.newHashMapWithExpectedSize(16);
        accountSetpMap.put(1929866832349508609L, rootOrg);
        accountSetpMap.put(1929866746181727232L, rootOrg);
        list.add(new OrgBdUpgradeParam(dbKey, "wtp_accountsteps", "t_wtp_accountsteps", accountSetpMap, false));

        LOGGER.info("QTFormulaAccountScheme.afterExecuteSqlWithResult start upgrade ");
        // Adapts each OrgBdUpgradeParam into a call to the inherited overload, so the helper needs
        // no knowledge of this class.
        Function<OrgBdUpgradeParam, UpgradeResult> function = param -> afterExecuteSqlWithResult(
                param.getDbKey(),
                param.getEntity(),
                param.getTableName(),
                param.getDataOrgMap(),
                param.isTreeType());
        return OrgUpgradeHelper.getUpgradeResult(dbKey, list, function);
    }



}
