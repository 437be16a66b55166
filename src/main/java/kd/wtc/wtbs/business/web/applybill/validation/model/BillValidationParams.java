/*
 * Bundles what a bill check needs: the unified bill operator, the bill data packets, the kind of
 * check, optional business data, flags that narrow the work, and optionally a single entry to
 * check on its own. AbstractBillService copies most of these values into its own fields when it is
 * constructed and also keeps this object for later use.
 */
package kd.wtc.wtbs.business.web.applybill.validation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public class BillValidationParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private WtcAbstractUnityBillOperator check; // 统一单据操作服务类

    private List<DynamicObject> dyList = new ArrayList<>(); // 单据数据包

    private ApplyBillCheckEnum checkEnum;           // 检验业务

    private Object customData;  // 业务自定义参数

    private boolean onlyCalApplyTime = false; // 是否只计算申请时长

    private boolean needReGenTime4SubEntry = false; // 是否重新生成某个分录的时间

    private BillEntryValidationParams entryValidationParams; // 针对某个分录的单独校验


    /**
     * Keeps the caller's list itself, so a later resetDyList also changes that same list.
     */
    public BillValidationParams(WtcAbstractUnityBillOperator check, List<DynamicObject> dyList, ApplyBillCheckEnum checkEnum) {
        this.check = check;
        this.dyList = dyList;
        this.checkEnum = checkEnum;
    }

    /**
     * Leaves dyList as the empty list created by the field initializer.
     */
    public BillValidationParams(WtcAbstractUnityBillOperator check, ApplyBillCheckEnum checkEnum) {
        this.check = check;
        this.checkEnum = checkEnum;
    }

    public WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    public void setDyList(List<DynamicObject> dyList) {
        this.dyList = dyList;
    }

    /**
     * Clears the list in place and adds one bill; for example, a list of three bills becomes a
     * list holding only billDy. If setDyList was given null, this throws NullPointerException.
     */
    public void resetDyList(DynamicObject billDy) {
        this.dyList.clear();
        this.dyList.add(billDy);
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public boolean isOnlyCalApplyTime() {
        return onlyCalApplyTime;
    }

    public void setOnlyCalApplyTime(boolean onlyCalApplyTime) {
        this.onlyCalApplyTime = onlyCalApplyTime;
    }

    public BillEntryValidationParams getEntryValidationParams() {
        return entryValidationParams;
    }

    public void setEntryValidationParams(BillEntryValidationParams entryValidationParams) {
        this.entryValidationParams = entryValidationParams;
    }

    public boolean isNeedReGenTime4SubEntry() {
        return needReGenTime4SubEntry;
    }

    public void setNeedReGenTime4SubEntry(boolean needReGenTime4SubEntry) {
        this.needReGenTime4SubEntry = needReGenTime4SubEntry;
    }

    /**
     * Walks from the operator to its info context to the apply attribute; a null at any step gives
     * null instead of an exception.
     */
    public BillSourceTypeEnum getSourceType() {
        if (this.check != null) {
            UnifyBillInfoContext infoContext = this.check.getInfoContext();
            if (infoContext != null) {
                UnifyBillApplyAttr applyAttr = infoContext.getApplyAttr();
                if (applyAttr != null) {
                    return applyAttr.getSourceType();
                }
            }
        }
        return null;
    }
}
