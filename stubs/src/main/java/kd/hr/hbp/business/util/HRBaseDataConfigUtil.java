// Stand-in for the platform: the HR base-data configuration of an entity, read from the stand-in's
// store (hbp_basedataconfig: entitynumber, isaudit); an entity without one is not audited.
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class HRBaseDataConfigUtil {

    private HRBaseDataConfigUtil() {
    }

    /** Whether edits of the entity's data go through audit. */
    public static boolean getAudit(String entityNumber) {
        List<DynamicObject> rows = DataStore.load("hbp_basedataconfig",
                new QFilter[]{new QFilter("entitynumber", "=", entityNumber)}, null, 0, 1);
        return !rows.isEmpty() && rows.get(0).getBoolean("isaudit");
    }
}
