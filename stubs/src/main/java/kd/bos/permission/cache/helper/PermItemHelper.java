// Stand-in for the platform: permission items, the stored perm_permitem rows.
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.DataStore;

public final class PermItemHelper {

    private PermItemHelper() {
    }

    /** The name of the permission item, or null when none has that id. */
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = DataStore.loadSingle("perm_permitem", permItemId);
        return item == null ? null : item.getString("name");
    }
}
