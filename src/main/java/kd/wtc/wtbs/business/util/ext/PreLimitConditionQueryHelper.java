/*
 * Adapts an AttfileLimitScope to the PreLimitCondition interface so that scope data can be used
 * wherever a PreLimitCondition is expected. Each getter returns the matching scope getter's value
 * unchanged, with no conversion or defaulting.
 */
package kd.wtc.wtbs.business.util.ext;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.core.chain.PreLimitCondition;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

/**
 * 使用人员范围对象, 构造 PreLimitConditionQueryHelper
 */
public class PreLimitConditionQueryHelper implements PreLimitCondition {

    private final AttfileLimitScope scope;

    /**
     * The scope is not checked for null. With a null scope, every getter throws
     * NullPointerException.
     */
    public PreLimitConditionQueryHelper(AttfileLimitScope scope) {
        this.scope = scope;
    }

    @Override
    public Long getGender() {
        return scope.getGender();
    }

    @Override
    public Integer getAge() {
        return scope.getAge();
    }

    @Override
    public Date getBeginServiceDate() {
        return scope.getBeginservicedate();
    }

    @Override
    public Date getEntryDate() {
        return scope.getEntrydate();
    }

    @Override
    public Date getRegularDate() {
        return scope.getRegulardate();
    }

    @Override
    public Long getLaborRelStatus() {
        return scope.getLaborrelstatus();
    }

    @Override
    public Long getJobLevel() {
        return scope.getJoblevel();
    }

    @Override
    public Long getJobGrade() {
        return scope.getJobgrade();
    }

    @Override
    public Long getObSeq() {
        return scope.getObseq();
    }

    @Override
    public Long getWorkPlace() {
        return scope.getWorkplace();
    }
}
