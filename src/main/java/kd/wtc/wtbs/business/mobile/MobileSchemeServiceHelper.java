/*
 * Matches attendance files to mobile schemes within one workspace. The valid schemes are loaded
 * newest first, each carrying a JSON rule stored in "attfilebaserange". Each file is flattened
 * into string ids, renamed to the condition paths of wtp_attfilebase, and judged against every
 * rule by JudgeConditionV2Service. Without an ISchemeMatchExtPlugin, each file gets the first
 * matched scheme id. With a plugin, all matched ids go to WTCBrmSceneHelper, which decides. When
 * any rule needs sub-organization checks, admin-org info for the files is loaded into the shared
 * RuleMatchContext before judging. batchMatchMobileScheme feeds files through in chunks of 5000.
 */
package kd.wtc.wtbs.business.mobile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchExtPlugin;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.RuleMatchAdminOrgParam;
import kd.wtc.wtbs.business.daterange.access.RuleMatchContext;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionV2Service;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.business.rulecondition.RuleConditionAdminOrgService;
import kd.wtc.wtbs.business.util.WTCBrmSceneHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class MobileSchemeServiceHelper {

    /**
     * One static helper bound to the "wtp_mobilescheme" entity, shared by all calls.
     */
    private static HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");
    private static final Log LOG = LogFactory.getLog(MobileSchemeServiceHelper.class);


    /**
     * Largest number of files judged in one matchMobileSchemeExecute call.
     */
    private static final int batch_size = 5000;

    /**
     * Only valid-status schemes of the workspace are loaded, ordered by createtime descending, and
     * LinkedHashMap keeps that newest-first order; the values are raw JSON rule strings and may be
     * empty.
     */
    public static LinkedHashMap<Long, String> getAllMobileSchemeWithWorkspace(String workspace) {
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        filter.and(new QFilter("workspace", "=", workspace));
        DynamicObject[] schemes =
            schemeServiceHelper.query("attfilebaserange", filter.toArray(), "createtime desc");
        LinkedHashMap<Long, String> allMobileScheme = new LinkedHashMap<>(16);
        for (DynamicObject dynamicObject : schemes) {
            allMobileScheme.put(dynamicObject.getLong("id"), dynamicObject.getString("attfilebaserange"));
        }
        return allMobileScheme;
    }

    /**
     * Example: 12001 files give 12001 / 5000 = 2 with remainder 2001, so 3 batches, and the last
     * asks for indexes 10000 to 15000. Each batch queries the schemes again, and results are
     * merged by file id.
     */
    public static Map<Long, Long> batchMatchMobileScheme(List<DynamicObject> attFiles, String workSpace) {
        if (WTCCollections.isEmpty(attFiles)) {
            // Returns the shared immutable empty map, so callers must not put entries into it.
            return Collections.EMPTY_MAP;
        }
        Map<Long, Long> resultMap = new HashMap<>(attFiles.size());
        int batchSize = (attFiles.size() / batch_size);
        if ((attFiles.size() % batch_size) > 0) {
            batchSize += 1;
        }
        for (int index = 0; index < batchSize; index++) {
            List<DynamicObject> batchDys =
                WTCCollections.subList(attFiles, index * batch_size, (index + 1) * batch_size);
            if (!WTCCollections.isEmpty(batchDys)) {
                resultMap.putAll(matchMobileSchemeExecute(batchDys, workSpace));
            }
        }
        return resultMap;

    }

    public static Map<Long, Long> matchMobileSchemeExecute(List<DynamicObject> attFiles, String workSpace) {
        if (WTCCollections.isEmpty(attFiles)) {
            return Collections.EMPTY_MAP;
        }
        // Queried again on every call, so each batch sees the schemes as they are at that moment.
        LinkedHashMap<Long, String> allMobileScheme = getAllMobileSchemeWithWorkspace(workSpace);
        // The check is on the debug level but the messages are written at info.
        if (LOG.isDebugEnabled()) {
            LOG.info("MobileSchemeServiceHelper.batchMatchMobileScheme.attFileSize:{}", attFiles.size());
            LOG.info("MobileSchemeServiceHelper.matchMobileScheme.allMobileSchemeSize:{}", allMobileScheme.size());
        }
        Map<Long, Map<String, String>> sceneDataMap = new HashMap<>();
        // 源数据转成map
        attFiles.forEach(fileDy -> sceneDataMap.put(fileDy.getLong("id"), getAttFileMatchSchemeMap(fileDy)));
        List<AccessDto> allAccessDto = new ArrayList<>(10);
        if (WTCCollections.isNotEmpty(allMobileScheme)) {
            // Schemes with an empty rule add no AccessDto for the admin-org step, but they stay in
            // allMobileScheme, which is later passed to the judge.
            allMobileScheme.forEach((id, accessDto) -> {
                if (HRStringUtils.isEmpty(accessDto)) {
                    return;
                }
                allAccessDto.add(SerializationUtils.fromJsonString(accessDto, AccessDto.class));
            });
        }
        RuleMatchContext ruleMatchContext = new RuleMatchContext();
        // 当前时间
        LocalDate now = LocalDate.now();

        ruleMatchContext.setUseDate(now);

        // 查询规则涉及的行政组织的实例
        RuleConditionAdminOrgService instance = RuleConditionAdminOrgService.getInstance();

        // Admin-org info is loaded only when some rule has sub-organization keys; otherwise the
        // context carries none.
        List<String> containsSubOrgKey = instance.getContainsSubOrgKey(allAccessDto);
        if (containsSubOrgKey.size() > 0) {
            RuleMatchAdminOrgParam ruleMatchAdminOrgParam = new RuleMatchAdminOrgParam();
            ruleMatchAdminOrgParam.setEffectDate(now);
            ruleMatchAdminOrgParam.setAccessDtoList(allAccessDto);
            // The admin-org fields to collect are found from the first file only, so every file in
            // the list is expected to have the same properties.
            Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(attFiles, 0);
            Set<Long> adminOrg = new HashSet<>(16);
            if (eleFromList.isPresent()) {
                DynamicObject dynamicObject = eleFromList.get();
                Set<String> fieldBelongsAdminOrg = instance.getFieldBelongsAdminOrg(dynamicObject);
                for (String field : fieldBelongsAdminOrg) {
                    // 判断数据中是否含有这个字段
                    if (dynamicObject.containsProperty(field)) {
                        for (DynamicObject attFile : attFiles) {
                            // Every file's base-data id in that field is gathered, so one
                            // getAdminOrgInfo call covers the whole batch.
                            adminOrg.add(WTCDynamicObjectUtils.getBaseDataId(attFile, field));
                        }
                    }
                }
            }
            ruleMatchAdminOrgParam.setTargetAdminOrgBoIds(adminOrg);
            Map<LocalDate, Map<Long, String>> adminOrgInfo = RuleConditionAdminOrgService.getInstance()
                .getAdminOrgInfo(Lists.newArrayList(ruleMatchAdminOrgParam));
            ruleMatchContext.setRuleMatchAdminOrgInfos(adminOrgInfo);
        }
        // 加入自定义代码扩展
        WTCPluginProxy<ISchemeMatchExtPlugin> pluginProxy = WTCPluginProxyFactory.create(
            ISchemeMatchExtPlugin.class, "kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchExtPlugin");
        boolean hasPlugin = pluginProxy.hasPlugin();
        if (hasPlugin) {
            // With a plugin, each file keeps its full list of matched scheme ids, and
            // WTCBrmSceneHelper with the plugin returns the final id per file.
            Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<Long, Map<String, String>> entry : sceneDataMap.entrySet()) {
                resultMap.put(entry.getKey(), getSchemeIdListWithWorkspace(entry.getValue(), allMobileScheme,
                    ruleMatchContext));
            }
            return WTCBrmSceneHelper.matchSchemeExt(pluginProxy, resultMap, "wtc_scene_mobilescheme",
                allMobileScheme);
        } else {
            // Without a plugin, each file maps to the single id from getFisrtMatched.
            Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<Long, Map<String, String>> entry : sceneDataMap.entrySet()) {
                resultMap.put(entry.getKey(), getSchemeIdWithWorkspace(entry.getValue(), allMobileScheme,
                    ruleMatchContext));
            }
            return resultMap;
        }
    }

    /**
     * Flattens one file into string ids under short keys; transAttFileDyToMatchMap later renames
     * those keys to condition paths.
     */
    public static Map<String, String> getAttFileMatchSchemeMap(DynamicObject fileDy) {
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
        // 档案ID
        resultMap.put("id", fileDy.getString("id"));
        resultMap.put("boid", fileDy.getString("boid"));
        // 所属行政组织
        resultMap.put("affiliateadminorg", String.valueOf(fileDy.getLong("affiliateadminorg.id")));
        // 业务线
        if (fileDy.containsProperty("dependency.id")) {
            resultMap.put("dependency", String.valueOf(fileDy.getLong("dependency.id")));
        } else if (fileDy.containsProperty("dependency")) {
            resultMap.put("dependency", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(fileDy, "dependency")));
        }
        // 人员组
        resultMap.put("empgroup", String.valueOf(fileDy.getLong("empgroup.id")));
        // 地点
        resultMap.put("workplace", String.valueOf(fileDy.getLong("workplace.id")));
        // 业务组织
        resultMap.put("org", String.valueOf(fileDy.getLong("org.id")));
        // 行政组织
        resultMap.put("adminorg", String.valueOf(fileDy.getLong("adminorg.id")));
        return resultMap;
    }

    /**
     * Judges one file against every scheme and returns the first match reported by the judge
     * result.
     */
    public static long getSchemeIdWithWorkspace(Map<String, String> attFiles,
        LinkedHashMap<Long, String> allMobileScheme, RuleMatchContext ruleMatchContext) {
        JudgeResult judgeResult = JudgeConditionV2Service.judgeByData(allMobileScheme,
            transAttFileDyToMatchMap(attFiles), ruleMatchContext);
        return judgeResult.getFisrtMatched();
    }

    /**
     * Same judgment as getSchemeIdWithWorkspace, but returns every matched scheme id so a plugin
     * can choose.
     */
    public static List<Long> getSchemeIdListWithWorkspace(Map<String, String> attFiles,
        LinkedHashMap<Long, String> allMobileScheme, RuleMatchContext ruleMatchContext) {
        JudgeResult judgeResult = JudgeConditionV2Service.judgeByData(allMobileScheme,
            transAttFileDyToMatchMap(attFiles), ruleMatchContext);
        return judgeResult.getMatchedList();
    }

    /**
     * Only the six condition fields are passed on; "id" and "boid" are dropped. An empty input
     * returns an immutable empty map.
     */
    public static Map<String, Object> transAttFileDyToMatchMap(Map<String, String> attFiles) {
        Map<String, Object> mobileSchemeMap = new HashMap<>(16);
        if (WTCCollections.isEmpty(attFiles)) {
            return Collections.emptyMap();
        }
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.workplace.id", attFiles.get("workplace"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.affiliateadminorg.id", attFiles.get("affiliateadminorg"));
        // 人员组
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.empgroup.id", attFiles.get("empgroup"));
        // 业务线
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.dependency.id", attFiles.get("dependency"));
        // 业务组织
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.org.id", attFiles.get("org"));
        // 行政组织
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.adminorg.id", attFiles.get("adminorg"));
        return mobileSchemeMap;
    }

}
