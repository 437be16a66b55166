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
     * @param billRuleEngineList 单据规则引擎参数
     * @return 返回规则引擎出参
     */
    List<PlanRuleEngineOutParam> batchCallRuleEngine(PlanSceneEnum planSceneEnum, List<PlanRuleEngineInParam> billRuleEngineList);

    /**
     * 从规则引擎出参中获取相关规则
     *
     * @param planPofParamList 规则引擎出参
     * @param personDy         人员
     * @param kssj             开始时间
     * @param employeeTypeDy   受雇类型
     * @return 返回规则对象
     */
    Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> planPofParamList, DynamicObject personDy, Date kssj, DynamicObject employeeTypeDy);
}
