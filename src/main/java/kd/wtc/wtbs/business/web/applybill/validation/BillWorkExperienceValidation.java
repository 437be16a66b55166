/*
 * Runs the work-experience check for every live entry of every bill. First it works out which
 * attendance dates are covered by custom-range entries that exceed 24 hours or cross a shift.
 * doValidate is gated by the business-rule config, then calls initCustomCrossShift to fill
 * contextCustomOver24Date, keyed by a sign built from the attendance file, the type and the
 * entry's start and end. Each non-cancelled entry then gets its own
 * BillWorkExperienceCheckService, built from the shared param and handed that same map. The
 * per-entry results are merged into one response.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillWorkExperienceCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 业务规则：从_工作经历_检查员工在申请时段内的工作经历。
 */
public class BillWorkExperienceValidation extends AbstractBillValidation {

    /**
     * 自定义的时间范围内，如果是允许跨24小时，那么在自定义范围内，对应的考勤日期是多少。<br>
     * <p>
     *     此字段作为上下文共享给工作经历校验服务使用<br>
     * </p>
     */
    private Map<String, Set<LocalDate>> contextCustomOver24Date;

    public static BillWorkExperienceValidation newInstance() {
        return new BillWorkExperienceValidation();
    }

    @Override
    public BillResponse doValidate() {
        // When the rule config disallows this validator key, the method returns success at once,
        // so the context map is never built.
        if(!check.getBizRuleConfig().canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillWorkExperienceValidator")){
            return BillResponse.success();
        }
        BillValidationResult billValidationResult = new BillValidationResult();
        // This must run before the loop, because every check service receives the map. It computes
        // only once per instance, so later calls on the same object reuse the first result.
        initCustomCrossShift();
        for (DynamicObject dynamicObject : dyList) {
            long attfileBo = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());

            // Bills for which checkBillAllEfficacy returns true are skipped together with all
            // their entries. The attendance-file id above is read first but goes unused for them.
            if (BillValidationUtils.checkBillAllEfficacy(dynamicObject, unifyBillEnum)) {
                continue;
            }
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                    //分录如果是取消状态的话，就不校验了
                    continue;
                }

                BillEntryValidationParams entryValidationParams = new BillEntryValidationParams(attfileBo, dynamicObject, entry, index);
                // param is shared and overwritten for each entry, so the service is built right
                // after setting it. All services get the same map reference rather than a copy.
                param.setEntryValidationParams(entryValidationParams);
                BillWorkExperienceCheckService checkService = new BillWorkExperienceCheckService(param);
                checkService.setContextCustomOver24Date(contextCustomOver24Date);
                BillValidationResult validationResult = checkService.checkWorkExperience();
                billValidationResult.merge(validationResult);
            }
        }
        return BillResponse.of(billValidationResult);
    }

    /**
     *  初始化上下文中的数据
     */
    private void initCustomCrossShift(){
        // A non-null map means an earlier call already ran. The empty map assigned next also
        // counts, so a run that finds nothing is not repeated.
        if (contextCustomOver24Date != null) {
            return;
        }
        contextCustomOver24Date = new HashMap<>(16);
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        boolean allowCross24Hour = check.isAllowCross24Hour();
        // 不允许跨24小时
        if (!allowCross24Hour) {
            // Without cross-24-hour permission the context stays an empty map, so the check
            // services receive no custom dates at all.
            return;
        }
        //按标识分组的考勤日期请求
        Map<String, List<BillOptionDutyDateReq>> attFileAndIndexReqs = new HashMap<>(16);
        UnifyBillEnum unifyBillEnum = check.getUnifyBillEnum();
        for (DynamicObject dynamicObject : dyList) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfile");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entryColl)) {
                continue;
            }
            for (DynamicObject entryDy : entryColl) {
                // Only custom-mode entries with both bounds set are considered; all other entries
                // never get a key in the map.
                if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryDy.getString(checkEnum.getStartMethod())) &&
                        entryDy.getDate(checkEnum.getStartDate()) != null && entryDy.getDate(checkEnum.getEndDate()) != null) {
                    long typeId = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
                    // The dates are copied into new Date objects, so the requests built below do
                    // not share instances with the entry.
                    Date startDate = new Date(entryDy.getDate(checkEnum.getStartDate()).getTime());
                    Date endDate = new Date(entryDy.getDate(checkEnum.getEndDate()).getTime());
                    
                    List<Tuple<DutyShift, Shift>> dutyShiftsRange = check.getDutyShiftsRange(attFileBoId, startDate, endDate);
                    //既不超过24小时也不跨班次的分录跳过
                    if (!dutyDateService.over24OrCrossShift(startDate, endDate, dutyShiftsRange)) {
                        continue;
                    }
                    // Two point requests are built: one whose start and end are both the entry
                    // start, and one for the entry end. This lets the service resolve the duty
                    // date of each bound separately.
                    List<BillOptionDutyDateReq> tmp = new ArrayList<>(10);
                    BillOptionDutyDateReq reqStart = new BillOptionDutyDateReq();
                    reqStart.setBillType(unifyBillEnum);
                    reqStart.setAttFileBoId(attFileBoId);
                    reqStart.setShiftInfo(dutyShiftsRange);
                    reqStart.setStartTime(startDate);
                    reqStart.setEndTime(startDate);
                    tmp.add(reqStart);

                    BillOptionDutyDateReq reqEnd = new BillOptionDutyDateReq();
                    reqEnd.setBillType(unifyBillEnum);
                    reqEnd.setAttFileBoId(attFileBoId);
                    reqEnd.setShiftInfo(dutyShiftsRange);
                    reqEnd.setStartTime(endDate);
                    reqEnd.setEndTime(endDate);
                    tmp.add(reqEnd);
                    // Entries that produce the same sign overwrite each other, leaving one request
                    // pair per sign.
                    attFileAndIndexReqs.put(BillValidationUtils.getSignByAttFileAndTime(attFileBoId, typeId, startDate, endDate), tmp);
                    
                }
            }
        }
        if(WTCCollections.isEmpty(attFileAndIndexReqs)){
            return;
        }
        // All pairs are flattened into one list, so getDutyDate is called once for the whole
        // batch.
        List<BillOptionDutyDateReq> billOptionDutyDateReqs = Lists.newArrayList();
        if (WTCCollections.isNotEmpty(attFileAndIndexReqs.values())) {
            List<List<BillOptionDutyDateReq>> collect = new ArrayList<>(attFileAndIndexReqs.values());
            if (WTCCollections.isNotEmpty(collect)) {
                for (List<BillOptionDutyDateReq> reqs : collect) {
                    billOptionDutyDateReqs.addAll(reqs);
                }
            }
        }
        List<BillOptionDutyDateResp> dutyDate = dutyDateService.getDutyDate(billOptionDutyDateReqs);
        // 批量请求的结果
        Map<BillOptionDutyDateReq, BillOptionDutyDateResp> mapping = Maps.newHashMapWithExpectedSize(billOptionDutyDateReqs.size());
        // Responses are paired with requests by position, so getDutyDate must return one response
        // per request in the same order. A shorter list would throw here.
        for (int index = 0; index < billOptionDutyDateReqs.size(); index++) {
            mapping.put(billOptionDutyDateReqs.get(index), dutyDate.get(index));
        }
        Map<String, Set<LocalDate>> result = new HashMap<>(16);
        for (Map.Entry<String, List<BillOptionDutyDateReq>> signAndReq : attFileAndIndexReqs.entrySet()) {
            String sign = signAndReq.getKey();
            Set<LocalDate> dates = new HashSet<>(10);
            // 每个标识对应开始和结束两个请求
            List<BillOptionDutyDateReq> reqList = signAndReq.getValue();
            if (WTCCollections.isNotEmpty(reqList)) {
                for (BillOptionDutyDateReq req : reqList) {
                    BillOptionDutyDateResp billOptionDutyDateResp = mapping.get(req);
                    if (billOptionDutyDateResp == null || billOptionDutyDateResp.getDutyDate() == null) {
                        // 无结果时使用请求的开始时间
                        dates.add(WTCDateUtils.toLocalDate(req.getStartTime()));
                        continue;
                    }
                    dates.add(WTCDateUtils.toLocalDate(billOptionDutyDateResp.getDutyDate()));
                }
            }
            // The collected dates are turned back into Date values to find the earliest and
            // latest. For example, duty dates 1 Mar and 3 Mar give a range between them whose days
            // are also added, so the set covers the whole span rather than just the two ends.
            Date[] collect = dates.stream().filter(Objects::nonNull).map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);
            List<Date> dateRange = WTCDateUtils.getDateRange(WTCDateUtils.getMinDate(collect), WTCDateUtils.getMaxDate(collect));
            if(WTCCollections.isNotEmpty(dateRange)){
                dates.addAll(dateRange.stream().filter(Objects::nonNull).map(WTCDateUtils::toLocalDate).collect(Collectors.toSet()));
            }
            result.put(sign, dates);
        }
        // The field is replaced only after every sign has been built, so it holds the empty map
        // until then.
        this.contextCustomOver24Date = result;
    }
}
