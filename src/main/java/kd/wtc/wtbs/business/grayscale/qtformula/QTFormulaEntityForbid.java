/*
 * Removes or restores four rows in T_HRCS_ENTITYFORBID as a grayscale feature is opened or closed.
 * onOpen and onClose run enableEntityforbid in a new transaction with true and false respectively.
 * The method always deletes the rows by FID first and reinserts them only for false. Opening
 * therefore leaves wtp_qtformulaplan, wtp_qtformularule, wtp_qtformulaset and wtp_qfschedule
 * without forbid rows, closing restores them, and repeating either call gives the same end state.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.i18n.GrayScaleKDStringHelper;

public class QTFormulaEntityForbid implements GrayscalePublish {

    private static final Log LOGGER = LogFactory.getLog(QTFormulaEntityForbid.class);

    private static final String INSERT_ENTITYFORBID_QTFORMULAPLAN =
            "INSERT INTO T_HRCS_ENTITYFORBID (FID, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FAPPID, FENTITYTYPEID, FPERMITEMID, FFORBIDTYPE, FISSYSPRESET) "
                    + "VALUES (1944299349693533186, 1, {ts'2024-05-06 14:55:44'}, 1, {ts'2024-05-06 14:55:44'}, '1O9FOLRY18YW', 'wtp_qtformulaplan', ' ', '3', '1');";
    private static final String INSERT_ENTITYFORBID_QTFORMULARULE =
            "INSERT INTO T_HRCS_ENTITYFORBID (FID, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FAPPID, FENTITYTYPEID, FPERMITEMID, FFORBIDTYPE, FISSYSPRESET) "
                    + "VALUES (1944299349693533185, 1, {ts'2024-05-06 14:55:44'}, 1, {ts'2024-05-06 14:55:44'}, '1O9FOLRY18YW', 'wtp_qtformularule', ' ', '3', '1');";
    private static final String INSERT_ENTITYFORBID_QTFORMULASET =
            "INSERT INTO T_HRCS_ENTITYFORBID (FID, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FAPPID, FENTITYTYPEID, FPERMITEMID, FFORBIDTYPE, FISSYSPRESET) "
                    + "VALUES (1944299349693533184, 1, {ts'2024-05-06 14:55:44'}, 1, {ts'2024-05-06 14:55:44'}, '1O9FOLRY18YW', 'wtp_qtformulaset', ' ', '3', '1');";
    /**
     * Removes the three rows added by the QTFORMULA insert statements above, matching their FIDs
     * exactly.
     */
    private static final String DELETE_ENTITYFORBID_QTFORMULA =
            "DELETE FROM T_HRCS_ENTITYFORBID WHERE FID IN (1944299349693533186,1944299349693533185,1944299349693533184);";

    private static final String INSERT_ENTITYFORBID_QFSCHEDULE = "INSERT INTO T_HRCS_ENTITYFORBID"
            + "(fid,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fentitytypeid,"
            + "fappid,fforbidtype,fissyspreset,fpermitemid)"
            + " VALUES(1945772757895621632,1,"
            + "{ts'1900-01-01 00:00:00'},1,{ts'1900-01-01 00:00:00'},"
            + "'wtp_qfschedule','15"
            + "=TGRTUNG1B','3','1','null');";

    /**
     * Its key matches the FID in INSERT_ENTITYFORBID_QFSCHEDULE.
     */
    private static final String DELETE_ENTITYFORBID_QFSCHEDULE =
            "DELETE FROM T_HRCS_ENTITYFORBID WHERE FID = 1945772757895621632;";


    @Override
    public void onOpen() {
        // The catch replaces the inner exception's message with the open error, so callers of
        // onOpen see openErr even though enableEntityforbid throws with closeErr.
        try (TXHandle txHandle = TX.requiresNew()) {
            enableEntityforbid(true);
        } catch (Exception e) {
            LOGGER.warn("entityForbidFormula backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.openErr());
        }
    }

    @Override
    public void onClose() {
        // Passing false makes the method delete and then reinsert every forbid row.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                enableEntityforbid(false);
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        } catch (Exception e) {
            LOGGER.warn("entityForbidFormula backswitch error", e);
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
    }

    private void enableEntityforbid(boolean isBlackSwitch) {
        try {
            DBRoute dbRoute = new DBRoute("hr");
            // Deleting before inserting keeps the close path repeatable; without it a second close
            // would try to insert FIDs that are already present.
            HRDBUtil.execute(dbRoute, DELETE_ENTITYFORBID_QTFORMULA, null);
            HRDBUtil.execute(dbRoute, DELETE_ENTITYFORBID_QFSCHEDULE, null);

            // true (open) stops after the deletes, while false (close) writes all four rows back.
            if (!isBlackSwitch) {
                HRDBUtil.execute(dbRoute, INSERT_ENTITYFORBID_QTFORMULAPLAN, null);
                HRDBUtil.execute(dbRoute, INSERT_ENTITYFORBID_QTFORMULASET, null);
                HRDBUtil.execute(dbRoute, INSERT_ENTITYFORBID_QTFORMULARULE, null);
                HRDBUtil.execute(dbRoute, INSERT_ENTITYFORBID_QFSCHEDULE, null);
            }
        } catch (Exception e) {
            LOGGER.warn("QTFormulaEntityForbid enableEntityforbid error", e);
            // closeErr is used for both directions; the catch in onOpen or onClose then puts in
            // the message that matches the call.
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
    }
}
