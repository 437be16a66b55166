/*
 * Attaches to every duty date of the bills the version of the change-set configuration that its
 * matched rule-calculation entry points to. matchProcess first walks all bills, entries and duty
 * infos to collect the change-set ids referenced by the rule-calculation entry already set on each
 * duty info. It then loads every history version of those ids in one query over the context's
 * minimum to maximum date. Finally it walks the same duty infos again and stores the version
 * effective on each duty date. The two getResult overloads read these stored values back as a
 * duty-date map for one file and type, or for one bill entry.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyChangeSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class UnifyARCChangeSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyARCChangeSetService.class);

    public UnifyARCChangeSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        // Collecting ids into a set removes duplicates, so many duty dates that share one change
        // set cost one id in the query.
        Set<Long> boIds = Sets.newHashSetWithExpectedSize(10);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            getChangeSetBoId(boIds, billServiceResult);
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("WtcApplyBillMatchResultHelper.matchChangeSetInfo> 匹配变更配置，boid集合为{}", JSON.toJSONString(boIds));
        }
        // The entity to query comes from the operator's bill enum chain, so the same service reads
        // whichever change-set entity the current bill type is configured with.
        UnifyChangeSetEnum changeSetEnum = getOperator().getUnifyBillEnum().
                getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getChangeSetEnum();
        // One query covers all ids and the full date span of the context; the per-date pick
        // happens later in memory against this array.
        DynamicObject[] allSetDys = UnifyBillCommonHelper.getAllSeqHisDys(changeSetEnum.getEntityNumber(),
                getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),
                getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), boIds);
        matchToBillBaseByChangeSetList(allSetDys);
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyARCChangeSetService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}",costStart,costEnd,(costEnd - costStart));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchChangeSetInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId,
                dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            // A LinkedHashMap keeps the order of matchResult; if two duty infos share a duty date,
            // the later one overwrites the earlier one. Values can be null for dates with no
            // change set. The HashMap::putAll combiner is only used when a stream is parallel.
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) ->
                            m1.put(v1.getDutyDate(), v1.getMatchChangeSet()),
                    HashMap::putAll);
        }
        // When there is no match the caller gets an empty map that cannot be modified.
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Same mapping as the other overload, but the duty infos are selected by bill id and entry
        // index instead of by file, date range and type.
        List<UnifyBillDutyInfoResult> matchResult =  UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) ->
                            m1.put(v1.getDutyDate(), v1.getMatchChangeSet()),
                    HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    /**
     * 获取规则计算项中变更配置对应的主键
     * @param boIds
     * @param billServiceResult
     */
    private void getChangeSetBoId(Set<Long> boIds, UnifyBillResult billServiceResult) {
        // Read once per bill rather than once per duty info, since it depends only on the
        // operator.
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = getOperator().getUnifyBillEnum()
                .getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                DynamicObject ruleEntryDy = dutyInfo.getMatchRuleCalDy();
                // Duty infos without a matched rule-calculation entry reference no change set and
                // add nothing.
                if (ruleEntryDy == null) {
                    continue;
                }
                // No zero check here, so a zero id can reach the query; setChangeSetToDutyInfo
                // skips zero ids when assigning.
                boIds.add(WTCDynamicObjectUtils.getBaseDataId(ruleEntryDy,
                        unifyRuleCalEntryEnum.getFieldChangeSetInRule()));
            }
        }
    }

    /**
     * Must run after allBaseSetArr is loaded; it visits the same bills and entries as the id
     * collection, so every id it looks up was part of the query.
     */
    private void matchToBillBaseByChangeSetList(DynamicObject[] allBaseSetArr) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                setChangeSetToDutyInfo(allBaseSetArr, entryResult);
            }
        }
    }

    private void setChangeSetToDutyInfo(DynamicObject[] allBaseSetArr, UnifyBillEntryResult entryResult) {
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = getOperator()
                .getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
            DynamicObject ruleEntryDy = dutyInfo.getMatchRuleCalDy();
            if (ruleEntryDy == null) {
                continue;
            }
            long typeIdFromRule = WTCDynamicObjectUtils.getBaseDataId(ruleEntryDy, unifyRuleCalEntryEnum.getFieldChangeSetInRule());
            Date queryDate = dutyInfo.getDutyDate();
            // A zero id means the rule entry has no change set; the duty info keeps whatever
            // change set it already had.
            if (typeIdFromRule == 0) {
                continue;
            }
            // Picks, from the preloaded versions, the one for this id that is valid on the duty
            // date, so no further query is made per duty date.
            DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(WTCDynamicObjectUtils.getBaseDataId(ruleEntryDy, unifyRuleCalEntryEnum.getFieldChangeSetInRule()), queryDate, Lists.newArrayList(allBaseSetArr));
            dutyInfo.setMatchChangeSet(baseSet);
        }
    }

}
