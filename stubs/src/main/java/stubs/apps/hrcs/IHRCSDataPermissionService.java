// Stand-in for app hrcs (HR common services): data rules, answering from the rules granted in
// stubs.platform.Permissions and the rows of the stand-in's store.
package stubs.apps.hrcs;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;
import stubs.platform.Permissions;

public class IHRCSDataPermissionService {

    /** The user's data rule on the entity (null when none is set). */
    public QFilter getDataRule(Long userId, String appId, String entity, String permItemId, Map<String, Object> customParam) {
        return Permissions.dataRule(userId, entity);
    }

    /**
     * The data rule for choosing values of a base data property of the entity: the user's rule on
     * the entity the property refers to (null when the property refers to none or no rule is set).
     */
    public QFilter getDataRuleForBdProp(Long userId, String appId, String entity, String propPath, String permItemId,
                                        Map<String, Object> customParam) {
        String baseEntity = DataStore.type(entity).getRefEntity(propPath);
        return baseEntity == null ? null : Permissions.dataRule(userId, baseEntity);
    }

    /** For each row of the entity that meets the source filters: whether the user's data rule lets it through. */
    public Map<Object, Boolean> matchDataRule(Long userId, String appId, String entity, String permItemId,
                                              QFilter[] sourceFilters, Map<String, Object> customParam) {
        QFilter rule = Permissions.dataRule(userId, entity);
        Map<Object, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject row : DataStore.load(entity, sourceFilters, null, 0, 0)) {
            result.put(row.getPkValue(), rule == null || DataStore.matches(row, rule));
        }
        return result;
    }
}
