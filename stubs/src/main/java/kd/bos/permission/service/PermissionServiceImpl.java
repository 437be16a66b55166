// Stand-in for the platform: the permission service, with the data rule check of rows: a row passes
// when the user has no data rule on the entity or the stored row meets it (stubs.platform.Permissions).
package kd.bos.permission.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import stubs.platform.DataStore;
import stubs.platform.Permissions;

public class PermissionServiceImpl extends PermissionService {

    /** Per row id, whether the user's data rule on the entity lets the row through. */
    public Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNumber, String permItemId,
                                              Object[] pks, Map<String, Object> customParam) {
        QFilter rule = Permissions.dataRule(userId, entityNumber);
        Map<Object, Boolean> result = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject row = rule == null ? null : DataStore.loadSingle(entityNumber, pk);
            result.put(pk, rule == null || row != null && DataStore.matches(row, rule));
        }
        return result;
    }
}
