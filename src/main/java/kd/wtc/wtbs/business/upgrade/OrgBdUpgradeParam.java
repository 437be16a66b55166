/*
 * Value holder for one base data number: its router (kept as dbKey), entity number, table name,
 * tree flag and data-id-to-org map.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class OrgBdUpgradeParam {

    String dbKey;

    private String entity;

    private String tableName;

    /**
     * The initial map is always replaced by the constructor argument.
     */
    private Map<Long, Long> dataOrgMap = new NullableConcurrentHashMap<>(4);

    private boolean isTreeType;


    public OrgBdUpgradeParam(String dbKey, String entity, String tableName, Map<Long, Long> dataOrgMap, boolean isTreeType) {
        this.dbKey = dbKey;
        this.entity = entity;
        this.tableName = tableName;
        this.dataOrgMap = dataOrgMap;
        this.isTreeType = isTreeType;
    }

    public String getEntity() {
        return entity;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<Long, Long> getDataOrgMap() {
        return dataOrgMap;
    }

    /**
     * OrgUpgradeHelper.doUpgrade calls this to swap in the data-id-to-create-org map it read back
     * from the table.
     */
    public void setDataOrgMap(Map<Long, Long> dataOrgMap) {
        this.dataOrgMap = dataOrgMap;
    }

    public boolean isTreeType() {
        return isTreeType;
    }

    public String getDbKey() {
        return dbKey;
    }
}
