/*
 * The wtc app caches: WTCAppCache.get(name) gives the cache of that name, backed by the
 * platform's app cache of the same name (prefixed "wtc_"), so every caller of one name shares it.
 */
package kd.wtc.wtbs.common.cache.relate;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.IAppCache;
import kd.wtc.wtbs.common.cache.IWTCAppCache;

public final class WTCAppCache implements IWTCAppCache {

    private final IAppCache cache;

    private WTCAppCache(String name) {
        this.cache = CacheFactory.getCommonCacheFactory().getOrCreateAppCache("wtc_" + name);
    }

    public static IWTCAppCache get(String name) {
        return new WTCAppCache(name);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return cache.get(key, type);
    }

    @Override
    public void put(String key, Object value) {
        cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }
}
