/*
 * Fills each bill entry with its duty date or an error reason, then answers lookups of those
 * stored results. matchProcess reads the bill results from the shared bill context and builds one
 * duty-date request per entry from its shift range and query window. It writes each outcome back
 * onto the same entry objects, which the two getResult overloads later read by attendance file and
 * window, or by bill id and entry index. An app parameter chooses between one batched service call
 * and a call per entry. matchProcess must therefore run before either getResult has anything to
 * return.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 单据分录归属日期匹配
 */
public class UnifyEntryDutyDateService extends AbstractUnifyEntryService<Tuple<List<Date>, ApplyBillDutyDateErrorEnum>> {

    private static final Log LOG = LogFactory.getLog(UnifyEntryDutyDateService.class);

    /**
     * Key of the app custom parameter read by isQuerySingle; only the exact value "true" switches
     * matchProcess to one call per entry.
     */
    private final static String INVOKE_DUTY_METHOD = "dutyDateSingle";

    public UnifyEntryDutyDateService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        List<UnifyBillResult> billCheckInfoList = getBillInfoContext().getBillResult();
        // Batch mode is the default: it runs whenever the parameter is missing, holds any value
        // other than "true", or cannot be read.
        if (!isQuerySingle()) {
            LOG.info("start batch dutydate query");
            // The first map lets the write-back loop find each entry's request, and the second
            // links each request to its response, so the two hops lead from entry to response.
            Map<UnifyBillEntryResult, BillOptionDutyDateReq> entryAndReq = new HashMap<>(10);
            Map<BillOptionDutyDateReq, BillOptionDutyDateResp> reqAndResp = new HashMap<>(10);
            for (UnifyBillResult serviceResult : billCheckInfoList) {
                for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                    List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
                    BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                    req.setBillType(getOperator().getUnifyBillEnum());
                    req.setAttFileBoId(serviceResult.getAttFileBoId());
                    // In batch mode each request carries only its own entry's shift range, whereas
                    // single mode gives every request the combined range of all entries.
                    req.setShiftInfo(dutyShiftRange);
                    req.setStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                    req.setEndTime(billServiceEntryResult.getDutyDateQueryEndTime());
                    entryAndReq.put(billServiceEntryResult, req);
                }
            }
            // With no entries there is nothing to send, and no entry state is touched.
            if (WTCCollections.isEmpty(entryAndReq)) {
                return;
            }
            BillOptionalDutyDateService service = new BillOptionalDutyDateService();
            // Requests and responses are paired by position, so this list fixes the order that the
            // pairing loop below relies on; it assumes the service answers in request order.
            List<BillOptionDutyDateReq> billOptionDutyDateReqs = new ArrayList<>(entryAndReq.values());
            List<BillOptionDutyDateResp> dutyDateResps = service.getDutyDate(billOptionDutyDateReqs);
            // The loop runs to the response count, so if fewer responses come back than requests
            // were sent, the trailing requests get no response and their entries fall to
            // UN_KNOW_ERROR below.
            for (int index = 0; index < dutyDateResps.size(); index++) {
                BillOptionDutyDateReq req = billOptionDutyDateReqs.get(index);
                BillOptionDutyDateResp billOptionDutyDateResp = dutyDateResps.get(index);
                reqAndResp.put(req, billOptionDutyDateResp);
            }
            for (UnifyBillResult serviceResult : billCheckInfoList) {
                for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                    BillOptionDutyDateReq req = entryAndReq.get(billServiceEntryResult);
                    // A missing request or response is reported as UN_KNOW_ERROR rather than left
                    // unset, so every entry ends with haveCorrectDuty decided.
                    if (req == null) {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                        billServiceEntryResult.setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum.UN_KNOW_ERROR);
                        continue;
                    }
                    BillOptionDutyDateResp billOptionDutyDateResp = reqAndResp.get(req);
                    if (billOptionDutyDateResp == null) {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                        billServiceEntryResult.setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum.UN_KNOW_ERROR);
                        continue;
                    }
                    // A correct match replaces the duty infos with exactly one element holding the
                    // returned date; otherwise the response's own error enum is stored.
                    if (billOptionDutyDateResp.isCorrectMatch()) {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.TRUE);
                        billServiceEntryResult.setDutyInfos(Lists.newArrayList(new UnifyBillDutyInfoResult(billOptionDutyDateResp.getDutyDate())));
                        continue;
                    }
                    billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                    billServiceEntryResult.setBillDutyDateErrorEnum(billOptionDutyDateResp.getErrorEnum());
                }

            }
        } else {
            LOG.info("start single dutydate query");
            // The combined shift range of every entry across all bills is built once and shared by
            // every request below.
            List<Tuple<DutyShift, Shift>> dutyShiftRange = getDutyShiftRange(billCheckInfoList);
            BillOptionalDutyDateService service = new BillOptionalDutyDateService();
            // Cross-24-hour permission depends only on the bill type, so it is looked up once
            // rather than once per entry.
            boolean allowCross24Hour = service.isAllowCross24Hour(getOperator().getUnifyBillEnum());
            for (UnifyBillResult serviceResult : billCheckInfoList) {
                for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                    BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                    req.setBillType(getOperator().getUnifyBillEnum());
                    req.setAttFileBoId(serviceResult.getAttFileBoId());
                    req.setShiftInfo(dutyShiftRange);
                    req.setStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                    req.setEndTime(billServiceEntryResult.getDutyDateQueryEndTime());
                    req.setAllowCross24Hour(allowCross24Hour);
                    // One service call per entry, with the outcome written back the same way as in
                    // batch mode.
                    BillOptionDutyDateResp dutyDateInfo = service.getDutyDate(req);
                    if (dutyDateInfo.isCorrectMatch()) {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.TRUE);
                        billServiceEntryResult.setDutyInfos(Lists.newArrayList(new UnifyBillDutyInfoResult(dutyDateInfo.getDutyDate())));
                        continue;
                    }

                    billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                    billServiceEntryResult.setBillDutyDateErrorEnum(dutyDateInfo.getErrorEnum());
                }
            }
        }

    }

    /**
     * Reads parameter dutyDateSingle of app wtp from the cached app custom parameters. Returns
     * true only when the value equals "true"; a null map, a missing key, any other value or any
     * exception yields false, which selects batch mode.
     */
    private boolean isQuerySingle() {
        try {
            AppCustomParam param = new AppCustomParam();
            param.setAppId(AppMetadataCache.getAppInfo("wtp").getId());
            param.setSearchKeySet(Sets.newHashSet(INVOKE_DUTY_METHOD));
            Map<String, String> paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(param);
            if (paramMap == null || paramMap.get(INVOKE_DUTY_METHOD) == null) {
                return false;
            }
            String dutyDateBatch = paramMap.get(INVOKE_DUTY_METHOD);
            return HRStringUtils.equals("true", dutyDateBatch);
        } catch (Exception exception) {
            return false;
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyDate;
    }

    /**
     * 取第一条查询时间一致的分录的归属日期及错误信息
     */
    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Without a complete window nothing can match, so this returns an empty date list with no
        // error, the same shape as the not-found case at the end.
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return new Tuple<>(Collections.emptyList(), null);
        }
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            // Only bills belonging to the same attendance file are searched.
            if (attFileBoId != serviceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                // Windows are compared by epoch milliseconds, so start and end must both be
                // identical to the millisecond, and the first such entry wins even if later
                // entries share the window. Example: an entry queried for 08:00–17:00 matches a
                // request for 08:00–17:00 but not one for 08:00–17:01.
                if (entryResult.getDutyDateQueryStartTime().getTime() == dutyDateQueryStartTime.getTime()
                        && entryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {
                    ApplyBillDutyDateErrorEnum errorEnum = entryResult.getBillDutyDateErrorEnum();
                    // The dates of the entry's duty infos are returned alongside its error enum;
                    // after a correct match in matchProcess this is a one-element list.
                    List<Date> dutyDate = entryResult.getDutyInfos().stream()
                            .map(UnifyBillDutyInfoResult::getDutyDate)
                            .collect(Collectors.toList());
                    return new Tuple<>(dutyDate, errorEnum);
                }
            }
        }
        return new Tuple<>(Collections.emptyList(), null);
    }

    /**
     * 按单据id和分录序号取分录的归属日期及错误信息
     */
    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long billId, int entryIndex) {
        // Bills are scanned by id, and if a bill with this id has no entry at the index, the
        // search continues with later bill results; the first hit is returned.
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if (serviceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                if (entryResult.getEntryIndex() == entryIndex) {
                    ApplyBillDutyDateErrorEnum errorEnum = entryResult.getBillDutyDateErrorEnum();
                    List<Date> dutyDate = entryResult.getDutyInfos().stream()
                            .map(UnifyBillDutyInfoResult::getDutyDate)
                            .collect(Collectors.toList());
                    return new Tuple<>(dutyDate, errorEnum);
                }
            }
        }
        return new Tuple<>(Collections.emptyList(), null);
    }

    /**
     * Concatenates the shift ranges of all entries in all bills in iteration order, skipping null
     * or empty ranges. Duplicates across entries are kept, not merged. Example: entries with
     * ranges of 2, 0 and 3 tuples give a list of 5.
     */
    private List<Tuple<DutyShift, Shift>> getDutyShiftRange(List<UnifyBillResult> billCheckInfoList) {
        List<Tuple<DutyShift, Shift>> countDutyShiftRange = Lists.newArrayListWithExpectedSize(16);
        for (UnifyBillResult billServiceResult : billCheckInfoList) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
                if (CollectionUtils.isEmpty(dutyShiftRange)) {
                    continue;
                }
                countDutyShiftRange.addAll(dutyShiftRange);
            }
        }
        return countDutyShiftRange;
    }
}
