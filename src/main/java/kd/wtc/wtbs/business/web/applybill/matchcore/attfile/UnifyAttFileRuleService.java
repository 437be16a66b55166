/*
 * Stores on each bill result the rules of its attendance file: for every version of the file, the
 * versions of the rules that the plans on that version name in their rule field and that are in
 * force during the version, and all of them together (each once). The rule versions of all plans
 * are loaded in one query. It reads the file versions and the plans by version (the plan step,
 * which runs first when it has not run on the context yet, reads the versions). The type step
 * reads the rules by version; lookups return the file's rules.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyAttFileRuleService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    public UnifyAttFileRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyPlanEnum planEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum();
        Set<Long> ruleBoIds = getBillInfoContext().getBillResult().stream()
                .flatMap(billResult -> billResult.getAllPlanInAttFile().stream())
                .map(planDy -> WTCDynamicObjectUtils.getBaseDataId(planDy, planEnum.getFieldRuleInPlan()))
                .collect(Collectors.toSet());
        List<DynamicObject> ruleDys = Arrays.asList(UnifyBillCommonHelper.getAllSeqHisDys(planEnum.getRuleEnum().getEntityNumber(),
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), ruleBoIds));
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            Map<Long, List<DynamicObject>> ruleGroup = new HashMap<>(billResult.getAllAttFileVersion().size());
            Map<Object, DynamicObject> allRules = new LinkedHashMap<>(16);
            for (DynamicObject attFileVersion : billResult.getAllAttFileVersion()) {
                List<DynamicObject> planDys = billResult.getPlanInAttFileVersionGroup()
                        .getOrDefault(attFileVersion.getLong("id"), Collections.emptyList());
                Set<Long> planRuleBoIds = planDys.stream()
                        .map(planDy -> WTCDynamicObjectUtils.getBaseDataId(planDy, planEnum.getFieldRuleInPlan()))
                        .collect(Collectors.toSet());
                List<DynamicObject> versionRules = ruleDys.stream()
                        .filter(ruleDy -> planRuleBoIds.contains(WTCDynamicObjectUtils.getBaseDataId(ruleDy, "boid"))
                                && inForce(ruleDy, attFileVersion.getDate("bsed"), attFileVersion.getDate("bsled")))
                        .collect(Collectors.toList());
                ruleGroup.put(attFileVersion.getLong("id"), versionRules);
                versionRules.forEach(ruleDy -> allRules.putIfAbsent(ruleDy.getPkValue(), ruleDy));
            }
            billResult.setRuleInAttFileVersionGroup(ruleGroup);
            billResult.setAllRuleInAttFile(new ArrayList<>(allRules.values()));
        }
    }

    /** Whether the rule version holds on some day of start..end (an open bound holds). */
    private static boolean inForce(DynamicObject ruleDy, Date start, Date end) {
        Date bsed = ruleDy.getDate("bsed");
        Date bsled = ruleDy.getDate("bsled");
        return (bsed == null || end == null || !bsed.after(end)) && (bsled == null || start == null || !bsled.before(start));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAllRule;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        return getFileResult(attFileBoId, UnifyBillResult::getAllRuleInAttFile, Collections.emptyList());
    }
}
