// Stand-in for the platform: app helpers of the developer portal.
package kd.bos.devportal.common.util;

import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * An app number not yet used in the cloud: the number itself when free, else a counter put
     * before the suffix ("a_ext" -> "a1_ext", "a2_ext" ...).
     */
    public static String autoAppNumber(String cloudId, String number, String suffix) {
        String base = suffix != null && number.endsWith(suffix) ? number.substring(0, number.length() - suffix.length())
                : number;
        String tail = suffix == null ? "" : suffix;
        String candidate = base + tail;
        for (int i = 1; used(cloudId, candidate); i++) {
            candidate = base + i + tail;
        }
        return candidate;
    }

    private static boolean used(String cloudId, String number) {
        QFilter filter = new QFilter("number", "=", number);
        if (cloudId != null) {
            filter.and(new QFilter("bizcloud", "=", cloudId));
        }
        return DataStore.exists("bos_devportal_bizapp", filter);
    }
}
