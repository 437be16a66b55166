/*
 * Finds the customer extension plug-ins of a plug-in point, by the point's name. A customer (or a
 * test) registers a plug-in under the name; none is registered otherwise, so a point without
 * registrations gets a proxy with no plug-in.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WTCPluginProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> type, String pointName) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(pointName, new ArrayList<>())) {
            plugins.add(type.cast(plugin));
        }
        return new WTCPluginProxy<>(plugins);
    }

    /** Registers a customer plug-in of the plug-in point with this name. */
    public static void register(String pointName, Object plugin) {
        PLUGINS.computeIfAbsent(pointName, key -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /** Removes every registered plug-in (a fresh host has none). */
    public static void clear() {
        PLUGINS.clear();
    }
}
