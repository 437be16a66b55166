/*
 * The permission part of a bill query (BillUnifyQueryService): whose rights, in which app and
 * entity, on which org field and function permission, with the custom parameters of the data
 * rule lookup.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Map;

public class BillPermQueryParam {

    private long userId;
    private String appNumber;
    private String entityNumber;
    private String orgKey;
    private String perm;
    private Map<String, Object> customParam;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getOrgKey() {
        return orgKey;
    }

    public void setOrgKey(String orgKey) {
        this.orgKey = orgKey;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }
}
