/*
 * A named cache shared by the wtc code of this app (strings and other values by key).
 */
package kd.wtc.wtbs.common.cache;

public interface IWTCAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
