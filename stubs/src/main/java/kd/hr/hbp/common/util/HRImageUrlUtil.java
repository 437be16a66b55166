// Stand-in for the platform: full URLs of stored images: a relative path is put under the image
// server's address (system property stubs.imageServerUrl, empty when unset); a full URL stays.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) {
            return path;
        }
        String server = System.getProperty("stubs.imageServerUrl", "");
        return server.endsWith("/") || path.startsWith("/") ? server + path : server + "/" + path;
    }
}
