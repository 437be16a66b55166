/*
 * The outcome of one apply-period limit (advance, after, max advance) for one bill entry: the
 * bill, whether the limit holds, the limit's offset and unit (BaseSetUnitTypeEnum code) and, for a
 * limit counted in attendance periods, the period check with its tip.
 */
package kd.wtc.wtbs.common.model.billservice;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceAdvAfterResp {

    private final DynamicObject billDy;
    private final boolean passCheck;
    private final Integer limitNum;
    private final String limitUnit;
    private final BillPeriodInfoResp billPeriodInfoResp;

    public BillServiceAdvAfterResp(DynamicObject billDy, boolean passCheck, Integer limitNum, String limitUnit,
                                   BillPeriodInfoResp billPeriodInfoResp) {
        this.billDy = billDy;
        this.passCheck = passCheck;
        this.limitNum = limitNum;
        this.limitUnit = limitUnit;
        this.billPeriodInfoResp = billPeriodInfoResp;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public Integer getLimitNum() {
        return limitNum;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }
}
