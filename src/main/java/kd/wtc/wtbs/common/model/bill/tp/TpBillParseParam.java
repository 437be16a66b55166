/*
 * The business trip bills of one attendance file to parse, with the span and the shifts to parse
 * them by; expandOffNonPlan asks for times on unplanned rest days as well.
 */
package kd.wtc.wtbs.common.model.bill.tp;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.BillParseParam;

public class TpBillParseParam extends BillParseParam {

    private long attFileBoId;
    private boolean expandOffNonPlan;
    private List<TpBillVo> tpBillVos;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public boolean isExpandOffNonPlan() {
        return expandOffNonPlan;
    }

    public void setExpandOffNonPlan(boolean expandOffNonPlan) {
        this.expandOffNonPlan = expandOffNonPlan;
    }

    public List<TpBillVo> getTpBillVos() {
        return tpBillVos;
    }

    public void setTpBillVos(List<TpBillVo> tpBillVos) {
        this.tpBillVos = tpBillVos;
    }

    @Override
    public String toString() {
        return "TpBillParseParam{attFileBoId=" + attFileBoId + ", startDate=" + getStartDate() + ", endDate="
                + getEndDate() + ", tpBillVos=" + tpBillVos + '}';
    }
}
