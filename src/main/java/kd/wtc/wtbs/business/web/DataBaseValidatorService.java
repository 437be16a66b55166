/*
 * Validates code and attendance-card strings and returns a localized error message, or null when
 * the value is acceptable. Callers treat null as valid.
 */
package kd.wtc.wtbs.business.web;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

public class DataBaseValidatorService {
    /**
     * 校验编码的合法性
     *
     * @return 异常校验信息
     */
    public static String checkNumber(String number) {
        // The underscore check runs before the length check, so only the first failure is
        // reported. A null number throws NullPointerException.
        String message = null;
        if (number.startsWith("_") || number.endsWith("_")) {
            message = ResManager.loadKDString("编码不能以“_”开头或结尾。", "DataBaseValidatorService_0", "wtc-wtbs-business");
            return message;
        }
        if (number.length() > 50) {
            message = ResManager.loadKDString("编码长度不能大于50。", "DataBaseValidatorService_1", "wtc-wtbs-business");
            return message;
        }
        return null;
    }

    /**
     * 校验考勤卡号的合法性
     *
     * @return 异常校验信息
     */
    public static String checkCard(String card, Boolean cardIsMustInput) {
        String message = null;
        if (HRStringUtils.isEmpty(card)) {
            // An empty card is an error only when input is required. A null cardIsMustInput throws
            // NullPointerException when it is unboxed.
            if (cardIsMustInput) {
                message = ResManager.loadKDString("请正确填写“考勤卡号”。", "DataBaseValidatorService_2", "wtc-wtbs-business");
                return message;
            }
            return null;
        }
        // Up to 100 characters are accepted, so 100 passes and 101 is rejected.
        if (card.length() > 100) {
            message = ResManager.loadKDString("卡号长度不得超过100。", "DataBaseValidatorService_3", "wtc-wtbs-business");
            return message;
        }
        return null;
    }

}
