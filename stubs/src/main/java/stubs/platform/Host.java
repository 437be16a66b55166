// Stand-in for the platform: the host's own start and reset. reset() empties every in-JVM state
// of the stand-in (store, metadata, context, counters ...), as a fresh host would have it.
package stubs.platform;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class Host {

    private Host() {
    }

    public static void reset() {
        DataStore.reset();
        PrivacyCenterUtils.reset();
        CodeRuleServiceHelper.reset();
        RequestContext.set(null);
    }

    /** Resets the host and sets the current context for a user of an org in an account. */
    public static RequestContext start(long userId, long orgId, String accountId) {
        reset();
        RequestContext context = RequestContext.getOrCreate();
        context.setCurrUserId(userId);
        context.setOrgId(orgId);
        context.setAccountId(accountId);
        context.setTraceId(Long.toHexString(System.nanoTime()));
        return context;
    }
}
