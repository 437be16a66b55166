/*
 * A read-only view of named settings with typed getters; a missing or blank value gives the
 * default.
 */
package kd.wtc.wtbs.common.param;

import java.util.function.Function;

/**
 * Reads each setting through the source function on every call, with no cache, so a change in the
 * source shows at once; every getter goes through getString, which trims and turns null or blank
 * into null.
 */
public class WTCParam {

    private final Function<String, String> source;

    public WTCParam(Function<String, String> source) {
        this.source = source;
    }

    public String getString(String key) {
        String value = source.apply(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" gives false,
        // not the default.
        return value == null ? null : Boolean.valueOf(value);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Boolean value = getBoolean(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A non-numeric value throws NumberFormatException rather than giving the default; " 12 "
     * trims to 12 first.
     */
    public Integer getInteger(String key, Integer defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Integer.valueOf(value);
    }

    /**
     * Unboxing cannot fail: a missing value gives the boxed default back.
     */
    public int getIntValue(String key, int defaultValue) {
        return getInteger(key, defaultValue);
    }

    public Double getDouble(String key, Double defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Double.valueOf(value);
    }
}
