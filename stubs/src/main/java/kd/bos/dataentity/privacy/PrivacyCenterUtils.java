// Stand-in for the platform: the privacy center's record of encrypted columns per table, as a
// test or example declares them.
package kd.bos.dataentity.privacy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PrivacyCenterUtils {

    private static final Map<String, Set<String>> ENCRYPTED = new ConcurrentHashMap<>();

    private PrivacyCenterUtils() {
    }

    public static void setEncryptFields(String tableName, Set<String> columns) {
        ENCRYPTED.put(tableName, new HashSet<>(columns));
    }

    public static Set<String> getEncryptFields(String tableName) {
        return ENCRYPTED.getOrDefault(tableName, Collections.emptySet());
    }

    public static void reset() {
        ENCRYPTED.clear();
    }
}
