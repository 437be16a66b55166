/*
 * Reports, for each business entity, which of its fields are stored encrypted, as paths relative
 * to that entity. For each entity number it loads the metadata and gathers the table aliases of
 * the main entity and all its sub-entities. It asks PrivacyCenterUtils for each table's encrypted
 * column aliases. Every entity field whose alias is among those of its own table becomes a path
 * through buildFieldPath.
 */
package kd.wtc.wtbs.business.privacy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;

import org.apache.commons.lang3.StringUtils;

public class WtcPrivacyService {

    /**
     * 查询业务实体加密字段信息
     * @param entityNumbers 实体编码列表
     * @return key=实体编码，value=加密字段路径集
     * */
    public Map<String, Set<String>> queryEncryptFields(Set<String> entityNumbers) {
        // Null or empty input yields an immutable empty map.
        if (entityNumbers == null || entityNumbers.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Set<String>> result = new LinkedHashMap<>(entityNumbers.size());
        for (String entityNumber : entityNumbers) {
            // Blank numbers are dropped, but an entity with no encrypted fields still gets a key
            // with an empty set. The LinkedHashMap keeps the input order.
            if (StringUtils.isBlank(entityNumber)) {
                continue;
            }
            Set<String> encryptFields = queryEncryptFieldsByEntity(entityNumber);
            result.put(entityNumber, encryptFields);
        }
        return result;
    }

    private Set<String> queryEncryptFieldsByEntity(String entityNumber) {
        // 单实体
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        // 主实体、分录、度量关系实体
        Map<String, EntityType> allEntities = entityType.getAllEntities();
        Set<String> tableNames = new HashSet<>(16);
        tableNames.add(entityType.getAlias());
        // Null entity types are skipped before their aliases are read.
        allEntities.values().stream().filter(Objects::nonNull).map(DynamicObjectType::getAlias).forEach(tableNames::add);
        if (WTCCollections.isEmpty(tableNames)) {
            return Collections.emptySet();
        }
        // 加密信息
        Map<String, Set<String>> encryptFields = new HashMap<>(16);
        for (String tableName : tableNames) {
            Collection<String> tableEncryptFields = PrivacyCenterUtils.getEncryptFields(tableName);
            if (WTCCollections.isNotEmpty(tableEncryptFields)) {
                encryptFields.put(tableName, new HashSet<>(tableEncryptFields));
            }
        }
        if(encryptFields.isEmpty()) {
            return Collections.emptySet();
        }
        // 全部基础属性（含分录、度量关系）
        Set<String> encryptFieldsInEntity = new HashSet<>(16);
        for (IDataEntityProperty value : entityType.getAllFields().values()) {
            // A field is kept only when its alias is in the encrypted set of its own table; header,
            // entry and relation fields are all visited.
            IDataEntityType owner = value.getParent();
            Set<String> ownerEncryptFields = owner instanceof DynamicObjectType
                    ? encryptFields.get(((DynamicObjectType) owner).getAlias()) : null;
            if (ownerEncryptFields == null || !ownerEncryptFields.contains(value.getAlias())) {
                continue;
            }
            encryptFieldsInEntity.add(buildFieldPath(value, entityNumber));
        }
        return encryptFieldsInEntity;
    }

    /**
     * 构造字段路径
     * <p>字段路径规则：
     * 1. 表头字段路径=fieldId
     * 2. 分录字段=entryId.fieldId
     * 3. 度量关系字段=relKey.fieldId
     * */
    private String buildFieldPath(IDataEntityProperty field, String entityNumber) {
        // 度量关系分录，或分录
        IDataEntityType parent = field.getParent(), grandParent = parent != null ? parent.getParent(): null,
                greatGrandParent = grandParent != null ? grandParent.getParent() : null;
        // Example: a field whose parent is entry type "entry" and whose grandparent is the entity
        // yields "entry.field". One inside "rel" under "entry" under the entity yields
        // "entry.rel.field". Any other field, such as a header field, yields its bare name.
        if (grandParent != null && entityNumber.equals(grandParent.getName())) {
            // 度量关系内的字段
            return parent.getName() + "." + field.getName();
        } else if (greatGrandParent != null && entityNumber.equals(greatGrandParent.getName())) {
            // 分录内的度量关系内的字段
            return grandParent.getName() + "." + parent.getName() + "." + field.getName();
        }
        return field.getName();
    }
}
