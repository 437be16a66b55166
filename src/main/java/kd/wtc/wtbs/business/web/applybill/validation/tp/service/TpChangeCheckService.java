/*
 * Decides whether a change bill may alter an original trip entry. It compares the original row
 * with the new row field by field and enforces the change setting found for the original type and
 * date range. If nothing differs, an empty result is returned. Otherwise the first change setting
 * is fetched through the change operator, or through check itself when there is none. The checks
 * then run in this order: range containment when bgtimetype is "A", allowed type change, then
 * permission to change vehicle and origin/destination. When no setting exists, any change is
 * rejected.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp.service;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillShiftValidationUtills;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class TpChangeCheckService extends AbstractBillService {

    /**
     * Rebuilt on each checkChangeSet call from the first and last shifts of the original range,
     * and only meaningful within that call.
     */
    private BillShiftValidationUtills billShiftUtills;

    public TpChangeCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 校验变更设置
     */
    public BillValidationResult checkChangeSet(DynamicObject newEntryDy) {
        // Falls back to check when no separate change-bill operator is set.
        WtcAbstractUnityBillOperator changeOperator = check.getChangeBillOperator() == null ? check
                : check.getChangeBillOperator();
        BillValidationResult billValidationResult = new BillValidationResult();
        //原单数据
        //出差开始日期
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        //出差开始日期时间类型
        String startMethod = entryDy.getString(checkEnum.getStartMethod());
        //出差结束日期
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        //出差结束日期时间类型
        String endMethod = entryDy.getString(checkEnum.getEndMethod());
        //出差类型
        long typeId = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        //交通工具
        long tripToolId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "traveltool");
        //出发地
        long fromId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "from");
        //目的地
        long toId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "to");
        //事由
        String reason = entryDy.getString("tripresontex");

        //出差开始日期
        Date newStartDate = new Date(newEntryDy.getDate(checkEnum.getStartDate()).getTime());
        //出差结束日期
        Date newEndDate = new Date(newEntryDy.getDate(checkEnum.getEndDate()).getTime());
        //出差开始日期时间类型
        String newStartMethod = newEntryDy.getString(checkEnum.getStartMethod());
        //出差结束日期时间类型
        String newEndMethod = newEntryDy.getString(checkEnum.getEndMethod());
        // 出差类型
        long newTypeId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, checkEnum.getType());
        // The new type name is read through getLocaleString of "<type>.name" and is used only in
        // the type-change message.
        String newTypeName = newEntryDy.getLocaleString(checkEnum.getType() + ".name").getLocaleValue();
        //交通工具
        long newTripToolId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "traveltool");
        //出发地
        long newFromId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "from");
        //目的地
        long newToId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "to");
        //事由
        String newReason = newEntryDy.getString("tripresontex");

        // Dates are compared as millisecond values and methods with equals, so any shift in time
        // or method counts as a change.
        boolean notChangeOfDateTime = startMethod.equals(newStartMethod)
                && endMethod.equals(newEndMethod)
                && startDate.getTime() == newStartDate.getTime()
                && endDate.getTime() == newEndDate.getTime();
        // The reason text is compared with HRStringUtils.equals. IDs are compared as base-data
        // longs.
        boolean notChange = typeId == newTypeId
                && tripToolId == newTripToolId
                && fromId == newFromId
                && toId == newToId
                && HRStringUtils.equals(reason, newReason);
        //当前申请单据中的是否有变更
        boolean isChanged = !notChangeOfDateTime || !notChange;
        if (isChanged) {
            // The change setting is looked up by the original dates and original type, not the new
            // ones.
            Map<Date, DynamicObject> changeSetDySet = changeOperator.getChangeSetDy(attFileBoId, startDate, endDate,
                    typeId);
            // 查找第一个变更设置
            DynamicObject changeSetDy = null;
            if (changeSetDySet != null) {
                Set<Map.Entry<Date, DynamicObject>> entries = changeSetDySet.entrySet();
                Iterator<Map.Entry<Date, DynamicObject>> iterator = entries.iterator();
                // Only the first entry found is used as the governing change setting.
                if (iterator.hasNext()) {
                    Map.Entry<Date, DynamicObject> next = iterator.next();
                    changeSetDy = next.getValue();
                }
            }
            if (changeSetDy != null) {
                String errorMsg = "";
                //变更时间类型为A时，变更后的时间只能在原单范围内
                Map<Date, Shift> shiftMap = changeOperator.getShift(attFileBoId, startDate, endDate);
                Shift firstDateShift = BillValidationUtils.getfirstShift(shiftMap);
                Shift lastDateShift = BillValidationUtils.getlastShift(shiftMap);
                billShiftUtills = new BillShiftValidationUtills(firstDateShift, lastDateShift);
                String bgtimetype = changeSetDy.getString(checkEnum.getApplyBillChangeSetEnum().getBgtimetype());
                // If both the start and end checks fail, the start branch wins. Both branches
                // produce the same message, so only the log line differs.
                if (HRStringUtils.equals(bgtimetype, "A") && (billShiftUtills.checkStartNotBefore(startDate, startMethod, newStartDate, newStartMethod) ||
                        billShiftUtills.checkEndNotAfter(endDate, endMethod, newEndDate, newEndMethod))) {
                    if (billShiftUtills.checkStartNotBefore(startDate, startMethod, newStartDate, newStartMethod)) {
                        LOG.info("startDate:{}, startMethod:{}, newStart:{}, newStartMethod:{}", startDate, startMethod, newStartDate, newStartMethod);
                        errorMsg = ResManager.loadResFormat("%s时间只能在原单范围内变更，请修改。", "BillCommonCheckHelper_21",
                                "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    } else if (billShiftUtills.checkEndNotAfter(endDate, endMethod, newEndDate, newEndMethod)) {
                        LOG.info("endDate:{}, endMethod:{}, newEnd:{}, newEndMethod:{}", endDate, endMethod, newEndDate, newEndMethod);
                        errorMsg = ResManager.loadResFormat("%s时间只能在原单范围内变更，请修改。", "BillCommonCheckHelper_21",
                                "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    }
                }
                if (WTCStringUtils.isNotEmpty(errorMsg)) {
                    billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg,
                            BillValidFailEnum.CHANGESET);
                    return billValidationResult;
                }

                // The type check runs only after the range check has passed.
                errorMsg = validateChangeType(typeId, newTypeId, newTypeName, changeSetDy);

                if (WTCStringUtils.isNotEmpty(errorMsg)) {
                    billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg,
                            BillValidFailEnum.CHANGESET);
                    return billValidationResult;
                }
                //如果修改了交通工具，判断基础设置中是否允许修改交通工具
                if (tripToolId != newTripToolId &&
                        !changeSetDy.getBoolean("isvehicle")) {
                    // Recorded but not returned, so the origin/destination check below still runs.
                    errorMsg = String.format(ResManager.loadKDString("该%s单不允许变更交通工具。", "BustripEntityCheckService_0", "wtc-wtbs-business"),
                            unifyBillEnum.getDescriptionStr());
                }
                //如果修改了出发地、目的地，判断基础设置中是否允许修改出发地目的地
                if ((fromId != newFromId || toId != newToId) &&
                        !changeSetDy.getBoolean("isdestination")) {
                    // When both the vehicle and origin/destination changes are forbidden, this
                    // message overwrites the vehicle one, so only this one is reported.
                    errorMsg = String.format(ResManager.loadKDString("该%s单不允许变更出发地与目的地。", "BustripEntityCheckService_1", "wtc-wtbs-business"), unifyBillEnum.getDescriptionStr());
                }
                if (WTCStringUtils.isNotEmpty(errorMsg)) {
                    // No early return is needed, because this is the last check before the shared
                    // return.
                    billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.CHANGESET);
                }
            } else {
                //当前出差类型下，并没有可修改的设置
                String failMsg = ResManager.loadKDString("该%s单不允许变更。", "BillCommonCheckHelper_25",
                        "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                // A row that changed anything, with no change setting for its original type and
                // range, is rejected outright.
                billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg,
                        BillValidFailEnum.CHANGESET);
            }
        }
        return billValidationResult;
    }

    /**
     * 校验出差类型是否允许变更
     */
    private String validateChangeType(long typeId, long newTypeId, String newTypeName, DynamicObject changeSetDy) {
        //出差类型的校验
        boolean istypechange = changeSetDy.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIstypechange());
        String errorMsg = "";
        // When istypechange is false, this method allows any type change.
        if (istypechange) {
            // The allowed target type IDs come from the setting's entry rows.
            DynamicObjectCollection entryEntity = changeSetDy.getDynamicObjectCollection(checkEnum.getApplyBillChangeSetEnum().getEntryentity());
            //获取允许修改的出差类型ID
            Set<Long> changeTypeIdSet = entryEntity.stream().map(el -> {
                //获取出差类型
                return el.getLong(checkEnum.getApplyBillChangeSetEnum().getType() + ".id");
            }).collect(Collectors.toSet());
            //判断当前修改的出差类型是否存在允许修改的出差类型中
            if (!changeTypeIdSet.contains(newTypeId) && newTypeId != typeId) {
                // A type that did not change always passes even when it is not listed. For
                // example, changing 10 to 20 with allowed IDs {30} fails, while keeping 10 passes.
                errorMsg = String.format(ResManager.loadKDString("%1$s类型无法变更为%2$s，请修改。", "BillCommonCheckHelper_23", "wtc-wtbs-business"),
                        unifyBillEnum.getDescriptionStr(), newTypeName);
            }
        }
        return errorMsg;
    }
}
