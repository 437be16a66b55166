/*
 * The page cache of one open form, seen through the wtc helpers: values are kept as strings in
 * the view's page cache.
 */
package kd.wtc.wtbs.common.cache.relate;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    public String get(String key) {
        return pageCache.get(key);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
