/*
 * Binds one control key to a form view and sends condition expression, date and page state reads
 * and writes either to the custom control or to the platform TargetCondition control. The enable
 * flag of the scene configuration matched for the key decides which path is taken. All state lives
 * in the view's page cache through RuleCusCacheService, so setView must be called before any other
 * method. setView also loads the scene configurations once per page and registers the key.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 规则组件覆写服务
 *
 *
 */
public class RuleConditionService implements RuleCusControlConstants {

	/**
	 * Null until setView is called, and every other method reads the page cache through it.
	 */
	private IFormView view;
	/**
	 * 管控组件的唯一标记key
	 */
	private String wtcKey;

	/**
	 * Gets instance.
	 *
	 * @param wtcKey the wtc key
	 * @return the instance
	 */
	public static RuleConditionService getInstance(String wtcKey) {
		// Each call builds a new instance; instances with the same key on the same view share the
		// cached values because nothing is kept in fields besides the view and key.
		return new RuleConditionService(wtcKey);
	}

	/**
	 * Sets view.
	 *
	 * @param view the view
	 * @return the condition service
	 */
	public RuleConditionService setView(IFormView view) {
		this.view = view;
		// Scene configurations are loaded once per page: initSceneUseCfg stores a page-wide flag,
		// so later setView calls, even for other keys, skip the reload.
		boolean useCfgInited = RuleCusCacheService.isUseCfgInited(view);
		if (!useCfgInited) {
			RuleCusCacheService.initSceneUseCfg(view);
		}
		// Adds the key to the page-wide list of rule control keys, which drops duplicates.
		RuleCusCacheService.cacheAllControlKey(view, wtcKey);
		return this;
	}

	private RuleConditionService(String wtcKey) {
		this.wtcKey = wtcKey;
	}

	/**
	 * Sets value.
	 *
	 * @param express the express
	 */
	public void setValue(String express) {
		// The rule id is cached before the config lookup because getSceneUseCfgByKey first matches
		// configs by this cached id. An expression without a rule id caches an empty string, so
		// matching falls back to the org or default stages.
		RuleCusCacheService.cacheConditionRuleIdByExpression(view, wtcKey, express);
		RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
		if (sceneUseCfg == null) {
            return;
        }
		if (sceneUseCfg.isEnable()) {
			// 执行管控覆写操作
			boolean inited = RuleCusCacheService.isInited(view, wtcKey);
			// Field names are rewritten with the cached replacement map before being pushed or
			// cached, so the cached value holds the replaced text.
			express = RuleCusCacheService.replaceText(view, wtcKey, express);
			// Before the custom control reports itself inited, only the cached value is updated.
			// Afterwards the value is pushed to the control, and an empty expression also sends
			// clearAll.
			if (inited) {
				RuleCusControlService.updateControlData(view, sceneUseCfg.getWtcControlNumber(), "value", express);
				if (WTCStringUtils.isEmpty(express)) {
					RuleCusControlService.updateControlData(view, sceneUseCfg.getWtcControlNumber(), "clearAll", true);
				}
			}
			// 缓存最新值
			RuleCusCacheService.cacheControlValue(view, wtcKey, express);
		} else {
            // With the custom path disabled, the platform control gets the expression unreplaced;
            // a blank control number or a missing control leaves nothing changed.
            if (HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = (TargetCondition) view.getControl(sceneUseCfg.getHrControlNumber());
                if (null != targetCondition) {
                    targetCondition.setValue(express);
                    if (WTCStringUtils.isEmpty(express)) {
                        targetCondition.clearAll();
                    }
                }
            }
		}
	}

	/**
	 * 获取值
	 *
	 * @return value value
	 */
	public String getValue() {
		RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
		// An empty string is returned when no config matches or the platform control cannot be
		// found.
		String express = "";
		if (sceneUseCfg == null) {
            return express;
        }
		if (sceneUseCfg.isEnable()) {
			// The cached expression is returned with its conditionRuleId overwritten by the rule
			// id currently cached for the key.
			express = RuleCusCacheService.getControlValue(view, wtcKey);
		} else {
            if (HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = (TargetCondition) view.getControl(sceneUseCfg.getHrControlNumber());
                if (null != targetCondition) {
                    express = targetCondition.getValue();
                }
            }
		}

		return express;
	}

	/**
	 * 设置替换文本
	 *
	 * @param replaceMap key：标准字段， value：自定义字段
	 */
	public void setReplaceText(Map<String, String> replaceMap) {
		RuleCusCacheService.cacheReplaceText(view, wtcKey, replaceMap);
	}

	/**
	 * 设置自定义字段的逻辑操作符
	 *
	 * @param operators 逻辑操作符，key：字段唯一编码，value：操作符列表
	 */
	public void setCusComparisonOperators(Map<String, List<Map<String, String>>> operators) {
		RuleCusCacheService.cacheCusComparisonOperators(view, wtcKey, operators);
	}

	/**
	 * 设置日期
	 *
	 * @param date 日期
	 */
	public void setDate(String date) {
		RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
		if (sceneUseCfg == null) {
            return;
        }
		if (sceneUseCfg.isEnable()) {
			// Sent to the custom control without checking its init status, unlike setPageState.
			RuleCusControlService.updateControlData(view, sceneUseCfg.getWtcControlNumber(), "date", date);
		} else {
            if (HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = (TargetCondition) view.getControl(sceneUseCfg.getHrControlNumber());
                if (null != targetCondition) {
                    targetCondition.setDate(date);
                }
            }
		}
	}

	/**
	 * 设置页面状态
	 *
	 * @param pageState 页面状态
	 */
	public void setPageState(String pageState) {
		RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
		if (sceneUseCfg == null) {
            return;
        }
		if (sceneUseCfg.isEnable()) {
			// Upper-cased with the root locale only on the custom path; the platform control
			// receives the state as given.
			pageState = pageState.toUpperCase(Locale.ROOT);
			boolean inited = RuleCusCacheService.isInited(view, wtcKey);
			// Before init the state is only stored in the page cache under the config's wtc
			// control number; once inited it is pushed to the control directly.
			if (!inited) {
				RuleCusCacheService.cachePageState(view, sceneUseCfg.getWtcControlNumber(),
						pageState);
			} else {
				RuleCusControlService.updateControlData(view, sceneUseCfg.getWtcControlNumber(), "pageState", pageState);
			}
		} else {
            if (HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = (TargetCondition) view.getControl(sceneUseCfg.getHrControlNumber());
                if (null != targetCondition) {
                    targetCondition.setPageState(pageState);
                }
            }
		}
	}

	/**
	 * 自定义组件要传递适用指定逻辑分组
	 */
	public void setCusAssignLogicType(List<String> logicTypes) {
		RuleCusCacheService.cacheCusAssignLogicType(view, wtcKey, logicTypes);
	}

	/**
	 * 清空
	 */
	public void clear() {
		// Clearing sets an empty expression, which also caches an empty rule id and, for an inited
		// custom control, sends clearAll.
		setValue("");
	}

}
