/*
 * Checks of batch-sourced bills that build their message themselves instead of a validation
 * result. checkEverDayHasRule reports the days of an entry's range without a rule of the entry's
 * type, in the same words as BillPlanRuleCheckService: the first and last such day (in the map's
 * order) bound the message; an empty message means every day has a rule.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

public class BatchBillCheckService {

    private static final BatchBillCheckService INSTANCE = new BatchBillCheckService();

    public static BatchBillCheckService getInstance() {
        return INSTANCE;
    }

    /** ruleDy maps each day of the entry's range to its rule, null for a day without one. */
    public String checkEverDayHasRule(BatchBillCheckParam param, Map<Date, DynamicObject> ruleDy, DynamicObject entry) {
        List<Date> nonRuleDays = ruleDy.entrySet().stream().filter(day -> Objects.isNull(day.getValue()))
                .map(Map.Entry::getKey).collect(Collectors.toList());
        if (nonRuleDays.isEmpty()) {
            return "";
        }
        Date first = nonRuleDays.get(0);
        Date last = nonRuleDays.get(nonRuleDays.size() - 1);
        String billName = param.getUnifyBillEnum().getDescriptionStr();
        if (first.compareTo(last) == 0) {
            return String.format(ResManager.loadKDString("%1$s未设置%2$s规则，无法申请。", "BillCommonCheckHelper_28",
                    "wtc-wtbs-business"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(first), billName);
        }
        return String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s规则，无法申请。", "BillCommonCheckHelper_29",
                "wtc-wtbs-business"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(first),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(last), billName);
    }
}
