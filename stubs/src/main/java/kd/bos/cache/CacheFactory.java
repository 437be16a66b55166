// Stand-in for the platform: the cache factory; app caches and distributed caches are in-JVM maps
// by name, emptied when the host resets.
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

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return (MapCache) APP_CACHES.computeIfAbsent("distribute_" + region, key -> new MapCache());
    }

    /** Empties every app cache (the cache objects stay, so holders of one see it empty). */
    public static void reset() {
        // Distributed caches are cleared too, because this stub keeps them in the same in-JVM map
        // under a "distribute_" prefix; on the platform that cache lives outside the JVM.
        APP_CACHES.values().forEach(cache -> {
            ((MapCache) cache).values.clear();
            ((MapCache) cache).expiries.clear();
        });
    }

    private static final class MapCache implements IAppCache, DistributeSessionlessCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();
        /** Expiry instants (ms) of the entries put with a timeout. */
        private final Map<String, Long> expiries = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            expiries.remove(key);
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void put(String key, String value) {
            put(key, (Object) value);
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            Object value = values.get(key);
            return value == null ? null : type.cast(value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
            expiries.remove(key);
        }

        @Override
        public Object get(String key) {
            Long expiry = expiries.get(key);
            if (expiry != null && expiry <= System.currentTimeMillis()) {
                remove(key);
            }
            return values.get(key);
        }

        @Override
        public void put(String key, String value, int timeoutSeconds) {
            put(key, value);
            expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        }
    }
}
