/*
 * The context of one unified bill call: the bills handed in (their init infos, rows and apply
 * attributes), the kind of bill, the per-bill results the matching steps fill, which steps have
 * run (and for which operator), the common query span of all entries, the rule-condition answers
 * of the base-setting step, and whether the call checks a pre-holiday apply (then a rule
 * calculation of another attendance type may still match).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class UnifyBillInfoContext {

    private final List<UnifyBillApplyInitInfo> initInfos;
    private final UnifyBillApplyAttr applyAttr;
    private List<DynamicObject> billDys;
    private UnifyBillEnum billType;
    private List<UnifyBillResult> billResult = new ArrayList<>(4);
    private boolean checkPreHoliday;
    private final Map<UnifyCallChainEnum, Object> invokeStatusInfo = new EnumMap<>(UnifyCallChainEnum.class);
    private final UnifyBillCommonInfo unifyBillCommonInfo = new UnifyBillCommonInfo();
    private Map<String, Boolean> billRetrievalResult;
    private Map<String, Map<String, Object>> personInfoRetrievalResult;
    private Map<String, Map<String, Object>> illegalPersonInfoRetrievalResult;

    public UnifyBillInfoContext() {
        this(new ArrayList<>(0), null);
    }

    /** The bill rows start as those of the apply attributes (none without them). */
    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> initInfos, UnifyBillApplyAttr applyAttr) {
        this.initInfos = initInfos;
        this.applyAttr = applyAttr;
        this.billDys = applyAttr == null ? null : applyAttr.getBillDys();
    }

    public List<UnifyBillApplyInitInfo> getInitInfos() {
        return initInfos;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public UnifyBillEnum getBillType() {
        return billType;
    }

    public void setBillType(UnifyBillEnum billType) {
        this.billType = billType;
    }

    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }

    public void setBillResult(List<UnifyBillResult> billResult) {
        this.billResult = billResult;
    }

    public boolean isCheckPreHoliday() {
        return checkPreHoliday;
    }

    public void setCheckPreHoliday(boolean checkPreHoliday) {
        this.checkPreHoliday = checkPreHoliday;
    }

    /** The steps that have run on this context, each with the operator that ran it. */
    public Map<UnifyCallChainEnum, Object> getInvokeStatusInfo() {
        return invokeStatusInfo;
    }

    public UnifyBillCommonInfo getUnifyBillCommonInfo() {
        return unifyBillCommonInfo;
    }

    /** Whether the date-range condition held, by bill, entry, row and day key; null when not matched. */
    public Boolean getBillRetrievalResult(String key) {
        return billRetrievalResult == null ? null : billRetrievalResult.get(key);
    }

    public void setBillRetrievalResult(Map<String, Boolean> billRetrievalResult) {
        this.billRetrievalResult = billRetrievalResult;
    }

    /** The person values fetched for each entry's person-info condition, by bill, entry and row key. */
    public Map<String, Map<String, Object>> getPersonInfoRetrievalResult() {
        return personInfoRetrievalResult;
    }

    public void setPersonInfoRetrievalResult(Map<String, Map<String, Object>> personInfoRetrievalResult) {
        this.personInfoRetrievalResult = personInfoRetrievalResult;
    }

    /** The person values of those conditions that were fetched but are empty. */
    public Map<String, Map<String, Object>> getIllegalPersonInfoRetrievalResult() {
        return illegalPersonInfoRetrievalResult;
    }

    public void setIllegalPersonInfoRetrievalResult(Map<String, Map<String, Object>> illegalPersonInfoRetrievalResult) {
        this.illegalPersonInfoRetrievalResult = illegalPersonInfoRetrievalResult;
    }
}
