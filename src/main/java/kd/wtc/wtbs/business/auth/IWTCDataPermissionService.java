/*
 * Data-rule permission: the row filter a user's data rules give on an entity for a permission
 * item, read through a base-data property of the entity.
 */
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IWTCDataPermissionService {

    /**
     * The user's data-rule filter on the entity through the property orgKey; null when the user
     * has no rule there.
     */
    QFilter getDataRule(long userId, String appId, String entityNumber, String orgKey, String permItemId,
                        Map<String, Object> customParams);
}
