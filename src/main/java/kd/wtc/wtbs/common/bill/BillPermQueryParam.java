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

    public String getAppNumber() {
        return appNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOrgKey() {
        return orgKey;
    }

    public String getPerm() {
        return perm;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
