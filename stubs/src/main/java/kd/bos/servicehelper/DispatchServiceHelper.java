// Stand-in for the platform: calls a business service of another app. The app's stand-in is the
// class stubs.apps.<appId>.<serviceName>; the method is found by name and argument count.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloudId is ignored and the call runs in this JVM by reflection, unlike the platform, which
 * routes it by cloud and app to that app's service.
 */
public final class DispatchServiceHelper {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        try {
            Class<?> type = Class.forName("stubs.apps." + appId + "." + serviceName);
            Object service = SERVICES.computeIfAbsent(type, DispatchServiceHelper::create);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length
                        && accepts(method.getParameterTypes(), params)) {
                    return method.invoke(service, params);
                }
            }
            throw new IllegalStateException("no method " + methodName + " on service " + appId + "/" + serviceName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + serviceName + " in app " + appId, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == long.class ? Long.class : type == int.class ? Integer.class : type == boolean.class
                ? Boolean.class : type == double.class ? Double.class : Object.class;
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
