/*
 * Static helpers answering business-trip questions for one attendance file: which travel type maps
 * to which attendance policy, which types an existing trip entry may be changed to, and which
 * types the file may use at all. Each helper builds a short-lived TpAutoOperator over a context
 * holding one init info with id 0 and no rows, and reads rules or types for the file from it.
 * getChangeEnumTypeIds also loads the saved trip bill, asks BustripEntityCheckService for the
 * matching change set, and intersects the result with getEnumTypeIdSet.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.web.applybill.operatecore.tp.TpAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * @Description 出差申请单业务接口服务类
 */
public class TpApplyService {
    /**
     * 通过档案id 获取类型与规则的对应关系
     */
    public static Map<Long, Long> getTypeRegulation(Long attFileBoId, UnifyBillApplyAttr attr) {
        // The init info holds only the attendance file, with id 0 and no rows, which is enough for
        // the operator to look up rules.
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0L, attFileBoId, Collections.emptyList());
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        TpAutoOperator tpAutoOperator = new TpAutoOperator(billInfoContext);
        List<DynamicObject> allRule = tpAutoOperator.getAllRule(attFileBoId);
        Map<Long, Long> resultMap = new HashMap<>(16);
        // When the file has no rules, an empty mutable map is returned.
        if (allRule.isEmpty()) {
            return resultMap;
        }
        // Keeps only the rules that WTCCommonHisService reports as currently effective.
        allRule = allRule.stream().filter(WTCCommonHisService::isEffectingDy).collect(Collectors.toList());
        UnifyBillEnum applyBillInfoEnum = UnifyBillEnum.TP;
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = applyBillInfoEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        for (DynamicObject ruleDy : allRule) {
            DynamicObjectCollection entryEntity = ruleDy.getDynamicObjectCollection(applyBillInfoEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry());
            for (DynamicObject entryRow : entryEntity) {
                DynamicObject type = entryRow.getDynamicObject(unifyRuleCalEntryEnum.getType());
                DynamicObject regulation = entryRow.getDynamicObject(unifyRuleCalEntryEnum.getAttPolicy());
                // Rows without a policy are skipped. A later row or rule with the same type
                // overwrites an earlier one: type 5 with policy 8, then 9, ends as 5→9.
                if (Objects.nonNull(regulation)) {
                    resultMap.put((Long) type.getPkValue(), (Long) regulation.getPkValue());
                }
            }
        }
        return resultMap;
    }

    //获取该出差的可变更类型
    public static Set<Long> getChangeEnumTypeIds(long attfileBo, long changecheck, ApplyBillCheckEnum checkEnum, UnifyBillApplyAttr applyAttr) {
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        Set<Long> enumTypeIdSet = Sets.newHashSetWithExpectedSize(16);
        // Loads the whole trip bill that contains the entry row whose id equals changecheck; the
        // row itself is picked out below.
        DynamicObject billDy = billServiceHelper.loadDynamicObject(new QFilter("entryentity.id", "=", changecheck));
        DynamicObjectCollection dynamicObjectCollection = billDy.getDynamicObjectCollection("entryentity");
        Optional<DynamicObject> first = dynamicObjectCollection.stream().filter(dyn -> dyn.getPkValue().equals(changecheck)).findFirst();
        // When no row matches, the method returns the empty set without checking any change set.
        if (first.isPresent()) {
            DynamicObject entryRow = dynamicObjectCollection.stream().filter(dyn -> dyn.getPkValue().equals(changecheck)).findFirst().get();
            // The service is always built with BUSTRIP and without the file-authority check;
            // checkEnum is only used below for the change-set field names.
            BillEntityCheckService billCommonCheckHelper = BustripEntityCheckService.createService(attfileBo, ApplyBillCheckEnum.BUSTRIP, entryRow, false, applyAttr);
            DynamicObject matchChangeSet = billCommonCheckHelper.getMatchChangeSet();
            if (Objects.nonNull(matchChangeSet)) {
                // When istypechange is true, the allowed types are those listed in the change
                // set's entry rows. Otherwise every travel type that is enabled and in status C is
                // allowed.
                boolean isTypeChange = matchChangeSet.getBoolean("istypechange");
                if (isTypeChange) {
                    DynamicObjectCollection traveltypes = matchChangeSet.getDynamicObjectCollection(checkEnum.getApplyBillChangeSetEnum().getEntryentity());
                    // Replaces the set with a new one collected from the stream, so the retainAll
                    // below works on that new set.
                    enumTypeIdSet = traveltypes.stream().map(e -> e.getLong(checkEnum.getApplyBillChangeSetEnum().getType() + ".id")).collect(Collectors.toSet());
                } else {
                    HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_traveltype");
                    QFilter qFilter = new QFilter("enable", "=", "1");
                    qFilter.and("status", "=", "C");
                    DynamicObject[] query = typeHelper.query(new QFilter[]{qFilter});
                    Set<Long> collect = Arrays.stream(query).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                    enumTypeIdSet.addAll(collect);
                }
            }
            Set<Long> fileAllowedTypeIdSet = getEnumTypeIdSet(attfileBo, applyAttr);
            // Restricts the result to types the file may use: {1,2,3} retained against {2,3,4}
            // gives {2,3}. When no change set matched, the set is still empty, so the result is
            // empty.
            enumTypeIdSet.retainAll(fileAllowedTypeIdSet);
        }
        return enumTypeIdSet;
    }

    /**
     * Returns the ids of every travel type the operator returns for the file, using the same
     * one-entry context as getTypeRegulation.
     */
    public static Set<Long> getEnumTypeIdSet(Long attfileBo, UnifyBillApplyAttr applyAttr) {
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0L, attfileBo, Collections.emptyList());
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), applyAttr);
        TpAutoOperator tpAutoOperator = new TpAutoOperator(billInfoContext);
        List<DynamicObject> allType = tpAutoOperator.getAllType(attfileBo);
        return allType.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

}
