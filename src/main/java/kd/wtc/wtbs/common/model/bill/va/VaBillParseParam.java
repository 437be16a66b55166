/*
 * The leave bills of one attendance file to parse, with the span and the shifts to parse them by;
 * expandOffNonPllan asks for times on unplanned rest days as well.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.BillParseParam;

public class VaBillParseParam extends BillParseParam {

    private long attFileBoid;
    private boolean expandOffNonPllan;
    private List<VaBillVo> vaBillVos;

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public boolean isExpandOffNonPllan() {
        return expandOffNonPllan;
    }

    public void setExpandOffNonPllan(boolean expandOffNonPllan) {
        this.expandOffNonPllan = expandOffNonPllan;
    }

    public List<VaBillVo> getVaBillVos() {
        return vaBillVos;
    }

    public void setVaBillVos(List<VaBillVo> vaBillVos) {
        this.vaBillVos = vaBillVos;
    }

    @Override
    public String toString() {
        return "VaBillParseParam{attFileBoid=" + attFileBoid + ", startDate=" + getStartDate() + ", endDate="
                + getEndDate() + ", vaBillVos=" + vaBillVos + '}';
    }
}
