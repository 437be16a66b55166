/*
 * Static, stateless helpers shared by bill validation. They format per-entry error messages and
 * choose the message for shift-date errors. They also build keys from an attendance file and a
 * time range, detect voided change bills and renumber error entries. Others read the row index,
 * the first and last shifts, whole-day start rules and entity numbers from views.
 */
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

public class BillValidationUtils {

    /**
     * 获取信息
     * @param count
     * @param curIndex
     * @param msg
     * @param billApplyAttr
     * @return
     */
    public static String getMsg(int count, int curIndex, String msg, UnifyBillApplyAttr billApplyAttr) {
        // Imported and OpenAPI bills report every entry. For example, count 3 and curIndex 1 give
        // entries 1 and 3 the text saying import failed because of other entries, and entry 2 the
        // message; each entry is prefixed with its 1-based label and a colon.
        if (BillSourceTypeEnum.IMPORT == billApplyAttr.getSourceType()
                || BillSourceTypeEnum.OPENAPI == billApplyAttr.getSourceType()) {
            // With a single entry, the message is returned bare, without any entry label.
            if (count <= 1) {
                return msg;
            }
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < count; index++) {
                String s1 = ResManager.loadKDString("分录{0}", "BustripBillPeriodService_3", "wtc-wtbs-business",
                        new Object[]{index + 1});
                sb.append(s1).append(WTCSymbolMultiLanguageUtil.getColonSymbol());
                if (index == curIndex) {
                    sb.append(msg);
                } else {
                    String s2 = ResManager.loadKDString("因其他分录导入失败。",
                            "BustripBillPeriodService_4", "wtc-wtbs-business", new Object[0]);
                    sb.append(s2);
                }
            }
            return sb.toString();
        } else {
            String s1 = "";
            boolean isSingleType = false;
            // Only the first bill's billstyle decides whether the form is single-style; an empty
            // list leaves the flag false.
            if (WTCCollections.isNotEmpty(billApplyAttr.getBillDys())) {
                DynamicObject firstBillDy = billApplyAttr.getBillDys().get(0);
                isSingleType = BillOpenStyleEnum.SINGLE.getCode()
                        .equals(firstBillDy.getString("billstyle"));
            }
            // Batch bills and single-style bills get the bare message; others get the label for
            // curIndex + 1, so curIndex 0 is shown as entry 1.
            if (BillSourceTypeEnum.BATCH != billApplyAttr.getSourceType() && !isSingleType) {
                s1 = ResManager.loadKDString("分录{0}", "BustripBillPeriodService_3", "wtc-wtbs-business",
                        new Object[]{curIndex + 1});
                s1 += WTCSymbolMultiLanguageUtil.getColonSymbol();
            }
            return s1 + msg;
        }
    }

    /**
     * 获取排班归属日异常的提示信息
     * @param errorEnum
     * @param billDy
     * @param startDate
     * @param unifyBillEnum
     * @return
     */
    public static BillValidationMessage getShiftErrorMsg(ApplyBillDutyDateErrorEnum errorEnum, DynamicObject billDy, Date startDate, UnifyBillEnum unifyBillEnum) {

        BillValidationMessage message = new BillValidationMessage();
        // The generic message is the fallback for any error enum not handled below, and it leaves
        // the fail enum unset.
        String failMsg = ResManager.loadKDString("获取排班归属日异常，请联系管理员。", "BillCommonCheckHelper_38", "wtc-wtbs-business",
                new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate)});

        if (ApplyBillDutyDateErrorEnum.NOSHIFT == errorEnum) {
            failMsg = ResManager.loadKDString("申请时间不在班次有效范围内。", "BillCommonCheckHelper_40", "wtc-wtbs-business",
                    new Object[0]);
            message.setBillValidFailEnum(BillValidFailEnum.INSHIFT);
        } else if (ApplyBillDutyDateErrorEnum.CROSSSHIFT == errorEnum) {
            // When isNeedCheck is false, cross-shift and over-24 errors keep the generic message
            // and set no fail enum.
            if (BatchBillUnifyService.getInstance().isNeedCheck(billDy, UnifyCallChainEnum.init)) {
                failMsg = ResManager.loadKDString("按时分申请不允许跨班次提%s单。", "BillEntityCheckService_2", "wtc-wtbs-business",
                        new Object[]{unifyBillEnum.getDescriptionStr()});
                message.setBillValidFailEnum(BillValidFailEnum.CROSSSHIFT);
            }
        } else if (ApplyBillDutyDateErrorEnum.OVER_24 == errorEnum) {
            if (BatchBillUnifyService.getInstance().isNeedCheck(billDy, UnifyCallChainEnum.init)) {
                failMsg = ResManager.loadKDString("按“时分”申请时，时长应小于或等于24小时。", "BillEntityCheckService_3", "wtc-wtbs-business",
                        new Object[0]);
                message.setBillValidFailEnum(BillValidFailEnum.OVER24INONEBILL);
            }
        }
        message.setErrorMessage(failMsg);
        return message;
    }


    /**
     * 按考勤档案属性标识和时间段获取唯一标识
     * @param attFileBoId
     * @param type
     * @param startTime
     * @param endTime
     * @return
     */
    public static String getSignByAttFileAndTime (long attFileBoId, long type, Date startTime, Date endTime) {
        // Null times are replaced by WTCDateUtils.getMinEndDate() before the key is built.
        startTime = startTime == null ? WTCDateUtils.getMinEndDate() : startTime;
        endTime = endTime == null ? WTCDateUtils.getMinEndDate() : endTime;
        // Evaluated left to right, the long values are added numerically before the final + ""
        // turns the sum into a string. For example, file 5, start 1000 ms, end 2000 ms and type 2
        // give "3007".
        return attFileBoId + startTime.getTime() + endTime.getTime() + type + "";
    }


    /**
     * 判断单据是否为已作废的变更单
     * @param billDy 要校验的单据
     * @param unifyBillEnum 单据类型
     * @return boolean 是否是已作废的变更单
     */
    public static boolean checkBillAllEfficacy (DynamicObject billDy, UnifyBillEnum unifyBillEnum) {
        if (billDy == null) {
            return false;
        }
        // Bill types with no query mapping are treated as not voided.
        BillQueryEnum billQueryEnum = BillQueryEnum.getWithUnifyBillEnum(unifyBillEnum);
        if (billQueryEnum == null) {
            return false;
        }
        String isChangeFieldName = billQueryEnum.getIsChange();
        String isNotTripFieldName = billQueryEnum.getIsNotTrip();

        // A field that is missing or not a Boolean counts as false, so getBoolean is never reached
        // for it.
        boolean isChange = billDy.containsProperty(isChangeFieldName)
                && billDy.get(isChangeFieldName) instanceof Boolean && billDy.getBoolean(isChangeFieldName);
        boolean isNotTrip = billDy.containsProperty(isNotTripFieldName) && billDy.get(isNotTripFieldName) instanceof Boolean
                && billDy.getBoolean(isNotTripFieldName);
        // Both the change flag and the field named by getIsNotTrip must be true.
        return isChange && isNotTrip;
    }


    /**
     * 重置分录行
     * @param errInfos
     * @param entryIndex
     * @return
     */
    public static List<ValidateErrorInfo> resetEntryIndex(List<ValidateErrorInfo> errInfos, int entryIndex) {
        if(WTCCollections.isNotEmpty(errInfos)){
            for (ValidateErrorInfo errInfo : errInfos) {
                //表示抬头自带信息
                if (errInfo.getEntryIndex() != -1L) {
                    errInfo.setEntryIndex(entryIndex);
                }
            }
        }
        return errInfos;
    }


    /**
     * 获取行索引
     * @param check
     * @return
     */
    public static int getRowIndex(WtcAbstractUnityBillOperator check) {
        int entryRowIndex;
        // Any exception along this chain, including a null link, yields row 0, the same value as
        // the first row.
        try {
            entryRowIndex = check.getInfoContext().getApplyAttr().getBillEntityCheckContext().getRowIndex();
        } catch (Exception ex) {
            entryRowIndex = 0;
        }
        return entryRowIndex;
    }


    /**
     * 返回第一个班次
     * @param shiftMap
     * @return
     */
    public static Shift getfirstShift(Map<Date, Shift> shiftMap) {
        Shift firstShift;
        if (!CollectionUtils.isEmpty(shiftMap)) {
            // First and last follow the map's iteration order, so with Date keys only an ordered
            // map such as a TreeMap gives the earliest and latest dates.
            firstShift = shiftMap.entrySet().iterator().next().getValue();
            return firstShift;
        }
        return null;
    }

    public static Shift getlastShift(Map<Date, Shift> shiftMap) {
        Shift lastShift;
        if (!CollectionUtils.isEmpty(shiftMap)) {
            lastShift = null;
            // Walks every entry and keeps the last value seen; an empty map returns null.
            for (Iterator<Map.Entry<Date, Shift>> iterator = shiftMap.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry<Date, Shift> next = iterator.next();
                lastShift =  next.getValue();
            }
            return lastShift;
        }
        return null;
    }

    public static Date timestampToDate(Date date) {
        Date resultDate = null;
        if (date != null) {
            // Only the millisecond value is copied, so a java.sql.Timestamp comes back as a plain
            // Date and the caller's object is not shared.
            resultDate = new Date(date.getTime());
        }

        return resultDate;
    }

    /**
     * 开始日是否按整天计算
     * @param startMethod
     * @param endMethod
     * @param startDate
     * @param endDate
     * @return
     */
    public static boolean beginDayIsHoleDay(String startMethod, String endMethod, Date startDate, Date endDate){


        // True for a whole-day start, for an HALF_UP start whose end falls on another calendar
        // day, or for HALF_UP to HALF_DOWN on the same day. A HALF_DOWN start is never whole-day.
        boolean result=HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value)
                || (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) && !DateUtils.isSameDay(startDate, endDate))
                || (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value));

        return result;
    }

    /**
     * 获取实体的编码
     * @param formView
     * @param fromParent 是否从父视图获取
     * @return
     */
    public static String getEntityNumber(IFormView formView, boolean fromParent){
        IFormView targetFormView=formView;
        if (fromParent) {
            // With fromParent set, the parent view is read; it can be null, and then an empty
            // string is returned.
            targetFormView=formView.getParentViewNoPlugin();
        }
        if(targetFormView==null){
            return "";
        }
        String entityNumber="";
        IFormView parentCurrentView = targetFormView;
        // List views report the bill form id they display; other views report their own entity id.
        if (parentCurrentView instanceof IListView) {
            IListView listview = (IListView) parentCurrentView;
            entityNumber=listview.getBillFormId();
        }else {
            entityNumber=parentCurrentView.getEntityId();
        }
        return entityNumber;
    }
}
