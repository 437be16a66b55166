// Stand-in for the platform: a cache shared by all nodes and not tied to a session; here an in-JVM
// map whose entries put with a timeout are gone once it has passed.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    Object get(String key);

    void put(String key, String value, int timeoutSeconds);

    void put(String key, String value);

    void remove(String key);
}
