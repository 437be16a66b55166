// Stand-in for the platform: names the parameters of an app for an org.
package kd.bos.entity.param;

public class AppParam {

    private String appId;
    private long orgId;

    public AppParam() {
    }

    public AppParam(String appId, long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public long getOrgId() {
        return orgId;
    }
}
