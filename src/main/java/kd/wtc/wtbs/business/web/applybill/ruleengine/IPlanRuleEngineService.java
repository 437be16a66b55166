package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;

/**
 * 单据 - 规则引擎服务
 *
 */
public interface IPlanRuleEngineService {

    /**
     * 调用规则引擎
     *
     * @param planSceneEnum    单据规则引擎场景
     * @param inParamList      单据规则引擎参数
     * @return 返回规则引擎出参
     */
    List<PlanRuleEngineOutParam> batchCallRuleEngine(PlanSceneEnum planSceneEnum, List<PlanRuleEngineInParam> inParamList);

    /**
     * 从规则引擎出参中获取相关规则
     *
     * @param outParamList     规则引擎出参
     * @param planDy           方案
     * @param date             日期
     * @param attFileDy        考勤档案
     * @return 返回规则对象
     */
    Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> outParamList, DynamicObject planDy, Date date, DynamicObject attFileDy);
}
