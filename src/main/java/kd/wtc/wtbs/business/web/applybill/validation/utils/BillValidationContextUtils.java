/*
 * Moves bill validation parameters through the business-rule validation context.
 * initParamsToContext wraps an operator and a check type in a BillValidationContext stored under
 * the key billValidationContext. getBillValidationParams and getCustomParam read that entry back
 * and return null when the context or the entry is absent. getBizValidateContext finds the context
 * to use, so a caller obtains it first and then stores or reads parameters on it.
 */
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationContext;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;

/**
 * <p>
 * 申请单校验的上下文获取工具
 */
public class BillValidationContextUtils {

    /**
     * 获取业务规则校验器的上下文，如果没找到，则返回一个新的上下文
     *
     * @param args 验证事件
     * @return 业务规则校验器的上下文
     */
    public static BizValidateContext getBizValidateContext(AddValidatorsEventArgs args) {
        List<AbstractValidator> validators = args.getValidators();
        BizValidateContext bizValidateContext = null;
        for (AbstractValidator abstractValidator : validators) {
            // Only business-rule validators with a rule library count; the first such validator's
            // context is used and later ones are ignored.
            if (!(abstractValidator instanceof AbstractHRBizRuleBaseValidator)) {
                continue;
            }
            AbstractHRBizRuleBaseValidator bizRuleBaseValidator = (AbstractHRBizRuleBaseValidator) abstractValidator;
            DynamicObject bizRuleLibrary = bizRuleBaseValidator.getBizRuleLibrary();
            if (bizRuleLibrary == null) {
                continue;
            }
            bizValidateContext = bizRuleBaseValidator.getBizValidateContext();
            break;
        }
        if (bizValidateContext == null) {
            // The fresh context is not stored on any validator here, so values put into it stay
            // with the caller.
            bizValidateContext = new BizValidateContext();
        }
        return bizValidateContext;
    }

    /**
     * 获取单据校验的参数
     *
     * @param bizValidateContext 业务规则校验的上下文
     * @return 单据校验的参数
     */
    public static BillValidationParams getBillValidationParams(BizValidateContext bizValidateContext) {
        if(bizValidateContext == null){
            return null;
        }
        BillValidationContext billValidationContext = (BillValidationContext) bizValidateContext.getValue("billValidationContext");
        if(billValidationContext == null){
            return null;
        }
        BillValidationParams params = billValidationContext.getParams();
        if(params == null){
            // An entry without params yields a BillValidationParams built from two nulls, while a
            // missing entry yields null, so callers must handle both outcomes.
            return new BillValidationParams(null, null);
        }
        return params;
    }

    /**
     * 将考勤申请类型不同的常用参数 放进上下文
     * @param bizValidateContext 验证上下文
     * @param check 当前申请单
     * @param checkEnum 申请单的类型
     */
    public static void initParamsToContext(BizValidateContext bizValidateContext, WtcAbstractUnityBillOperator check,
                                           ApplyBillCheckEnum checkEnum){

        if(bizValidateContext != null){
            BillValidationParams billValidationParams = new BillValidationParams(check, checkEnum);
            BillValidationContext billValidationContext = new BillValidationContext();
            billValidationContext.setParams(billValidationParams);
            // This replaces any earlier entry under the same key, so custom params held by a
            // previous BillValidationContext are dropped.
            bizValidateContext.put("billValidationContext", billValidationContext);
        }
    }

    /**
     * 获取自定义参数
     * @param bizValidateContext 上下文
     * @param key key值
     * @param <T> 变量返回值
     * @return 返回值
     */
    public static <T> T getCustomParam(BizValidateContext bizValidateContext, String key) {
        if(bizValidateContext == null){
            return null;
        }

        BillValidationContext billValidationContext = (BillValidationContext) bizValidateContext.getValue("billValidationContext");
        if(billValidationContext == null){
            return null;
        }

        // The cast is unchecked, so a value of another type fails with ClassCastException where
        // the caller assigns the result; an absent key gives null.
        return (T) billValidationContext.getCustomParams().get(key);
    }
}
