// Stand-in for the platform: a validator run for a business rule library, sharing its values with
// the library's other validators through the business validation context.
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {

    private final DynamicObject bizRuleLibrary;
    private final BizValidateContext bizValidateContext;

    protected AbstractHRBizRuleBaseValidator(DynamicObject bizRuleLibrary, BizValidateContext bizValidateContext) {
        this.bizRuleLibrary = bizRuleLibrary;
        this.bizValidateContext = bizValidateContext;
    }

    public DynamicObject getBizRuleLibrary() {
        return bizRuleLibrary;
    }

    public BizValidateContext getBizValidateContext() {
        return bizValidateContext;
    }
}
