/*
 * Warns about bill entries whose requested days fall outside the employee's work-experience
 * periods. doValidate runs checkWarnInfo over the inherited dyList and wraps the collected result
 * in a BillResponse. For each bill, the job details for its attendance-file id are fetched through
 * check, and BillAttFileService turns them into a date timeline. Each entry's days are then tested
 * against that timeline, and failures are added as warnings.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 业务规则：检查员工在申请时段内是否有工作经历，如无系统将提示预警。
 */
public class BillPositionValidation extends AbstractBillValidation {

    public static BillPositionValidation newInstance() {
        return new BillPositionValidation();
    }

    @Override
    protected BillResponse doValidate() {
        BillValidationResult billValidationResult = checkWarnInfo();
        return BillResponse.of(billValidationResult);
    }

    /**
     * 校验票据是否有预警
     * @return 票据结果
     */
    private BillValidationResult checkWarnInfo() {
        BillValidationResult billValidationResult = new BillValidationResult();
        BillAttFileService attFileService = BillAttFileService.getInstance();
        // Job details and their timeline are fetched once per bill and reused for all of its
        // entries. The bill id is read so that each warning can be tied back to its bill.
        for (DynamicObject dynamicObject : dyList) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            //获取所有当前人员的工作经历信息
            List<BillAttFileAndJobDetail> jobDetails = check.getJobDetailByAttFileBoId(attFileBoId);
            List<Tuples.Tuple2<LocalDate, LocalDate>> jobDetailLine = attFileService.convertJobDetailToTimeLine(jobDetails);
            DynamicObjectCollection dyColl = dynamicObject.getDynamicObjectCollection("entryentity");
            long billId = dynamicObject.getLong("id");

            for (int index = 0; index < dyColl.size(); index++) {
                DynamicObject entryDy = dyColl.get(index);
                long entryId = entryDy.getLong("id");

                Date entryStartDate = entryDy.getDate(checkEnum.getStartDate());
                Date entryEndDate = entryDy.getDate(checkEnum.getEndDate());
                // An entry missing either bound is skipped without a warning. So is an entry whose
                // getDateRange result is empty.
                if (Objects.isNull(entryStartDate) || Objects.isNull(entryEndDate)) {
                    continue;
                }
                List<Date> dateRange = WTCDateUtils.getDateRange(entryStartDate, entryEndDate);
                if (WTCCollections.isEmpty(dateRange)) {
                    continue;
                }
                // Each date is normalised to its day start and deduplicated in a set before the
                // timeline check.
                Set<Date> dateSet = dateRange.stream().map(WTCDateUtils::getDayStart).collect(Collectors.toSet());
                String method = entryDy.getString(checkEnum.getStartMethod());
                // 自定义方式时，仅校验归属日期
                if (HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                    // In custom mode the computed range is discarded and replaced by a one-element
                    // set holding the entry's owndate value.
                    dateSet = Sets.newHashSet(entryDy.getDate(checkEnum.getOwndate()));
                }

                // A failed timeline check adds a warning keyed by entry index, bill id and entry
                // id. The loop carries on, so one bill can collect several warnings.
                if (!attFileService.inJobDetailInfo(jobDetailLine, dateSet)) {
                    String tip = BillCommonKDString.notInAttFileWorkExp();
                    billValidationResult.addEntryWarning(index, billId, entryId, tip);
                }

            }
        }
        return billValidationResult;
    }
}
