/*
 * Puts on every duty day the version of the rule that the day's matched plan gives (so the plan
 * step must run first): BillRuleService resolves the rule through the plan's rule engine when the
 * plan has a policy and through the plan's rule field otherwise, and picks the rule version valid
 * on the day. A day without a plan, or whose rule has no version on that day, keeps no rule.
 * Lookups return date -> rule version in duty-info order.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;

public class UnifyEntryRuleService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        Map<BillDutyDateRuleInfo, UnifyBillDutyInfoResult> ruleInfos = new IdentityHashMap<>(16);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    if (dutyInfo.getMatchPlanDy() == null) {
                        continue;
                    }
                    BillDutyDateRuleInfo ruleInfo = new BillDutyDateRuleInfo();
                    ruleInfo.setAttFileBoId(billResult.getAttFileBoId());
                    ruleInfo.setQueryDate(dutyInfo.getDutyDate());
                    ruleInfo.setAttFileVersionDy(dutyInfo.getAttFileVersion());
                    ruleInfo.setPlanDy(dutyInfo.getMatchPlanDy());
                    ruleInfo.setBillDy(billResult.getBillDy());
                    ruleInfos.put(ruleInfo, dutyInfo);
                }
            }
        }
        if (ruleInfos.isEmpty()) {
            return;
        }
        UnifyBillEnum billEnum = getOperator().getUnifyBillEnum();
        BillRuleService.getInstance().fillRuleDy(new ArrayList<>(ruleInfos.keySet()), billEnum.getPlanSceneEnum(),
                billEnum.getUnifyPlanEnum().getFieldRuleInPlan(), billEnum.getUnifyPlanEnum().getRuleEnum().getEntityNumber(), true);
        ruleInfos.forEach((ruleInfo, dutyInfo) -> dutyInfo.setMatchRuleDy(ruleInfo.getRuleDy()));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return dutyInfoMap(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, UnifyBillDutyInfoResult::getMatchRuleDy);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return dutyInfoMap(billId, entryIndex, UnifyBillDutyInfoResult::getMatchRuleDy);
    }

}
