/*
 * Puts on every duty day the version of the rule that the day's matched plan points to (so the
 * plan step must run first). The rule versions of all plans are loaded once, over the context's
 * min to max date; a day without a plan, or whose rule has no version on that day, keeps no rule.
 * Lookups return date -> rule version in duty-info order.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class UnifyEntryRuleService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        String ruleField = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getFieldRuleInPlan();
        Set<Long> ruleBoIds = new HashSet<>(16);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    if (dutyInfo.getMatchPlanDy() != null) {
                        ruleBoIds.add(WTCDynamicObjectUtils.getBaseDataId(dutyInfo.getMatchPlanDy(), ruleField));
                    }
                }
            }
        }
        if (ruleBoIds.isEmpty()) {
            return;
        }
        DynamicObject[] ruleDys = UnifyBillCommonHelper.getAllSeqHisDys(
                getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getEntityNumber(),
                getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),
                getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), ruleBoIds);
        List<DynamicObject> allRuleDys = Lists.newArrayList(ruleDys);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    DynamicObject planDy = dutyInfo.getMatchPlanDy();
                    if (planDy == null) {
                        continue;
                    }
                    long ruleBoId = WTCDynamicObjectUtils.getBaseDataId(planDy, ruleField);
                    dutyInfo.setMatchRuleDy(UnifyBillCommonHelper.getSeqHisDyByDate(ruleBoId, dutyInfo.getDutyDate(), allRuleDys));
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return toDateMap(UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime,
                dutyDateQueryEndTime, null, getBillInfoContext().getBillResult()), UnifyBillDutyInfoResult::getMatchRuleDy);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return toDateMap(UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex,
                getBillInfoContext().getBillResult()), UnifyBillDutyInfoResult::getMatchRuleDy);
    }

}
