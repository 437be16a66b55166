/*
 * Shared lookups of the unified bill services: time-sequenced history data (every valid version
 * of some bo ids that touches a date span, the version of one bo id valid on a date), the plan
 * versions an attendance file's schedule rows name and how they fall on the file's versions, the
 * attendance types the file's rules allow, and the results stored on the context for one entry
 * (by file and query range, or by bill and entry index).
 */
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileVersionPlanInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public final class UnifyBillCommonHelper {

    private UnifyBillCommonHelper() {
    }

    /** The history versions (full rows) of the bo ids whose bsed..bsled meets start..end. */
    public static DynamicObject[] getAllSeqHisDys(String entityNumber, Date startDate, Date endDate, Set<Long> boIds) {
        QFilter filter = WTCHisServiceHelper.validQFilterByBoNoStatus(boIds);
        filter.and(WTCHisServiceHelper.getDateQFilter(startDate, endDate));
        return new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(new QFilter[]{filter});
    }

    /** The version of the bo id among the rows that holds on the date's day, or null. */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> hisDys) {
        List<DynamicObject> versions = hisDys.stream().filter(dy -> dy.getLong("boid") == boId)
                .collect(Collectors.toList());
        return WTCHisServiceHelper.getHisVersionDy(date, versions);
    }

    /** The attendance file business ids of the bills. */
    public static Set<Long> getContextAppFileBoIds(List<UnifyBillResult> billResults) {
        return billResults.stream().map(UnifyBillResult::getAttFileBoId).collect(Collectors.toSet());
    }

    /**
     * File bo id -> every version of the plans its schedule rows name (the operator's bill kind
     * gives the schedule item and the plan entity), loaded in one query; each file of the rows
     * gets a list, empty when its plans have no version.
     */
    public static Map<Long, List<DynamicObject>> getPlanDyByAttFilePlan(Map<Long, List<DynamicObject>> attFilePlanDys,
                                                                       WtcAbstractUnityBillOperator operator) {
        UnifyBillEnum billEnum = operator.getUnifyBillEnum();
        String planField = WTCStringUtils.joinStr(billEnum.getAttFileScheduleEnum().getKey(), ".", "id");
        Map<Long, Set<Long>> planBoIdsByFile = new HashMap<>(attFilePlanDys.size());
        attFilePlanDys.forEach((fileBoId, rows) -> planBoIdsByFile.put(fileBoId,
                rows.stream().map(row -> row.getLong(planField)).collect(Collectors.toSet())));
        Set<Long> allPlanBoIds = planBoIdsByFile.values().stream().flatMap(Set::stream).collect(Collectors.toSet());
        DynamicObject[] planDys = getAllSeqHisDys(billEnum.getUnifyPlanEnum().getEntityNumber(),
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), allPlanBoIds);
        Map<Long, List<DynamicObject>> result = new HashMap<>(planBoIdsByFile.size());
        planBoIdsByFile.forEach((fileBoId, planBoIds) -> result.put(fileBoId, Arrays.stream(planDys)
                .filter(planDy -> planBoIds.contains(WTCDynamicObjectUtils.getBaseDataId(planDy, "boid")))
                .collect(Collectors.toList())));
        return result;
    }

    /** File bo id -> for each version of the file, the schedule rows that fall on it. */
    public static Map<Long, List<BillAttFileVersionPlanInfo>> getRelaForAttFileVersionAndPlan(
            Map<Long, List<DynamicObject>> attFileVersionDys, Map<Long, List<DynamicObject>> attFilePlanDys,
            AttFileScheduleConfig scheduleConfig) {
        Map<Long, List<BillAttFileVersionPlanInfo>> result = new HashMap<>(attFileVersionDys.size());
        attFileVersionDys.forEach((fileBoId, versions) -> result.put(fileBoId, BillAttFileService.getInstance()
                .getRelationByAttFileVersionAndPlan(versions, attFilePlanDys.get(fileBoId), scheduleConfig)));
        return result;
    }

    /**
     * Adds to allTypeInAttFile, once each, the attendance type of every calculation of the rules
     * of each file version whose condition held for that version (a calculation without a
     * condition always holds). The retrievals are keyed "versionId_calculationRowId"; the one
     * dated at the version's start or the one at its end is enough.
     */
    public static void limitScopeTypesGroupByAttfileBoNew(List<DynamicObject> allTypeInAttFile, List<DynamicObject> allAttFileVersion,
                                                          Map<Long, List<DynamicObject>> allRuleInAttFile, UnifyBillEnum unifyBillEnum,
                                                          List<RuleConditionRetrieval> ruleConditionRetrievals) {
        if (WTCCollections.isEmpty(allAttFileVersion) || WTCCollections.isEmpty(allRuleInAttFile)) {
            return;
        }
        Set<String> matchedKeys = ruleConditionRetrievals.stream().filter(RuleConditionRetrieval::isMatchResult)
                .map(RuleConditionRetrieval::getDimensionKey).collect(Collectors.toSet());
        UnifyRuleCalEntryEnum calEntryEnum = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        Set<Object> typeIds = allTypeInAttFile.stream().map(DynamicObject::getPkValue).collect(Collectors.toCollection(HashSet::new));
        for (DynamicObject attFileVersion : allAttFileVersion) {
            long attFileVid = attFileVersion.getLong("id");
            for (DynamicObject ruleDy : allRuleInAttFile.getOrDefault(attFileVid, WTCCollections.modifiableEmptyList())) {
                for (DynamicObject calEntry : ruleDy.getDynamicObjectCollection(unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry())) {
                    DynamicObject typeDy = calEntry.getDynamicObject(calEntryEnum.getType());
                    boolean holds = HRStringUtils.isEmpty(calEntry.getString(calEntryEnum.getCalCulDes()))
                            || matchedKeys.contains(attFileVid + "_" + calEntry.get("id"));
                    if (typeDy != null && holds && typeIds.add(typeDy.getPkValue())) {
                        allTypeInAttFile.add(typeDy);
                    }
                }
            }
        }
    }

    /**
     * The duty infos of the first entry of the file whose query range is start..end to the
     * millisecond and, when a type is asked for (not null or 0), that needs this type; null when
     * there is none or a bound is missing.
     */
    public static List<UnifyBillDutyInfoResult> matchOneBillDutyDateInfo(long attFileBoId, Date dutyDateQueryStartTime,
                                                                         Date dutyDateQueryEndTime, Long needMatchTypeId,
                                                                         List<UnifyBillResult> billResults) {
        UnifyBillEntryResult entryResult = matchOneBillEntry(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,
                needMatchTypeId, billResults);
        return entryResult == null ? null : entryResult.getDutyInfos();
    }

    /** The entry that matchOneBillDutyDateInfo takes the duty infos of. */
    public static UnifyBillEntryResult matchOneBillEntry(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                                         Long needMatchTypeId, List<UnifyBillResult> billResults) {
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return null;
        }
        for (UnifyBillResult billResult : billResults) {
            if (billResult.getAttFileBoId() != attFileBoId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (sameTime(entryResult.getDutyDateQueryStartTime(), dutyDateQueryStartTime)
                        && sameTime(entryResult.getDutyDateQueryEndTime(), dutyDateQueryEndTime)
                        && (needMatchTypeId == null || needMatchTypeId == 0L || needMatchTypeId == entryResult.getNeedMatchTypeId())) {
                    return entryResult;
                }
            }
        }
        return null;
    }

    /** The duty infos of the entry at the index of the first bill with the id that has one; null when none has. */
    public static List<UnifyBillDutyInfoResult> matchDutyInfoByBillIdAndIndex(long billId, int entryIndex,
                                                                              List<UnifyBillResult> billResults) {
        UnifyBillEntryResult entryResult = matchEntryByBillIdAndIndex(billId, entryIndex, billResults);
        return entryResult == null ? null : entryResult.getDutyInfos();
    }

    /** The entry that matchDutyInfoByBillIdAndIndex takes the duty infos of. */
    public static UnifyBillEntryResult matchEntryByBillIdAndIndex(long billId, int entryIndex, List<UnifyBillResult> billResults) {
        for (UnifyBillResult billResult : billResults) {
            if (billResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (entryResult.getEntryIndex() == entryIndex) {
                    return entryResult;
                }
            }
        }
        return null;
    }

    private static boolean sameTime(Date date, Date other) {
        return date != null && date.getTime() == other.getTime();
    }
}
