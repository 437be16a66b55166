// Stand-in for the platform: the upgrade step that gives base data rows to organisations. For
// each data id -> org id, the row (fdataid, fuseorgid) is added to the base data's use-range
// table <table>_u on the route, unless it is there already.
package kd.bos.bd.upgrade;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public abstract class AbstractBaseDataUpgradeService implements IUpgradeService {

    public abstract String getEntityName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return afterExecuteSqlWithResult(dbKey, getEntityName(ver, iteration, dbKey, sqlFileName),
                getBaseDataTableName(ver, iteration, dbKey, sqlFileName), getPresetOrgUseRangData(), isTreeType());
    }

    protected UpgradeResult afterExecuteSqlWithResult(String dbKey, String entityNumber, String tableName,
                                                      Map<Long, Long> dataOrgMap, boolean isTreeType) {
        DBRoute route = new DBRoute(dbKey);
        String useTable = tableName + "_u";
        int added = 0;
        for (Map.Entry<Long, Long> entry : dataOrgMap.entrySet()) {
            Object[] params = {entry.getKey(), entry.getValue()};
            try (DataSet rows = DB.queryDataSet("useorg", route,
                    "select fdataid from " + useTable + " where fdataid = ? and fuseorgid = ?", params)) {
                if (rows.isEmpty()) {
                    DB.update(route, "insert into " + useTable + " (fdataid, fuseorgid) values (?, ?)", params);
                    added++;
                }
            }
        }
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(entityNumber + ": " + added + " rows given to their org");
        return result;
    }
}
