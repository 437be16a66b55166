/*
 * Serialization helpers: objects to and from JSON, and serializable objects to and from a Base64
 * string of their Java serialization (for task parameters and caches that hold strings), through
 * the platform's SerializationUtils; null (or an empty string) stays null.
 */
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class WTCSerializationUtils {

    private WTCSerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return SerializationUtils.toJsonString(value);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return SerializationUtils.fromJsonStringToList(json, type);
    }

    /** Base64 of the object's Java serialization; null stays null. */
    public static String serializeToBase64(Object value) {
        return value == null ? null : SerializationUtils.serializeToBase64(value);
    }

    /** The object a serializeToBase64 string holds; null or empty gives null. */
    public static <T> T deSerializeFromBase64(String base64) {
        return base64 == null || base64.isEmpty() ? null : SerializationUtils.deSerializeFromBase64(base64);
    }
}
