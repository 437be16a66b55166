/*
 * Runs the data-to-organization upgrade for base data rows queued in wtbs_upgradeuseorg whose
 * status is false. Rows are folded per number into OrgBdUpgradeParam objects, which carry the
 * router, table name, tree flag and a map assigning every queued data id to the HR root org. The
 * params and the queued rows are both grouped by router. Each group goes through OrgUpgradeHelper
 * inside a new transaction, and the group's rows are marked done only when its result succeeds.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.wtc.wtbs.common.util.Tuple;

public class BdDataUpgradeService extends AbstractBaseDataUpgradeService {


    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtbs_upgradeuseorg");
    private static final Log LOG = LogFactory.getLog(BdDataUpgradeService.class);

    /**
     * The four hooks below return only null or false; the real inputs come from wtbs_upgradeuseorg
     * rows in afterExecuteSqlWithResult.
     */
    @Override
    public String getEntityName(String ver,
                                String iteration,
                                String dbKey,
                                String sqlFileName) {
        return null;
    }

    @Override
    public String getBaseDataTableName(String ver,
                                       String iteration,
                                       String dbKey,
                                       String sqlFileName) {
        return null;
    }

    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        return null;
    }


    @Override
    public boolean isTreeType() {
        return false;
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver,
                                                   String iteration,
                                                   String dbKey,
                                                   String sqlFileName) {

        // Only rows not yet upgraded are loaded. Successful groups are flipped to true later, so a
        // rerun picks up just the failed or new rows.
        QFilter filter = new QFilter("status", "=", false);
        DynamicObject[] dys = HELPER.loadDynamicObjectArray(new QFilter[]{filter});
        // With nothing pending, an empty UpgradeResult is returned and no transaction is opened.
        if (dys == null || dys.length == 0) {
            return new UpgradeResult();
        }
        Long rootOrg = OrgServiceUtil.getHRRootOrgId();
        Map<String, Map<Long, Long>> map = new HashMap<>(16);
        Map<String, Tuple<String, Boolean>> numberAndTableMap = new HashMap<>(16);
        Map<String, String> numberAndRouter = new HashMap<>(16);

        for (DynamicObject dy : dys) {
            String number = dy.getString("number");
            long dataId = dy.getLong("dataid");
            String tableName = dy.getString("tablename");
            boolean isTreeType = dy.getBoolean("istreetype");
            String router = dy.getString("router");
            Map<Long, Long> orgMap = map.computeIfAbsent(number, k -> new HashMap<>(16));
            // Every data id starts mapped to the HR root org. A duplicate id keeps its first
            // entry, which is the same value anyway.
            orgMap.computeIfAbsent(dataId, key -> rootOrg);
            Tuple<String, Boolean> tuple = numberAndTableMap.get(number);
            if (tuple == null) {
                tuple = new Tuple<>(tableName, isTreeType);
                numberAndTableMap.put(number, tuple);
            }
            numberAndRouter.computeIfAbsent(number, v -> router);
        }
        List<OrgBdUpgradeParam> list = new ArrayList<>(10);

        for (Map.Entry<String, Tuple<String, Boolean>> entry : numberAndTableMap.entrySet()) {
            // The router is passed as the param's dbKey and the number as its entity. Grouping by
            // getDbKey is therefore grouping by router.
            list.add(new OrgBdUpgradeParam(numberAndRouter.get(entry.getKey()),
                    entry.getKey(),
                    entry.getValue().getKey(),
                    map.get(entry.getKey()),
                    entry.getValue().getValue()));
        }
        UpgradeResult result = new UpgradeResult();
        //按数据库分组
        Map<String, List<OrgBdUpgradeParam>> dbParamMap = list.stream()
                .collect(Collectors.groupingBy(OrgBdUpgradeParam::getDbKey, Collectors.toList()));
        // Rows are grouped by the same router value, so getOrDefault finds exactly the rows
        // belonging to each param group. A missing router gets an empty list, and no status is
        // updated for it.
        Map<String, List<DynamicObject>> groupDysMap = Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getString("router")));
        UpgradeResult failedResult = null;
        for (Map.Entry<String, List<OrgBdUpgradeParam>> entry : dbParamMap.entrySet()) {

            String groupDbKey = entry.getKey();
            // The first failed group's result is kept and returned; otherwise the value returned
            // is the outcome of the group iterated last.
            result = getUpgradeResult(groupDbKey,
                    groupDysMap.getOrDefault(groupDbKey,new ArrayList<>(0)),
                    entry.getValue());
            if (failedResult == null && !result.isSuccess()) {
                failedResult = result;
            }
        }
        return failedResult != null ? failedResult : result;

    }

    /**
     * 按路由分组处理
     *
     * @param dbKey 数据源
     * @param dys   todataidobj数据
     * @param list  升级参数
     * @return 升级结果
     */
    private UpgradeResult getUpgradeResult(String dbKey,
                                           List<DynamicObject> dys,
                                           List<OrgBdUpgradeParam> list) {
        UpgradeResult result;
        // The whole group runs in a fresh transaction. Any exception marks it for rollback and is
        // rethrown as KDBizException, which stops the remaining groups.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                LOG.info("upgrade data start ");
                // Each param is routed to the base class's five-argument overload: router, entity
                // number, table, data-to-org map and tree flag.
                Function<OrgBdUpgradeParam, UpgradeResult> function =
                        param ->
                                afterExecuteSqlWithResult(param.getDbKey(),
                                        param.getEntity(),
                                        param.getTableName(),
                                        param.getDataOrgMap(),
                                        param.isTreeType());
                result = OrgUpgradeHelper.getUpgradeResult(dbKey, list, function);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("BdDataUpgradeService.afterExecuteSqlWithResult error", e);
                throw new KDBizException(e, new ErrorCode("BdDataUpgradeService.afterExecuteSqlWithResult error",
                        ResManager.loadKDString("_u表升级失败。", "BdDataUpgradeService_1",
                                "wtc-wtbs-business")));
            }
        }
        // Status is written only after the transaction block closes and only on success. The rows
        // are kept as loaded, with status set to true.
        if (result.isSuccess()) {
            for (DynamicObject dy : dys) {
                dy.set("status", true);
            }
            LOG.info("update status ,size:{}", dys.size());
            HELPER.updateDatas(dys.toArray(new DynamicObject[0]));
        }
        return result;
    }


}
