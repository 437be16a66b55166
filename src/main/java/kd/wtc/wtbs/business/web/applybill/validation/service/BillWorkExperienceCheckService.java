/*
 * Checks that, for one bill entry, the attendance file's versions and the job detail records cover
 * every duty date the entry touches. If some span is not covered, it adds one entry error that
 * lists the uncovered spans. checkWorkExperience collects duty dates from check.getDutyDate. For
 * the custom start method it widens them through handleCustomCrossShift, then passes the earliest
 * and latest date to BillAttFileService.missJobDetail. The entry fields it reads (entryDy,
 * checkEnum, attFileBoId, typeId, rowIndex, billId, entryId) are inherited.
 * contextCustomOver24Date is optional and only takes effect if it is set before the check runs.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description : 单据日期内员工档案与任职经历一致性校验
 */
public class BillWorkExperienceCheckService extends AbstractBillService {

    /**
     * Precomputed extra duty dates, keyed by the sign that
     * BillValidationUtils.getSignByAttFileAndTime builds from file, type, start and end. It stays
     * null unless the setter is called, and while null, handleCustomCrossShift always computes
     * cross-shift dates itself.
     */
    private Map<String, Set<LocalDate>> contextCustomOver24Date;

    public BillWorkExperienceCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 单据日期工作经历一致性、多工作经历一致性校验
     *
     * @return 返回校验结果
     */
    public BillValidationResult checkWorkExperience() {
        BillValidationResult billValidationResult = new BillValidationResult();

        // 1.切面检验
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillWorkExperienceValidator")) {
            return billValidationResult;
        }

        // 2.1获取时间
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());

        // 2.2.时间戳转换为日期
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);

        // 2.3.获取单据时间内的归属日期
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = check.getDutyDate(attFileBoId, startDate, endDate);
        // Without any duty date there is nothing to compare against job details, so the entry
        // passes.
        if (dutyDate == null || WTCCollections.isEmpty(dutyDate.item1)) {
            return billValidationResult;
        }
        // 2.4.日期去重
        Set<LocalDate> allDate = new HashSet<>(16);

        for (Date date : dutyDate.item1) {
            if (date != null) {
                allDate.add(WTCDateUtils.toLocalDate(date));
            }
        }

        // Only custom start/end entries can reach past midnight in ways the plain duty-date lookup
        // may not include.
        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryDy.getString(checkEnum.getStartMethod()))) {
            // 自定义上下班方式需补充跨天日期
            handleCustomCrossShift(startDate, endDate, allDate);
        }
        if (WTCCollections.isEmpty(allDate)) {
            return billValidationResult;
        }

        // 3.校验时间内员工档案和任职经历
        // 3.1参数封装,校验序列是否一致性和是否与日期有交集
        Set<LocalDate> notNullDate = allDate.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        // Only the minimum and maximum of these dates are used, so gaps inside count as covered
        // span. For example, days 3, 5 and 9 are checked as the whole span from 3 to 9.
        Date[] dateList = notNullDate.stream().map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);
        // The result is the list of uncovered (start, end) spans inside that range, and an empty
        // list means full coverage.
        List<Tuples.Tuple2<LocalDate, LocalDate>> missWorkExperience =
            BillAttFileService.getInstance().missJobDetail(
                WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(dateList)), WTCDateUtils.toLocalDate(WTCDateUtils.getMaxDate(dateList)),
                check.getAttFileAllVersion(attFileBoId), check.getJobDetailByAttFileBoId(attFileBoId)
            );
        if (WTCCollections.isEmpty(missWorkExperience)) {
            return billValidationResult;
        }

        // 4.错误信息提示：当前单据日期范围内，员工档案生效时间与任职信息生效时间不一致（{0}）。请确认任职信息有效期已覆盖业务日期，或前往考勤档案>档案历程调整任职记录。
        String finalTip = ResManager.loadKDString(
            "当前单据日期范围内，员工档案生效时间与任职信息生效时间不一致（{0}）。请确认任职信息有效期已覆盖业务日期，或前往考勤档案>档案历程调整任职记录。",
            "BillEntityCheckService_1", "wtc-wtbs-business", new Object[0]);
        // The missing spans are rendered to text by handleTimePariInfo and applied to the message
        // with MessageFormat.
        finalTip = MessageFormat.format(finalTip, BillCommonService.getInstance().handleTimePariInfo(missWorkExperience));
        // At most one work-experience error is added per entry, tied to the current row, bill and
        // entry ids.
        billValidationResult.addEntryError(rowIndex, billId, entryId, finalTip, BillValidFailEnum.WORK_EXPERINCE);
        return billValidationResult;
    }

    /**
     * 处理跨天自定义有需要考虑的上下班方式
     *
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param allDate 需校验的日期集合
     */
    private void handleCustomCrossShift(Date startDate, Date endDate, Set<LocalDate> allDate) {
        // Without both bounds no extra dates can be derived, so allDate is left as it was.
        if (startDate == null || endDate == null) {
            return;
        }
        // With a context map, stored dates for this entry's sign are merged first. A missing or
        // empty value returns early and skips the shift-based computation.
        if (this.contextCustomOver24Date != null) {
            String sign = BillValidationUtils.getSignByAttFileAndTime(attFileBoId, typeId, startDate, endDate);
            Set<LocalDate> localDates = this.contextCustomOver24Date.get(sign);
            if (WTCCollections.isEmpty(localDates)) {
                return;
            }
            allDate.addAll(localDates);
        }

        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        // 是否允许跨天
        boolean allowCross24Hour = check.isAllowCross24Hour();
        // 该档案时间内的班次
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = check.getDutyShiftsRange(attFileBoId, startDate, endDate);
        // 单据类型
        UnifyBillEnum unifyBillEnum = check.getUnifyBillEnum();

        // The extra lookup runs only when crossing 24 hours is allowed and the span crosses a
        // shift boundary or exceeds 24 hours for the file's shifts.
        if (allowCross24Hour && dutyDateService.over24OrCrossShift(startDate, endDate, dutyShiftsRange)) {
            LOG.info("BillOptionalDutyDateService_getDutyDate crossShiftAndOver24");
            // 构建请求
            List<BillOptionDutyDateReq> reqs = new ArrayList<>(10);
            BillOptionDutyDateReq reqStart = new BillOptionDutyDateReq();
            reqStart.setAttFileBoId(attFileBoId);
            reqStart.setBillType(unifyBillEnum);
            reqStart.setShiftInfo(dutyShiftsRange);
            reqStart.setStartTime(startDate);
            reqStart.setEndTime(startDate);
            reqStart.setShiftInfo(dutyShiftsRange);

            BillOptionDutyDateReq reqEnd = new BillOptionDutyDateReq();
            reqEnd.setBillType(unifyBillEnum);
            reqEnd.setAttFileBoId(attFileBoId);
            reqEnd.setShiftInfo(dutyShiftsRange);
            reqEnd.setStartTime(endDate);
            reqEnd.setEndTime(endDate);
            reqEnd.setShiftInfo(dutyShiftsRange);

            reqs.add(reqStart);
            reqs.add(reqEnd);
            // 开始查询,支持批量查询
            List<BillOptionDutyDateResp> over24DutyDate = dutyDateService.getDutyDate(reqs);
            if (WTCCollections.isNotEmpty(over24DutyDate)) {
                // Responses are read by position, with 0 for the start and 1 for the end. A
                // shorter list yields an empty Optional, and that side is then skipped.
                Optional<BillOptionDutyDateResp> startOptional = WTCCollectionIndexUtil.getEleFromList(over24DutyDate, 0);
                Optional<BillOptionDutyDateResp> endOptional = WTCCollectionIndexUtil.getEleFromList(over24DutyDate, 1);
                if (startOptional.isPresent()) {
                    BillOptionDutyDateResp billOptionDutyDateResp = startOptional.get();
                    if (billOptionDutyDateResp.getDutyDate() != null) {
                        allDate.add(WTCDateUtils.toLocalDate(billOptionDutyDateResp.getDutyDate()));
                    } else {
                        // With no duty date returned, the instant's own calendar day is used
                        // instead.
                        allDate.add(WTCDateUtils.toLocalDate(reqStart.getStartTime()));
                    }
                }
                if (endOptional.isPresent()) {
                    BillOptionDutyDateResp billOptionDutyDateResp = endOptional.get();
                    if (billOptionDutyDateResp.getDutyDate() != null) {
                        allDate.add(WTCDateUtils.toLocalDate(billOptionDutyDateResp.getDutyDate()));
                    } else {
                        allDate.add(WTCDateUtils.toLocalDate(reqEnd.getEndTime()));
                    }
                }
            }
            // 补全最小日期到最大日期之间的所有日期
            if (WTCCollections.isEmpty(allDate)) {
                return;
            }
            // From here, every day between the smallest and largest collected date is added. For
            // example, if the set holds day 1 and day 4, then days 2 and 3 are also added.
            Date[] collect = allDate.stream().filter(Objects::nonNull).map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);

            List<Date> dateRange = WTCDateUtils.getDateRange(WTCDateUtils.getMinDate(collect), WTCDateUtils.getMaxDate(collect));
            if (WTCCollections.isNotEmpty(dateRange)) {
                allDate.addAll(dateRange.stream().filter(Objects::nonNull).map(WTCDateUtils::toLocalDate).collect(Collectors.toSet()));
            }
        }
    }

    /**
     * 设置跨天自定义上下班需要考虑的未覆盖的日期
     *
     * @param contextCustomOver24Date 键为档案、类型与起止时间生成的标识
     */
    public void setContextCustomOver24Date(Map<String, Set<LocalDate>> contextCustomOver24Date) {
        // This must be called before checkWorkExperience for the stored dates to be used.
        this.contextCustomOver24Date = contextCustomOver24Date;
    }

}
