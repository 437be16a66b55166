/*
 * Helper routines for rule-controlled fields on forms. They read scene use configs, scene rule
 * configs and scene field configs, together with the condition JSON that RuleConditionService
 * holds for each control key. One group builds RuleControlCfgInfo lists and resolves a view's
 * create org and new-record state. It also checks whether each stored condition still points at an
 * existing rule whose org scope and parameter keys fit, and clears those that do not. A second
 * group rewrites stored condition and rule-result JSON into the current language, then stamps
 * conditionLang so a repeat call in that language returns the text untouched.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.common.predata.wtbd.PreDataSceneUseCfg;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class RuleCusControlHelper {
    /**
     * Only the two locale conversion wrappers write to it, logging the raw input at info and the
     * exception at warn before falling back to the input.
     */
    private static final Log LOG = LogFactory.getLog(RuleCusControlHelper.class);

    /**
     * Entity that queryScene loads to read the scene input and output parameter rows.
     */
    private static final String PAGE_BRMSCENE = "brm_scene";

    /**
     * Builds one RuleControlCfgInfo per pairing of a use config applied to entityId with a scene
     * rule whose usecfg multi-select lists it. A use config listed by two rules yields two
     * entries, and one listed by none yields nothing. The enable flag, numbers and row settings
     * come from the use config row, while sceneId, applyOrgIds and ruleEnable come from the
     * matched rule.
     */
    public static List<RuleControlCfgInfo> getRuleControlCfgInfo(String entityId) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_sceneusecfg");
        QFilter qFilter = new QFilter("applyentity", "=", entityId);
        DynamicObject[] useCfgDys = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        // When no use config matches, this set is empty, the in-filter below finds no rules, and
        // the result is an empty list.
        Set<Long> useCfgIds = Arrays.stream(useCfgDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtbd_scenerulecfg");
        QFilter ruleFilter = new QFilter("usecfg.fbasedataid.id", "in", useCfgIds);
        DynamicObject[] ruleDyArr = ruleHelper.loadDynamicObjectArray(new QFilter[]{ruleFilter});

        List<RuleControlCfgInfo> cfgInfos = new ArrayList<>(useCfgDys.length);
        for (DynamicObject ruleDy : ruleDyArr) {
            DynamicObjectCollection usecfgDys = ruleDy.getDynamicObjectCollection("usecfg");
            if (WTCCollections.isEmpty(usecfgDys)) {
                continue;
            }

            // Maps every use config id this rule lists to the rule itself, so the inner loop can
            // tell with one lookup whether the current use config belongs to this rule; repeated
            // ids collapse onto the same rule.
            Map<Long, DynamicObject> usecfgIdDyMap = usecfgDys.stream()
                    .collect(Collectors.toMap(item -> item.getLong("fbasedataid.id"), item -> ruleDy, (o1, o2) -> o2));
            for (DynamicObject dy : useCfgDys) {
                RuleControlCfgInfo cfgInfo = new RuleControlCfgInfo();
                long id = dy.getLong("id");
                // The PD_VA_PERSONINFO preset use config is never returned, even when a rule lists
                // it.
                if (id == (PreDataSceneUseCfg.PD_VA_PERSONINFO)) {
                    continue;
                }

                if (usecfgIdDyMap.containsKey(id)) {
                    DynamicObject matchedRuleDy = usecfgIdDyMap.get(id);
                    cfgInfo.setId(id);
                    cfgInfo.setSceneId(matchedRuleDy.getLong("id"));
                    cfgInfo.setDefaultRows(dy.getInt("defaultrows"));
                    cfgInfo.setOnlyOneShowDelete(dy.getBoolean("onlyioneshowdelete"));
                    cfgInfo.setShowValueTypeColumn(dy.getBoolean("showvaluetypecell"));
                    cfgInfo.setEnable(dy.getBoolean("isenable"));
                    cfgInfo.setWtcControlNumber(dy.getString("number"));
                    cfgInfo.setHrControlNumber(dy.getString("hrcontrolnumber"));

                    DynamicObjectCollection applyScopes = matchedRuleDy.getDynamicObjectCollection("applyscope");
                    // Starts as an empty list, so a rule without apply-scope rows still gets a
                    // non-null, empty applyOrgIds.
                    List<Long> applyOrgIds = new ArrayList<>(10);
                    if (WTCCollections.isNotEmpty(applyScopes)) {
                        applyOrgIds = applyScopes.stream().map(item -> item.getLong("applyorg.id")).collect(Collectors.toList());
                    }
                    cfgInfo.setApplyOrgIds(applyOrgIds);
                    cfgInfo.setRuleEnable(matchedRuleDy.getString("enable"));
                    cfgInfos.add(cfgInfo);
                }
            }
        }
        return cfgInfos;
    }

    /**
     * Sets isenable to "1" on every listed use config and saves them in one update. Null or empty
     * input, or ids that match no row, leave the data untouched. Only id and isenable are queried,
     * so the update carries just those fields.
     */
    public static void updateUseCfgEnable(Set<Long> needUpdateUseCfgEnableIds) {
        if (CollectionUtils.isNotEmpty(needUpdateUseCfgEnableIds)) {
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_sceneusecfg");
            QFilter qFilter = new QFilter("id", "in", needUpdateUseCfgEnableIds);
            DynamicObject[] useCfgDys = serviceHelper.query("id,isenable", qFilter.toArray());
            if (useCfgDys != null && useCfgDys.length > 0) {
                for (DynamicObject dy : useCfgDys) {
                    dy.set("isenable", "1");
                }
                serviceHelper.update(useCfgDys);
            }
        }
    }

    /**
     * Returns the scene field config rows for the given ids with the listed properties, including
     * the owning object's id and number. Null or empty ids skip the query and return an immutable
     * empty list.
     */
    public static List<DynamicObject> getRetrievalItemsById(Collection<Long> ids) {
        if (WTCCollections.isEmpty(ids)) {
            return Collections.emptyList();
        }
        String queryProp = "id,name,number,uniquecode," + "numberx,belongobj.id,belongobj.number,type,way,combofield,dateformat";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(queryProp, qFilter.toArray());
        return Lists.newArrayList(dynamicObjects);
    }

    /**
     * Reads the condition JSON stored for the control key on the view and returns its
     * conditionRuleId. Returns null when the value is empty, cannot be parsed or has no rule id,
     * because getRuleConditionInfo turns all of those into an AccessDto with an empty rule id.
     */
    public static String fetchRuleIdFormExpression(IFormView view, String key) {
        RuleConditionService instance = RuleConditionService.getInstance(key).setView(view);
        String conditionValue = instance.getValue();

        AccessDto accessDto = getRuleConditionInfo(conditionValue);
        String ruleId = null;
        if (null != accessDto && WTCStringUtils.isNotEmpty(accessDto.getConditionRuleId())) {
            ruleId = accessDto.getConditionRuleId();
        }
        return ruleId;
    }

    /**
     * Never returns null: an empty string or any parse failure gives a fresh, empty AccessDto, so
     * callers can read its fields directly.
     */
    public static AccessDto getRuleConditionInfo(String condition) {
        if (WTCStringUtils.isEmpty(condition)) {
            return new AccessDto();
        }

        AccessDto accessDto;
        try {
            accessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception exception) {
            accessDto = new AccessDto();
        }
        return accessDto;
    }

    /**
     * Finds the create org id for the form, or returns -1 when none is found. wtp_timecutconfig
     * reads createorg from the entry_info custom parameter, and wtbd_daterangeform reads
     * createorg.id from its parent form. Any other form reads its own createorg.id.
     */
    public static long getCreateOrgId(IFormView view) {
        long createOrgId = -1L;
        if (WTCStringUtils.equals("wtp_timecutconfig", view.getEntityId())) {
            Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
            if (null != customParams && customParams.containsKey("entry_info")) {
                Map<String, Object> entryInfo = (Map<String, Object> )customParams.get("entry_info");
                if (null != entryInfo && entryInfo.containsKey("createorg") && null != entryInfo.get("createorg")) {
                    // The value is parsed from its string form, so a number and a numeric string
                    // both work; a non-numeric value throws NumberFormatException.
                    createOrgId = Long.parseLong(entryInfo.get("createorg").toString());
                }
            }
        } else if (WTCStringUtils.equals("wtbd_daterangeform", view.getEntityId())) {
            IFormView parentView = view.getParentView();
            if (null != parentView && parentView.getModel().getDataEntity().containsProperty("createorg")) {
                createOrgId = parentView.getModel().getDataEntity().getLong("createorg.id");
            }
        } else {
            DynamicObject dataEntity = view.getModel().getDataEntity();
            if (dataEntity.containsProperty("createorg")) {
                createOrgId = dataEntity.getLong("createorg.id");
            }
        }

        // Fallback for every branch. A result of zero or below is retried against the parent
        // form's createorg.id, for example an own form whose createorg is empty and reads as 0. If
        // the parent has no createorg property either, the last value read (0 or -1) is returned.
        if (createOrgId <= 0 ) {
            IFormView parentView = view.getParentView();
            if (null != parentView && parentView.getModel().getDataEntity().containsProperty("createorg")) {
                createOrgId = parentView.getModel().getDataEntity().getLong("createorg.id");
            }
        }
        return createOrgId;
    }

    /**
     * Decides whether the view is creating a new record, testing special forms in order before
     * falling back to the form status. For the four base-setting entities a history page answers
     * at once, true only on the new-version page. wtp_swshiftruledialog counts as new when its
     * operate parameter is newentry. The two qt config detail forms are new only when no
     * configdetail parameter was passed, without any status check. wtbd_daterangeform is new when
     * its parent is in ADDNEW.
     */
    public static boolean isAddNewOperation(IFormView view) {
        List<String> baseEntityIds = Lists.newArrayList("wtp_otbaseset", "wtp_travelmeter", "wtp_vabaseset", "wtp_exconfig");
        if (baseEntityIds.contains(view.getEntityId())) {
            HisPageEnum hisPage = WTCHisService.getHisPage(view.getFormShowParameter());
            // A non-history page for these entities falls through to the later checks, ending at
            // the ADDNEW status test.
            if (hisPage != HisPageEnum.NOT_HIS_PAGE) {
                return HisPageEnum.NEW_VERSION_PAGE == hisPage;
            }
        }
        if (WTCStringUtils.equals(view.getEntityId(), "wtp_swshiftruledialog") && WTCStringUtils.equals("newentry",
                (String)view.getFormShowParameter().getCustomParam("operate"))) {
            return true;
        }
        List<String> qtEntityIds = Lists.newArrayList("wtp_qtdygenconfigdetail", "wtp_qtgenconfigdetail");
        if (qtEntityIds.contains(view.getEntityId())) {
            return Objects.isNull(view.getFormShowParameter().getCustomParam("configdetail"));
        }
        if (WTCStringUtils.equals(view.getEntityId(), "wtbd_daterangeform") && null != view.getParentView() && view.getParentView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            return true;
        }
        return view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }


    /**
     * Returns true when at least one rule condition stored on the view no longer fits its scene
     * rule, and clears every such condition before returning. A condition does not fit when its
     * rule row is gone, or when the rule has assigntype "2" and no apply scope, or no scope for
     * the view's create org. It also fails when a condition parameter is absent from the rule's
     * parameter keys. Control keys without a stored rule id are ignored.
     */
    public static boolean checkRetrievalRuleDeletedOrOrgChanged(IFormView view) {
        String entityId = view.getEntityId();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_sceneusecfg");
        QFilter qFilter = new QFilter("applyentity", "=", entityId);
        DynamicObject[] useCfgDys = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        // Control keys are the use config numbers for this entity; duplicates collapse in the set,
        // so each key is checked once.
        Set<String> wtcControlKeys = Arrays.stream(useCfgDys).map(dy -> dy.getString("number")).collect(Collectors.toSet());

        // Used only in the org-scope test below; a value of zero or below turns off the org match
        // and leaves only the empty-scope test.
        long createOrdId = getCreateOrgId(view);

        Map<String, Long> keyToIds = new HashMap<>(wtcControlKeys.size());
        for (String wtcControlKey : wtcControlKeys) {
            String ruleConditionId = fetchRuleIdFormExpression(view, wtcControlKey);
            if (WTCStringUtils.isEmpty(ruleConditionId)) {
                continue;
            }
            // The stored rule id must be numeric; otherwise parseLong throws and the check ends
            // with that exception.
            keyToIds.put(wtcControlKey, Long.parseLong(ruleConditionId));
        }

        HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtbd_scenerulecfg");
        // Loads all referenced rules in one query; a rule id that returns no row marks its key as
        // not matched in the loop below.
        DynamicObject[] ruleDys = ruleHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", keyToIds.values())});
        Map<Long, DynamicObject> idToRuleDys = Arrays.stream(ruleDys)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (o1, o2) -> o2));

        // Built once for all loaded rules; see getRuleParamKeyMap for the key format that each
        // condition's param is compared with.
        Map<Long, Map<String, String>> ruleParamKeyMap = getRuleParamKeyMap(ruleDys);
        boolean notMatched = false;
        Set<String> notMatchedKeys = new HashSet<>(wtcControlKeys.size());
        for (String wtcControlKey : wtcControlKeys) {
            if (!keyToIds.containsKey(wtcControlKey)) {
                continue;
            }

            long ruleId = keyToIds.get(wtcControlKey);
            if (!idToRuleDys.containsKey(ruleId)) {
                notMatched = true;
                notMatchedKeys.add(wtcControlKey);
                continue;
            }

            DynamicObject ruleDy = idToRuleDys.get(ruleId);
            DynamicObjectCollection applyScopes = ruleDy.getDynamicObjectCollection("applyscope");
            if (WTCStringUtils.equals(ruleDy.getString("assigntype"), "2")) {
                // Example: scope orgs 10 and 20 with create org 30 fails the check, while the same
                // scope with create org -1 passes because the org match is skipped.
                boolean scopeNotMatched = !WTCCollections.isNotEmpty(applyScopes)
                        || (createOrdId > 0 && applyScopes.stream().noneMatch(item -> item.getLong("applyorg.id") == createOrdId));
                if (scopeNotMatched) {
                    notMatched = true;
                    notMatchedKeys.add(wtcControlKey);
                    continue;
                }
            }

            // A rule with no parameter keys, for instance one whose entry rows have no
            // sub-entries, counts as matching, since there is nothing to compare.
            if (!ruleParamKeyMap.containsKey(ruleId) || WTCCollections.isEmpty(ruleParamKeyMap.get(ruleId))) {
                continue;
            }

            // The condition JSON is read again here because keyToIds holds only the parsed rule
            // id, not the conditions.
            RuleConditionService instance = RuleConditionService.getInstance(wtcControlKey).setView(view);
            String conditionValue = instance.getValue();
            if (WTCStringUtils.isEmpty(conditionValue)) {
                continue;
            }

            AccessDto accessDto = getRuleConditionInfo(conditionValue);
            if (null == accessDto || WTCCollections.isEmpty(accessDto.getConditionList())) {
                continue;
            }

            // Conditions with an empty param are ignored; any other param missing from this rule's
            // key map marks the key as not matched.
            boolean paramNotMatched = accessDto.getConditionList().stream().anyMatch(condition ->
                    WTCStringUtils.isNotEmpty(condition.getParam()) && !ruleParamKeyMap.get(ruleId).containsKey(condition.getParam()));
            if (paramNotMatched) {
                notMatched = true;
                notMatchedKeys.add(wtcControlKey);
            }
        }

        // Clearing waits until all keys are checked, so every stale condition is removed, not only
        // the first one found.
        if (notMatched) {
            for (String wtcControlKey : notMatchedKeys) {
                RuleConditionService instance = RuleConditionService.getInstance(wtcControlKey).setView(view);
                instance.clear();
            }
        }
        return notMatched;
    }

    /**
     * Builds, per rule id, a map from parameter key to scene field config id. Each key is the
     * entry's inputnumber, then the field's owning object number when present, then the field
     * number, with .id appended for dynamicObject fields that do not already end in it. Example:
     * inputnumber emp, object bd_org and field org of type dynamicObject give emp.bd_org.org.id.
     * Rules whose entries all lack sub-entries get no map.
     */
    private static Map<Long, Map<String, String>> getRuleParamKeyMap(DynamicObject[] ruleDys) {
        if (null == ruleDys || ruleDys.length == 0) {
            return Collections.emptyMap();
        }

        Map<Long, Map<String, String>> ruleParamKeyMap = new HashMap<>(ruleDys.length);
        for (DynamicObject ruleDy : ruleDys) {
            // One map per rule collects keys from all of its entry rows; a repeated key keeps the
            // last field id.
            Map<String, String> paramKeyMap = new HashMap<>(16);
            DynamicObjectCollection entryDys = ruleDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryDys) {
                final String inputNumber = entryDy.getString("inputnumber");
                DynamicObjectCollection subEntryEntity = entryDy.getDynamicObjectCollection("subentryentity");
                if (WTCCollections.isEmpty(subEntryEntity)) {
                    continue;
                }

                subEntryEntity.forEach(subEntry -> {
                    String belongObjNumber = subEntry.getString("fieldid.belongobj.number");
                    String fieldNumber = subEntry.getString("fieldid.number");
                    String fieldType = subEntry.getString("fieldid.type");
                    StringBuilder paramKeyBuffer = new StringBuilder();
                    paramKeyBuffer.append(inputNumber);
                    if (WTCStringUtils.isNotEmpty(belongObjNumber)) {
                        paramKeyBuffer.append(".").append(belongObjNumber);
                    }
                    paramKeyBuffer.append(".").append(fieldNumber);
                    if (WTCStringUtils.equals("dynamicObject", fieldType) && !paramKeyBuffer.toString().endsWith(".id")) {
                        paramKeyBuffer.append(".id");
                    }
                    paramKeyMap.put(paramKeyBuffer.toString(), subEntry.getString("fieldid.id"));
                });
                // The same map is put again for every entry, so the rule's map is complete once
                // its last entry is processed.
                ruleParamKeyMap.put(ruleDy.getLong("id"), paramKeyMap);
            }
        }
        return ruleParamKeyMap;
    }

    /**
     * 展现态数据显示转本地化
     */
    public static String convertDisplayData2Locale(String conditionStr) {
        // Any failure during conversion, such as malformed JSON, a non-numeric rule or scene id or
        // a failing metadata lookup, is logged, and the original string is returned so the caller
        // always gets text to show.
        try {
            return convertDisplayData(conditionStr);
        } catch (Exception ex) {
            // 出现异常后打印日志
            LOG.info("RuleCusControlHelper.convertDisplayData2Locale.conditionStr:{}", conditionStr);
            LOG.warn("RuleCusControlHelper.convertDisplayData2Locale.warn", ex);
            return conditionStr;
        }
    }

    /**
     * Rewrites the display texts of a stored condition JSON for the current language. It first
     * returns early on empty input, a missing conditionList or a conditionLang that equals the
     * current language. It then gathers names from scene field configs, the rule's sub-entry
     * display names and the scene input parameters. Finally it fills displayParam and displayValue
     * on each condition and records the current language.
     */
    private static String convertDisplayData(String conditionStr) {
        if (WTCStringUtils.isEmpty(conditionStr)) {
            return conditionStr;
        }

        // Parsed into plain maps, so each condition is edited in place and the whole structure is
        // written back at the end, keeping any other keys.
        Map<String, Object> conditionMap = SerializationUtils.fromJsonString(conditionStr, Map.class);
        String conditionRuleId = (String) conditionMap.get("conditionRuleId");
        List<Map<String, Object>> conditionListMap = (List<Map<String, Object>>)conditionMap.get("conditionList");
        if (conditionListMap == null) {
            return conditionStr;
        }
        //  如果当前语言和存储的语言一致，则不需要处理
        if (StringUtils.equals(Lang.get().toString(), (String) conditionMap.get("conditionLang"))) {
            return conditionStr;
        }
        //  如果当前语言和存储的语言不一致，则需要处理
        //  收集参数的参数编码
        List<String> unicodeList = com.google.common.collect.Lists.newArrayListWithCapacity(conditionListMap.size());
        for (Map<String, Object> map : conditionListMap) {
            String uniqueCode = (String) map.get("uniqueCode");
            if (WTCStringUtils.isNotEmpty(uniqueCode)) {
                unicodeList.add(uniqueCode);
            }
        }
        //  查询 唯一编码 - 本地化值 对应表
        Map<String, String> uniqueCodeNameMap = new HashMap<>(16);

        // Stays empty when no condition has a uniqueCode, so every uniqueCode lookup below then
        // finds nothing.
        Map<String, DynamicObject> sceneCfgDyMap = new HashMap<>(0);
        if (!unicodeList.isEmpty()) {
            HRBaseServiceHelper cfgHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
            DynamicObject[] sceneCfgDys = cfgHelper.query("id,name,uniquecode,number,numberx,belongobj,type",
                    new QFilter[]{new QFilter("uniquecode", "in", unicodeList)});
            // Keyed by uniquecode; if two configs share a code, the later row wins.
            sceneCfgDyMap = Arrays.stream(sceneCfgDys)
                    .collect(Collectors.toMap(dy -> dy.getString("uniquecode"), Function.identity(), (o1, o2) -> o2));
            // The rule's own display names take priority over field config names for coded
            // conditions. Only sub-entries with both a display name and a field unique code are
            // used, and this query runs only when some condition has a uniqueCode.
            if (HRStringUtils.isNotEmpty(conditionRuleId)) {
                HRBaseServiceHelper ruleHelper = HRBaseServiceHelper.create("wtbd_scenerulecfg");
                DynamicObject ruleDy = ruleHelper.loadSingle(Long.parseLong(conditionRuleId));
                if (ruleDy != null) {
                    final DynamicObjectCollection entryDys = ruleDy.getDynamicObjectCollection("entryentity");
                    if (entryDys != null) {
                        for (DynamicObject entryDy : entryDys) {
                            final DynamicObjectCollection subEntryDys = entryDy.getDynamicObjectCollection("subentryentity");
                            if (subEntryDys == null) {
                                continue;
                            }
                            for (DynamicObject subEntryDy : subEntryDys) {
                                String displayName = subEntryDy.getString("fielddisplayname");
                                if (HRStringUtils.isEmpty(displayName)) {
                                    continue;
                                }
                                String uniquecode = subEntryDy.getString("fieldid.uniquecode");
                                if (HRStringUtils.isNotEmpty(uniquecode)) {
                                    uniqueCodeNameMap.put(uniquecode, displayName);
                                }
                            }
                        }
                    }

                }
            }
        }
        String ruleEngineSceneId = (String) conditionMap.get("ruleEngineSceneId");
        // Stays null when the condition has no scene id, which makes every scene name lookup below
        // a miss.
        Map<String, List<String>> sceneInputNameMap = null;
        if (HRStringUtils.isNotEmpty(ruleEngineSceneId)) {
            sceneInputNameMap = querySceneInputNameMap(Long.parseLong(ruleEngineSceneId));
        }
        for (Map<String, Object> map : conditionListMap) {
            String uniqueCode = (String) map.get("uniqueCode");
            String paramType = (String) map.get("paramType");
            String valueDataType = (String) map.get("valueDataType");
            String valueType = (String) map.get("valueType");
            String value = (String) map.get("value");

            if (WTCStringUtils.isEmpty(uniqueCode)) {
                // valueType "1" takes its displayValue from the scene input names and "3" gets no
                // value conversion; both skip the type-based conversion below.
                boolean isParam = "1".equals(valueType);
                boolean isTarget = "3".equals(valueType);
                String param = (String) map.get("param");
                Tuple<String, String> tuple = resolveParam(param);
                // A scene name list wins for displayParam, joined with dots, so [Input, Org, Name]
                // gives Input.Org.Name. Without one, the entity and field from resolveParam give
                // the field's localized name.
                List<String> displayParams = sceneInputNameMap != null ? sceneInputNameMap.get(param) : null;
                if (displayParams == null) {
                    if (tuple != null) {
                        setDisplayParam(map, tuple);
                    }
                } else {
                    map.put("displayParam", String.join(".", displayParams));
                }

                if (isParam) {
                    List<String> displayValues = sceneInputNameMap != null ? sceneInputNameMap.get(value) : null;
                    if (displayValues != null && !displayValues.isEmpty()) {
                        // The first list element is the input parameter's own name, so [Input,
                        // Org, Name] shows Org.Name, while a one-element list shows just that
                        // name.
                        if (displayValues.size() == 1) {
                            map.put("displayValue", displayValues.get(0));
                        } else {
                            //第一个元素是场景输入参数的名称，不需要
                            map.put("displayValue", displayValues.stream().skip(1).collect(Collectors.joining(".")));
                        }
                    }
                }

                if (isParam || isTarget) {
                    continue;
                }
                // Conversion needs both a resolvable param path and a non-empty value; otherwise
                // the stored displayValue is left as it is.
                if (tuple != null && WTCStringUtils.isNotEmpty(value)) {
                    if (isDynamicObjectType(paramType)) {
                        MainEntityType mainEntityType = getMainEntityType(tuple.getKey());
                        if (mainEntityType != null) {
                            IDataEntityProperty property = mainEntityType.getProperties().get(tuple.getValue());
                            if (property instanceof BasedataProp) {
                                setBaseDataDyName(map,value,(BasedataProp)property);
                            }
                        }
                    } else if (isEnum(valueDataType) || StringUtils.equalsAny(paramType, "string")) {
                        // Enum handling is chosen by valueDataType or a string paramType and
                        // applies only when the field is a combo property. Each comma-separated
                        // stored value is mapped to its item name and rejoined with commas in the
                        // same order.
                        MainEntityType mainEntityType = getMainEntityType(tuple.getKey());
                        if (mainEntityType != null) {
                            IDataEntityProperty property = mainEntityType.getProperties().get(tuple.getValue());
                            if (property instanceof ComboProp) {
                                String[] valueStrArr = value.split(",");
                                //判断其是否为枚举类型
                                String vals = Arrays.stream(valueStrArr).map(val -> ((ComboProp) property).getItemByName(val))
                                        .collect(Collectors.joining(","));
                                map.put("displayValue", vals);
                            }
                        }
                    } else if (isBoolean(paramType)) {
                        // Any value other than exactly true shows the text for the false case.
                        if (StringUtils.equals(value, "true")) {
                            map.put("displayValue", ResManager.loadKDString("是", "RuleCusControlHelper_0", "wtc-wtbs-business"));
                        } else {
                            map.put("displayValue", ResManager.loadKDString("否", "RuleCusControlHelper_1", "wtc-wtbs-business"));
                        }
                    }
                }

            } else {
                // Coded conditions take displayParam from the rule's display name when one was
                // collected, else from the field config name; a code with no config row leaves the
                // condition unchanged.
                DynamicObject dy = sceneCfgDyMap.get(uniqueCode);
                if (dy != null) {
                    String displayName = uniqueCodeNameMap.get(uniqueCode);
                    if (HRStringUtils.isNotEmpty(displayName)) {
                        map.put("displayParam", displayName);
                    } else {
                        map.put("displayParam", dy.getString("name"));
                    }
                }

                if (dy != null && WTCStringUtils.isNotEmpty(value)) {
                    // The field config's type replaces the stored paramType, so the config decides
                    // which conversion applies.
                    paramType = dy.getString("type");
                    if (isDynamicObjectType(paramType)) {
                        String entityNumber = dy.getString("belongobj.number");
                        String field = dy.getString("number");
                        MainEntityType dataEntityType = getMainEntityType(entityNumber);
                        IDataEntityProperty property = dataEntityType.getProperties().get(field);
                        if (WTCStringUtils.isNotEmpty(value)) {
                            if (property instanceof BasedataProp) {
                                setBaseDataDyName(map,value,(BasedataProp)property);
                            }
                        }

                    } else if (isEnum(paramType)) {
                        // Enum fields without an owning object are skipped, since the combo items
                        // come from that object's metadata.
                        String entityNumber = dy.getString("belongobj.number");
                        if (WTCStringUtils.isNotEmpty(entityNumber)) {
                            String field = dy.getString("number");
                            MainEntityType dataEntityType = getMainEntityType(entityNumber);
                            IDataEntityProperty property = dataEntityType.getProperties().get(field);
                            if (property instanceof ComboProp) {
                                String[] valueStrArr = value.split(",");
                                //判断其是否为枚举类型
                                String vals = Arrays.stream(valueStrArr).map(val -> ((ComboProp) property).getItemByName(val))
                                        .collect(Collectors.joining(","));
                                map.put("displayValue", vals);
                            }
                        }

                    } else if (isBoolean(paramType)) {
                        if (StringUtils.equals(value, "true")) {
                            map.put("displayValue", ResManager.loadKDString("是", "RuleCusControlHelper_0", "wtc-wtbs-business"));
                        } else {
                            map.put("displayValue", ResManager.loadKDString("否", "RuleCusControlHelper_1", "wtc-wtbs-business"));
                        }
                    }
                }
            }
        }
        // Stamping the current language makes a later call in the same language return at the
        // early check, without any queries.
        conditionMap.put("conditionLang", Lang.get().toString());
        return SerializationUtils.toJsonString(conditionMap);
    }

    /**
     * Fills displayValue with the names of the referenced base data, joined by commas in stored id
     * order. Ids come from objectId when present, else from value; the entity comes from
     * baseDataNumber when present, else from the property's base entity. Names are read through
     * the property's display property. An id with no loaded record adds an empty string, so ids
     * 1,2 with only 2 found give a value starting with a comma. Every id must be numeric, or
     * parseLong throws into the outer wrapper.
     */
    private static void setBaseDataDyName(Map<String, Object> map, String value, BasedataProp property) {
        String objectId = (String) map.get("objectId");
        String nameProperty = property.getDisplayProp();
        String[] idsStrArr = HRStringUtils.isEmpty(objectId) ? value.split(",") : objectId.split(",");
        String queryEntity = map.get("baseDataNumber") != null?(String) map.get("baseDataNumber"):property.getBaseEntityId();
        // A string made only of commas splits into no elements, in which case displayValue is left
        // unchanged.
        if(idsStrArr.length>0){
            Long[] ids = Arrays.stream(idsStrArr).map(Long::parseLong).toArray(Long[]::new);
            Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper
                    .loadFromCache(ids, queryEntity);
            String displayValue = Arrays.stream(ids).map(id -> {
                        DynamicObject baseDataDy = dynamicObjectMap.get(id);
                        return baseDataDy != null ? baseDataDy.getString(nameProperty) : "";
                    })
                    .collect(Collectors.joining(","));
            map.put("displayValue", displayValue);
        }

    }

    /**
     * Returns the metadata for entityNumber. If that lookup throws, the metadata of
     * wtbd_stddaterange is returned instead, and callers then look the property up in that entity.
     */
    private static MainEntityType getMainEntityType(String entityNumber) {
        MainEntityType mainEntityType;
        try {
            mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (Exception exception) {
            mainEntityType = EntityMetadataCache.getDataEntityType("wtbd_stddaterange");
        }
        return mainEntityType;
    }

    private static boolean isBoolean(String paramType) {
        return StringUtils.equalsAny(paramType, "boolean");
    }

    /**
     * The single and multi-select variants share one handling path.
     */
    private static boolean isEnum(String paramType) {
        return StringUtils.equalsAny(paramType, "enum", "mul_enum");
    }

    /**
     * Every listed type is converted through a BasedataProp lookup by id.
     */
    private static boolean isDynamicObjectType(String paramType) {
        return StringUtils.equalsAny(paramType, "dynamicObject", "mul_dynamicObject",
                "adminOrg", "mul_adminOrg", "basedata");
    }

    /**
     * 展示逻辑字段名称
     */
    private static void setDisplayParam(Map<String, Object> map, Tuple<String, String> tuple) {
        // Sets displayParam to the localized display name of the field named by the tuple's value,
        // on the entity named by its key. A missing field or display name leaves the map
        // unchanged.
        if (tuple != null) {
            MainEntityType mainEntityType = getMainEntityType(tuple.getKey());
            if (mainEntityType != null) {
                IDataEntityProperty property1 = mainEntityType.getProperties().get(tuple.getValue());
                if (property1 != null && property1.getDisplayName() != null) {
                    map.put("displayParam", property1.getDisplayName().getLocaleValue());
                }
            }

        }

    }

    /**
     * Takes the second and third dot-separated parts of param as entity and field and ignores any
     * later parts, so emp.bd_org.org.id gives bd_org and org. Empty input or fewer than three
     * parts returns null.
     */
    private static Tuple<String, String> resolveParam(String param) {
        if (WTCStringUtils.isEmpty(param)) {
            return null;
        }
        String[] params = param.split("\\.");
        if (params.length >= 3) {
            return Tuple.of(params[1], params[2]);
        }
        return null;
    }

    /**
     * Same fallback as the condition conversion: on any failure the input is logged and returned
     * unchanged.
     */
    public static String convertRuleResult2Locale(String resultInfoStr) {
        try {
            return convertResultInfo(resultInfoStr);
        } catch (Exception ex) {
            // 出现异常后打印日志
            LOG.info("RuleCusControlHelper.convertRuleResult2Locale.conditionStr:{}", resultInfoStr);
            LOG.warn("RuleCusControlHelper.convertRuleResult2Locale.warn",ex);
            return resultInfoStr;
        }
    }

    /**
     * Maps each scene input parameter path to its list of names through setNameMap, with the input
     * name first and field display names after it. A missing scene or parameter collection yields
     * an empty, mutable map.
     */
    private static Map<String, List<String>> querySceneInputNameMap(long sceneId) {

        DynamicObject sceneDy = queryScene(sceneId);
        if (sceneDy != null) {
            DynamicObjectCollection sceneInputParamDys = sceneDy.getDynamicObjectCollection("sceneinputparams");
            if (sceneInputParamDys != null) {
                Map<String, List<String>> inputNameMap = Maps.newHashMapWithExpectedSize(sceneInputParamDys.size());
                for (DynamicObject sceneInputParamDy : sceneInputParamDys) {
                    String inputnumber = sceneInputParamDy.getString("inputnumber");
                    String inputname  = sceneInputParamDy.getString("inputname");
                    String paramstype = sceneInputParamDy.getString("inputparamstype");
                    String dynprop = sceneInputParamDy.getString("inputdynprop");
                    String dyObjNumber = sceneInputParamDy.getString("inputobject.id");
                    setNameMap(inputNameMap,inputnumber,inputname,paramstype,dynprop,dyObjNumber);
                }
                return inputNameMap;
            }
        }
        return new HashMap<>(0);
    }

    /**
     * Adds keys shaped like the param paths stored in conditions, so lookups by param or value can
     * find them. For a dynamicObject parameter, each field in the dynprop JSON (its Name and
     * fName) adds entries. A basedata parameter adds inputnumber.object.id with only the input
     * name, and any other type adds inputnumber alone. dyObjNumber is passed to the metadata cache
     * as the entity number.
     */
    private static void setNameMap(Map<String, List<String>> inputNameMap,
                                   String inputnumber, String inputname, String paramstype,
                                   String dynprop, String dyObjNumber) {
        if (StringUtils.equals(paramstype, "dynamicObject") && StringUtils.isNotEmpty(dynprop)
                && StringUtils.isNotEmpty(dyObjNumber)) {
            List<Map<String, Object>> dynPropList = (List) SerializationUtils.fromJsonStringToList(dynprop, Map.class);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(dyObjNumber);
            for (Map<String, Object> map : dynPropList) {
                String fieldKey = (String) map.get("Name");
                String fName = (String) map.get("fName");
                if (StringUtils.isEmpty(fieldKey)) {
                    continue;
                }
                String[] fieldKeys = fieldKey.split("\\.");
                if (fieldKeys.length == 0) {
                    continue;
                }
                // Only the first path segment is looked up on the object; a field without a
                // display name adds nothing.
                IDataEntityProperty property = dataEntityType.getAllFields().get(fieldKeys[0]);
                if (property != null && property.getDisplayName() != null) {
                    if (property instanceof BasedataProp) {
                        // A two-segment path on a base data field resolves the second segment on
                        // the referenced entity and registers two keys. One is the raw path and
                        // the other inserts the referenced entity name, for example
                        // emp.obj.org.bd_org.name. The second key gets .id appended when that
                        // second field is itself base data.
                        if (fieldKeys.length > 1) {
                            MainEntityType subEntity = EntityMetadataCache
                                    .getDataEntityType(((BasedataProp) property).getBaseEntityId());
                            IDataEntityProperty secondProperty = subEntity!= null ?
                                    subEntity.getAllFields().get(fieldKeys[1]) : null;
                            DynamicProperty subPropery = subEntity != null ? subEntity.getProperty(fieldKeys[1]) : null;
                            if (subPropery != null && subPropery.getDisplayName() != null) {
                                inputNameMap.put(inputnumber + "." + dyObjNumber + "." + fieldKey,
                                        Lists.newArrayList(inputname,
                                                property.getDisplayName().getLocaleValue(),
                                                subPropery.getDisplayName().getLocaleValue()));
                                if (secondProperty instanceof BasedataProp) {
                                    inputNameMap.put(inputnumber + "." + dyObjNumber
                                            + "." + fieldKeys[0] + "." + subEntity.getName() + "." + fieldKeys[1] + ".id",
                                            Lists.newArrayList(inputname,
                                                    property.getDisplayName().getLocaleValue(),
                                                    subPropery.getDisplayName().getLocaleValue()));
                                } else {
                                    inputNameMap.put(inputnumber + "." + dyObjNumber
                                                    + "." + fieldKeys[0] + "." + subEntity.getName() + "." + fieldKeys[1],
                                            Lists.newArrayList(inputname,
                                                    property.getDisplayName().getLocaleValue(),
                                                    subPropery.getDisplayName().getLocaleValue()));
                                }


                            } else {
                                // When the second segment has no display name on the referenced
                                // entity, the fName from the dynprop JSON stands in for both
                                // names.
                                inputNameMap.put(inputnumber + "." + dyObjNumber + "." + fieldKey,
                                        Lists.newArrayList(inputname,
                                                fName,
                                                fName));
                            }
                        } else {
                            // A single-segment base data path is keyed with .id appended, matching
                            // how stored params refer to base data by id.
                            inputNameMap.put(inputnumber + "." + dyObjNumber
                                            + "." + fieldKeys[0] + ".id",
                                    Lists.newArrayList(inputname,
                                            property.getDisplayName().getLocaleValue()));
                        }
                    } else {
                        // Plain fields keep their raw path as the key, with the input name and the
                        // field's display name.
                        inputNameMap.put(inputnumber + "." + dyObjNumber + "." + fieldKey,
                                Lists.newArrayList(inputname, property.getDisplayName().getLocaleValue()));
                    }
                }
            }
        } else if (StringUtils.equals(paramstype, "basedata") &&
                StringUtils.isNotEmpty(dyObjNumber)) {
            inputNameMap.put(inputnumber + "." + dyObjNumber + ".id",Lists.newArrayList(inputname));
        } else {
            inputNameMap.put(inputnumber, Lists.newArrayList(inputname));
        }
    }

    /**
     * Same as querySceneInputNameMap, but it feeds the scene's output parameter fields to
     * setNameMap; rule results use it.
     */
    private static Map<String, List<String>> querySceneOutputNameMap(long sceneId) {

        DynamicObject sceneDy = queryScene(sceneId);
        if (sceneDy != null) {
            DynamicObjectCollection sceneInputParamDys = sceneDy.getDynamicObjectCollection("sceneoutputparams");
            if (sceneInputParamDys != null) {
                Map<String, List<String>> inputNameMap = Maps.newHashMapWithExpectedSize(sceneInputParamDys.size());
                for (DynamicObject sceneInputParamDy : sceneInputParamDys) {
                    String inputnumber = sceneInputParamDy.getString("outputnumber");
                    String inputname  = sceneInputParamDy.getString("outputname");
                    String paramstype = sceneInputParamDy.getString("outputparamstype");
                    String dynprop = sceneInputParamDy.getString("outputdynprop");
                    String dyObjNumber = sceneInputParamDy.getString("outputobject.id");
                    setNameMap(inputNameMap,inputnumber,inputname,paramstype,dynprop,dyObjNumber);
                }
                return inputNameMap;
            }
        }
        return new HashMap<>(0);
    }

    /**
     * Loads the whole scene row by id; callers treat a null result as a scene with no names.
     */
    private static DynamicObject queryScene(long sceneId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_BRMSCENE);
        return helper.loadSingle(sceneId);
    }

    /**
     * Rewrites the displayParam of each rule result entry from the scene output names joined with
     * dots, then stamps conditionLang. Unlike the condition conversion, the language check comes
     * before the list check, and values are never converted. A param with no name list keeps its
     * old displayParam.
     */
    private static String convertResultInfo(String resultInfoStr) {
        if (HRStringUtils.isEmpty(resultInfoStr)) {
            return resultInfoStr;
        }
        Map<String, Object> resultMap = SerializationUtils.fromJsonString(resultInfoStr, Map.class);
        //  如果当前语言和存储的语言一致，则不需要处理
        if (StringUtils.equals(Lang.get().toString(), (String) resultMap.get("conditionLang"))) {
            return resultInfoStr;
        }

        List<Map<String, Object>> resultList = (List<Map<String, Object>>)resultMap.get("resultList");
        if (resultList == null || resultList.isEmpty()) {
            return resultInfoStr;
        }

        String ruleEngineSceneId = (String) resultMap.get("ruleEngineSceneId");
        Map<String, List<String>> sceneNameMap = new HashMap<>(0);
        if (HRStringUtils.isNotEmpty(ruleEngineSceneId)) {
            sceneNameMap = querySceneOutputNameMap(Long.parseLong(ruleEngineSceneId));
        }
        for (Map<String, Object> dataMap : resultList) {
            String param = (String) dataMap.get("param");
            List<String> outputNames = sceneNameMap.get(param);

            if (outputNames != null && !outputNames.isEmpty()) {
                dataMap.put("displayParam", String.join(".", outputNames));
            }
        }
        resultMap.put("conditionLang", Lang.get().toString());
        return SerializationUtils.toJsonString(resultMap);
    }
}
