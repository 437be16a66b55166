// Stand-in for the platform: HR organisation helpers, answering from the stand-in's store
// (entity bos_org: id, parent).
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class OrgServiceUtil {

    private OrgServiceUtil() {
    }

    /** The root of the HR organisations: the stored org without a parent (lowest id), or null. */
    public static Long getHRRootOrgId() {
        for (DynamicObject org : DataStore.load("bos_org", new QFilter[]{new QFilter("parent", "is null", null)},
                "id", 0, 1)) {
            return org.getLong("id");
        }
        return null;
    }
}
