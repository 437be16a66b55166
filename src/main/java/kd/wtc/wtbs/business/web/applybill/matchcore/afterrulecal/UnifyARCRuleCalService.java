/*
 * Chooses, for every duty date of the bills, which calculation entry of its matched attendance
 * rule applies. For each duty info that has a file version and a matched rule, one MatchRuleCal
 * candidate is built per calculation entry of that rule and kept in ruleCalIdAndMatchRuleCalMap
 * under the duty info. Overtime, vacation and trip bills then send all candidates to
 * RuleConditionBillMatchService and match results back by dimension key. Other bill types send
 * them to AttfileLimitScopeServiceImpl and match results back by candidate. The chosen entry is
 * stored on the duty info, where getResult and later services such as the change-set matcher read
 * it.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillLimitDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyARCRuleCalService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyARCRuleCalService.class);

    public UnifyARCRuleCalService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * Shared state between candidate building and matching; matchProcess puts an entry, empty when
     * there is nothing to match, for every duty info before either matching path reads it.
     */
    private Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap = new NullableConcurrentHashMap(16);

    @Override
    protected void matchProcess() {
        // Candidates from all bills go into one list so each matching service is called once for
        // the whole batch.
        List<MatchRuleCal> matchRuleCalLists = new ArrayList<>(10);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<UnifyBillEntryResult> entryResultList = billResult.getEntryResultList();
            for (UnifyBillEntryResult unifyBillEntryResult : entryResultList) {
                long type = unifyBillEntryResult.getNeedMatchTypeId();
                matchRuleCalLists.addAll(getMatchRuleCal(type, unifyBillEntryResult.getDutyInfos(), billResult, unifyBillEntryResult));
            }
        }

        // Missing file versions become 0L; this list only feeds the debug log in the non-condition
        // branch.
        List<Object> dyPk = matchRuleCalLists.stream().map(m -> {
            if (m.getAttFileVersionDy() != null) {
                return m.getAttFileVersionDy().getPkValue();
            } else {
                return 0L;
            }
        }).collect(Collectors.toList());

        // 加班、休假、出差单据按条件配置匹配计算项
        if (getBillInfoContext().getBillType() == UnifyBillEnum.OT
                || getBillInfoContext().getBillType() == UnifyBillEnum.VA
                || getBillInfoContext().getBillType() == UnifyBillEnum.TP) {
            // The dto carries both the flat candidate list and the per-duty-info map, together
            // with the bill context, to the condition matcher.
            RuleConditionBillLimitDto billLimitDto = new RuleConditionBillLimitDto();
            billLimitDto.setMatchRuleCalLists(matchRuleCalLists);
            billLimitDto.setRuleCalIdAndMatchRuleCalMap(ruleCalIdAndMatchRuleCalMap);
            billLimitDto.setUnifyBillInfoContext(getBillInfoContext());
            List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billLimitMatch(billLimitDto);
            // Keyed by the same dimension key that getCalByRule built, so each candidate can find
            // its result; on a duplicate key the later retrieval wins.
            Map<String, RuleConditionRetrieval> retrievalMap = ruleConditionRetrievals.stream()
                    .collect(Collectors.toMap(RuleConditionRetrieval::getDimensionKey, Function.identity(), (o1, o2) -> o2));

            for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
                List<UnifyBillEntryResult> entryResultList = billResult.getEntryResultList();
                for (UnifyBillEntryResult unifyBillEntryResult : entryResultList) {
                    matchBillLimitRuleCal(unifyBillEntryResult.getDutyInfos(), retrievalMap);
                }
            }
        } else {
            // These three lists exist only for the debug log below.
            List<Long> ruleCalTypeId = matchRuleCalLists.stream().map(MatchRuleCal::getRuleCalTypeId).collect(Collectors.toList());
            List<String> calCulDes = matchRuleCalLists.stream().map(MatchRuleCal::getCalCulDes).collect(Collectors.toList());
            List<Long> needMatchTypeId = matchRuleCalLists.stream().map(MatchRuleCal::getNeedMatchTypeId).collect(Collectors.toList());
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyARCRuleCalService.matchProcess dyPk={},ruleCalTypeId={},calCulDes={},needMatchTypeId={}", dyPk, ruleCalTypeId, calCulDes, needMatchTypeId);
            }
            IAttfileLimitScopeService service = new AttfileLimitScopeServiceImpl();
            // The result is keyed by the candidate objects themselves, and matchRuleCal looks them
            // up through the same objects held in ruleCalIdAndMatchRuleCalMap.
            Map<MatchRuleCal, Boolean> matchRuleCalResult = service.matchRuleCal(matchRuleCalLists);
            for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
                List<UnifyBillEntryResult> entryResultList = billResult.getEntryResultList();
                for (UnifyBillEntryResult unifyBillEntryResult : entryResultList) {
                    matchRuleCal(unifyBillEntryResult, matchRuleCalResult);
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleCalInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId,
                dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            // Same map shape as the change-set service, but each value is the matched
            // rule-calculation entry; a duty date with no match maps to null.
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) ->
                            m1.put(v1.getDutyDate(), v1.getMatchRuleCalDy()),
                    HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) ->
                            m1.put(v1.getDutyDate(), v1.getMatchRuleCalDy()),
                    HashMap::putAll);
        }
        return Collections.emptyMap();
    }


    /**
     * Candidates are checked in the calculation-entry order of the rule. Without checkPreHoliday
     * the loop stops at the first candidate whose condition matched, so only that candidate can be
     * assigned. With it, every condition-matched candidate is added to allRuleCalRuleDys and the
     * last one of the needed type is assigned.
     */
    private void matchBillLimitRuleCal(List<UnifyBillDutyInfoResult> dutyInfos, Map<String, RuleConditionRetrieval> retrievalMap) {
        boolean checkPreHoliday = getBillInfoContext().isCheckPreHoliday();
        for (UnifyBillDutyInfoResult dutyInfoResult : dutyInfos) {
            List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(dutyInfoResult);
            // No null check on the list, which relies on getMatchRuleCal having put an entry for
            // every duty info.
            for (MatchRuleCal matchRuleCal : matchRuleCals) {
                RuleConditionRetrieval conditionRetrieval = retrievalMap.get(matchRuleCal.getDimensionKey());
                if (conditionRetrieval != null && conditionRetrieval.isMatchResult()) {
                    // A condition match alone does not assign the entry; its type must also equal
                    // the type the bill entry needs.
                    if (matchRuleCal.getRuleCalTypeId() == matchRuleCal.getNeedMatchTypeId().longValue()) {
                        dutyInfoResult.setMatchRuleCalDy(matchRuleCal.getMatchRuleCalDy());
                    }
                    if (checkPreHoliday) {
                        dutyInfoResult.getAllRuleCalRuleDys().add(matchRuleCal.getMatchRuleCalDy());
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first candidate in rule order that the service reports as true becomes the duty info's
     * entry. After that, every candidate's type id is recorded on the duty info, matched or not.
     */
    private void matchRuleCal(UnifyBillEntryResult unifyBillEntryResult, Map<MatchRuleCal, Boolean> matchRuleCalResult) {
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum();
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = ruleEnum.getUnifyRuleCalEntryEnum();

        for (UnifyBillDutyInfoResult dutyInfo : unifyBillEntryResult.getDutyInfos()) {
            List<MatchRuleCal> matchRuleCalList = ruleCalIdAndMatchRuleCalMap.get(dutyInfo);

            // Duty infos without a file version or matched rule hold an empty list here and keep
            // their current entry.
            if (CollectionUtils.isEmpty(matchRuleCalList)) {
                continue;
            }

            for (MatchRuleCal matchRuleCal : matchRuleCalList) {
                if (matchRuleCal == null) {
                    continue;
                } else if (matchRuleCal.getNeedMatchTypeId() == null || matchRuleCal.getNeedMatchTypeId() == 0L) {
                    continue;
                }
                Boolean match = matchRuleCalResult.get(matchRuleCal);
                // A missing result counts as not matched.
                if (match != null && match) {
                    dutyInfo.setMatchRuleCalDy(matchRuleCal.getMatchRuleCalDy());
                    break;
                }
            }

            // This second loop runs over all candidates, including those before and after the one
            // assigned, so the duty info lists every type its rule offers.
            for (MatchRuleCal matchRuleCal : matchRuleCalList) {
                if (matchRuleCal != null) {
                    DynamicObject matchRuleCalDy = matchRuleCal.getMatchRuleCalDy();
                    if (matchRuleCalDy != null) {
                        // Reads the id of the type reference on the rule entry, whose field name
                        // comes from the bill's rule enum.
                        dutyInfo.addRuleCalId(matchRuleCalDy.getLong(unifyRuleCalEntryEnum.getType() + ".id"));
                    }
                }
            }
        }
    }

    /**
     * Every duty info in the list ends up with an entry in ruleCalIdAndMatchRuleCalMap, whether or
     * not it yields candidates.
     */
    private List<MatchRuleCal> getMatchRuleCal(long needMatchTypeId, List<UnifyBillDutyInfoResult> dutyInfos, UnifyBillResult billResult, UnifyBillEntryResult unifyBillEntryResult) {
        List<MatchRuleCal> result = new ArrayList<>(10);

        for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
            DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
            if (attFileVersion == null) {
                // The empty list cannot be modified, and no candidate is produced for this duty
                // date.
                ruleCalIdAndMatchRuleCalMap.put(dutyInfo, Collections.emptyList());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("UnifyARCRuleCalService.getMatchRuleCal attFileVersion is null dutyInfo.getDutyDate() = {}", dutyInfo.getDutyDate());
                }
                continue;
            }
            DynamicObject matchRuleDy = dutyInfo.getMatchRuleDy();
            List<MatchRuleCal> calByRule = getCalByRule(dutyInfo, attFileVersion, needMatchTypeId, matchRuleDy, billResult, unifyBillEntryResult);
            result.addAll(calByRule);
        }
        return result;
    }

    /**
     * 匹配考勤规则策略下的计算项
     *
     * @param attFileVersion
     * @param needMatchTypeId
     * @param matchRuleDy
     */
    private List<MatchRuleCal> getCalByRule(UnifyBillDutyInfoResult dutyInfoResult,
                                            DynamicObject attFileVersion, long needMatchTypeId,
                                            DynamicObject matchRuleDy, UnifyBillResult billResult, UnifyBillEntryResult unifyBillEntryResult) {
        List<MatchRuleCal> result = new ArrayList<>(10);
        // The empty result is stored so the matching step finds a list for this duty info.
        if (matchRuleDy == null) {
            ruleCalIdAndMatchRuleCalMap.put(dutyInfoResult, result);
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyARCRuleCalService.getCalByRule matchRule is null");
            }
            return result;
        }

        // 单据一个考勤日期的标识
        String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(billResult.getBillDy(), unifyBillEntryResult.getEntryKey(), unifyBillEntryResult.getEntryIndex());
        // Both enums come from the operator, so the entry collection and field names follow the
        // configured bill type.
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum();
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = ruleEnum.getUnifyRuleCalEntryEnum();
        DynamicObjectCollection entries = matchRuleDy.getDynamicObjectCollection(ruleEnum.getCalEntry());
        for (DynamicObject entry : entries) {
            long type = WTCDynamicObjectUtils.getBaseDataId(entry, unifyRuleCalEntryEnum.getType());
            // Every candidate shares the duty info's needed type and file version but carries its
            // own entry type, description and condition parsed from that description.
            MatchRuleCal matchRuleCal = new MatchRuleCal();
            matchRuleCal.setAttFileVersionDy(attFileVersion);
            String calCulDes = entry.getString(unifyRuleCalEntryEnum.getCalCulDes());
            matchRuleCal.setCalCulDes(calCulDes);
            matchRuleCal.setAccessDto(ConditionValidateService.getRuleConditionInfo(calCulDes));
            matchRuleCal.setNeedMatchTypeId(needMatchTypeId);
            matchRuleCal.setRuleCalTypeId(type);
            matchRuleCal.setMatchRuleCalDy(entry);
            // 外层计算项的主键
            long calEntryId = entry.getLong("id");
            // The key depends only on the bill, entry key, entry index and calculation entry id,
            // so duty dates of one entry that match the same rule give equal keys; for example, a
            // seq key k and entry id 42 give k_42.
            matchRuleCal.setDimensionKey(billEntrySeqKey + "_" + calEntryId);
            result.add(matchRuleCal);
        }
        // The same list object is returned and stored, so the matching step sees the candidates in
        // rule entry order.
        ruleCalIdAndMatchRuleCalMap.put(dutyInfoResult, result);
        return result;
    }
}
