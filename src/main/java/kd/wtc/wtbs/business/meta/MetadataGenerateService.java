/*
 * Builds or updates one form's designer metadata from a MetadataGenParam, then saves it. generate
 * works on a single mutable metadata map in a fixed order: load the existing model by number or
 * create a blank one, set the root names, resolve the target app (reusing or creating an extension
 * app for the current ISV), and delete, update or add fields in the formmeta, entitymeta and
 * entitytree layers. It then sets the table name and split tables, names the list items, saves
 * through the shared DesignerData, clears the entity cache and records the form's business-unit
 * relation. New fields are cloned from a base template, looked up through a TemplateIndex.
 * checkBeforeGenerate is a separate validation pass that collects messages instead of throwing,
 * and generate does not call it.
 */
package kd.wtc.wtbs.business.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.dao.DesignerData;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.meta.FieldNode;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.meta.MetadataParamCheckResult;
import kd.wtc.wtbs.common.meta.TemplateIndex;
import kd.wtc.wtbs.common.meta.ThreeLayerTarget;
import kd.wtc.wtbs.common.meta.enums.NodeHandleTypeEnum;
import kd.wtc.wtbs.common.meta.vo.BaseParam;
import kd.wtc.wtbs.common.meta.vo.FieldParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WtcIsvHelper;

/**
 * 业务表单元数据生成服务。
 *
 */
public class MetadataGenerateService {

    private static final Log LOG = LogFactory.getLog(MetadataGenerateService.class);

    /**
     * One DesignerData instance is shared by every call and every service instance; it is used for
     * checkNumber, createBlankModel and save.
     */
    private static final DesignerData DESIGNER_DATA = new DesignerData();

    /**
     * Upper bound used in two places: it rejects a longer root table name in
     * processTableAndSplitTables, and it truncates generated entity FieldName values.
     * checkTableNameLength applies its own limit of 64 instead of this one.
     */
    private static final int TABLE_NAME_MAX_LEN = 25;

    /**
     * 需要设置名称的列表项Key
     */
    private static final String LIST_KEY_ONLY_ADD_NAME = "subformdesigner";

    /**
     * Returns a non-success result for load, table, save and cache failures. An empty or unusable
     * appId makes applyAppId throw KDBizException, which propagates out of this method.
     */
    public MetadataGenResult generate(MetadataGenParam metadataGenParam) {
        return generateNormalMetadata(metadataGenParam);
    }

    /**
     * Each numbered step edits the same metadataMap in place, and nothing is persisted before step
     * ⑦. If a later step fails, the map is discarded, but an extension app created in step ③ by
     * getOrCreateExtIsvAppId has already been saved.
     */
    private MetadataGenResult generateNormalMetadata(MetadataGenParam metadataGenParam) {
        BaseParam baseParam = metadataGenParam.getBaseParam();
        String metadataNumber = baseParam.getMetadataNumber();
        String metadataName = baseParam.getMetadataName();
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();

        // ① 加载或创建元数据
        Map<String, Object> metadataMap = loadOrCreateMetadata(baseParam);
        // Null covers three cases: the id lookup threw, loadDesignerMetadata returned null, or
        // createBlankModel returned null.
        if (metadataMap == null) {
            return TransGenMetadataHelper.failResult(
                    ResManager.loadKDString("加载/创建元数据失败：【{0}】",
                            "MetadataGenerateService_0", "wtc-wtbs-business", metadataNumber));
        }

        // ② 设置根单据名称
        initializeRootNames(metadataMap, metadataName);

        // ③ 设置 bizappid
        applyAppId(metadataMap, baseParam);

        // ④ 字段注入
        if (fieldParamList != null && !fieldParamList.isEmpty()) {
            // A null or empty field list skips all field work, so existing fields stay as they
            // are; only names, app, table and list settings change.
            processFields(fieldParamList, metadataMap);
        }

        // ⑤ 表名设置 + 分表设置
        MetadataGenResult tableError = processTableAndSplitTables(baseParam, metadataMap);
        // Any non-success result stops generation before saving, so the metadata is not written.
        if (tableError != null && !tableError.isSuccess()) {
            return tableError;
        }

        // ⑥ 设置列表名称
        applyListNameAddOn(metadataMap, metadataName);

        // ⑦ 保存元数据 + 清缓存
        MetadataGenResult saveError = saveAndCleanCache(metadataMap, metadataNumber);
        if (saveError != null && !saveError.isSuccess()) {
            return saveError;
        }

        // Reached only after a successful save and cache clear.
        return buildSuccessResult(metadataMap, baseParam);
    }

    /**
     * Existence is decided by number through DesignerData. An existing model is loaded in the
     * current request language.
     */
    private Map<String, Object> loadOrCreateMetadata(BaseParam baseParam) {
        String metadataNumber = baseParam.getMetadataNumber();
        boolean exists = DESIGNER_DATA.checkNumber(metadataNumber);

        if (exists) {
            // 已存在：加载元数据
            String id;
            try {
                // A lookup exception is logged and becomes null, which the caller turns into the
                // generic load/create failure.
                id = MetadataDao.getIdByNumber(metadataNumber, MetaCategory.Form);
            } catch (Exception ex) {
                LOG.warn("[MetaGen] query metadata id error, number={}", metadataNumber, ex);
                return null;
            }
            Map<String, Object> metadataMap =
                    MetadataDao.loadDesignerMetadata(id, RequestContext.get().getLang().toString());
            if (metadataMap == null) {
                LOG.warn("[MetaGen] loadDesignerMetadata returned null, number={}", metadataNumber);
                return null;
            }
            // Only a loaded map gets subSystem 1 and the current ISV id here. A blank model from
            // createBlankMetadata is returned without these two keys.
            metadataMap.put("subSystem", 1);
            metadataMap.put("isv", WtcIsvHelper.getIsvId());
            LOG.info("[MetaGen] loaded existing metadata: {}", metadataNumber);
            return metadataMap;
        }

        // 不存在：创建空白元数据
        Map<String, Object> metadataMap = createBlankMetadata(baseParam);
        if (metadataMap == null) {
            LOG.warn("[MetaGen] createBlankMetadata returned null, number={}", metadataNumber);
        }
        return metadataMap;
    }

    /**
     * Only null skips renaming; an empty or blank name is still written to all three roots.
     */
    private void initializeRootNames(Map<String, Object> metadataMap, String metadataName) {
        if (metadataName == null) {
            return;
        }

        // formmeta 根节点
        Object formMetaObj = metadataMap.get("formmeta");
        // The instanceof checks skip a section that is missing or not a map, without reporting
        // anything.
        if (formMetaObj instanceof Map) {
            ((Map<String, Object>) formMetaObj).put("Name", metadataName);
        }

        // entitymeta 根节点
        Object entityMetaObj = metadataMap.get("entitymeta");
        if (entityMetaObj instanceof Map) {
            ((Map<String, Object>) entityMetaObj).put("Name", metadataName);
        }

        // entitytree 根节点
        Map<String, Object> rootEntityNode = TransGenMetadataHelper.findRootEntityNode(metadataMap);
        // The root entity node in entitytree comes from TransGenMetadataHelper; when none is
        // found, only the two meta roots are renamed.
        if (rootEntityNode != null) {
            rootEntityNode.put("Name", metadataName);
        }
    }

    /**
     * Runs after createBlankMetadata, so a new model first carries the caller's appId as bizappid;
     * here it is replaced by the resolved extension app id.
     */
    private void applyAppId(Map<String, Object> metadataMap, BaseParam baseParam) {
        String appId = baseParam.getAppId();
        if (WTCStringUtils.isEmpty(appId)) {
            throw new KDBizException(
                    ResManager.loadKDString("转存应用为空。", "MetadataGenerateService_20", "wtc-wtbs-business"));
        }
        String resolvedAppId = getOrCreateExtIsvAppId(appId);
        // The resolved id is written back into the caller's BaseParam, and saveAppUnit falls back
        // to it later when the map has no bizappid.
        baseParam.setAppId(resolvedAppId);
        if (WTCStringUtils.isNotEmpty(resolvedAppId)) {
            metadataMap.put("bizappid", resolvedAppId);
        }
    }

    /**
     * Handle types are computed once against the field keys present before any change. The three
     * steps then run on the same three list objects in the order delete, update, add. Nothing
     * writes these lists back into metadataMap, so edits reach the saved map only through these
     * list objects.
     */
    private void processFields(List<FieldParam> fieldParamList, Map<String, Object> metadataMap) {
        // 取三个 items 列表
        List<Map<String, Object>> formItemList =
                TransGenMetadataHelper.getItemsList(metadataMap.get("formmeta"));
        List<Map<String, Object>> entityItemList =
                TransGenMetadataHelper.getItemsList(metadataMap.get("entitymeta"));
        List<Map<String, Object>> treeItemList =
                TransGenMetadataHelper.getItemsList(metadataMap.get("entitytree"));

        // 收集已有字段 key
        Set<String> existingFieldKeys = TransGenMetadataHelper.collectExistingFieldKeys(metadataMap);

        // 计算每个字段的操作类型
        Map<String, NodeHandleTypeEnum> handleTypeMap =
                TransGenMetadataHelper.computeFieldHandleTypes(fieldParamList, existingFieldKeys);

        // 删除字段
        removeDeletedFields(fieldParamList, handleTypeMap, formItemList, entityItemList, treeItemList);

        // 更新字段
        updateExistingFields(fieldParamList, handleTypeMap, formItemList, entityItemList, treeItemList);

        // 注入新字段
        injectNewFields(fieldParamList, handleTypeMap, formItemList, entityItemList, treeItemList);
    }

    private void injectNewFields(List<FieldParam> fieldParamList,
                                 Map<String, NodeHandleTypeEnum> handleTypeMap,
                                 List<Map<String, Object>> formItemList,
                                 List<Map<String, Object>> entityItemList,
                                 List<Map<String, Object>> treeItemList) {
        // Returns before the template is loaded when no field is marked ADD.
        List<FieldNode> newFieldNodes = buildNewFieldNodes(fieldParamList, handleTypeMap);
        if (newFieldNodes.isEmpty()) {
            return;
        }

        // Without the template, no fields are injected, but generation continues and the metadata
        // is saved without them.
        Map<String, Object> templateMetadataMap = TransGenMetadataHelper.loadBaseTemplateMetadata();
        if (templateMetadataMap == null) {
            LOG.warn("[MetaGen] base template not loaded, skipping field injection");
            return;
        }

        // The index joins the layers: a field type is looked up by the Key of a template form
        // item, and that item's Id selects the matching entity and tree items.
        TemplateIndex tplIndex = buildTemplateIndex(templateMetadataMap);

        // Container numbers of the new fields are resolved once against the form items, not once
        // per field.
        Set<String> parentNumbers = newFieldNodes.stream()
                .map(FieldNode::getParentNumber)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // With no form items there is nothing to resolve, so every clone keeps its template
        // ParentId.
        Map<String, String> parentIdCache = (formItemList != null)
                ? TransGenMetadataHelper.resolveParentIds(formItemList, parentNumbers)
                : Collections.<String, String>emptyMap();

        ThreeLayerTarget target = new ThreeLayerTarget(formItemList, entityItemList, treeItemList);
        // Each node is cloned on its own; a node with no usable template is skipped while the rest
        // are still injected.
        for (FieldNode fn : newFieldNodes) {
            cloneFieldToThreeLayers(fn, tplIndex, parentIdCache, target);
        }

        LOG.info("[MetaGen] field injection done. injected={}, formItems={}, entityItems={}, treeItems={}",
                newFieldNodes.size(),
                formItemList != null ? formItemList.size() : 0,
                entityItemList != null ? entityItemList.size() : 0,
                treeItemList != null ? treeItemList.size() : 0);
    }

    /**
     * Keeps fields whose number maps to ADD, in list order. A number missing from handleTypeMap
     * yields null, so that field is skipped.
     */
    private List<FieldNode> buildNewFieldNodes(List<FieldParam> fieldParamList,
                                               Map<String, NodeHandleTypeEnum> handleTypeMap) {
        List<FieldParam> addFields = new ArrayList<>();
        for (FieldParam fp : fieldParamList) {
            if (NodeHandleTypeEnum.ADD == handleTypeMap.get(fp.getNumber())) {
                addFields.add(fp);
            }
        }

        // index==0 的字段从 1001 开始自增
        Map<String, Integer> autoSeqMap = new HashMap<>();
        // Worked example: ADD fields with indexes 0, 5, 0 receive 1001, 5 and 1002. Explicit
        // positive indexes are kept as given.
        int seq = 1001;
        for (FieldParam fp : addFields) {
            if (fp.getIndex() == 0) {
                autoSeqMap.put(fp.getNumber(), seq++);
            }
        }

        List<FieldNode> nodes = new ArrayList<>(addFields.size());
        for (FieldParam fp : addFields) {
            int finalIndex = fp.getIndex() > 0
                    ? fp.getIndex()
                    : autoSeqMap.getOrDefault(fp.getNumber(), seq++);
            FieldNode fieldNode = buildFieldNode(fp, finalIndex);
            // buildFieldNode returns null for a blank number, so such fields are silently left
            // out.
            if (fieldNode != null) {
                nodes.add(fieldNode);
            }
        }
        return nodes;
    }

    /**
     * An unknown field type falls back to the "textfield" template. The same templateId feeds all
     * three layers, so the three clones always come from one template entry.
     */
    private void cloneFieldToThreeLayers(FieldNode fn, TemplateIndex tplIndex,
                                         Map<String, String> parentIdCache,
                                         ThreeLayerTarget target) {
        String fieldTypeKey = fn.getFieldType();
        String templateId = tplIndex.getTemplateIdByKey(fieldTypeKey);

        if (templateId == null) {
            templateId = tplIndex.getTemplateIdByKey("textfield");
        }
        if (templateId == null) {
            LOG.warn("[MetaGen] no template found for type={}, skipping field={}",
                    fieldTypeKey, fn.getNumber());
            return;
        }

        cloneToFormMeta(fn, tplIndex, parentIdCache, target.getFormItems(), templateId);
        cloneToEntityMeta(fn, tplIndex, target.getEntityItems(), templateId);
        cloneToEntityTree(fn, tplIndex, target.getTreeItems(), templateId);
    }

    /**
     * new LinkedHashMap copies only top-level entries; nested maps and lists stay shared with the
     * template item. The clone is appended only when both the template item and the target list
     * exist.
     */
    private void cloneToFormMeta(FieldNode fn, TemplateIndex tplIndex,
                                 Map<String, String> parentIdCache,
                                 List<Map<String, Object>> formItemList, String templateId) {
        Map<String, Object> formTemplate = tplIndex.getFormItem(templateId);
        if (formTemplate != null && formItemList != null) {
            Map<String, Object> formCloned = new LinkedHashMap<>(formTemplate);
            formCloned.put("Key", fn.getNumber());
            formCloned.put("Id", fn.getId());
            // Form layer only: FieldId reuses the field's id, and Inherit is forced to false.
            formCloned.put("FieldId", fn.getId());
            formCloned.put("Inherit", Boolean.FALSE);
            formCloned.put("Index", fn.getSeq());

            // A parent number that could not be resolved leaves the template's ParentId in place.
            String resolvedParentId = parentIdCache.get(fn.getParentNumber());
            if (resolvedParentId != null) {
                formCloned.put("ParentId", resolvedParentId);
            }

            formCloned.put("Name", fn.getName() != null ? fn.getName() : fn.getNumber());

            // Field-rule entries are applied after the identity keys, so any key they contain,
            // including Key or Name, overrides the values set above.
            if (fn.getFieldRule() != null) {
                formCloned.putAll(fn.getFieldRule().toMap());
            }

            // Removing BaseEntityId when the field has none keeps the template's value from
            // leaking into a plain field.
            if (WTCStringUtils.isNotEmpty(fn.getBaseEntityId())) {
                formCloned.put("BaseEntityId", fn.getBaseEntityId());
            } else {
                formCloned.remove("BaseEntityId");
            }

            // An empty or null RefProps list leaves any RefProps copied from the template
            // unchanged.
            if (fn.getRefProps() != null && !fn.getRefProps().isEmpty()) {
                formCloned.put("RefProps", fn.getRefProps());
            }

            formItemList.add(formCloned);
        }
    }

    /**
     * Entity layer: like the form clone, but with no ParentId or FieldId, and with an optional
     * database column name.
     */
    private void cloneToEntityMeta(FieldNode fn, TemplateIndex tplIndex,
                                   List<Map<String, Object>> entityItemList, String templateId) {
        Map<String, Object> entityTemplate = tplIndex.getEntityItem(templateId);
        if (entityTemplate != null && entityItemList != null) {
            Map<String, Object> entityCloned = new LinkedHashMap<>(entityTemplate);
            entityCloned.put("Key", fn.getNumber());
            entityCloned.put("Id", fn.getId());
            entityCloned.put("Index", fn.getSeq());
            entityCloned.put("Name", fn.getName() != null ? fn.getName() : fn.getNumber());

            if (fn.isAutoGenFieldName()) {
                String fieldName = fn.getFieldName();
                if (WTCStringUtils.isEmpty(fieldName)) {
                    fieldName = WtcIsvHelper.getFieldPrefix() + fn.getNumber();
                }
                if (fieldName.length() > TABLE_NAME_MAX_LEN) {
                    fieldName = fieldName.substring(0, TABLE_NAME_MAX_LEN);
                }
                entityCloned.put("FieldName", fieldName);
            }

            if (fn.getFieldRule() != null) {
                entityCloned.putAll(fn.getFieldRule().toMap());
            }

            if (WTCStringUtils.isNotEmpty(fn.getBaseEntityId())) {
                entityCloned.put("BaseEntityId", fn.getBaseEntityId());
            } else {
                entityCloned.remove("BaseEntityId");
            }

            if (fn.getRefProps() != null && !fn.getRefProps().isEmpty()) {
                entityCloned.put("RefProps", fn.getRefProps());
            }

            entityItemList.add(entityCloned);
        }
    }

    /**
     * Tree layer: BaseEntityId is always removed here, whatever the field sets, and RefProps are
     * never added.
     */
    private void cloneToEntityTree(FieldNode fn, TemplateIndex tplIndex,
                                   List<Map<String, Object>> treeItemList, String templateId) {
        Map<String, Object> treeTemplate = tplIndex.getTreeItem(templateId);
        if (treeTemplate != null && treeItemList != null) {
            Map<String, Object> treeCloned = new LinkedHashMap<>(treeTemplate);
            treeCloned.put("Key", fn.getNumber());
            treeCloned.put("Id", fn.getId());
            treeCloned.put("Index", fn.getSeq());
            treeCloned.put("Name", fn.getName() != null ? fn.getName() : fn.getNumber());

            if (fn.getFieldRule() != null) {
                treeCloned.putAll(fn.getFieldRule().toMap());
            }
            treeCloned.remove("BaseEntityId");
            treeItemList.add(treeCloned);
        }
    }

    /**
     * TransGenMetadataHelper.buildTableInfo derives the table name and split suffixes from
     * BaseParam; a null name fails before anything is written.
     */
    private MetadataGenResult processTableAndSplitTables(BaseParam baseParam,
                                                         Map<String, Object> metadataMap) {
        Set<String> suffixes = baseParam.getSuffixes();
        TransGenMetadataHelper.TableInfo tableInfo = TransGenMetadataHelper.buildTableInfo(baseParam, suffixes);

        if (tableInfo.getTableName() == null) {
            LOG.warn("[MetaGen] table name is empty: {}", baseParam.getTableName());
            return TransGenMetadataHelper.failResult(
                    ResManager.loadKDString("表名不能为空：【{0}】",
                            "MetadataGenerateService_16", "wtc-wtbs-business", baseParam.getTableName()));
        }

        // A name of 26 or more characters fails here, even when checkBeforeGenerate accepted it.
        if (tableInfo.getTableName().length() > TABLE_NAME_MAX_LEN) {
            LOG.warn("[MetaGen] table name too long: {} > {}",
                    tableInfo.getTableName(), TABLE_NAME_MAX_LEN);
            return TransGenMetadataHelper.failResult(
                    ResManager.loadKDString("表名过长（{0}字符，上限{1}）：【{2}】",
                            "MetadataGenerateService_17", "wtc-wtbs-business",
                            tableInfo.getTableName().length(), TABLE_NAME_MAX_LEN, tableInfo.getTableName()));
        }

        Map<String, Object> rootEntityNode = TransGenMetadataHelper.findRootEntityNode(metadataMap);
        if (rootEntityNode == null) {
            LOG.warn("[MetaGen] no root entity node found, cannot set TableName");
            return TransGenMetadataHelper.failResult(
                    ResManager.loadKDString("无法找到根节点。",
                            "MetadataGenerateService_18", "wtc-wtbs-business",
                            tableInfo.getTableName().length(), TABLE_NAME_MAX_LEN, tableInfo.getTableName()));
        }

        // The table name and both property flags are written only on the root entity node.
        rootEntityNode.put("TableName", tableInfo.getTableName());
        rootEntityNode.put("EnableExtendProperty", Boolean.TRUE);
        rootEntityNode.put("EnableInheritProperty", Boolean.TRUE);

        // 表单 APPanel 设置继承扩展属性
        List<Map<String, Object>> formItemList =
                TransGenMetadataHelper.getItemsList(metadataMap.get("formmeta"));
        if (formItemList != null && !formItemList.isEmpty()) {
            // The first form item is treated as the form's root panel and gets the same
            // extend/inherit flags.
            Map<String, Object> formApNode = formItemList.get(0);
            formApNode.put("EnableExtendProperty", Boolean.TRUE);
            formApNode.put("EnableInheritProperty", Boolean.TRUE);
        }

        // 分表处理
        if (tableInfo.getSuffixes() != null && !tableInfo.getSuffixes().isEmpty()) {
            // computeIfAbsent creates SplitTables on first use. A suffix already present is
            // skipped, so repeated runs never duplicate entries. Example: existing "a" with
            // suffixes {a, b} adds only "b", with a freshly generated Id.
            List<Map<String, Object>> splitTableList =
                    (List<Map<String, Object>>) rootEntityNode
                            .computeIfAbsent("SplitTables", k -> new ArrayList<Map<String, Object>>());
            for (String suffix : tableInfo.getSuffixes()) {
                boolean exists = splitTableList.stream()
                        .anyMatch(m -> suffix.equals(m.get("Suffix")));
                if (!exists) {
                    Map<String, Object> splitEntry = new LinkedHashMap<>();
                    splitEntry.put("_Type_", "SplitTable");
                    splitEntry.put("Suffix", suffix);
                    splitEntry.put("Description", "split table " + suffix);
                    splitEntry.put("Id", ID.genStringId());
                    splitTableList.add(splitEntry);
                }
            }
        }

        return MetadataGenResult.success();
    }

    /**
     * A save exception becomes a failure whose message carries the exception's simple class name
     * and message.
     */
    private MetadataGenResult saveAndCleanCache(Map<String, Object> metadataMap,
                                                String metadataNumber) {
        LOG.info("[MetaGen] pre-save: number={}", metadataNumber);

        Map<String, Object> saveResult;
        try {
            saveResult = DESIGNER_DATA.save(metadataMap, true);
        } catch (Exception ex) {
            LOG.warn("[MetaGen] save metadata EXCEPTION, number={}, exType={}, msg={}",
                    metadataNumber, ex.getClass().getName(), ex.getMessage(), ex);
            return TransGenMetadataHelper.failResult(
                    ResManager.loadKDString("保存元数据异常：【{0}】 - {1}：{2}",
                            "MetadataGenerateService_2", "wtc-wtbs-business",
                            metadataNumber, ex.getClass().getSimpleName(), ex.getMessage()));
        }

        // Only a Boolean TRUE under "success" counts as success; a missing value or the string
        // "true" is treated as failure, with error code 1010.
        boolean success = Boolean.TRUE.equals(saveResult.get("success"));
        if (!success) {
            MetadataGenResult error = MetadataGenResult.error();
            error.setErrorCode(1010);

            Object errors = saveResult.get("errors");
            if (errors != null) {
                error.getMsgList().add(errors.toString());
            }
            return error;
        }

        try {
            // At this point the metadata is already saved, yet a cache-clear exception still
            // returns a failure result.
            EntityMetadataCache.removeDataEntityTypeLocalCache(metadataNumber);
        } catch (Exception ex) {
            LOG.warn("[MetaGen] failed to clear EntityMetadataCache for {}",
                    metadataNumber, ex);
            return TransGenMetadataHelper.failResult(ResManager.loadKDString("保存元数据异常。",
                    "MetadataGenerateService_19", "wtc-wtbs-business"));
        }
        return MetadataGenResult.success();
    }

    /**
     * Entity id and number are read from the map after saving, and each is set only when present.
     * A saveAppUnit failure is only logged and never changes this result.
     */
    private MetadataGenResult buildSuccessResult(Map<String, Object> metadataMap,
                                                 BaseParam baseParam) {
        MetadataGenResult result = MetadataGenResult.success();
        Object entityId = metadataMap.get("id");
        Object entityNumber = metadataMap.get("number");
        if (entityId != null) {
            result.setEntityId(entityId.toString());
        }
        if (entityNumber != null) {
            result.setEntityNumber(entityNumber.toString());
        }

        // 同步实体到对应业务单元(授权)
        if (entityId != null) {
            saveAppUnit(entityId.toString(), baseParam, metadataMap);
        }
        return result;
    }

    /**
     * The metadata number is used as the blank model's id. bizappid is the caller's appId as
     * given, because applyAppId runs afterwards.
     */
    private Map<String, Object> createBlankMetadata(BaseParam baseParam) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("id", baseParam.getMetadataNumber());
        param.put("name", baseParam.getMetadataName());
        param.put("parentId", baseParam.getParentId());
        param.put("bizunitid", baseParam.getBizUnitId());
        param.put("modelType", baseParam.getModelType());
        param.put("bizappid", baseParam.getAppId());
        return DESIGNER_DATA.createBlankModel(param);
    }

    /**
     * 同步实体到对应业务单元(授权)。
     */
    private void saveAppUnit(String formId, BaseParam baseParam, Map<String, Object> metadataMap) {
        // 先将元数据关联的业务单元 授权 对应关系保存一份
        if (WTCStringUtils.isEmpty(baseParam.getBizUnitId())) {
            LOG.warn("skip saveAppUnit: bizUnitId is empty, formId={}", formId);
            return;
        }

        // 优先使用元数据 bizappid（扩展应用 ID），否则使用传入的 appId
        Object resolvedAppIdObj = metadataMap.get("bizappid");
        // The map's bizappid, which applyAppId set to the resolved extension app, takes precedence
        // over BaseParam's appId.
        String resolvedAppId = resolvedAppIdObj != null
                ? resolvedAppIdObj.toString()
                : baseParam.getAppId();

        if (WTCStringUtils.isEmpty(resolvedAppId)) {
            LOG.warn("skip saveAppUnit: appId is empty, formId={}", formId);
            return;
        }

        try {
            QFilter filter = new QFilter("form", "=", formId);
            // Deleting by form before inserting replaces any earlier relation rows for this form,
            // so one generation leaves exactly one row.
            DeleteServiceHelper.delete("bos_devportal_unitrelform", new QFilter[]{filter});

            DynamicObject rel = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
            rel.set("bizapp", resolvedAppId);
            rel.set("bizunit", baseParam.getBizUnitId());
            rel.set("form", formId);
            SaveServiceHelper.save(new DynamicObject[]{rel});
            LOG.info("saveAppUnit success, formId={}, bizUnitId={}, appId={}",
                    formId, baseParam.getBizUnitId(), resolvedAppId);
        } catch (Exception ex) {
            // Errors are logged and swallowed, so generation still reports success when the
            // relation could not be saved.
            LOG.warn("saveAppUnit failed, formId={}, error={}", formId, ex.getMessage(), ex);
        }
    }

    /**
     * Returns null for a blank number; otherwise it copies the parameters and replaces the index
     * with overrideIndex.
     */
    private FieldNode buildFieldNode(FieldParam fieldParam, int overrideIndex) {
        String number = fieldParam.getNumber();
        if (WTCStringUtils.isEmpty(number)) {
            return null;
        }

        // 基础资料字段处理
        String resolvedBaseEntityId =
                TransGenMetadataHelper.resolveBaseEntityId(fieldParam.getBasedataNumber());

        // RefProps 构建
        List<Map<String, Object>> refProps =
                TransGenMetadataHelper.buildRefProps(fieldParam.getBasedataRefProp());

        return FieldNode.builder()
                .number(number)
                .name(fieldParam.getName())
                .fieldType(fieldParam.getType())
                .parentNumber(fieldParam.getContainerNumber())
                .seq(overrideIndex)
                .fieldRule(fieldParam.getFieldRule())
                .baseEntityId(resolvedBaseEntityId)
                .fieldName(fieldParam.getTableField())
                .autoGenFieldName(fieldParam.isAutoGenFieldName())
                .refProps(refProps)
                .build();
    }

    /**
     * Collects every problem in one pass and stops early only when the parameter object or its
     * BaseParam is null.
     */
    public MetadataParamCheckResult checkBeforeGenerate(MetadataGenParam metadataGenParam) {
        List<String> errors = new ArrayList<>();

        if (!checkTopLevelParams(metadataGenParam, errors)) {
            return MetadataParamCheckResult.fail(errors);
        }

        BaseParam baseParam = metadataGenParam.getBaseParam();

        checkBaseParamFields(baseParam, errors);
        checkFieldParamList(metadataGenParam.getFieldParamList(), errors);
        checkTableNameLength(baseParam, errors);

        return errors.isEmpty() ? MetadataParamCheckResult.success() : MetadataParamCheckResult.fail(errors);
    }

    /**
     * Returning false stops all further checks, because they dereference baseParam.
     */
    private boolean checkTopLevelParams(MetadataGenParam metadataGenParam, List<String> errors) {
        if (metadataGenParam == null) {
            errors.add(ResManager.loadKDString("metadataGenParam 不能为 null", "MetadataGenerateService_3", "wtc-wtbs-business"));
            return false;
        }
        if (metadataGenParam.getBaseParam() == null) {
            errors.add(ResManager.loadKDString("baseParam 不能为 null", "MetadataGenerateService_4", "wtc-wtbs-business"));
            return false;
        }
        return true;
    }

    /**
     * Number and name are trimmed before the emptiness test, so whitespace-only values are
     * rejected.
     */
    private void checkBaseParamFields(BaseParam baseParam, List<String> errors) {
        String metadataNumber = baseParam.getMetadataNumber();
        if (metadataNumber == null || metadataNumber.trim().isEmpty()) {
            errors.add(ResManager.loadKDString("baseParam.metadataNumber 不能为空", "MetadataGenerateService_5", "wtc-wtbs-business"));
        }

        String metadataName = baseParam.getMetadataName();
        if (metadataName == null || metadataName.trim().isEmpty()) {
            errors.add(ResManager.loadKDString("baseParam.metadataName 不能为空", "MetadataGenerateService_6", "wtc-wtbs-business"));
        }
    }

    /**
     * The empty-list message is added to errors like any other, so checkBeforeGenerate fails when
     * there are no fields.
     */
    private void checkFieldParamList(List<FieldParam> fieldParamList, List<String> errors) {
        if (fieldParamList == null || fieldParamList.isEmpty()) {
            errors.add(ResManager.loadKDString("fieldParamList 为空，生成的元数据将不包含自定义字段", "MetadataGenerateService_7", "wtc-wtbs-business"));
            return;
        }
        Set<String> seenNumbers = new HashSet<>();
        // The index in each message is the position in the full list, counting the skipped deleted
        // and ignored entries.
        for (int i = 0; i < fieldParamList.size(); i++) {
            FieldParam fp = fieldParamList.get(i);
            if (fp.isDelete() || fp.isIgnore()) {
                continue;
            }
            String number = fp.getNumber();
            String type = fp.getType();

            if (number == null || number.trim().isEmpty()) {
                errors.add(ResManager.loadKDString("fieldParamList[{0}].number 不能为空", "MetadataGenerateService_8", "wtc-wtbs-business", i));
            } else {
                // The first occurrence of a number is accepted and each repeat adds a message; for
                // numbers a, b, a, one message names a.
                if (!seenNumbers.add(number)) {
                    errors.add(ResManager.loadKDString("fieldParamList 中存在重复的 number：【{0}】", "MetadataGenerateService_9", "wtc-wtbs-business", number));
                }
                // Type is checked only when the number is present, so a blank number reports just
                // the number error.
                if (type == null || type.trim().isEmpty()) {
                    errors.add(ResManager.loadKDString("fieldParamList[{0}]（number=【{1}】）.type 不能为空", "MetadataGenerateService_10", "wtc-wtbs-business", i, number));
                }
            }
        }
    }

    /**
     * The effective name is the explicit table name, or the table prefix plus the metadata number
     * when auto-generation is on and no name is given. With auto-generation off and no name,
     * nothing is checked.
     */
    private void checkTableNameLength(BaseParam baseParam, List<String> errors) {
        final int tableNameMaxLength = 64;
        String metadataNumber = baseParam.getMetadataNumber();
        if (metadataNumber == null || metadataNumber.trim().isEmpty()) {
            return;
        }
        String effectiveTableName = baseParam.getTableName();
        if (baseParam.isAutoGenTableName()
                && (effectiveTableName == null || effectiveTableName.trim().isEmpty())) {
            effectiveTableName = WtcIsvHelper.getTablePrefix() + metadataNumber;
        }
        if (effectiveTableName != null && effectiveTableName.length() > tableNameMaxLength) {
            errors.add(ResManager.loadKDString("表名【{0}】长度为{1}，超过64字符限制",
                    "MetadataGenerateService_11", "wtc-wtbs-business", effectiveTableName,
                    effectiveTableName.length()));
        }
    }

    /**
     * Form items need both Key and Id to be indexed, while entity items need only an Id. Tree
     * items are indexed recursively.
     */
    private TemplateIndex buildTemplateIndex(Map<String, Object> templateMetadataMap) {
        TemplateIndex index = new TemplateIndex();

        List<Map<String, Object>> formItems =
                TransGenMetadataHelper.getItemsList(templateMetadataMap.get("formmeta"));
        if (formItems != null) {
            for (Map<String, Object> item : formItems) {
                String key = (String) item.get("Key");
                String id = (String) item.get("Id");
                if (key != null && id != null) {
                    index.registerForm(key, id, item);
                }
            }
        }

        List<Map<String, Object>> entityItems =
                TransGenMetadataHelper.getItemsList(templateMetadataMap.get("entitymeta"));
        if (entityItems != null) {
            for (Map<String, Object> item : entityItems) {
                String id = (String) item.get("Id");
                if (id != null) {
                    index.registerEntity(id, item);
                }
            }
        }

        List<Map<String, Object>> treeItems =
                TransGenMetadataHelper.getItemsList(templateMetadataMap.get("entitytree"));
        if (treeItems != null) {
            buildTreeIndex(treeItems, index);
        }

        LOG.info("[MetaGen] buildTemplateIndex: keyIdMap.keys={}", index.getKeys());
        return index;
    }

    /**
     * 递归索引 entitytree 中的条目。
     * 对单据体（EntryEntity/SubEntryEntity）继续索引其子项。
     */
    private void buildTreeIndex(List<Map<String, Object>> treeItems, TemplateIndex index) {
        // Recursion descends only into EntryEntity and SubEntryEntity items, so fields inside
        // entries are indexed but the Items of other containers are not.
        for (Map<String, Object> item : treeItems) {
            String id = (String) item.get("Id");
            if (id != null) {
                index.registerTree(id, item);
            }
            Object type = item.get("Type");
            if ("EntryEntity".equals(type) || "SubEntryEntity".equals(type)) {
                Object subItems = item.get("Items");
                if (subItems instanceof List) {
                    buildTreeIndex((List<Map<String, Object>>) subItems, index);
                }
            }
        }
    }

    /**
     * An existing extension app is reused. Otherwise one is built, saved immediately, and its id
     * returned; any failed save throws KDBizException.
     */
    private String getOrCreateExtIsvAppId(String appId) {
        // 获取或新增重写应用
        String extAppId = getIsvExtAppInfo(appId);
        if (WTCStringUtils.isNotEmpty(extAppId)) {
            return extAppId;
        }
        DynamicObject newExtApp = createExtIsvApp(appId);
        Map<String, Object> resultMap = AppMetaServiceHelper.save(newExtApp);

        String defTip = ResManager.loadKDString("应用创建失败。",
                "MetadataGenerateService_15", "wtc-wtbs-business");
        // A null or empty result and a missing success flag both throw the default message; a
        // false flag throws the returned message when present.
        if (resultMap == null || resultMap.isEmpty()) {
            throw new KDBizException(defTip);
        }
        Object successObj = resultMap.get("success");
        if (successObj == null) {
            throw new KDBizException(defTip);
        }
        if (!Boolean.parseBoolean(successObj.toString())) {
            Object msg = resultMap.get("message");
            throw new KDBizException(msg != null ? msg.toString() : defTip);
        }
        return newExtApp.getString("id");
    }

    /**
     * When WtcIsvHelper.isKingdeeIsv() is true, the given appId is used as is. Otherwise it looks
     * for apps of the current ISV whose inheritpath equals appId or ends with "," plus appId, and
     * returns null when none match.
     */
    private String getIsvExtAppInfo(String appId) {
        // 系统中存在应用，获取应用 ISV 版本
        if (WtcIsvHelper.isKingdeeIsv()) {
            return appId;
        }
        if (WTCStringUtils.isEmpty(appId)) {
            return null;
        }
        String isvId = WtcIsvHelper.getIsvId();
        QFilter inheritFilter = new QFilter("inheritpath", "=", appId)
                .or(new QFilter("inheritpath", "like", "%," + appId));
        QFilter isvFilter = new QFilter("isv", "=", isvId);
        Map<Object, DynamicObject> isvApps = BusinessDataServiceHelper.loadFromCache(
                "bos_devportal_bizapp",
                "id,number,inheritpath",
                new QFilter[]{inheritFilter, isvFilter});

        if (isvApps == null || isvApps.isEmpty()) {
            return null;
        } else {
            // Candidates are sorted by inheritpath and the first id is taken; an empty id counts
            // as no match.
            String extAppId = isvApps.values().stream()
                    .sorted(Comparator.comparing(it -> it.getString("inheritpath")))
                    .findFirst()
                    .map(it -> it.getString("id"))
                    .orElse(null);
            if (WTCStringUtils.isEmpty(extAppId)) {
                return null;
            }
            return extAppId;
        }
    }

    /**
     * Throws when either the cached app record or its AppInfo is missing. Otherwise it returns an
     * unsaved copy of the source app adjusted to extend it.
     */
    private DynamicObject createExtIsvApp(String appId) {
        DynamicObject sourceObj = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp");
        AppInfo sourceAppInfo = EntityMetadataCache.getAppInfo(appId);
        if (sourceObj == null || sourceAppInfo == null) {
            throw new KDBizException(
                    ResManager.loadKDString("源应用不存在：【{0}】",
                            "MetadataGenerateService_14", "wtc-wtbs-business", appId));
        }

        DynamicObject extAppObj = new HRBaseServiceHelper("bos_devportal_bizapp").generateEmptyDynamicObject();
        DataEntityPropertyCollection props = sourceObj.getDataEntityType().getProperties();

        // All properties except isv, id and DynamicLocaleProperty entries are copied. For a
        // MuliLangTextProp only the value from getLocaleValue is kept, not the whole
        // OrmLocaleValue.
        for (IDataEntityProperty prop : props) {
            String propName = prop.getName();
            if (!"isv".equals(propName)
                    && !"id".equals(propName)
                    && !(prop instanceof DynamicLocaleProperty)) {
                if (prop instanceof MuliLangTextProp) {
                    OrmLocaleValue localValue = (OrmLocaleValue) prop.getValue(sourceObj);
                    if (localValue != null) {
                        Object val = localValue.getLocaleValue();
                        extAppObj.set(propName, val);
                    }
                } else {
                    Object val = prop.getValue(sourceObj);
                    extAppObj.set(propName, val);
                }
            }
        }

        // Worked example: source inheritpath ",A" with source id B gives "A,B"; an empty source
        // path gives "B".
        String parentInheritPath = sourceObj.getString("inheritpath");
        String inheritPath = "";
        if (WTCStringUtils.isNotEmpty(parentInheritPath)) {
            if (parentInheritPath.startsWith(",")) {
                parentInheritPath = parentInheritPath.substring(1);
            }
            inheritPath = parentInheritPath + "," + sourceAppInfo.getId();
        } else {
            inheritPath = sourceAppInfo.getId();
        }

        extAppObj.set("inheritpath", inheritPath);

        // The source number is extended by TransGenMetadataHelper.autoExtendedNumber and
        // AppUtils.autoAppNumber with the "_ext" suffix within the source cloud, then lowercased.
        String number = AppReader.getAppNumberById(sourceAppInfo.getId());
        if (number == null) {
            throw new KDBizException(
                    ResManager.loadKDString("无法获取源应用编码，appId：【{0}】",
                            "MetadataGenerateService_13", "wtc-wtbs-business", sourceAppInfo.getId()));
        }
        number = TransGenMetadataHelper.autoExtendedNumber(number);
        number = AppUtils.autoAppNumber(sourceAppInfo.getCloudId(), number, "_ext");
        extAppObj.set("number", number.toLowerCase());

        extAppObj.set("type", "2");
        extAppObj.set("parentid", sourceAppInfo.getId());

        // masterid is copied from the source when present; otherwise it falls back to the source
        // app id.
        String masterId = sourceAppInfo.getId();
        if (sourceObj != null && WTCStringUtils.isNotEmpty(sourceObj.getString("masterid"))) {
            masterId = sourceObj.getString("masterid");
        }
        extAppObj.set("masterid", masterId);

        // 查云业务，更新行业
        if (WTCStringUtils.isNotEmpty(sourceAppInfo.getCloudId())) {
            DynamicObject cloudIndustry = BusinessDataServiceHelper.loadSingleFromCache(
                    sourceAppInfo.getCloudId(), "bos_devportal_bizcloud", "industry");
            if (cloudIndustry != null) {
                Object industryIdObj = cloudIndustry.get("industry_id");
                if (industryIdObj != null) {
                    extAppObj.set("industry_id", industryIdObj.toString());
                }
            }
        }
        return extAppObj;
    }

    // ==================== applyListNameAddOn 相关 ====================

    /**
     * 需要设置名称的列表项Key集合
     */
    private static final Set<String> LIST_KEY_NEED_ADD_SET = new HashSet<>(Arrays.asList("_filtercontainer_","_billlist_"));

    /**
     * 处理单据列表装饰器，设置列表名称。
     */
    private void applyListNameAddOn(Map<String, Object> metadataMap, String metadataName) {
        // An empty name or a missing "ListMeta" map leaves the list untouched.
        if (WTCStringUtils.isEmpty(metadataName)) {
            return;
        }

        Object listMetaObj = metadataMap.get("ListMeta");
        if (!(listMetaObj instanceof Map)) {
            return;
        }

        Map<String, Object> listMeta = (Map<String, Object>) listMetaObj;
        listMeta.put("Name", metadataName);

        List<Map<String, Object>> listItems =
                TransGenMetadataHelper.getItemsList(listMetaObj);
        if (listItems == null) {
            return;
        }

        // Items without a Key are skipped. Only the designer key and the filter-container and
        // bill-list keys receive the name.
        for (Map<String, Object> item : listItems) {
            Object key = item.get("Key");
            if (key == null) {
                continue;
            }
            String keyStr = key.toString();
            if (LIST_KEY_ONLY_ADD_NAME.equals(keyStr) || LIST_KEY_NEED_ADD_SET.contains(keyStr)) {
                item.put("Name", metadataName);
            }
        }
    }

    /**
     * Keys marked DELETE are removed from all three layers in one pass per layer; when there are
     * none, the lists are not touched.
     */
    private void removeDeletedFields(List<FieldParam> fieldParamList,
                                     Map<String, NodeHandleTypeEnum> handleTypeMap,
                                     List<Map<String, Object>> formItemList,
                                     List<Map<String, Object>> entityItemList,
                                     List<Map<String, Object>> treeItemList) {
        Set<String> deleteKeys = new HashSet<>();
        for (FieldParam fp : fieldParamList) {
            if (NodeHandleTypeEnum.DELETE == handleTypeMap.get(fp.getNumber())) {
                deleteKeys.add(fp.getNumber());
            }
        }
        if (deleteKeys.isEmpty()) {
            return;
        }

        LOG.info("[MetaGen] removing deleted fields from metadata: {}", deleteKeys);
        TransGenMetadataHelper.removeItemsByKey(formItemList, deleteKeys);
        TransGenMetadataHelper.removeItemsByKey(entityItemList, deleteKeys);
        TransGenMetadataHelper.removeItemsByKey(treeItemList, deleteKeys);
    }

    /**
     * Each UPDATE field passes its name and index to updateNodeByKey on all three layers; template
     * properties are not reapplied.
     */
    private void updateExistingFields(List<FieldParam> fieldParamList,
                                      Map<String, NodeHandleTypeEnum> handleTypeMap,
                                      List<Map<String, Object>> formItemList,
                                      List<Map<String, Object>> entityItemList,
                                      List<Map<String, Object>> treeItemList) {
        for (FieldParam fp : fieldParamList) {
            if (NodeHandleTypeEnum.UPDATE != handleTypeMap.get(fp.getNumber())) {
                continue;
            }
            String number = fp.getNumber();
            String name = fp.getName();
            int index = fp.getIndex();

            TransGenMetadataHelper.updateNodeByKey(formItemList, number, name, index);
            TransGenMetadataHelper.updateNodeByKey(entityItemList, number, name, index);
            TransGenMetadataHelper.updateNodeByKey(treeItemList, number, name, index);
        }
    }
}
