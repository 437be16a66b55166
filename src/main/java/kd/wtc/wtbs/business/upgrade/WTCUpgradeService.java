/*
 * Template for module upgrade services: it runs beforeUpgradeAction and then the subclass's
 * upgradeAction inside a required transaction. Any exception from upgradeAction is caught, rolled
 * back and turned into a failed result instead of propagating.
 */
package kd.wtc.wtbs.business.upgrade;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 考勤模块平台升级服务
 *
 */
public abstract class WTCUpgradeService implements IUpgradeService {

    private static final Log LOG = LogFactory.getLog(WTCUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        LOG.info("Start WTCUpgradeService, ver: {}, iteration: {}, dbKey: {}, sqlFileName: {}", ver, iteration, dbKey, sqlFileName);
        UpgradeResult result = new UpgradeResult();
        boolean flag = true;
        // Runs outside the transaction, and exceptions from it are not caught here.
        beforeUpgradeAction(ver, iteration, dbKey, sqlFileName);
        TXHandle required = TX.required();
        try {
            upgradeAction(ver, iteration, dbKey, sqlFileName);
        } catch (Exception exp) {
            LOG.warn("WTCUpgradeService exception:", exp);
            // The exception message becomes the error info, and rollback is marked before the
            // handle closes in finally.
            result.setErrorInfo(exp.getMessage());
            required.markRollback();
            flag = false;
        } finally {
            required.close();
        }
        LOG.info("End Start WTCUpgradeService");
        // The el value is "warning" on both success and failure. Only the log text and the success
        // flag differ.
        result.setEl("warning");
        if (flag) {
            result.setLog("WTCUpgradeService Success");
        } else {
            result.setLog("WTCUpgradeService Fail");
        }
        result.setSuccess(flag);
        return result;

    }

    /**
     * 迭代版本升级之前处理内容
     *
     * @param ver 版本号
     * @param iteration 迭代版本号
     * @param dbKey 数据库tenant或application
     * @param sqlFileName 脚本文件名
     */
    public void beforeUpgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {

    }
    /**
     * 迭代版本升级处理内容
     *
     * @param ver 版本号
     * @param iteration 迭代版本号
     * @param dbKey 数据库tenant或application
     * @param sqlFileName 脚本文件名
     */
    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);

}
