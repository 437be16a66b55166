/*
 * Works out which extra fields the rule-engine scenes need for the four entities
 * "wtp_attfilebase", "hrpi_employee", "hrpi_empentrel" and "hrpi_empposorgrel", then turns queried
 * rows into the nested values the scenes take as input. The public getExtraQueryFields asks the
 * remote "brm" service for each scene's input properties. It filters them against entity metadata
 * and the fields the caller already selects, and yields one SceneQueryPropMode per entity.
 * getAllQueryFields joins the caller's fields with the extra ones into a select string.
 * getValueForSceneQueryFields and rebuildDynamicObjectArray then read the fetched rows back
 * through the same SceneQueryPropMode, so that mode must be built first. No state is shared
 * between calls: the metadata caches live only for one call.
 */
package kd.wtc.wtbs.business.ruleengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.constants.ruleengine.RuleEngineConstants;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class RuleEngineHelper {

    /**
     * Used for the info line that lists each entity's formatted scene fields, and for the
     * debug-only output.
     */
    private static final Log LOG = LogFactory.getLog(kd.wtc.wtbs.business.ruleengine.RuleEngineHelper.class);


    /**
     * Holder-class idiom: the singleton is created on the first getInstance call, and JVM class
     * initialisation guarantees it is created only once.
     */
    private static class RuleEngineHelperInstance {
        private final static RuleEngineHelper singleton = new RuleEngineHelper();
    }

    public static RuleEngineHelper getInstance() {
        return RuleEngineHelperInstance.singleton;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private RuleEngineHelper() {

    }

    /**
     * 调用规则
     *
     * @param requestMap 规则引擎
     * @return 规则结果
     */
    @Deprecated
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
        // The cast is unchecked, so the key and value types of the returned map are not verified
        // here.
        return (Map<String, Object>) WTCServiceHelper
                .invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", requestMap);
    }

    /**
     * 获取规则引擎场景下所有输入参数字段
     *
     * @param sceneIdSet 场景ID集合
     * @return key: 实体编码;value: 具体要加载的字段
     */
    private Map<String, Set<String>> getSceneQueryFields(Set<Long> sceneIdSet) {
        // The map is filled with four empty sets before any scene is read, so callers always get
        // all four keys, even when sceneIdSet is empty.
        Map<String, Set<String>> entityNumberToFieldsMap = Maps.newHashMap();
        Set<String> attFileFields = new HashSet<>(16);
        Set<String> employeeFields = new HashSet<>(16);
        Set<String> empEntRelFields = new HashSet<>(16);
        Set<String> empPosRelFields = new HashSet<>(16);

        entityNumberToFieldsMap.put("wtp_attfilebase", attFileFields);
        entityNumberToFieldsMap.put("hrpi_employee", employeeFields);
        entityNumberToFieldsMap.put("hrpi_empentrel", empEntRelFields);
        entityNumberToFieldsMap.put("hrpi_empposorgrel", empPosRelFields);

        // One remote call per scene id. Fields from every scene merge into the same per-entity
        // sets, so duplicates collapse. sceneIdSet must not be null.
        for (Long sceneId : sceneIdSet) {
            List<Map<String, Object>> sceneParams = (List<Map<String, Object>>) WTCServiceHelper
                    .invokeHRMPService("brm", "IBRMSceneParamService", "getSceneInputParams",
                            sceneId);

            for (Map<String, Object> sceneParam : sceneParams) {
                String type = (String) sceneParam.get("type");
                // Only "dynamicObject" parameters carry an entity and a property list; every other
                // parameter type is ignored.
                if (!"dynamicObject".equals(type)) {
                    continue;
                }
                // The entity number is the "number" of the parameter's inputobject.
                String entityNumber = ((DynamicObject) sceneParam
                        .get("inputobject")).getString("number");
                List<Map<String, String>> props = (List<Map<String, String>>) sceneParam
                        .get("inputdynprop");

                if (CollectionUtils.isEmpty(props)) {
                    continue;
                }

                // Only each property's "number" is kept, since that is the field key later matched
                // against metadata.
                Set<String> filedSet = props.stream()
                        .map(map -> map.get("number"))
                        .collect(Collectors.toSet());

                if (CollectionUtils.isEmpty(filedSet)) {
                    continue;
                }

                // The match ignores case, and parameters for any other entity are dropped.
                if ("wtp_attfilebase"
                        .equalsIgnoreCase(entityNumber)) {
                    attFileFields.addAll(filedSet);
                } else if ("hrpi_employee"
                        .equalsIgnoreCase(entityNumber)) {
                    employeeFields.addAll(filedSet);
                } else if ("hrpi_empentrel"
                        .equalsIgnoreCase(entityNumber)) {
                    empEntRelFields.addAll(filedSet);
                } else if ("hrpi_empposorgrel"
                        .equalsIgnoreCase(entityNumber)) {
                    empPosRelFields.addAll(filedSet);
                }
            }
        }
        return entityNumberToFieldsMap;
    }

    /**
     * 获取需要额外查询加载的字段
     */
    public Map<String, SceneQueryPropMode> getExtraQueryFields(RuleEngineQueryDto dto) {

        // Keyed by entity number. Because the scene map always holds the four keys, the result
        // always holds four modes.
        Map<String, SceneQueryPropMode> queryFieldModeMap = new HashMap<>(16);

        // 通过规则引擎场景和数据集加载字段得到最终额外要加载的字段集合
        Map<String, Set<String>> map = getSceneQueryFields(dto.getSceneIdSet());

        for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
            Set<String> sceneQueryFields = entry.getValue();
            if ("wtp_attfilebase"
                    .equalsIgnoreCase(entry.getKey())) {
                // Only "wtp_attfilebase" passes the already-loaded plan fields; the other entities
                // pass null for that set.
                queryFieldModeMap.put(entry.getKey(), getExtraQueryFields(
                        entry.getKey(),
                        sceneQueryFields,
                        dto.getAttFileAlreadyQueryNormalFields(),
                        dto.getAttFileAlreadyQueryScheduleFields()));
            } else if ("hrpi_employee".equalsIgnoreCase(entry.getKey())) {
                queryFieldModeMap.put(entry.getKey(), getExtraQueryFields(
                        entry.getKey(),
                        sceneQueryFields,
                        dto.getEmployeeAlreadyQueryFields(),
                        null));
            } else if ("hrpi_empentrel".equalsIgnoreCase(entry.getKey())) {
                queryFieldModeMap.put(entry.getKey(), getExtraQueryFields(
                        entry.getKey(),
                        sceneQueryFields,
                        dto.getEmpEntRelAlreadyQueryFields(),
                        null));
            } else if ("hrpi_empposorgrel".equalsIgnoreCase(entry.getKey())) {
                queryFieldModeMap.put(entry.getKey(), getExtraQueryFields(
                        entry.getKey(),
                        sceneQueryFields,
                        dto.getEmpPosRelAlreadyQueryFields(),
                        null));
            }
        }

        return queryFieldModeMap;
    }


    /**
     * Builds one entity's mode. It formats the scene fields, then splits them into fields to add
     * to the normal query and plan fields to load separately. Fields the caller already selects
     * are skipped.
     */
    private SceneQueryPropMode getExtraQueryFields(String entityNumber,
                                                   Set<String> sceneQueryFields,
                                                   Set<String> alreadyQueryNormalFields,
                                                   Set<String> alreadyQueryBaseAndRulePlanFields) {
        SceneQueryPropMode queryFieldMode = new SceneQueryPropMode();
        queryFieldMode.setEntityNumber(entityNumber);
        // Recorded before the empty check below, so the plan fields are kept even when the scenes
        // ask for nothing on this entity.
        if ("wtp_attfilebase".equals(entityNumber)
                && CollectionUtils.isNotEmpty(alreadyQueryBaseAndRulePlanFields)) {
            queryFieldMode.setAlreadyQueryPlanFields(alreadyQueryBaseAndRulePlanFields);
        }

        // With no scene fields, the mode carries only the entity number and possibly the plan
        // fields; the extra-field sets are not assigned here.
        if (WTCCollections.isEmpty(sceneQueryFields)) {
            return queryFieldMode;
        }

        //获取实体中实际存在表字段的属性
        //用于判断字段有没有真实的表字段
        Set<String> existTableFiledKeySet = existTableFiledKey(entityNumber);
        queryFieldMode.setExistTableFiledKeySet(existTableFiledKeySet);
        //获取实体所有的基础资料字段及其引用的实体编码
        Map<String, String> allBaseDataFields = filterBaseDataFields(entityNumber);
        //设置填充值逻辑使用的元数据
        queryFieldMode.setSceneQueryFields(
                this.formatSceneQueryFields(sceneQueryFields, allBaseDataFields, entityNumber));
        LOG.info(" {}=with tablefield={}", entityNumber,
                queryFieldMode.getSceneQueryFields().toString());

        Set<String> extraQueryFields = new HashSet<>(16);
        Set<String> extraQueryScheduleFields = new HashSet<>(16);

        // Example: already {"name","org.id"} and scene fields {"name","org.id","org.number"} give
        // extra normal fields {"org.number"}. The extra check for field + ".id" also skips a bare
        // field whose ".id" form is already selected.
        for (String filed : queryFieldMode.getSceneQueryFields()) {
            if (StringUtils.isEmpty(filed) || (CollectionUtils.isNotEmpty(alreadyQueryNormalFields)
                    && (alreadyQueryNormalFields.contains(filed)
                    || alreadyQueryNormalFields.contains(filed + ".id")))) {
                continue;
            }
            // Only the first path segment decides whether a field is a plan field.
            String[] split = filed.split("\\.");
            String firstFiled = split[0];
            if ("wtp_attfilebase".equals(entityNumber) &&
                    alreadyQueryBaseAndRulePlanFields != null
                    && !alreadyQueryBaseAndRulePlanFields.isEmpty()
                    && alreadyQueryBaseAndRulePlanFields.contains(firstFiled)) {
                // 方案字段已查询，无需额外查询
                continue;
            }

            // Plan fields are collapsed to their first segment, so "p.a" and "p.b" both add just
            // "p" to the schedule set. They are never added to the normal query fields.
            if ("wtp_attfilebase".equals(entityNumber) &&
                    RuleEngineConstants.BASE_AND_RULE_PLAN_FIELDS.contains(firstFiled)) {
                extraQueryScheduleFields.add(firstFiled);
                continue;
            }
            extraQueryFields.add(filed);
        }
        queryFieldMode.setExtraQueryNormalFields(extraQueryFields);
        // The schedule set is assigned only for "wtp_attfilebase"; other entities leave it unset.
        if ("wtp_attfilebase".equalsIgnoreCase(entityNumber)) {
            queryFieldMode.setExtraQueryScheduleFields(extraQueryScheduleFields);
        }

        queryFieldMode.setAllBaseDataFields(allBaseDataFields);
        // Kept so that getValueForSceneQueryFields can tell whether a dotted path was actually
        // selected.
        queryFieldMode.setAlreadyQueryNormalFields(alreadyQueryNormalFields);
        return queryFieldMode;
    }

    /**
     * 排除在实际表中没有对应字段的查询字段，
     * 基础资料字段的属性需判断在其引用实体的表中是否存在
     */
    private Set<String> excludeWithoutTableField(String entityNumber, Set<String> fields,
                                                 Map<String, String> allBaseDataFields) {

        // Null or empty input is returned as it is.
        if (WTCCollections.isEmpty(fields)) {
            return fields;
        }
        Set<String> tableFieldSet = existTableFiledKey(entityNumber);
        // If the entity has no aliased fields, every field is dropped.
        if (WTCCollections.isEmpty(tableFieldSet)) {
            return Collections.emptySet();
        }
        // A cache of each referenced entity's column keys plus "id", so each entity's metadata is
        // read at most once per call and "x.id" always passes.
        Map<String, Set<String>> secondPropHasTableFiledMap = new HashMap<>(16);
        Set<String> result = new HashSet<>(16);
        for (String field : fields) {

            String[] split = field.split("\\.");
            String firstFiled = split[0];
            // Plan fields of "wtp_attfilebase" are kept without any metadata check.
            if ("wtp_attfilebase".equals(entityNumber) &&
                    RuleEngineConstants.BASE_AND_RULE_PLAN_FIELDS.contains(firstFiled)) {
                result.add(field);
                continue;
            }

            // For a basedata field, only the second segment is checked against the referenced
            // entity. "org.number" is kept if "number" is a column key there, and "org.foo" is
            // dropped. A bare "org" is always kept.
            String secondEntity = allBaseDataFields.get(firstFiled);
            if (StringUtils.isNotEmpty(secondEntity)) {
                Set<String> hasTableFieldSet = secondPropHasTableFiledMap.get(secondEntity);
                if (WTCCollections.isEmpty(hasTableFieldSet)) {
                    hasTableFieldSet = this.existTableFiledKey(secondEntity);
                    hasTableFieldSet.add("id");
                    secondPropHasTableFiledMap.put(secondEntity, hasTableFieldSet);
                }
                if (split.length >= 2) {
                    //加载数据包属性判断映射表
                    if (WTCCollections.isNotEmpty(hasTableFieldSet) &&
                            !hasTableFieldSet.contains(split[1])) {
                        // 过滤掉数据包字段不存在实际关联表中
                        continue;
                    }
                }
                //数据包属性在关联表中
                result.add(field);
            }
            // The whole field string is also accepted when it is itself a column key of this
            // entity. The set removes the double entry when both checks pass.
            if (tableFieldSet.contains(field)) {
                //字段在单据头存在
                result.add(field);
            }
        }
        return result;
    }

    /**
     * 格式化场景查询字段，基础资料字段本身转换为 field.id
     */
    private Set<String> formatSceneQueryFields(Set<String> sceneQueryFields,
                                               Map<String, String> allBaseDataFieldMap, String entityNumber) {
        // Example: "org" becomes "org.id", while "org.number" and "name" pass through unchanged,
        // where "org" is a basedata field.
        Set<String> allQueryFields = new HashSet<>(16);
        Set<String> allBaseDataFields = allBaseDataFieldMap.keySet();
        Set<String> fieldSet = this
                .excludeWithoutTableField(entityNumber, sceneQueryFields, allBaseDataFieldMap);
        for (String queryField : fieldSet) {
            String[] split = queryField.split("\\.");
            if (allBaseDataFields.contains(split[0])) {
                // 是基础数据 根据 规则引擎定义取id
                if (split.length == 1) {
                    allQueryFields.add(split[0] + ".id");
                } else {
                    allQueryFields.add(queryField);
                }
            } else {
                // 非基础数据属性 直接set进去
                allQueryFields.add(queryField);
            }
        }
        return allQueryFields;
    }

    /**
     * 实际存在表中字段
     */
    private Set<String> existTableFiledKey(String entityNumber) {
        // Returns the keys of fields with a non-empty alias, which is how this code decides that a
        // field is backed by a table column.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        return fields.entrySet().stream()
                .filter(entry -> StringUtils.isNotEmpty(entry.getValue().getAlias()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * Maps each BasedataProp field key to its getBaseEntityId. Callers use that value as the
     * referenced entity number for metadata lookups. It is static so that
     * rebuildDynamicObjectArray can use it as well.
     */
    private static Map<String, String> filterBaseDataFields(String entityNumber) {
        Map<String, String> fieldKeyWithEntityNumberMap = new HashMap<>(16);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
            IDataEntityProperty value = entry.getValue();
            if (value instanceof BasedataProp) {
                fieldKeyWithEntityNumberMap
                        .put(entry.getKey(), ((BasedataProp) value).getBaseEntityId());
            }
        }
        return fieldKeyWithEntityNumberMap;
    }

    /**
     * 获取规则运算所需要的动态实体
     * key:id  value：规则引擎输参集合
     *
     * @param entityNumber 业务实体
     * @return key:id  value：规则引擎输参集合
     */
    public Map<Long, Map<String, Object>> getValueForSceneQueryFields(String entityNumber,
                                                                      List<DynamicObject> collection,
                                                                      Map<String, SceneQueryPropMode> queryFieldModeMap) {
        Map<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // Returns an empty map when there are no rows, no modes, or no mode for this entity.
        if (WTCCollections.isEmpty(collection) || WTCCollections.isEmpty(queryFieldModeMap) || !(queryFieldModeMap.get(entityNumber) != null)) {
            return resultMap;
        }
        SceneQueryPropMode queryFieldMode = queryFieldModeMap.get(entityNumber);
        Set<String> sceneQueryFields = queryFieldMode.getSceneQueryFields();
        Set<String> alreadyQueryNormalFields = queryFieldMode.getAlreadyQueryNormalFields();
        Set<String> extraQueryNormalFields = queryFieldMode.getExtraQueryNormalFields();
        Set<String> existTableFiledKeySet = queryFieldMode.getExistTableFiledKeySet();
        // An entity whose scenes need nothing yields no input maps at all, not empty maps per row.
        if (WTCCollections.isEmpty(sceneQueryFields)) {
            return resultMap;
        }

        // 判断该字段是否是基础数据 及 该字段的实体
        Map<String, String> sceneQueryFieldIsBaseDataMap = queryFieldMode.getAllBaseDataFields();
        // 方案字段对应的key：加载方案返回数组
        Set<String> schePlanKeySet = Arrays.stream(AttFileScheduleConfig.values())
                .map(AttFileScheduleConfig::getKey).collect(Collectors.toSet());
        // 多层级的字段 对应实体
        Map<String, Map<String, String>> thirdFieldWithEntityNumberMap = Maps
                .newHashMapWithExpectedSize(16);
        for (DynamicObject dy : collection) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(collection.size());
            // 主键
            long vid = dy.getLong("id");
            // Per row, one placeholder object per basedata field, so "org.id" and "org.number"
            // fill the same object.
            Map<String, DynamicObject> baseDataDyMap = Maps.newHashMapWithExpectedSize(16);
            for (String field : sceneQueryFields) {
                String[] split = field.split("\\.");
                String firstField = split[0];
                String queryFieldEntityNumber = sceneQueryFieldIsBaseDataMap.get(firstField);
                if ("wtp_attfilebase".equalsIgnoreCase(entityNumber) &&
                        schePlanKeySet.contains(firstField)) {
                    // 方案字段不在此处赋值
                    continue;
                }
                // A plain field is copied under its full key only if it is a column key, and is
                // otherwise left out of the map.
                if (StringUtils.isEmpty(queryFieldEntityNumber)) {
                    if (existTableFiledKeySet.contains(field)) {
                        map.put(field, dy.get(field));
                    }
                    continue;
                }

                Map<String, String> thirdBaseDataEntityNumberMap = thirdFieldWithEntityNumberMap
                        .get(queryFieldEntityNumber);
                if (WTCCollections.isEmpty(thirdBaseDataEntityNumberMap)) {
                    thirdBaseDataEntityNumberMap = filterBaseDataFields(queryFieldEntityNumber);
                    thirdFieldWithEntityNumberMap
                            .put(queryFieldEntityNumber, thirdBaseDataEntityNumberMap);
                }

                DynamicObject queryFieldDy = baseDataDyMap.get(firstField);
                if (queryFieldDy == null) {
                    // The placeholder is built from the referenced entity's type and is exposed in
                    // the input map under the first segment.
                    queryFieldDy = new DynamicObject(
                            MetadataServiceHelper.getDataEntityType(queryFieldEntityNumber));
                    baseDataDyMap.put(firstField, queryFieldDy);
                    map.put(firstField, queryFieldDy);
                }
                // "org.number" gives "number", while "org" and "org.id" give "id". Any path other
                // than two segments also maps to "id".
                String prop = split.length == 2 ? split[1] : "id";
                String thirdBaseDataEntityNumber = thirdBaseDataEntityNumberMap.get(prop);
                // If that property is itself basedata in the referenced entity, the value is
                // wrapped in a new object that has only its id set.
                if (StringUtils.isNotEmpty(thirdBaseDataEntityNumber)) {
                    // 存在多层级 且 后第一层的字段是基础数据则child再new
                    DynamicObject thirdBaseDataDy = new DynamicObject(
                            MetadataServiceHelper.getDataEntityType(thirdBaseDataEntityNumber));
                    // The full path is read only if it was selected, either already or as an extra
                    // field; otherwise the first segment's value is read. Example: with
                    // "org.number" selected, dy.get("org.number") is used, else dy.get("org").
                    thirdBaseDataDy.set("id", dy.get((alreadyQueryNormalFields.contains(field)
                            || extraQueryNormalFields.contains(field)) ?
                            field : firstField));
                    queryFieldDy.set(prop, thirdBaseDataDy);
                } else {
                    queryFieldDy.set(prop, dy.get((alreadyQueryNormalFields.contains(field)
                            || extraQueryNormalFields.contains(field)) ?
                            field : firstField));
                }
            }
            resultMap.put(vid, map);
        }
        return resultMap;
    }

    /**
     * 不同业务实体 加载字段
     *
     * @param entityNumber  业务实体
     * @param alreadyQueryFields  加载的字段
     * @param map 需要额外查询加载的字段
     */
    public String getAllQueryFields(String entityNumber, String[] alreadyQueryFields,
                                    Map<String, SceneQueryPropMode> map) {
        // Example: already ["id","name"] and extra {"org.number"} give "id,name,org.number". Extra
        // fields follow set iteration order, and a null array gives just the extra fields.
        String allQueryFields = alreadyQueryFields != null ? String.join(",", alreadyQueryFields) : "";
        if (WTCCollections.isNotEmpty(map) && map.get(entityNumber) != null
                && WTCCollections.isNotEmpty(map.get(entityNumber).getExtraQueryNormalFields())) {
            allQueryFields = WTCStringUtils.isNotEmpty(allQueryFields) ?
                    allQueryFields + "," + String.join(",", map.get(entityNumber).getExtraQueryNormalFields()) :
                    String.join(",", map.get(entityNumber).getExtraQueryNormalFields());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("{}：查询的所有属性：{}", entityNumber, allQueryFields);
        }
        return allQueryFields;
    }

    /**
     * Turns flat query rows, selected with dotted paths, into main-entity objects whose basedata
     * fields are nested objects. The output holds one element per input row. Rows sharing an id
     * reuse, and overwrite, the same object, so that object can appear more than once.
     */
    public static DynamicObject[] rebuildDynamicObjectArray(DynamicObject[] plainObjectArr,
                                                            String selectFields,
                                                            SceneQueryPropMode sceneQueryPropMode) {
        List<DynamicObject> list = Lists.newArrayListWithExpectedSize(1);
        // Any missing input gives an empty array rather than null.
        if (plainObjectArr == null || plainObjectArr.length == 0 ||
                WTCStringUtils.isEmpty(selectFields) ||
                sceneQueryPropMode == null ||
                WTCCollections.isEmpty(sceneQueryPropMode.getSceneQueryFields())) {
            return list.toArray(new DynamicObject[0]);
        }
        String entityNumber = sceneQueryPropMode.getEntityNumber();
        // 判断该字段是否是基础数据 及 该字段的实体
        Map<String, String> allBaseDataFieldMap = sceneQueryPropMode.getAllBaseDataFields();

        // Split on commas without trimming, so selectFields must be comma-joined with no spaces,
        // as getAllQueryFields produces.
        String[] fieldArr = selectFields.split(",");
        Map<Long, DynamicObject> mainDyMap = Maps
                .newHashMapWithExpectedSize(plainObjectArr.length);
        // 多层级的字段 对应实体
        Map<String, Map<String, String>> thirdFieldWithEntityNumberMap = Maps
                .newHashMapWithExpectedSize(16);
        for (DynamicObject dy : plainObjectArr) {
            //按id复用主实体对象
            DynamicObject mainDy = mainDyMap.get(dy.getLong("id"));
            if (mainDy == null) {
                mainDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
                mainDyMap.put(dy.getLong("id"), mainDy);
            }
            // The nested objects are fresh for each row and are attached at the end, replacing any
            // that an earlier row with the same id attached.
            Map<String, DynamicObject> refDyMap = Maps
                    .newHashMapWithExpectedSize(fieldArr.length);
            for (String field : fieldArr) {
                String[] split = field.split("\\.");
                String first = split[0];
                String queryFieldEntityNumber = allBaseDataFieldMap.get(first);
                // Non-basedata fields, dotted ones included, are copied under their full select
                // key.
                if (StringUtils.isEmpty(queryFieldEntityNumber)) {
                    mainDy.set(field, dy.get(field));
                    continue;
                }
                Map<String, String> thirdBaseDataEntityNumberMap = thirdFieldWithEntityNumberMap.get(queryFieldEntityNumber);
                if (WTCCollections.isEmpty(thirdBaseDataEntityNumberMap)) {
                    thirdBaseDataEntityNumberMap = filterBaseDataFields(queryFieldEntityNumber);
                    thirdFieldWithEntityNumberMap.put(queryFieldEntityNumber, thirdBaseDataEntityNumberMap);
                }

                DynamicObject refDy = refDyMap.get(first);
                if (refDy == null) {
                    refDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(allBaseDataFieldMap.get(first)));
                    refDyMap.put(first, refDy);
                }

                // The same mapping as above: the second segment, or "id" for any other path
                // length.
                String prop = split.length == 2 ? split[1] : "id";
                String thirdBaseDataEntityNumber = thirdBaseDataEntityNumberMap.get(prop);
                if (StringUtils.isNotEmpty(thirdBaseDataEntityNumber)) {
                    // 存在多层级 且 后第一层的字段是基础数据则child再new
                    DynamicObject thirdBaseDataDy = new DynamicObject(
                            MetadataServiceHelper.getDataEntityType(thirdBaseDataEntityNumber));
                    // Unlike getValueForSceneQueryFields, the value is always read by the full
                    // select key here.
                    thirdBaseDataDy.set("id", dy.get(field));
                    refDy.set(prop, thirdBaseDataDy);
                } else {
                    refDy.set(prop, dy.get(field));
                }
            }
            DynamicObject finalMainDy = mainDy;
            // Each nested object is set on the main object under its first segment.
            refDyMap.forEach(finalMainDy::set);
            list.add(finalMainDy);
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * Builds a reference object of the given model that has only its id set.
     */
    public static DynamicObject getDynamicObject(Long id, String modelName) {
        DynamicObject dynamicObject = new DynamicObject(
                MetadataServiceHelper.getDataEntityType(modelName));
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * Example: "id,name" with "org" gives "id,name,org", and with "name" gives "id,name". Segments
     * are trimmed but str is not. A null or empty target is returned unchanged, so str is never
     * added to it.
     */
    public static String appendIfNoContains(String target, String str) {
        String result = target;
        if (WTCStringUtils.isNotEmpty(target)) {
            String[] split = target.split(",");
            boolean contains = false;
            for (String s : split) {
                if (s.trim().equals(str)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                result = target + "," + str;
            }
        }
        return result;
    }

    public static void printDebugLog(DynamicObject dy, String queryFieldStr, String entityNumber) {
        // 仅在debug级别下打印
        if (null != dy && WTCStringUtils.isNotEmpty(queryFieldStr) && LOG.isDebugEnabled()) {
            String[] fieldArr = queryFieldStr.split(",");
            StringBuilder builder = new StringBuilder();
            List<Object> valueList = new ArrayList<>(fieldArr.length);
            // Builds a template with one "{}" placeholder per field, plus one for the entity
            // number, so that valueList matches the placeholders in order.
            builder.append("PlanRuleEngineService.printLog.entityNumber[{}]:");
            valueList.add(entityNumber);
            Arrays.stream(fieldArr)
                    .forEach(field -> {
                        builder.append(field)
                                .append("[{}]").
                                append(",");
                        Object value = dy.get(field);
                        // Basedata values are logged by their id instead of the whole object.
                        valueList.add(value instanceof DynamicObject
                                ? ((DynamicObject) value).getLong("id")
                                : value);
                    });
            LOG.debug(builder.toString(), valueList.toArray());
        }
    }

}
