// Stand-in for the platform: org structure views, read from the stand-in's store: view schemes
// (bos_org_viewschema: id, number, treetype) and the orgs placed in a view (bos_org_structure:
// org, view, enable; "0" is a disabled placement).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    /** The orgs in the view, each once, in stored order; disabled placements only when asked for. */
    public static List<Long> getAllOrgByViewId(long viewId, boolean includeDisabled) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject row : DataStore.load("bos_org_structure", new QFilter[]{new QFilter("view", "=", viewId)}, null, 0, 0)) {
            if (includeDisabled || !"0".equals(row.getString("enable"))) {
                orgs.add(row.getLong("org"));
            }
        }
        return new ArrayList<>(orgs);
    }

    /** The id of the view scheme of a tree type ("26": HR org view), 0 when there is none. */
    public static long getViewIdByType(String treeType) {
        List<DynamicObject> rows = DataStore.load("bos_org_viewschema", new QFilter[]{new QFilter("treetype", "=", treeType)}, "id", 0, 1);
        return rows.isEmpty() ? 0L : rows.get(0).getLong("id");
    }
}
