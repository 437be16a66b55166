// Stand-in for the platform: the ORM's string checks.
package kd.bos.orm.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return kd.hr.hbp.common.util.HRStringUtils.isEmpty(str);
    }
}
