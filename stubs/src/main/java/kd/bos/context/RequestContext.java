// Stand-in for the platform: the current request's user, org, account and trace; one per JVM,
// set by the host (the example or a test).
package kd.bos.context;

import java.io.Serializable;

import kd.bos.lang.Lang;

public class RequestContext implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * One context is shared by every thread in this stub, whereas the platform keeps the request
     * context per thread.
     */
    private static volatile RequestContext current;

    private long currUserId;
    private long orgId;
    private String accountId = "";
    private String traceId = "";
    private String globalSessionId = "";
    private String loginIP = "";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        if (current == null) {
            current = new RequestContext();
        }
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** The id of the user's login session. */
    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
