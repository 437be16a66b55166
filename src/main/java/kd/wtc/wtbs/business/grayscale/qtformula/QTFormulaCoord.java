/*
 * Adds a set of collaboration field and scene rows to the hr database when a grayscale switch
 * opens, and refreshes the related entity caches on both open and close. onOpen and onClose each
 * run enableCoordBizField inside a new transaction and turn any failure into a KDBizException
 * carrying the open or close error text. On open, the three target rows are first deleted by key
 * and then inserted again, so repeated opens leave one copy of each. Closing writes nothing to the
 * database and only clears caches.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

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
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.i18n.GrayScaleKDStringHelper;

public class QTFormulaCoord implements GrayscalePublish {

    private static final Log LOGGER = LogFactory.getLog(QTFormulaCoord.class);

    /**
     * The detail row is keyed by fdetailid 2357395176760084480, which is also its fmasterid;
     * DELETE_HRCS_COORDBIZFIELD removes exactly this row, so the insert can be repeated.
     */
    private static final String INSERT_HRCS_COORDBIZFIELD = "INSERT INTO T_HRCS_COORDBIZFIELD(fdetailid,ffieldnumber,ffieldname,"
            + "ffieldstatus,fcreatorid,fmodifierid,ffieldenable,fcreatetime,fmodifytime,fmasterid,"
            + "fentryid,fdisablerid,fdisabledate,fissyspreset,ffieldtype,fismustinput,fiskeepold,"
            + "fmustinputgroup,ftips,fisfieldgroup,frealfields,ffieldalias,fseq)"
            + " VALUES(2357395176760084480,'wtp_qfschedule','定额公式方案','C',1,1,'1',"
            + "{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2357395176760084480,"
            + "2216115941102586880,0,null,'1','dynamicobject','0','1',"
            + "' ',' ','1','qf','qf',11);";

    private static final String DELETE_HRCS_COORDBIZFIELD = "DELETE FROM T_HRCS_COORDBIZFIELD "
            + "WHERE fdetailid =2357395176760084480;";

    /**
     * Scene input row; its fentryid matches DELETE_BRM_SCENE_1, and its fid 2312507301686228992 is
     * one of the brm_scene keys evicted from cache after the write.
     */
    private static final String INSERT_BRM_SCENE_1 = "INSERT INTO T_BRM_SCENEINPUT(fentryid,"
            + "findex,fnumber,fparamstype,fparamsobject,fname,fcombofield,fmultiple,fdateformat,"
            + "fdynprop,fissyspreset,fpresetisedit,ftreelv,fid) VALUES(2357398571612965888,26,'qf',"
            + "'dynamicObject','wtp_qfschedule','规则方案-定额公式方案',' ','0',' ','[{\"fDName\":"
            + "\"{}\",\"fName\":"
            + "\"定额公式方案\","
            + "\"Name\":\"qf\"}]',"
            + "'1','0',2,2312507301686228992);";

    /**
     * Scene output row; its fentryid matches DELETE_BRM_SCENE_2, and its fid 2215965698423785472
     * is the other brm_scene key evicted after the write.
     */
    private static final String INSERT_BRM_SCENE_2 =
            "INSERT INTO T_BRM_SCENEOUTPUT(fentryid,findex,fnumber,fparamstype,fparamsobject,fname,"
                    + "fmultiple,fcombofield,fdateformat,fdynprop,fissyspreset,fpresetisedit,"
                    + "fid) VALUES(2357398279513245696,18,'qf','dynamicObject',"
                    + "'wtp_qfschedule','规则方案-定额公式方案','0',' ',"
                    + "' ','[{\"fDName\":\"{}\","
                    + "\"fName\":\"定额公式方案\",\"Name\":\"qf\"}]','1','0',2215965698423785472);";

    private static final String DELETE_BRM_SCENE_1 = "DELETE FROM T_BRM_SCENEINPUT WHERE "
            + "fentryid =2357398571612965888;";

    private static final String DELETE_BRM_SCENE_2 = "DELETE FROM T_BRM_SCENEOUTPUT WHERE "
            + "fentryid =2357398279513245696;";


    @Override
    public void onOpen() {
        // A fresh transaction scope keeps these writes apart from any caller transaction. This
        // catch also receives the KDBizException thrown inside enableCoordBizField, so the caller
        // sees the generic open error and the specific message only reaches the log.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                enableCoordBizField(true);
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        } catch (Exception e) {
            LOGGER.warn("enableCoordBizField backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.openErr());
        }
    }

    @Override
    public void onClose() {
        // With false no SQL runs, so closing only clears caches; any cache failure surfaces to the
        // caller as the close error.
        try (TXHandle txHandle = TX.requiresNew()) {
            enableCoordBizField(false);
        } catch (Exception e) {
            LOGGER.warn("enableCoordBizField backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
    }

    private void enableCoordBizField(boolean isGrayOpen) {
        try {
            DBRoute dbRoute = new DBRoute("hr");
            if (isGrayOpen) {

                // The deletes run first so the inserts below never collide with rows left by an
                // earlier open.
                HRDBUtil.execute(dbRoute, DELETE_HRCS_COORDBIZFIELD, null);
                HRDBUtil.execute(dbRoute, DELETE_BRM_SCENE_1, null);
                HRDBUtil.execute(dbRoute, DELETE_BRM_SCENE_2, null);

                HRDBUtil.execute(dbRoute, INSERT_HRCS_COORDBIZFIELD, null);
                HRDBUtil.execute(dbRoute, INSERT_BRM_SCENE_1, null);
                HRDBUtil.execute(dbRoute, INSERT_BRM_SCENE_2, null);
            }
        } catch (Exception e) {
            LOGGER.warn("enableCoordBizField error", e);
            throw new KDBizException(
                    ResManager.loadKDString("业务协作字段或协作场景操作失败。", "QTFormulaCoord_1",
                            "wtc-wtbs-business", new Object[0]));
        }

        // Cache clearing sits outside the try, so it runs for both flags; exceptions here skip the
        // specific message and go straight to the catch in onOpen or onClose.
        clearAllEntityCache("hrcs_coordbizfield");
        clearAllEntityCache("hrcs_coordbizobject");
        clearAllEntityCache("hrcs_coordrulesch51");
        // Only the two scene headers touched by the inserts are evicted, using the fid values
        // written in INSERT_BRM_SCENE_2 and INSERT_BRM_SCENE_1.
        clearEntityCache("brm_scene", 2215965698423785472L, 2312507301686228992L);
    }

    /**
     * Drops cached data for the entity type as a whole through removeByDt, unlike
     * clearEntityCache, which removes only the given primary keys.
     */
    private void clearAllEntityCache(String entity) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(mainEntityType);
        cacheManager.removeByDt();
    }

    /**
     * idArr holds primary key values of the entity and is passed unchanged to removeByPrimaryKey.
     */
    private void clearEntityCache(String entity, Object... idArr) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(mainEntityType);
        cacheManager.removeByPrimaryKey(idArr);
    }
}
