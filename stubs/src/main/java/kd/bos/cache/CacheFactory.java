// Stand-in for the platform: the cache factory; app caches are in-JVM maps by name, emptied when
// the host resets.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final Map<String, IAppCache> APP_CACHES = new ConcurrentHashMap<>();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public IAppCache getOrCreateAppCache(String name) {
        return APP_CACHES.computeIfAbsent(name, key -> new MapCache());
    }

    /** Empties every app cache (the cache objects stay, so holders of one see it empty). */
    public static void reset() {
        APP_CACHES.values().forEach(cache -> ((MapCache) cache).values.clear());
    }

    private static final class MapCache implements IAppCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            Object value = values.get(key);
            return value == null ? null : type.cast(value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
