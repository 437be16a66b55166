/*
 * Designer properties of a generated field (mandatory, length, precision, ...). Only the values
 * that were set go into toMap, under the designer's property names, so they override the
 * template's.
 */
package kd.wtc.wtbs.common.meta.vo;

import java.util.LinkedHashMap;
import java.util.Map;

public class FieldRule {

    /**
     * Wrapper types let null mean "not set". The int and boolean setters box their argument, so
     * any call, even with false or 0, marks the value as set and puts it in toMap.
     */
    private Boolean mustInput;
    private String suffix;
    private Integer scale;
    private Integer precision;
    private Boolean enableNull;
    private Boolean zeroShow;
    private Integer maxLength;
    private Integer minLength;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * This setter, like setZeroShow, takes a Boolean, so passing null returns the value to "not
     * set" and drops it from toMap.
     */
    public void setEnableNull(Boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setZeroShow(Boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public Map<String, Object> toMap() {
        // LinkedHashMap keeps the keys in the order of the put calls below.
        Map<String, Object> map = new LinkedHashMap<>();
        put(map, "MustInput", mustInput);
        put(map, "Suffix", suffix);
        put(map, "Scale", scale);
        put(map, "Precision", precision);
        put(map, "EnableNull", enableNull);
        put(map, "ZeroShow", zeroShow);
        put(map, "MaxLength", maxLength);
        put(map, "MinLength", minLength);
        return map;
    }

    /**
     * For example, a rule with only setMustInput(true) and setMaxLength(50) gives {MustInput=true,
     * MaxLength=50}, and a rule with nothing set gives an empty map.
     */
    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
