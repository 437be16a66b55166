/*
 * Runs per-entry checks that relate a leave or trip bill entry to the employee's attendance file.
 * The checks cover days on which attendance is stopped, file versions the user has no permission
 * on, a start earlier than the file's first effective date, and overlap with frozen roster ranges.
 * Each public method builds its own BillValidationResult and reads dates from entryDy using the
 * field names supplied by checkEnum. It queries check for the file data and adds entry errors
 * keyed by rowIndex, billId and entryId, so an empty result means the check passed. Private
 * helpers collect the stopped days, test range overlap inclusively, and find the versions that
 * fully cover the requested dates.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 单据与考勤档案相关的校验服务
 *
 */
public class BillAttFileCheckService extends AbstractBillService {


    public BillAttFileCheckService(BillValidationParams params) {
        super(params);
    }


    /**
     * 校验排单是否停止考勤
     */
    public BillValidationResult checkNotInSuspend() {
        BillValidationResult billValidationResult = new BillValidationResult();
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        // A false value marks a day on which attendance is stopped. True days pass.
        Map<Date, Boolean> dateBooleanMap = check.verifyNotInSuspend(attFileBoId, startDate, endDate);
        // One stopped day is enough to fail. The message spans from the first to the last stopped
        // day collected, and it includes any true days that lie in between.
        if (dateBooleanMap.containsValue(false)) {
            List<Date> notInSuspendlist = getnotInSuspend(dateBooleanMap);
            Date startNotInSuspend = notInSuspendlist.get(0);
            Date endNotInSuspend = notInSuspendlist.get(notInSuspendlist.size() - 1);
            // %s已停止考勤，无法申请。
            String failMsg;
            // If only one day is stopped, or the first and last collected are equal, the
            // single-date wording is used.
            if (startNotInSuspend.compareTo(endNotInSuspend) == 0) {
                failMsg = ResManager.loadKDString("%s已停止考勤，无法申请。", "BillCommonCheckHelper_15", "wtc-wtbs-business",
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNotInSuspend));
            } else {
                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s已停止考勤，无法申请。", "BillCommonCheckHelper_16", "wtc-wtbs-business"),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNotInSuspend), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNotInSuspend));
            }
            billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.SUSPEND);
        }
        return billValidationResult;
    }

    /**
     * 判断申请周期内是否存在无权限的档案历史版本：
     * 取覆盖提单周期的权限记录与所有版本，数量不一致时，对无权限的版本提示。
     */
    public BillValidationResult checkAttfileHisAuth() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // 业务规则配置未启用该校验时，跳过该服务
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillAttFileVersionAuthValidator")) {
            return billValidationResult;
        }
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        if (startDate == null || endDate == null) {
            return billValidationResult;
        }
        List<DynamicObject> attFileHisAuthList = check.getAttFileHisAuth(attFileBoId);
        List<DynamicObject> attFileAllVersionList = check.getAttFileAllVersion(attFileBoId);
        // With no file versions there is nothing to compare, so the entry passes.
        if (CollectionUtils.isEmpty(attFileAllVersionList)) {
            return billValidationResult;
        }
        // Both sets hold ids of records whose bsed to bsled range fully contains the requested
        // dates. Only the set sizes are compared. With two covering versions and one authorized
        // version, the sizes are 2 and 1, so the loop runs.
        Set<Long> hisIdSet = getOverlapDataId(attFileHisAuthList, startDate, endDate);
        Set<Long> versionIdSet = getOverlapDataId(attFileAllVersionList, startDate, endDate);
        if (hisIdSet.size() == versionIdSet.size()) {
            return billValidationResult;
        }
        // Each covering version missing from the authorized set gets its own error, so one entry
        // can collect several messages.
        for (DynamicObject dy : attFileAllVersionList) {
            long attFileId = dy.getLong("id");
            if (hisIdSet.contains(attFileId)) {
                continue;
            }
            if (versionIdSet.contains(attFileId)) {
                Date bsed = dy.getDate("bsed");
                Date bsled = dy.getDate("bsled");

                // Because every version in versionIdSet already satisfies bsed ≤ startDate and
                // endDate ≤ bsled, these clamps always yield the request's own start and end. For
                // example, a request from day 10 to day 20 within a version from day 1 to day 31
                // reports day 10 to day 20.
                Date maxStartDate = startDate.compareTo(bsed) > 0 ? startDate : bsed;
                Date minEndDate = endDate.compareTo(bsled) > 0 ? bsled : endDate;
                // 您没有%1$s至%2$s之间的档案权限，无法申请。
                String errorMsg = String.format(ResManager.loadKDString("您没有%1$s至%2$s之间的档案权限，无法申请。", "BillCommonCheckHelper_33", "wtc-wtbs-business")
                        , WTCInteDateUtil.formatDateBySysTzAndUserFmt(maxStartDate)
                        , WTCInteDateUtil.formatDateBySysTzAndUserFmt(minEndDate));
                billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.ATTFILE_BO_BSED);
            }
        }
        return billValidationResult;
    }

    /**
     * 校验提单日期是否在档案生效日之后
     */
    public BillValidationResult checkAttfileBoBsed() {
        BillValidationResult billValidationResult = new BillValidationResult();
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        // Only the start date is required here. The end date is used unnormalized and may be null
        // in the message.
        if (startDate == null) {
            return billValidationResult;
        }
        List<DynamicObject> dynamicObjects = check.getAttFileAllVersion(attFileBoId);
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return billValidationResult;
        }
        // The first element is taken as the earliest version, so this relies on
        // getAttFileAllVersion returning versions in ascending order. Note that this check reads
        // the startdate field while the other checks read bsed.
        Date firstBsed = dynamicObjects.get(0).getDate("startdate");
        // 档案第一段有效起始日期为空，提示
        if (firstBsed == null) {
            // 档案最早生效日期为空，数据不完整，请联系管理员。
            String errorMsg = ResManager.loadKDString("档案最早生效日期为空，数据不完整，请联系管理员。", "BillCommonCheckHelper_44", "wtc-wtbs-business");
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.ATTFILE_BO_BSED);
        } else {
            // 提单日期在档案生效日之前
            if (startDate.compareTo(firstBsed) < 0) {
                // The reported range ends on the day before the first effective date, or on the
                // end date if that is earlier. With a first effective date of day 10 and a start
                // on day 1, an end on day 5 gives day 1 to day 5, while an end on day 20 gives day
                // 1 to day 9.
                Date firstBSedDate = HRDateTimeUtils.addDay(firstBsed, -1L);
                String errorMsg = String.format(ResManager.loadKDString("%1$s至%2$s超出所选档案版本的时间范围，请重新选择。", "BillCommonCheckHelper_27", "wtc-wtbs-business"),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate != null && endDate.before(firstBSedDate) ? endDate : firstBSedDate));
                billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.ATTFILE_BO_BSED);
            }
        }

        return billValidationResult;
    }

    /**
     * 单据对冻结类型排班的校验
     *
     * @return 校验结果
     */
    public BillValidationResult checkFrozenScope() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // Leave bills default to the vacation bill type and trip bills use the travel type. The
        // system parameter for that type decides whether frozen ranges are checked at all.
        long billTypeId = BillTypeConstants.VOCATION_ID;
        if (ApplyBillCheckEnum.BUSTRIP == checkEnum || ApplyBillCheckEnum.BUSTRIPFORM == checkEnum) {
            billTypeId = BillTypeConstants.TRAVEL_ID;
        }
        boolean checkFrozen = WTTESystemParamQueryUtil.getBillTypeSystemParam(billTypeId);
        if (!checkFrozen) {
            return billValidationResult;
        }
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        Date ownDate = entryDy.getDate(checkEnum.getOwndate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        Date startOwn = startDate, endOwn = endDate;
        // In custom time-range mode only the owning date is compared with the frozen ranges, as a
        // one-day range. Otherwise the whole start-to-end range is compared.
        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryDy.getString(checkEnum.getStartMethod()))) {
            startOwn = ownDate;
            endOwn = ownDate;
        }
        // Frozen info is fetched over the full start-to-end range in both modes.
        Map<Date, Tuple<Date, Date>> dateDateMap = check.getBillFrozenInfo(attFileBoId, startDate, endDate);
        // 排单不存在冻结类型
        if (WTCCollections.isEmpty(dateDateMap)) {
            return billValidationResult;
        }
        Collection<Tuple<Date, Date>> values = dateDateMap.values();
        for (Tuple<Date, Date> item : values) {
            Date start = item.item1;
            Date end = item.item2;
            // The first overlapping frozen range produces the single error, and the loop stops.
            if (!legalIf(start, end, startOwn, endOwn)) {
                continue;
            }
            String sFormat = WTCInteDateUtil.formatDateBySysTzAndUserFmt(start);
            String eFormat = WTCInteDateUtil.formatDateBySysTzAndUserFmt(end);
            // 此提单日期已冻结，在 %1$s至%2$s 内不可申请%3$s单。
            String failMsg = String.format(ResManager.loadKDString("此提单日期已冻结，在 %1$s至%2$s 内不可申请%3$s单。", "BillCommonCheckHelper_26", "wtc-wtbs-business"),
                    sFormat, eFormat, unifyBillEnum.getDescriptionStr());
            billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.FROZEN);
            break;
        }
        return billValidationResult;
    }

    // =============================内部方法===========================

    /**
     * 获取已停止考勤的日期集合
     *
     * @param dateBooleanMap 判断每天是否停止考勤的集合
     */
    private List<Date> getnotInSuspend(Map<Date, Boolean> dateBooleanMap) {
        // Dates are added in the map's iteration order, and callers read the first and last
        // elements as the bounds.
        List<Date> list = new ArrayList<>(4);
        for (Iterator<Map.Entry<Date, Boolean>> iterator = dateBooleanMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Date, Boolean> next = iterator.next();
            if (!next.getValue()) {
                list.add(next.getKey());
            }
        }
        return list;
    }


    /**
     * 判断冻结时间段与申请时间段是否重叠
     *
     * @param aBegin 冻结开始日期
     * @param aEnd   冻结结束日期
     * @param bBegin 申请开始日期
     * @param bEnd   申请结束日期
     * @return 两段时间是否有交集
     */
    private static boolean legalIf(Date aBegin, Date aEnd, Date bBegin, Date bEnd) {
        // A null bound on either side means no overlap, so a frozen range with a missing date
        // never blocks, and neither does a null owning date. Bounds are inclusive: frozen day 1–5
        // and a request from day 5 to day 8 overlap.
        if (aBegin == null || aEnd == null || bBegin == null || bEnd == null) {
            return false;
        }

        // 两段时间有交集
        return !aEnd.before(bBegin) && !aBegin.after(bEnd);
    }

    /**
     * 获取档案版本覆盖提单周期的dataId
     */
    private Set<Long> getOverlapDataId(List<DynamicObject> dynamicObjects, Date startDate, Date endDate) {
        // The set is sized for the worst case, in which every record covers the dates.
        Set<Long> overlapDataIds = Sets.newHashSetWithExpectedSize(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            Date bsEd = dynamicObject.getDate("bsed");
            Date bslEd = dynamicObject.getDate("bsled");
            // Records with an open bound are skipped, as are all records when either request date
            // is null.
            if (startDate == null || endDate == null || bsEd == null || bslEd == null) {
                continue;
            }
            // 需要保证版本覆盖提单日期startDate-enddate的区间内
            if (bsEd.compareTo(startDate) <= 0 && endDate.compareTo(bslEd) <= 0) {
                // This is containment, not overlap. A version from day 1 to day 15 is excluded for
                // a request from day 10 to day 20.
                overlapDataIds.add(dynamicObject.getLong("id"));
            }
        }
        return overlapDataIds;
    }
}
