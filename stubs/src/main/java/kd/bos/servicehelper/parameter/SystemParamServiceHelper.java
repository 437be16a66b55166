// Stand-in for the platform: system parameters of apps, per app and org, as the host set them
// (setAppParameter); an unset parameter reads as null.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;

public final class SystemParamServiceHelper {

    private static final Map<String, Map<String, Object>> APP_PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> APP_CUSTOM_PARAMS = new ConcurrentHashMap<>();

    private SystemParamServiceHelper() {
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return loadAppParameterFromCache(appParam).get(key);
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        return new HashMap<>(APP_PARAMS.getOrDefault(key(appParam), new HashMap<>()));
    }

    /** For the host: sets a parameter of an app for an org. */
    public static void setAppParameter(AppParam appParam, String key, Object value) {
        Map<String, Object> params = APP_PARAMS.computeIfAbsent(key(appParam), k -> new ConcurrentHashMap<>());
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /** The custom parameters of the app that the search keys name (set ones only). */
    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam param) {
        Map<String, String> values = APP_CUSTOM_PARAMS.getOrDefault(param.getAppId(), new HashMap<>());
        Map<String, String> result = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            if (values.containsKey(key)) {
                result.put(key, values.get(key));
            }
        }
        return result;
    }

    /** For the host: sets a custom parameter of an app (by app id). */
    public static void setAppCustomParameter(String appId, String key, String value) {
        APP_CUSTOM_PARAMS.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    /** Forgets every parameter (Host.reset). */
    public static void reset() {
        APP_PARAMS.clear();
        APP_CUSTOM_PARAMS.clear();
    }

    private static String key(AppParam appParam) {
        return appParam.getAppId() + "/" + appParam.getOrgId();
    }
}
