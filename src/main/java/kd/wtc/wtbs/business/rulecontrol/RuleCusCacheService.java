/*
 * Keeps the per-page state of rule controls as strings in the view's page cache: the scene
 * configuration list, and per control key the rule id, expression, replacement map, operators,
 * logic groups, page state and init flag. initSceneUseCfg loads the configurations for the form
 * entity, switches on the custom path where no usable platform rule control exists, persists those
 * switches and caches the list. getRuleControlCfgInfo then picks one configuration per control by
 * cached rule id, then creation org on add, then an org-less default, and caches the chosen scene
 * id. Getters return empty collections when nothing is cached.
 */
package kd.wtc.wtbs.business.rulecontrol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 规则管控组件缓存设置
 *
 *
 */
@SuppressWarnings("unchecked")
public class RuleCusCacheService implements RuleCusControlConstants {

	private static final Log LOG = LogFactory.getLog(RuleCusCacheService.class);

	/**
	 * Gets cache key.
	 *
	 * @param args the args
	 * @return the cache key
	 */
	public static String getCacheKey(String... args) {
		// Joins the parts with underscores, e.g. ("inited", "k") gives "inited_k"; a prefix that
		// already ends in an underscore, such as "conditionRuleId_", gives "conditionRuleId__k".
		return WTCStringUtils.join(Lists.newArrayList(args), "_");
	}

	/**
	 * Cache rule control cfg info.
	 *
	 * @param view     the view
	 * @param cfgInfos the cfg infos
	 */
	public static void cacheSceneUseCfg(IFormView view, List<RuleControlCfgInfo> cfgInfos) {
		// A null or empty list is not written, so a list cached earlier stays in place.
		if (CollectionUtils.isNotEmpty(cfgInfos)) {
			view.getPageCache().put("configItemArgs", SerializationUtils.toJsonString(cfgInfos));
		}
	}

	/**
	 * 获取开关配置列表
	 *
	 * @param view the view
	 * @return the rule control cfg info
	 */
	public static List<RuleControlCfgInfo> getSceneUseCfg(IFormView view) {
		String cfgInfoStr = view.getPageCache().get("configItemArgs");
		if (HRStringUtils.isNotEmpty(cfgInfoStr)) {
			// Deserialized on every call, so edits to the returned objects are not written back to
			// the cache.
			return SerializationUtils.fromJsonStringToList(cfgInfoStr, RuleControlCfgInfo.class);
		} else {
            return Collections.emptyList();
        }
	}

	/**
	 * 获取单据类型对应的开关配置
	 *
	 * @param view the view
	 * @return 规则管控配置项 scene usecfg
	 */
	public static RuleControlCfgInfo getSceneUseCfgByKey(IFormView view, String wtcControlKey) {
		List<RuleControlCfgInfo> sceneUseCfg = getSceneUseCfg(view);
		// The cached rule id is null when nothing has been cached for this key, and the first
		// matching stage then matches nothing.
		String conditionRuleId = RuleCusCacheService.getConditionRuleId(view, wtcControlKey);
		return getRuleControlCfgInfo(view, wtcControlKey, conditionRuleId, sceneUseCfg);
	}

	/**
	 * 匹配应用到表单的管控组件配置
	 *
	 * @param view         the view
	 * @param wtcControlKey the wtc key
	 * @param ruleId       the rule id
	 * @param sceneUseCfg  全部的规则配置
	 * @return 规则管控配置项 rule control cfg info
	 */
	public static RuleControlCfgInfo getRuleControlCfgInfo(IFormView view, String wtcControlKey, String ruleId,
                                                            List<RuleControlCfgInfo> sceneUseCfg) {
		RuleControlCfgInfo cfgInfo = null;
		Optional<RuleControlCfgInfo> first;
		// 主要用于编辑场景，能够准确匹配当前单据使用的配置
		List<RuleControlCfgInfo> filterList =
                sceneUseCfg.stream().filter(item -> wtcControlKey.equals(item.getWtcControlNumber())).collect(Collectors.toList());
		// First stage, by rule id: a cached id "1001" selects the config whose sceneId is 1001.
		// Only configs for this control key are considered, and with none the result is null.
		first = filterList.stream().filter(item -> WTCStringUtils.isNotEmpty(ruleId)
                && WTCStringUtils.equals(ruleId, String.valueOf(item.getSceneId()))).findFirst();
		if (first.isPresent()) {
			cfgInfo = first.get();
			// Every match caches its scene id, so later lookups on the same page resolve in this
			// first stage until setValue caches a different id from a new expression.
			RuleCusCacheService.cacheConditionRuleId(view, wtcControlKey, String.valueOf(cfgInfo.getSceneId()));
			if (LOG.isDebugEnabled()) {
				LOG.debug("getRuleControlCfgInfo: ruleConditionId matched, pageId = {}, controlKey={}, sceneId = {}",
                        view.getPageId(), wtcControlKey, cfgInfo.getSceneId());
			}
			return cfgInfo;
		}

		// 新增时，找到场景适用组织范围内且启用的配置
		long createOrgId = RuleCusControlHelper.getCreateOrgId(view);
		// Second stage, only while adding a new record: a config whose apply orgs contain the
		// creation org and whose rule enable value is "1".
		first = filterList.stream().filter(item -> WTCCollections.isNotEmpty(item.getApplyOrgIds())
                && item.getApplyOrgIds().contains(createOrgId)
                && WTCStringUtils.equals("1", item.getRuleEnable())
                && RuleCusControlHelper.isAddNewOperation(view)).findFirst();
		if (first.isPresent()) {
			cfgInfo = first.get();
			RuleCusCacheService.cacheConditionRuleId(view, wtcControlKey, String.valueOf(cfgInfo.getSceneId()));
			if (LOG.isDebugEnabled()) {
				LOG.debug("getRuleControlCfgInfo: appOrg matched, pageId = {}, controlKey={}, sceneId = {}, orgId = {}",
                        view.getPageId(), wtcControlKey, cfgInfo.getSceneId(), createOrgId);
			}
			return cfgInfo;
		}
		// 找到没有适用组织的场景配置，作为系统默认配置
		first = filterList.stream().filter(item -> WTCCollections.isEmpty(item.getApplyOrgIds())).findFirst();
		if (first.isPresent()) {
			cfgInfo = first.get();
			RuleCusCacheService.cacheConditionRuleId(view, wtcControlKey, String.valueOf(cfgInfo.getSceneId()));
			if (LOG.isDebugEnabled()) {
				LOG.debug("getRuleControlCfgInfo: sysPreset matched, pageId = {}, controlKey={}, sceneId = {}, orgId = {}",
						view.getPageId(), wtcControlKey, cfgInfo.getSceneId(), createOrgId);
			}
		}

		// Null when no stage matches; callers then do nothing.
		return cfgInfo;
	}

	/**
	 * 缓存规则表达式中的规则Id
	 *
	 * @param view      the view
	 * @param express   规则表达式
	 */
	public static void cacheConditionRuleIdByExpression(IFormView view, String controlKey, String express) {
		// When the helper returns null or no rule id, an empty string is stored, overwriting any
		// id cached earlier for this key.
		AccessDto accessDto = RuleCusControlHelper.getRuleConditionInfo(express);
		String conditionRuleId = (null != accessDto && WTCStringUtils.isNotEmpty(accessDto.getConditionRuleId()))
				? accessDto.getConditionRuleId() : "";
		String cacheKey = getCacheKey("conditionRuleId_", controlKey);
		view.getPageCache().put(cacheKey, conditionRuleId);
	}

	/**
	 * 缓存规则条件Id
	 *
	 * @param view      the view
	 * @param ruleId      规则条件id
	 */
	public static void cacheConditionRuleId(IFormView view, String controlKey, String ruleId) {
		String cacheKey = RuleCusCacheService.getCacheKey("conditionRuleId_", controlKey);
		view.getPageCache().put(cacheKey, ruleId);
	}

	/**
	 * 获取规则条件ID
	 *
	 * @param view the view
	 * @return rule id
	 */
	public static String getConditionRuleId(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("conditionRuleId_", controlKey);
		return view.getPageCache().get(cacheKey);
	}

	/**
	 * 缓存控件的值
	 *
	 * @param view      the view
	 * @param express   管控组件的表达式值
	 */
	public static void cacheControlValue(IFormView view, String controlKey, String express) {
		String cacheKey = getCacheKey("expressValue_", controlKey);
		view.getPageCache().put(cacheKey, express);
	}

	/**
	 * 获取控件的值，动态更新表达式值中的规则Id
	 *
	 * @param view the view
	 * @return control value
	 */
	public static String getControlValue(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("expressValue_", controlKey);
		String express = view.getPageCache().get(cacheKey);
		if (WTCStringUtils.isEmpty(express)) {
            return express;
        }
		JSONObject jsObj = JSON.parseObject(express);
		// The stored expression must be a JSON object; its conditionRuleId is replaced by the
		// currently cached id, which can differ from the stored one after a config match re-cached
		// a scene id, and is null when none is cached.
		jsObj.put("conditionRuleId", getConditionRuleId(view, controlKey));
		return jsObj.toJSONString();
	}

	/**
	 * 缓存动态替换文本
	 *
	 * @param view       the view
	 * @param replaceMap 替换文本映射map：key：标准字段， value：自定义字段
	 */
	public static void cacheReplaceText(IFormView view, String controlKey, Map<String, String> replaceMap) {
		String cacheKey = getCacheKey("replaceText_", controlKey);
		// A null or empty map is ignored, leaving any earlier map cached.
		if (replaceMap == null || replaceMap.size() <= 0) {
            return;
        }
		String replaceText = SerializationUtils.toJsonString(replaceMap);
		view.getPageCache().put(cacheKey, replaceText);
	}

	/**
	 * Gets replace text.
	 *
	 * @param view the view
	 * @return the replace text
	 */
	public static Map<String, String> getReplaceText(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("replaceText_", controlKey);
		String replaceText = view.getPageCache().get(cacheKey);
		if (HRStringUtils.isNotEmpty(replaceText)) {
			// The raw map comes straight from JSON with no type check of its entries.
			return SerializationUtils.fromJsonString(replaceText, Map.class);
		} else {
            return Collections.emptyMap();
        }
	}


	/**
	 * 缓存自定义字段的逻辑操作符
	 *
	 * @param view      the view
	 * @param operators 自定义字段的逻辑操作符，key：字段唯一编码，value：操作符列表
	 */
	public static void cacheCusComparisonOperators(IFormView view, String controlKey,
			Map<String, List<Map<String, String>>> operators) {
		if (operators == null || operators.size() <= 0) {
            return;
        }
		String operatorStr = SerializationUtils.toJsonString(operators);
		if (HRStringUtils.isNotEmpty(operatorStr)) {
			String cacheKey = getCacheKey("comparisonOperators_", controlKey);
			view.getPageCache().put(cacheKey, operatorStr);
		}
	}

	/**
	 * 获取自定义字段的逻辑操作符
	 *
	 * @param view the view
	 */
	public static Map<String, List<Map<String, String>>> getCusComparisonOperators(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("comparisonOperators_", controlKey);
		String operators = view.getPageCache().get(cacheKey);
		if (HRStringUtils.isNotEmpty(operators)) {
			return SerializationUtils.fromJsonString(operators, Map.class);
		} else {
            return Collections.emptyMap();
        }
	}

	/**
	 * 动态替换文本
	 *
	 * @param view        the view
	 * @param expressValue 待替换文本
	 * @return string string
	 */
	public static String replaceText(IFormView view, String controlKey, String expressValue) {
		// Null or empty text is returned unchanged.
		if (HRStringUtils.isEmpty(expressValue) ) {
            return expressValue;
		}
		Map<String, String> replaceMap = RuleCusCacheService.getReplaceText(view, controlKey);
		if (replaceMap != null && replaceMap.size() > 0) {
			// 没有替换过的才去替换
			for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
				// An entry is skipped when the text already contains its replacement, so repeated
				// calls do not replace twice: with map {a: ab}, "a" becomes "ab", and a second
				// call leaves "ab" unchanged. Because entries see earlier results, the map's
				// iteration order can change the output.
				if (!expressValue.contains(entry.getValue())) {
					expressValue = expressValue.replace(entry.getKey(), entry.getValue());
				}
			}
		}
		return expressValue;
	}

	/**
	 * 缓存显示日期的控件key
	 *
	 * @param view the view
	 */
	public static void cacheShowDateControlKey(IFormView view, String controlKey) {
		// A single page-wide key, not per control, so the last caller wins.
		String cacheKey = "cusRuleControlKey";
		view.getPageCache().put(cacheKey, controlKey);
	}

	/**
	 * 获取显示日期的控件key
	 *
	 * @param view the view
	 */
	public static String getShowDateControlKey(IFormView view) {
		String cacheKey = "cusRuleControlKey";
		return view.getPageCache().get(cacheKey);
	}


	/**
	 * 缓存自定义管控控件的初始化状态
	 *
	 * @param view the view
	 */
	public static void cacheInitStatus(IFormView view, String controlKey, boolean isInited) {
		// Stored as "true" or "false"; a missing entry reads as false in isInited.
		String cacheKey = getCacheKey("inited", controlKey);
		view.getPageCache().put(cacheKey, String.valueOf(isInited));
	}

	/**
	 * 管控初始化状态
	 *
	 * @param view the view
	 * @return boolean boolean
	 */
	public static boolean isInited(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("inited", controlKey);
		String initStatus = view.getPageCache().get(cacheKey);
		return Boolean.parseBoolean(initStatus);
	}

	/**
	 * 缓存开关配置初始化状态
	 *
	 * @param view the view
	 */
	public static void cacheUseCfgInitStatus(IFormView view, boolean isInited) {
		// A page-wide flag shared by all control keys.
		String cacheKey = "scene_usecfg_init";
		view.getPageCache().put(cacheKey, String.valueOf(isInited));
	}

	/**
	 * 配置是否已经初始化
	 *
	 * @param view the view
	 * @return boolean boolean
	 */
	public static boolean isUseCfgInited(IFormView view) {
		String cacheKey = "scene_usecfg_init";
		String initStatus = view.getPageCache().get(cacheKey);
		return Boolean.parseBoolean(initStatus);
	}

	/**
	 * 缓存页面状态
	 *
	 * @param view the view
	 */
	public static void cachePageState(IFormView view, String controlKey, String pageState) {
		String cacheKey = getCacheKey("pageState", controlKey);
		view.getPageCache().put(cacheKey, pageState);
	}

	/**
	 * 获取页面状态
	 *
	 * @param view the view
	 */
	public static String getPageState(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("pageState", controlKey);
		return view.getPageCache().get(cacheKey);
	}

	/**
	 * 初始化单据类型的第三方项的使用配置
	 *
	 * @param view the view
	 */
	public static void initSceneUseCfg(IFormView view) {
		String entityId = view.getEntityId();
		// The list comes from the helper for the form's entity id.
		List<RuleControlCfgInfo> ruleControlCfgInfos = RuleCusControlHelper.getRuleControlCfgInfo(entityId);
		Set<Long> needUpdateUseCfgEnableIds = Sets.newHashSetWithExpectedSize(ruleControlCfgInfos.size());
		for (RuleControlCfgInfo cfgInfo : ruleControlCfgInfos) {
			// Only disabled configs are examined; enabled ones are kept as loaded.
			if (!cfgInfo.isEnable()) {
				// 没配置规则控件、配置的不是规则控件或元数据未扩展时，启用自定义管控
				String hrControlNumber = cfgInfo.getHrControlNumber();
				// The custom path is forced on when no control number is set, when the named
				// control is absent or not a RuleControl, or when the entity metadata is not
				// extended.
				if (HRStringUtils.isNotEmpty(hrControlNumber)) {
					Control control = view.getControl(hrControlNumber);
					if (!(control instanceof RuleControl)) {
						needUpdateUseCfgEnableIds.add(cfgInfo.getId());
						cfgInfo.setEnable(true);
					} else {
						// Evaluated again for each disabled config that names a RuleControl.
						boolean isExpand = WTCDynamicObjectUtils.metaEntityIsExpand(entityId);
						if (!isExpand) {
							needUpdateUseCfgEnableIds.add(cfgInfo.getId());
							cfgInfo.setEnable(true);
						}
					}
				} else {
					needUpdateUseCfgEnableIds.add(cfgInfo.getId());
					cfgInfo.setEnable(true);
				}
			}
		}

		// The list is cached after the flags change, so the cache holds the enabled state; the ids
		// are then persisted and the init flag is set last, even when the list is empty and
		// nothing was cached.
		cacheSceneUseCfg(view, ruleControlCfgInfos);
		RuleCusControlHelper.updateUseCfgEnable(needUpdateUseCfgEnableIds);
		RuleCusCacheService.cacheUseCfgInitStatus(view, true);
	}

	/**
	 * 自定义组件要传递适用指定逻辑分组
	 */
	public static void cacheCusAssignLogicType(IFormView view, String controlKey, List<String> logicTypeList) {
		if (WTCCollections.isNotEmpty(logicTypeList)) {
			String cacheKey = getCacheKey("cusAssignLogicType", controlKey);
			IPageCache pageCache = view.getPageCache();
			String loginTypes = JSON.toJSONString(logicTypeList);
			pageCache.put(cacheKey, loginTypes);
		}
	}

	/**
	 * 获取自定义组件要传递适用指定逻辑分组
	 */
	public static List<String> getCusAssignLogicType(IFormView view, String controlKey) {
		String cacheKey = getCacheKey("cusAssignLogicType", controlKey);
		IPageCache pageCache = view.getPageCache();
		String logicTypes = pageCache.get(cacheKey);
		if (HRStringUtils.isNotEmpty(logicTypes)) {
			return JSON.parseArray(logicTypes, String.class);
		} else {
            return Collections.emptyList();
        }
	}

	/**
	 * 缓存使用了规则管控的所有组件key
	 */
	public static void cacheAllControlKey(IFormView view, String wtcKey) {
		IPageCache pageCache = view.getPageCache();
		List<String> keys;
		String key = pageCache.get("allRuleControlKey");
		if (WTCStringUtils.isNotEmpty(key)) {
			keys = JSON.parseArray(key, String.class);
			// New keys are appended and duplicates dropped while keeping first-seen order, e.g.
			// ["a","b"] plus "a" stays ["a","b"].
			keys.add(wtcKey);
		} else {
			keys = new ArrayList<>(10);
			keys.add(wtcKey);
		}

		List<String> collect = keys.stream().distinct().collect(Collectors.toList());
		pageCache.put("allRuleControlKey", JSON.toJSONString(collect));
	}

	/**
	 * 获取所有使用规则管控的组件key
	 */
	public static List<String> getAllControlKey(IFormView view) {
		IPageCache pageCache = view.getPageCache();
		String key = pageCache.get("allRuleControlKey");
		if (WTCStringUtils.isNotEmpty(key)) {
			return JSON.parseArray(key, String.class);
		} else {
            return Collections.emptyList();
        }
	}
}
