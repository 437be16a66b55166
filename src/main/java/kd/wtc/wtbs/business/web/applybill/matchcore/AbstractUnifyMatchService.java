/*
 * The part all matching steps of the unified bill services share: the operator they work for and
 * its shared context, the batch match over every bill of the context (after the operator's init),
 * recorded in the context's invoke status, running it once before the first lookup, and turning
 * the duty infos of one entry (by file and query range, or by bill and entry index) into a
 * date-keyed lookup result.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore;

import java.util.Date;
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

    /** Runs this step over every bill of the context, again on each call. */
    public void startMatch() {
        operator.init();
        getBillInfoContext().getInvokeStatusInfo().put(defineUnifyCallChainEnum(), operator);
        matchProcess();
    }

    /** Runs this step when it has not run on the context yet, so a lookup (or a later step) reads filled results. */
    public void matchIfAbsent() {
        if (!getBillInfoContext().getInvokeStatusInfo().containsKey(defineUnifyCallChainEnum())) {
            startMatch();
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
