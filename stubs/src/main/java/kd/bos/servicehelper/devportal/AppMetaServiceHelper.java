// Stand-in for the platform: saves an app of the developer portal into the stand-in's store
// (bos_devportal_bizapp). The number must be set and unused; a new app belongs to the current ISV.
package kd.bos.servicehelper.devportal;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ISVInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import stubs.platform.DataStore;

public final class AppMetaServiceHelper {

    private AppMetaServiceHelper() {
    }

    public static Map<String, Object> save(DynamicObject app) {
        Map<String, Object> result = new LinkedHashMap<>();
        String number = app.getString("number");
        QFilter sameNumber = new QFilter("number", "=", number);
        if (app.getPkValue() != null) {
            sameNumber.and(new QFilter("id", "!=", app.getPkValue()));
        }
        if (number == null || number.trim().isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("message", "app number is empty");
        } else if (DataStore.exists(app.getDynamicObjectType().getName(), sameNumber)) {
            result.put("success", Boolean.FALSE);
            result.put("message", "app number " + number + " exists");
        } else {
            ISVInfo isv = ISVServiceHelper.getISVInfo();
            if (app.getString("isv") == null && isv != null) {
                app.set("isv", isv.getId());
            }
            DataStore.save(app);
            result.put("success", Boolean.TRUE);
            result.put("id", app.getString("id"));
        }
        return result;
    }
}
