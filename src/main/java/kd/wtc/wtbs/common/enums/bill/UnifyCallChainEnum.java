/*
 * The steps of the unified bill call chain. An operator maps each step to one matching method and
 * runs the steps a caller lists, in list order; init builds the per-bill result skeleton the other
 * steps fill.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum UnifyCallChainEnum {
    init,
    matchAttFileAuth,
    matchAttFileAuthDy,
    matchAttFileAllVersion,
    matchAllPlan,
    matchAllRule,
    matchAllType,
    matchDutyShiftsRange,
    matchEachDateWithNoShift,
    matchDutyDate,
    matchAttFileVersion,
    matchInWorkExp,
    matchShift,
    matchPlanInfo,
    matchRuleInfo,
    matchRuleCalInfo,
    matchBaseSetInfo,
    matchChangeSetInfo,
    matchFrozenInfo,
    matchSuspendInfo,
    matchAdvanceAndAfter,
    matchDutyAuth,
    archiveControlData,
    matchPreHoliday
}
