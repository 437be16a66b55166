/*
 * The application context of the wtc apps: a bean of its own for each caller, and the
 * parameters. System parameters are the JVM's system properties; project parameters are the ones
 * set for this deployment (setProjectParam); the WTC parameters read both, project first.
 */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.param.WTCParam;

public final class WTCAppContextHelper {

    private static final Map<String, String> PROJECT_PARAMS = new ConcurrentHashMap<>();

    private WTCAppContextHelper() {
    }

    public static <T> T getBean(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create bean " + type.getName(), e);
        }
    }

    /** The bean of the class that the name gives, seen through the given type. */
    public static <T> T getBean(String className, Class<T> type) {
        try {
            return type.cast(getBean(Class.forName(className)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no bean class " + className, e);
        }
    }

    public static void setProjectParam(String key, String value) {
        if (value == null) {
            PROJECT_PARAMS.remove(key);
        } else {
            PROJECT_PARAMS.put(key, value);
        }
    }

    public static WTCParam getSysParams() {
        return new WTCParam(System::getProperty);
    }

    public static WTCParam getProjectParams() {
        return new WTCParam(PROJECT_PARAMS::get);
    }

    public static WTCParam getWTCParams() {
        return getWTCParamWithProjectCompat();
    }

    public static WTCParam getWTCParamWithProjectCompat() {
        return new WTCParam(key -> PROJECT_PARAMS.containsKey(key) ? PROJECT_PARAMS.get(key) : System.getProperty(key));
    }

    public static WTCParam getWTCParamWithSystemCompat() {
        return new WTCParam(key -> System.getProperty(key) != null ? System.getProperty(key) : PROJECT_PARAMS.get(key));
    }
}
