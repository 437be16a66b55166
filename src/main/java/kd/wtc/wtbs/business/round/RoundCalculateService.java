/*
 * Wraps the rounding done by the singleton RoundCalCulateServiceImpl into a three-entry result map
 * for outside callers, either by area id or by an explicit RoundWrapper rule. Both overloads
 * always report a TRUE status and an empty message, and any exception thrown by the implementation
 * passes straight to the caller rather than being turned into a failure status.
 */
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

/**
 * @description: 外部调用统一入口
 */
public class RoundCalculateService {

    // 定义常量
    private static final String ROUND_RESULTSTATUS = "resultStatus";
    private static final String ROUND_RESULTMSG = "resultMsg";
    private static final String ROUND_RESULTVALUE = "resultValue";

    /**
     * 进行圆整计算
     *
     * @param areaId   id
     * @param oriValue 源值
     * @return 圆整结果
     */
    public static Map<String, Object> roundCalculate(Long areaId, BigDecimal oriValue) {

        RoundCalCulateServiceImpl roundCalculateService = RoundCalCulateServiceImpl.getInstance();

        // Whatever the implementation returns, null included, is stored unchecked under
        // resultValue.
        BigDecimal roundResult = roundCalculateService.roundCalculate(areaId, oriValue);

        // Capacity 3 fits the three keys put below; the other overload uses the default capacity
        // and holds the same entries.
        Map<String, Object> resultMap = new HashMap<>(3);
        resultMap.put(ROUND_RESULTSTATUS, Boolean.TRUE);
        resultMap.put(ROUND_RESULTMSG, "");
        resultMap.put(ROUND_RESULTVALUE, roundResult);

        return resultMap;
    }

    /**
     * 根据圆整规则进行圆整计算
     *
     * @param roundRule 圆整规则
     * @param oriValue  源值
     * @return 圆整结果
     */
    public static Map<String, Object> roundCalculate(RoundWrapper roundRule,BigDecimal oriValue){
        RoundCalCulateServiceImpl roundCalculateService = RoundCalCulateServiceImpl.getInstance();

        BigDecimal roundResult = roundCalculateService.roundCalculate(roundRule, oriValue);

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(ROUND_RESULTSTATUS, Boolean.TRUE);
        resultMap.put(ROUND_RESULTMSG, "");
        resultMap.put(ROUND_RESULTVALUE, roundResult);

        return resultMap;
    }

}
