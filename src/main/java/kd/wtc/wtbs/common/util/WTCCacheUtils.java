/*
 * The wtc distributed cache (shared by all nodes, not tied to a session) and its keys, which
 * carry the account and the app so that tenants and apps never read each other's entries.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;

public final class WTCCacheUtils {

    private static final String REGION = "wtc";

    private WTCCacheUtils() {
    }

    public static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
    }

    /** "account_app_key" for the current request's account. */
    public static String getKey(String appId, String key) {
        return RequestContext.get().getAccountId() + "_" + appId + "_" + key;
    }
}
