// Stand-in for the platform: a named cache shared by one app's code in this JVM.
package kd.bos.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
