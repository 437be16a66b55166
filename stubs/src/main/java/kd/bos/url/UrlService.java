// Stand-in for the platform: the full address of a stored image, built from its relative path
// under the image server path of the host ("/image/" on this host).
package kd.bos.url;

public class UrlService {

    private static final String IMAGE_PATH = "/image/";

    private UrlService() {
    }

    /** A full address (with a scheme) or an empty path is returned as it is. */
    public static String getImageFullUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return IMAGE_PATH + (url.startsWith("/") ? url.substring(1) : url);
    }
}
