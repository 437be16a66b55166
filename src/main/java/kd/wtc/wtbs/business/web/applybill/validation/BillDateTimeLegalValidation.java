/*
 * Checks the time range on each detail entry of application bills and collects per-entry failures
 * into one result. doValidate walks the bills in dyList and skips bills flagged by
 * BillValidationUtils.checkBillAllEfficacy, as well as cancelled entries. It then applies checks
 * in a fixed order: both dates present, end not before start, the start/end method pairing in
 * passMethodCheck, and finally checkDateStart. The first three stop at the first failure for an
 * entry, so each entry gets at most one message from them. Field names come from checkEnum, and
 * getBillName picks the label placed in every message from unifyBillEnum.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * <p>单据开始时间或结束时间不能为空，开始时间不能晚于结束时间，获取单据的开始时间和结束时间，单据开始时间不能为空且结束时间不能在开始时间之前</p>
 */
public class BillDateTimeLegalValidation extends AbstractBillValidation{


    /**
     * Factory used in place of the constructor; each call returns a new object.
     */
    public static BillDateTimeLegalValidation newInstance(){
        return new BillDateTimeLegalValidation();
    }

    @Override
    public BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // Errors are keyed by the entry's position in entryentity plus the bill and entry ids, so
        // index must follow the collection order.
        for (DynamicObject dynamicObject : this.dyList) {
            long billId = dynamicObject.getLong("id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            // When this returns true, the whole bill and all of its entries are skipped.
            if (BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)) {
                continue;
            }
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // 判断是否是取消的明细
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)){
                    continue;
                }
                long entryId = entry.getLong("id");
                //如果单据的开始时间结束时间有一个为空，则报错
                //单据的开始时间结束时间
                Date startDate = entry.getDate(this.checkEnum.getStartDate());
                Date endDate = entry.getDate(this.checkEnum.getEndDate());
                // A missing date ends checking for this entry, which also keeps later steps from
                // receiving null dates; passMethodCheck reads the dates again and relies on this.
                if (startDate == null || endDate == null){
                    String failMsg = ResManager.loadKDString("开始时间与结束时间不允许为空。", "BillCheckService_1", "wtc-wtbs-business");
                    billValidationResult.addEntryError(index, billId, entryId, failMsg, BillValidFailEnum.BILL_MUST);
                    continue;
                }
                //单据的开始时间大于结束时间 则提示错误 结束时间需晚于开始时间。
                if (endDate.before(startDate)) {
                    // Reached only when end is strictly before start; equal instants pass this
                    // step, e.g. 09:00 to 09:00 on the same day.
                    String failMsg = ResManager.loadKDString("结束时间需晚于开始时间。", "BillCheckService_2", "wtc-wtbs-business");
                    billValidationResult.addEntryError(index, billId, entryId, failMsg, BillValidFailEnum.LARGETZERO);
                    //如果不符合则不需要再进行进一步的校验
                    continue;
                }
                // 校验开始/结束方式的合法性
                String methodCheck = this.passMethodCheck(entry);
                // A non-empty string means the pairing failed; the returned message is stored as
                // it is.
                if (HRStringUtils.isNotEmpty(methodCheck)) {
                    billValidationResult.addEntryError(index, billId, entryId, methodCheck, BillValidFailEnum.METHOD);
                    //如果不符合则不需要再进行进一步的校验
                    continue;
                }
                // 校验--全天/上半天/下半天方式下，开始时间、结束时间是否为当天的开始时间点
                String dateStartErrorMsg = this.checkDateStart(entry);
                // This last check needs no continue, since nothing follows it in the loop.
                if (HRStringUtils.isNotEmpty(dateStartErrorMsg)) {
                    billValidationResult.addEntryError(index, billId, entryId, dateStartErrorMsg, BillValidFailEnum.METHOD);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }

    /**
     * 校验开始方式（全天/上半天/下半天/时分），结束方式（全天/上半天/下半天/时分）是否合理
     */
    private String passMethodCheck(DynamicObject entry){
        // The label is computed up front because every message below inserts it, some of them more
        // than once.
        String billName = getBillName();
        String startMethod = entry.getString(this.checkEnum.getStartMethod());
        String endMethod = entry.getString(this.checkEnum.getEndMethod());
        //如果任意一个为空，不做校验
        if (startMethod == null || endMethod == null){
            // Entries without a start or end method pass untouched, so the pairing rules apply
            // only when both are set.
            return "";
        }
        // The set is rebuilt on every call from all WtcTimeRangeBtnTypeEnum values. A code outside
        // that enum fails with the generic illegal-method message before the pairing rules run.
        Set<String> legalMethod = new HashSet<>(16);
        for (WtcTimeRangeBtnTypeEnum applyTimeTypeEnum : WtcTimeRangeBtnTypeEnum.values()) {
            legalMethod.add(applyTimeTypeEnum.value);
        }
        if (!legalMethod.contains(startMethod) || !legalMethod.contains(endMethod)) {
            return ResManager.loadKDString("%1$s方式不合法。", "BillCheckService_9", "wtc-wtbs-business",new Object[]{billName});
        }
        //规则：
        //全天-》只能全天
        if (WtcTimeRangeBtnTypeEnum.DAY.value.equals(startMethod)) {
            // Full day must pair with full day; e.g. start DAY with end HALF_UP returns this
            // message.
            if (!WtcTimeRangeBtnTypeEnum.DAY.value.equals(endMethod)) {
                return ResManager.loadKDString("“%1$s方式（开始）”等于全天时，“%2$s方式（结束）”只可等于全天。", "BillCheckService_3", "wtc-wtbs-business",new Object[]{billName, billName});
            }
            //上半天->只能上半天/下半天
        } else if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(startMethod)) {
            // A first-half start may end on either half, with no check on whether the range
            // crosses days.
            if(!(WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod) || WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(endMethod))) {
                return ResManager.loadKDString("“%1$s方式（开始）”等于上半天时，“%2$s方式（结束）”只可等于上半天/下半天。", "BillCheckService_5", "wtc-wtbs-business",new Object[]{billName, billName});
            }
            //下半天->不跨天只能下半天，跨天可上半天/下半天
        } else if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)) {
            // A second-half start ending on a first half needs a later end day. The getZeroDate
            // values of both dates are compared, and when the start's value is not earlier, the
            // entry counts as within one day. E.g. second half on the 3rd to first half on the 3rd
            // fails, while to the 4th passes. Both dates are non-null here because doValidate
            // checks them first.
            if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod)) {
                Date start = entry.getDate(this.checkEnum.getStartDate());
                Date end = entry.getDate(this.checkEnum.getEndDate());
                Date startZero = WTCDateUtils.getZeroDate(start);
                Date endZero = WTCDateUtils.getZeroDate(end);
                //不跨天 结束方式只能等于下半天
                if(startZero.getTime()>=endZero.getTime()){
                    return ResManager.loadKDString("“%1$s方式（开始）”等于下半天时，若%2$s不跨天，则“%3$s方式（结束）”只可等于下半天。", "BillCheckService_6", "wtc-wtbs-business",new Object[]{billName, billName, billName});
                }
            } else  if (!(WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod) || WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(endMethod))) {
                // endMethod is not HALF_UP on this branch, so only HALF_DOWN passes; DAY or CUSTOM
                // return this message.
                return ResManager.loadKDString("“%1$s方式（开始）”等于下半天时，若%2$s跨天，则“%3$s方式（结束）”只可等于上半天/下半天。", "BillCheckService_7", "wtc-wtbs-business",new Object[]{billName, billName, billName});
            }

            //时分->时分
        } else if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
            // A custom (hour and minute) start must pair with a custom end.
            if (!WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endMethod)) {
                return ResManager.loadKDString("“%1$s方式（开始）”等于时分时，“%2$s方式（结束）”只可等于时分。", "BillCheckService_8", "wtc-wtbs-business",new Object[]{billName, billName});
            }
        }
        // Reached when every rule holds; the empty string signals success to doValidate.
        return "";
    }

    /**
     * 校验开始方式、结束方式为全天/上半天/下半天时，对应的开始时间、结束时间是否为当天的开始时间点
     */
    private String checkDateStart(DynamicObject entryDy) {
        //需要校验时间点的方式：全天、上半天、下半天
        Set<String> dayStartMethod = Sets.newHashSet(WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        // Only full-day and half-day methods require the exact start-of-day instant; CUSTOM is not
        // in dayStartMethod, so any time of day is allowed for it.
        String billName = getBillName();
        String startMethod = entryDy.getString(this.checkEnum.getStartMethod());
        String endMethod = entryDy.getString(this.checkEnum.getEndMethod());
        Date startDate = entryDy.getDate(this.checkEnum.getStartDate());
        Date endDate = entryDy.getDate(this.checkEnum.getEndDate());
        //如果任意一个为空，不做校验
        if (startMethod == null || endMethod == null || startDate == null || endDate == null){
            // Returns success when any method or date is missing, so this check never reports
            // absent values itself.
            return "";
        }
        //校验开始方式和结束方式是否正确
        if (dayStartMethod.contains(startMethod)) {
            //开始时间
            if(WTCDateUtils.getDayStart(startDate).getTime() != startDate.getTime()) {
                // The start time must equal WTCDateUtils.getDayStart of itself to the millisecond,
                // e.g. 00:00:00.000 passes and 09:00 fails. The method code is turned into a
                // display name only for the message.
                String applyMethodName = getMethodNameByCode(startMethod);
                return ResManager.loadKDString("%1$s方式为%2$s时，%3$s开始时间需要为当天的开始时间点。", "BillCheckService_10", "wtc-wtbs-business",new Object[]{billName, applyMethodName, billName});
            }
        }
        // The end date gets the same start-of-day test, but only if the start passed, so at most
        // one message is returned.
        if (dayStartMethod.contains(endMethod)) {
            //结束时间
            if(WTCDateUtils.getDayStart(endDate).getTime() != endDate.getTime()) {
                String applyMethodName = getMethodNameByCode(endMethod);
                return ResManager.loadKDString("%1$s方式为%2$s时，%3$s结束时间需要为当天的结束时间点。", "BillCheckService_11", "wtc-wtbs-business",new Object[]{billName, applyMethodName, billName});
            }
        }
        // An empty result means both dates matched or needed no test.
        return "";
    }

    /**
     * 根据开始按钮对应的code值获取对应的名称
     */
    private String getMethodNameByCode(String code) {
        // An empty code yields an empty name rather than an exception.
        if (HRStringUtils.isEmpty(code)) {
            return "";
        }
        // 枚举code
        Integer codeInt = null;
        // A non-numeric code is logged and rethrown as WTCException, which ends the whole
        // validation instead of adding an entry error.
        try {
            codeInt = Integer.valueOf(code);
        } catch (Exception exception) {
            LOG.warn("method code error");
            throw new WTCException(exception);
        }
        // 获取枚举
        if (codeInt == null){
            return "";
        }
        WtcTimeRangeBtnTypeEnum enumByCode = WtcTimeRangeBtnTypeEnum.getEnumByCode(codeInt);
        // A number with no matching enum constant logs a warning and gives an empty name, leaving
        // that placeholder blank in the message.
        if (enumByCode == null) {
            LOG.warn("method code error,can not get WtcTimeRangeBtnTypeEnum");
            return "";
        }
        // The map is rebuilt with localized labels on each call and looked up by the enum
        // constant's value string; a code outside the four mapped ones gives an empty name.
        Map<String, String> codeAndName = new HashMap<>(16);
        codeAndName.put(WtcTimeRangeBtnTypeEnum.DAY.value, ResManager.loadKDString("全天", "BillCheckService_12", "wtc-wtbs-business", new Object[0]));
        codeAndName.put(WtcTimeRangeBtnTypeEnum.HALF_UP.value, ResManager.loadKDString("上半天", "BillCheckService_14", "wtc-wtbs-business", new Object[0]));
        codeAndName.put(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, ResManager.loadKDString("下半天", "BillCheckService_15", "wtc-wtbs-business", new Object[0]));
        codeAndName.put(WtcTimeRangeBtnTypeEnum.CUSTOM.value, ResManager.loadKDString("时分", "BillCheckService_16", "wtc-wtbs-business", new Object[0]));
        return codeAndName.get(enumByCode.value) == null ? "" : codeAndName.get(enumByCode.value);
    }

    /**
     * 获取当前单据名称
     */
    private String getBillName() {
        // Defaults to a generic bill label; VA and TP use the names of BillTypeEnum.VACATIONBILL
        // and EVECTIONBILL instead.
        String billName = ResManager.loadKDString("单据", "BillCheckService_4", "wtc-wtbs-business",new Object[0]);
        if (unifyBillEnum == UnifyBillEnum.VA) {
            billName = BillTypeEnum.VACATIONBILL.getBillName();
        } else if (unifyBillEnum == UnifyBillEnum.TP) {
            billName = BillTypeEnum.EVECTIONBILL.getBillName();
        }
        return billName;
    }

}
