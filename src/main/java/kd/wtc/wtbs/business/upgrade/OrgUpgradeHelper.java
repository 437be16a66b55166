/*
 * Runs one upgrade per OrgBdUpgradeParam in parallel on a shared pool and merges the outcomes into
 * a single UpgradeResult. Each task first re-queries the param's table for the queued ids and
 * their fcreateorgid. It replaces the param's map with that result, then calls the supplied
 * function. If nothing matches, it reports success without calling the function.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class OrgUpgradeHelper {
    private static final Log LOG = LogFactory.getLog(OrgUpgradeHelper.class);
    /**
     * Static pool of 8 threads shared by every call, so concurrent groups compete for the same
     * threads.
     */
    private static final ExecutorService ORG_UPGRADE_EXECUTOR_SERVICE = ThreadPools.newExecutorService(
            "OrgBdDataUpgradeService", 8);

    public static UpgradeResult getUpgradeResult(
            String dbKey,
            List<OrgBdUpgradeParam> list,
            Function<OrgBdUpgradeParam, UpgradeResult> function) {
        boolean isFail = false;
        UpgradeResult resultFail = null;
        UpgradeResult resultSuccess = null;
        // Results are read back through futureList in submission order, not completion order.
        CompletionService<UpgradeResult> completionService = new ExecutorCompletionService<>(ORG_UPGRADE_EXECUTOR_SERVICE);
        List<Future<UpgradeResult>> futureList = Lists.newArrayListWithExpectedSize(list.size());

        for (final OrgBdUpgradeParam bdUpgradeParam : list) {
            try {
                //异步处理
                Callable<UpgradeResult> callable = () -> doUpgrade(dbKey, bdUpgradeParam, function);
                // If a submit throws, the call aborts, but tasks already submitted keep running
                // unobserved.
                Future<UpgradeResult> future = completionService.submit(callable);
                futureList.add(future);
            } catch (Exception e) {
                LOG.warn("OrgUpgradeHelper getUpgradeResult submit error", e);
                throw new KDBizException(ResManager.loadKDString("调用平台升级方法出现错误。",
                        "OrgUpgradeHelper_1",
                        "wtc-wtbs-business"));
            }
        }


        for (Future<UpgradeResult> future : futureList) {
            UpgradeResult result = null;
            try {
                // An exception thrown inside doUpgrade arrives here wrapped in ExecutionException.
                // It is logged and counted as a failure through the null branch.
                result = future.get();
            } catch (InterruptedException | ExecutionException e) {
                LOG.warn("future get error", e);
            }
            if (result != null) {
                if (result.isSuccess()) {
                    // The last successful result and the last failure are kept. Any failure wins,
                    // so three successes and one failure return that failure. An empty list
                    // returns null.
                    resultSuccess = result;
                } else {
                    isFail = true;
                    resultFail = result;

                }
            } else {
                isFail = true;
                resultFail = result(false, "error", "has error,please check log");
            }


        }
        if (isFail) {
            return resultFail;
        } else {
            return resultSuccess;
        }
    }

    private static UpgradeResult doUpgrade(String dbKey, OrgBdUpgradeParam bdUpgradeParam,
                                           Function<OrgBdUpgradeParam, UpgradeResult> function) {
        try {
            //再次校验数据
            Map<Long, Long> map = getCreateOrgAndCheck(bdUpgradeParam.getDataOrgMap(), bdUpgradeParam.getTableName(), dbKey);
            // An empty map means no queued id exists in the table. This counts as success and the
            // function is skipped.
            if (map.isEmpty()) {
                return result(true, "success", null);
            }
            // This mutates the shared param, so the function sees create-org ids from the table
            // instead of the root org values.
            bdUpgradeParam.setDataOrgMap(map);
            return function.apply(bdUpgradeParam);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("调用平台升级方法出现错误。",
                    "OrgUpgradeHelper_1",
                    "wtc-wtbs-business"));
        }
    }

    private static Map<Long, Long> getCreateOrgAndCheck(Map<Long, Long> dataOrgMap, String tableName, String dbKey) {
        DBRoute dbRoute = new DBRoute(dbKey);
        List<String> strList = new ArrayList<>(dataOrgMap.size());
        // One placeholder per id, so three ids give "(?,?,?);". The ids themselves are bound as
        // parameters, while the table name is concatenated in.
        dataOrgMap.keySet().forEach(key -> strList.add("?"));
        String inStr = "(" + String.join(",", strList) + ");";
        String sql = "select fid,fcreateorgid from  " + tableName + " where  fid in " + inStr;
        DataSet dataSet = null;
        // The read runs in its own new transaction, separate from the caller's.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                dataSet = HRDBUtil.queryDataSet("getCreateOrgAndCheck", dbRoute, sql, dataOrgMap.keySet().toArray());
            } catch (Exception e) {
                LOG.warn("getCreateOrgAndCheck error", e);
                throw new KDBizException(ResManager.loadKDString("调用平台升级方法出现错误。",
                        "OrgUpgradeHelper_1",
                        "wtc-wtbs-business"));
            }
            Map<Long, Long> resultMap;
            // Rows with ids absent from the table simply drop out of the result map.
            if (dataSet.isEmpty()) {
                resultMap = Collections.emptyMap();
            } else {
                Iterator<Row> iterator = dataSet.iterator();
                resultMap = Maps.newHashMapWithExpectedSize(16);
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    Long fid = row.getLong("fid");
                    Long fcreateorgid = row.getLong("fcreateorgid");
                    resultMap.put(fid, fcreateorgid);
                }
            }
            return resultMap;
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }

    }

    private static UpgradeResult result(boolean success, String el, String errorInfo){
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(success);
        result.setEl(el);
        // Blank error text is left unset rather than stored.
        if (StringUtils.isNotBlank(errorInfo)) {
            result.setErrorInfo(errorInfo);
        }
        return result;
    }

}
