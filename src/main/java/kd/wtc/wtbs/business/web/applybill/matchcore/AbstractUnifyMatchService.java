/*
 * The part all matching steps of the unified bill services share: the operator they work for and
 * its shared context, the batch match over every bill of the context (after the operator's init
 * and the earlier steps whose results it reads), recorded in the context's invoke status, running
 * it once (as the operator registered it) before the first lookup, and turning
 * the duty infos of one entry (by file and query range, or by bill and entry index) into a
 * date-keyed lookup result.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public abstract class AbstractUnifyMatchService<T> {

    /** The earlier steps of the chain whose results a step reads (each of them runs what it reads first). */
    private static final Map<UnifyCallChainEnum, List<UnifyCallChainEnum>> REQUIRED_STEPS = new EnumMap<>(UnifyCallChainEnum.class);

    static {
        require(UnifyCallChainEnum.matchAllPlan, UnifyCallChainEnum.matchAttFileAllVersion);
        require(UnifyCallChainEnum.matchAllRule, UnifyCallChainEnum.matchAllPlan);
        require(UnifyCallChainEnum.matchAllType, UnifyCallChainEnum.matchAllRule);
        require(UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchDutyShiftsRange);
        require(UnifyCallChainEnum.matchEachDateWithNoShift, UnifyCallChainEnum.matchDutyDate);
        require(UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyDate);
        require(UnifyCallChainEnum.matchInWorkExp, UnifyCallChainEnum.matchAttFileVersion);
        require(UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchDutyDate);
        require(UnifyCallChainEnum.matchPlanInfo, UnifyCallChainEnum.matchDutyDate);
        require(UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchPlanInfo);
        require(UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchRuleInfo);
        require(UnifyCallChainEnum.matchBaseSetInfo, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchShift);
        require(UnifyCallChainEnum.matchChangeSetInfo, UnifyCallChainEnum.matchRuleCalInfo);
        require(UnifyCallChainEnum.matchSuspendInfo, UnifyCallChainEnum.matchAttFileVersion);
        require(UnifyCallChainEnum.matchAdvanceAndAfter, UnifyCallChainEnum.matchBaseSetInfo);
        require(UnifyCallChainEnum.matchDutyAuth, UnifyCallChainEnum.matchAttFileVersion);
        require(UnifyCallChainEnum.archiveControlData, UnifyCallChainEnum.matchDutyDate);
    }

    private static void require(UnifyCallChainEnum step, UnifyCallChainEnum... readSteps) {
        REQUIRED_STEPS.put(step, Arrays.asList(readSteps));
    }

    private final WtcAbstractUnityBillOperator operator;

    protected AbstractUnifyMatchService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    /** Fills the context's bill results with this step's data. */
    protected abstract void matchProcess();

    /** The call-chain step this service runs. */
    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public UnifyBillInfoContext getBillInfoContext() {
        return operator.getInfoContext();
    }

    /** Runs this step over every bill of the context, again on each call, after the steps it reads that have not run yet. */
    public void startMatch() {
        operator.init();
        REQUIRED_STEPS.getOrDefault(defineUnifyCallChainEnum(), Collections.emptyList()).forEach(this::matchIfAbsent);
        getBillInfoContext().getInvokeStatusInfo().put(defineUnifyCallChainEnum(), operator);
        matchProcess();
    }

    /** Runs this step when it has not run on the context yet, so a lookup (or a later step) reads filled results. */
    public void matchIfAbsent() {
        matchIfAbsent(defineUnifyCallChainEnum());
    }

    /** Runs the step as the operator registered it (an operator may have its own, e.g. automatic duty dates) when it has not run yet. */
    private void matchIfAbsent(UnifyCallChainEnum step) {
        if (!getBillInfoContext().getInvokeStatusInfo().containsKey(step)) {
            Runnable registered = operator.getCallEnumAndMatchMap().get(step);
            if (registered != null) {
                registered.run();
            } else if (step == defineUnifyCallChainEnum()) {
                startMatch();
            }
        }
    }

    /**
     * Date -> value of each duty info of the entry of the file with that query range (and type,
     * when one is asked for), in duty-info order (a later equal date wins); empty when there is no
     * such entry.
     */
    protected <V> Map<Date, V> dutyInfoMap(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                           Long needMatchTypeId, Function<UnifyBillDutyInfoResult, V> value) {
        return toDateMap(UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime,
                dutyDateQueryEndTime, needMatchTypeId, getBillInfoContext().getBillResult()), value);
    }

    /** The same for the entry at the index of the bill. */
    protected <V> Map<Date, V> dutyInfoMap(long billId, int entryIndex, Function<UnifyBillDutyInfoResult, V> value) {
        return toDateMap(UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex,
                getBillInfoContext().getBillResult()), value);
    }

    private static <V> Map<Date, V> toDateMap(List<UnifyBillDutyInfoResult> dutyInfos, Function<UnifyBillDutyInfoResult, V> value) {
        Map<Date, V> result = new LinkedHashMap<>(dutyInfos == null ? 1 : dutyInfos.size());
        if (dutyInfos != null) {
            dutyInfos.forEach(info -> result.put(info.getDutyDate(), value.apply(info)));
        }
        return result;
    }
}
