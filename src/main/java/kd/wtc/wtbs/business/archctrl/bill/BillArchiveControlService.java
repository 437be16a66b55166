/*
 * Checks attendance bills, such as leave and business-trip applications, against archive control
 * and turns each failure into an error message for the bill entry it affects. An entry fails when
 * its dates fall in an archived attendance period or when it is submitted after a deadline. The
 * constructor loads everything the checks need up front: the parent bills of change bills,
 * operator contexts for current and parent bills, shift time windows per attendance file, and the
 * display sequence of every entry. validateBillsArchCtrl sends current and parent entries to
 * ArchiveControlServiceImpl in one request. For a change bill it compares the current entry's
 * failed pieces with its parent entry's, so only the newly touched part is reported.
 * validateCurrentBillsArchCtrl checks the current bills alone.
 */
package kd.wtc.wtbs.business.archctrl.bill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtp.business.archctrl.ArchiveControlService;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.archctrl.ArchiveControlServiceImpl;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.IBillEntityProp;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples.Tuple2;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * Holds per-check state that the constructor builds once, and every validate call reuses these
 * caches, so an instance serves one set of bills and one operation.
 */
public class BillArchiveControlService {
    private static final Log LOG = LogFactory.getLog(BillArchiveControlService.class);
    /**
     * Tags returned by the diff calculations: the current piece covers the parent piece exactly,
     * covers it with leftover days or times, or does not cover it; the diff code uses the same
     * literals directly.
     */
    private static final String DIFF_RESULT_COVERED_NO_DIFF = "covered_no_diff";
    private static final String DIFF_RESULT_COVERED_WITH_DIFF = "covered_with_diff";
    private static final String DIFF_RESULT_OTHER = "other";
    /**
     * Date-only user format for day-based ranges; the date-time format below is used for custom
     * ranges and deadlines.
     */
    private SimpleDateFormat userSimpleDateFormat;
    private SimpleDateFormat userSimpleDateTimeFormat;
    private BillArchiveControlCheckParam param;
    /**
     * Parent bill by id, holding only parents of bills whose change flag is set; init replaces
     * this initial map with the loaded one.
     */
    private Map<Long, DynamicObject> parentBillMap = new NullableConcurrentHashMap();
    /**
     * True for the audit and archive-control-check operations; validateBillsArchCtrl then sets
     * onlyCheckStorage on its request.
     */
    private boolean isAudit = false;
    private String opName = "";
    /**
     * Operator context for the current bills, used to build archive control items; init creates
     * one from the bills when the caller passes null.
     */
    private WtcAbstractUnityBillOperator billCheckContext;
    /**
     * Operator context for the parent bills; it stays null when no parent bill was loaded.
     */
    private WtcAbstractUnityBillOperator parentBillCheckContext;
    /**
     * 1-based display sequence per entry id, for both current and parent entries; appendErrorMsg
     * and getChangeValidateErrorMsg unbox its values, so every reported entry must be present
     * here.
     */
    private Map<Long, Integer> entryIdIndexMap = new NullableConcurrentHashMap();
    /**
     * Request trace id captured in init and put in front of every debug line.
     */
    private String traceId;
    /**
     * Attendance file id, then midnight of a day, then the window from the first shift start to
     * the last shift end, for parent bills; it stays null when there are no parent bills.
     */
    private Map<Long, Map<Date, Tuple2<Date, Date>>> parentShiftFirstAndLastDateMap;
    /**
     * Same layout for the current bills; a day mapped to null had an off, non-planned or empty
     * shift, and a day with no key had no shift at all.
     */
    private Map<Long, Map<Date, Tuple2<Date, Date>>> shiftFirstAndLastDateMap;

    /**
     * Same as the constructor; passing null for billCheckContext makes init build the context from
     * the bills.
     */
    public static BillArchiveControlService newInstance(BillArchiveControlCheckParam param, WtcAbstractUnityBillOperator billCheckContext) {
        return new BillArchiveControlService(param, billCheckContext);
    }

    /**
     * Runs init at once, so construction already queries the parent bills and the shifts.
     */
    public BillArchiveControlService(BillArchiveControlCheckParam param, WtcAbstractUnityBillOperator billCheckContext) {
        this.param = param;
        this.billCheckContext = billCheckContext;
        this.init();
    }

    /**
     * Order matters here: parentBillMap is loaded first, because the parent context, the parent
     * shift map and the parent sequence numbers are all built from its values.
     */
    private void init() {
        this.userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        this.userSimpleDateTimeFormat = WTCInteDateUtil.getUserDateTimeFormat();
        this.parentBillMap = this.getParentBillMap(this.param.getBillDys());
        // archivectrlcheck is treated as an audit here, and getOpName also labels it with the
        // audit text.
        this.isAudit = "audit".equals(this.param.getOpKey()) || "archivectrlcheck".equals(this.param.getOpKey());
        if (this.billCheckContext == null) {
            this.billCheckContext = this.getBillCheckContext(this.param.getBillDys());
        }

        if (this.parentBillCheckContext == null) {
            List<DynamicObject> parentBillDys = Lists.newArrayList(this.parentBillMap.values());
            if (WTCCollections.isNotEmpty(parentBillDys)) {
                this.parentBillCheckContext = this.getBillCheckContext(parentBillDys);
            }
        }

        // The current shift map spans every current entry's dates; the parent one is built only
        // when parent bills exist.
        if (this.shiftFirstAndLastDateMap == null) {
            this.shiftFirstAndLastDateMap = this.getShiftFirstAndLastDateMap(this.param.getBillDys(), this.param.getBillEntityProp());
        }

        if (this.parentShiftFirstAndLastDateMap == null) {
            List<DynamicObject> parentBillDys = Lists.newArrayList(this.parentBillMap.values());
            if (WTCCollections.isNotEmpty(parentBillDys)) {
                this.parentShiftFirstAndLastDateMap = this.getShiftFirstAndLastDateMap(parentBillDys, this.param.getBillEntityProp());
            }
        }

        this.opName = this.getOpName();
        // Parent sequences go into the same map; if a parent entry shared an id with a current
        // entry, putAll would give it the parent's number.
        this.entryIdIndexMap = this.initEntryIdIndexMap(this.param.getBillDys());
        Map<Long, Integer> parentEntryIdIndexMap = this.initEntryIdIndexMap(Lists.newArrayList(this.parentBillMap.values()));
        this.entryIdIndexMap.putAll(parentEntryIdIndexMap);
        this.traceId = RequestContext.get().getTraceId();
    }

    /**
     * Validates only the current bills, never their parents, and always leaves onlyCheckStorage
     * false whatever the operation. Returns bill id, then entry id, then messages; bills without
     * failures are absent, but an entry whose every failure was dropped as partial still maps to
     * an empty list.
     */
    public Map<Long, Map<Long, List<String>>> validateCurrentBillsArchCtrl() {
        List<DynamicObject> billDys = this.param.getBillDys();
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        boolean cross24Enable = this.billCheckContext.isAllowCross24Hour();
        List<ArchiveControlItem> archiveControlItems = this.getArchiveControlItems(cross24Enable, billDys, this.billCheckContext);
        // The request carries the business type, the current time and one item per entry.
        ArchiveControlValidateRequest request = new ArchiveControlValidateRequest(billEntityProp.getArchCtrlBizType(), new Date(), archiveControlItems);
        request.setOnlyCheckStorage(false);
        // Entity, app and operation keys travel in the request's parameter map to the archive
        // control service.
        if (this.param.getBillEntityProp() != null){
            request.getParamMap().put("entityId", this.param.getEntityId());
            request.getParamMap().put("appId", this.param.getAppId());
            request.getParamMap().put("operateKey", this.param.getOpKey());
        }

        // A new service implementation per call; nothing is kept between validations.
        ArchiveControlService archiveControlService = new ArchiveControlServiceImpl();
        ArchiveControlValidateResponse validate = archiveControlService.validate(request);
        Map<Long, Map<Long, List<String>>> result = Maps.newHashMapWithExpectedSize(billDys.size());
        // A successful response gives an empty map, and so does a failed one with no fail results.
        if (!validate.isSuccess()) {
            List<ArchiveControlValidateResult> validateResults = validate.getFailArchiveControlValidateResults();
            if (WTCCollections.isEmpty(validateResults)) {
                return result;
            }

            // groupValidateResult arranges failures as bill id to entry id to pairs; item1 of a
            // pair is read as the storage failure and item2 as the deadline failure, and either
            // may be null.
            Map<Long, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>>> billResultMap = VaTpArchiveControlCommonService.getInstance().groupValidateResult(validateResults);
            for (DynamicObject dataEntity : billDys) {
                long billId = dataEntity.getLong("id");
                Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> resultMap = billResultMap.getOrDefault(billId, Collections.emptyMap());
                if (resultMap.isEmpty()) {
                    continue;
                }

                Map<Long, List<String>> errorMsgMap = Maps.newHashMapWithExpectedSize(billDys.size());
                DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
                for (DynamicObject billEntryDy : billEntryColl) {
                    long entryId = billEntryDy.getLong("id");
                    List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> segmentValidateResult = resultMap.get(entryId);
                    if (WTCCollections.isEmpty(segmentValidateResult)) {
                        continue;
                    }

                    List<String> entryErrorMsgList = new ArrayList<>(segmentValidateResult.size());
                    for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> validateResult : segmentValidateResult) {
                        // A pair is reported only when the entry does not end after the failed
                        // ranges; see entryOfFailDateRangeIsPart.
                        boolean entryOfFailDateRangeIsPart = this.entryOfFailDateRangeIsPart(validateResult.item1, validateResult.item2);
                        if (!entryOfFailDateRangeIsPart) {
                            entryErrorMsgList.addAll(this.getEntryErrorMsg(validateResult.item1, validateResult.item2));
                        }
                    }

                    // Prefixes each message with the entry sequence or, for batch bills, the
                    // attendance file name and number.
                    entryErrorMsgList = this.appendErrorMsg(dataEntity, billEntryDy, entryErrorMsgList);
                    errorMsgMap.put(entryId, entryErrorMsgList);
                }

                result.put(billId, errorMsgMap);
            }
        }

        return result;
    }

    /**
     * Takes the business end date from item1's item, or from item2's when item1 has none, and the
     * later of the two failed-range end dates. Returns true only when both dates exist and the
     * business end is strictly later. Example: storage failure ends on the 5th, deadline failure
     * on the 7th, entry ends on the 10th; the later end is the 7th and the 10th is after it, so
     * this returns true and the pair is not reported. If the entry ended on the 7th, it would
     * return false.
     */
    private boolean entryOfFailDateRangeIsPart(ArchiveControlValidateResult item1, ArchiveControlValidateResult item2) {
        Date endDate = null;
        Date storageEndDate = null;
        Date codEndDate = null;
        if (item1 != null && item1.getItem() != null) {
            if (item1.getFailDateRange() != null) {
                storageEndDate = item1.getFailDateRange().getEndDate();
            }

            if (item1.getItem().getBizDateRange() != null) {
                endDate = item1.getItem().getBizDateRange().getEndDate();
            }
        }

        if (item2 != null && item2.getItem() != null) {
            if (item2.getFailDateRange() != null) {
                codEndDate = item2.getFailDateRange().getEndDate();
            }

            if (item2.getItem().getBizDateRange() != null && endDate == null) {
                endDate = item2.getItem().getBizDateRange().getEndDate();
            }
        }

        Date maxDate = WTCDateUtils.getMaxDate(storageEndDate, codEndDate);
        return endDate != null && maxDate != null && endDate.after(maxDate);
    }

    /**
     * Validates current entries and their parent entries in one request and returns one flat map
     * of entry id to messages across all bills, so entry ids must not repeat between bills.
     * Entries whose message list ends up empty are left out.
     */
    public Map<Long, List<String>> validateBillsArchCtrl() {
        List<DynamicObject> billDys = this.param.getBillDys();
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        // Items include the parent bills' entries, so failures for parent ids come back in the
        // same response.
        List<ArchiveControlItem> archiveControlItems = this.getAllArchiveControlItems(billDys);
        ArchiveControlValidateRequest request = new ArchiveControlValidateRequest(billEntityProp.getArchCtrlBizType(), new Date(), archiveControlItems);
        this.printLog("validateBillsArchCtrl.opName:{}", this.param.getOpKey());
        // Audit-like operations set onlyCheckStorage; every other operation asks for the full
        // check.
        request.setOnlyCheckStorage(this.isAudit);
        if (this.param.getBillEntityProp() != null){
            request.getParamMap().put("entityId", this.param.getEntityId());
            request.getParamMap().put("appId", this.param.getAppId());
            request.getParamMap().put("operateKey", this.param.getOpKey());
        }

        this.printLog("validateBillsArchCtrl.request.onlyCheckStorage:{}", request.isOnlyCheckStorage());
        ArchiveControlService archiveControlService = new ArchiveControlServiceImpl();
        ArchiveControlValidateResponse validate = archiveControlService.validate(request);
        Map<Long, List<String>> errorMsgMap = Maps.newHashMapWithExpectedSize(billDys.size());
        if (!validate.isSuccess()) {
            this.printLog("validateBillsArchCtrl.response.isSuccess:false");
            List<ArchiveControlValidateResult> validateResults = validate.getFailArchiveControlValidateResults();
            if (WTCCollections.isEmpty(validateResults)) {
                return errorMsgMap;
            }

            this.printLog("validateBillsArchCtrl.response.failArchiveControlValidateResults:" + validateResults);
            Map<Long, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>>> billResultMap = VaTpArchiveControlCommonService.getInstance().groupValidateResult(validateResults);
            for (DynamicObject dataEntity : billDys) {
                long billId = dataEntity.getLong("id");
                // The parent id is read for every bill; parentDy is null unless that id was loaded
                // for a bill flagged as a change.
                long parentBillId = dataEntity.getLong(billEntityProp.getParentProp());
                DynamicObject parentDy = this.parentBillMap.get(parentBillId);
                Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> resultMap = billResultMap.getOrDefault(billId, Collections.emptyMap());
                // The parent bill's failures are looked up under its own id in the same grouped
                // map.
                Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> parentResultMap = billResultMap.getOrDefault(parentBillId, Collections.emptyMap());
                // Skip bills where neither the bill nor its parent has failures.
                if (resultMap.isEmpty() && parentResultMap.isEmpty()) {
                    continue;
                }

                Map<Long, List<String>> billErrorMap;
                // The change comparison runs only when the parent both failed and was loaded;
                // otherwise the bill's own failures are reported as they are.
                if (!parentResultMap.isEmpty() && parentDy != null) {
                    billErrorMap = this.handleUpdateChange(dataEntity, parentDy, resultMap, parentResultMap);
                } else {
                    billErrorMap = this.handleValidateResult(dataEntity, resultMap);
                }

                // Empty lists are dropped here; this is how a change whose archived part matches
                // the parent ends up with no error.
                if (WTCCollections.isNotEmpty(billErrorMap)) {
                    billErrorMap.forEach((key, value) -> {
                        if (WTCCollections.isNotEmpty(value)) {
                            errorMsgMap.put(key, value);
                        }

                    });
                }
            }
        }

        return errorMsgMap;
    }

    /**
     * Builds messages for each entry of one bill straight from its failure pairs, with no parent
     * comparison; entries without failures get no key.
     */
    private Map<Long, List<String>> handleValidateResult(DynamicObject dataEntity, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> resultMap) {
        DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
        Map<Long, List<String>> billErrorMsgMap = Maps.newHashMapWithExpectedSize(billEntryColl.size());

        for (DynamicObject billEntryDy : billEntryColl) {
            long entryId = billEntryDy.getLong("id");
            List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> segmentValidateResult = resultMap.get(entryId);
            if (!WTCCollections.isEmpty(segmentValidateResult)) {
                List<String> entryErrorMsgList = new ArrayList<>(segmentValidateResult.size());

                for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> validateResult : segmentValidateResult) {
                    entryErrorMsgList.addAll(this.getEntryErrorMsg(validateResult.item1, validateResult.item2));
                }

                entryErrorMsgList = this.appendErrorMsg(dataEntity, billEntryDy, entryErrorMsgList);
                billErrorMsgMap.put(entryId, entryErrorMsgList);
            }
        }

        return billErrorMsgMap;
    }

    /**
     * Builds messages for a change bill by comparing each current entry with the parent entry it
     * points to. Entries whose parent entry failed, while no entry under that parent failed on its
     * own, are reported with the parent's failures. Entries that failed and whose parent entry
     * also failed are compared piece by piece. All others report their own failures. Both failure
     * maps are first turned into split pieces clipped to entry dates and shifts.
     */
    private Map<Long, List<String>> handleUpdateChange(DynamicObject billDy, DynamicObject parentDy, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> resultMap, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> parentResultMap) {
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
        // Both conversions use the current bill's attendance file id, including for the parent's
        // pieces.
        Map<Long, List<ArchiveControlSplitData>> parentEntrySplitDataMap = this.transferParentValidateToSplitData(attFileBoId, parentDy, parentResultMap);
        Map<Long, List<ArchiveControlSplitData>> entrySplitDataMap = this.transferParentValidateToSplitData(attFileBoId, billDy, resultMap);
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        DynamicObjectCollection billEntryColl = billDy.getDynamicObjectCollection("entryentity");
        Map<Long, List<String>> billErrorMsgMap = Maps.newHashMapWithExpectedSize(billEntryColl.size());
        // Computed before the loop because membership depends on all sibling entries at once.
        Set<Long> parentStorageEntryIdSet = this.getEntryIdSetWhenParentStorage(billDy, parentDy, resultMap, parentResultMap);

        for (DynamicObject billEntryDy : billEntryColl) {
            long entryId = billEntryDy.getLong("id");
            long parentEntryId = billEntryDy.getLong(billEntityProp.getEntryParentIdProp());
            // The parent entry is found by the id stored on the current entry; it is null when
            // that entry is not in the loaded parent bill.
            DynamicObject parentEntryDy = parentDy.getDynamicObjectCollection("entryentity").stream().filter((dy) -> {
                return dy.getLong("id") == parentEntryId;
            }).findFirst().orElse(null);
            if (parentStorageEntryIdSet.contains(entryId) && null != parentEntryDy) {
                // the current entry is not archived itself but its parent entry is: report against the parent entry
                List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> parentValidateResults = parentResultMap.getOrDefault(parentEntryId, Collections.emptyList());
                List<String> entryErrorMsgList = new ArrayList<>(parentValidateResults.size());

                for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> parentValidateResult : parentValidateResults) {
                    entryErrorMsgList.addAll(this.getChangeValidateErrorMsg(billEntryDy, parentEntryDy, parentValidateResult.item1, parentValidateResult.item2));
                }

                // The prefix carries the current entry's sequence, while the deadline text inside
                // names the parent entry's sequence.
                entryErrorMsgList = this.appendErrorMsg(billDy, billEntryDy, entryErrorMsgList);
                billErrorMsgMap.put(entryId, entryErrorMsgList);
                continue;
            }

            // An entry with no failures of its own, outside the parent-storage set, produces
            // nothing.
            List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> validateResults = resultMap.getOrDefault(entryId, Collections.emptyList());
            if (validateResults.isEmpty()) {
                continue;
            }

            List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> parentValidateResults = parentResultMap.getOrDefault(parentEntryId, Collections.emptyList());
            List<String> entryErrorMsgList = new ArrayList<>(validateResults.size());
            // Comparison path: each current failed piece is checked against the parent entry's
            // failed pieces.
            if (!parentValidateResults.isEmpty() && parentEntryDy != null) {
                // Both lists come from transferParentValidateToSplitData; a missing list means no
                // pieces on that side.
                List<ArchiveControlSplitData> entrySplitDataList = entrySplitDataMap.getOrDefault(entryId, Collections.emptyList());
                List<ArchiveControlSplitData> parentEntrySplitDataList = parentEntrySplitDataMap.getOrDefault(parentEntryId, Collections.emptyList());

                for (ArchiveControlSplitData entrySplitData : entrySplitDataList) {
                    boolean isCover = false;
                    List<ArchiveControlSplitData> allDiffDataList = new ArrayList<>(parentEntrySplitDataList.size());

                    for (ArchiveControlSplitData parentEntrySplitData : parentEntrySplitDataList) {
                        Tuple2<String, List<ArchiveControlSplitData>> diffTuple = this.calcArchiveControlSplitDataDiff(entrySplitData, parentEntrySplitData);
                        this.printLog("calcArchiveControlSplitDataDiff: parent: {}, current: {}, calResult :{}, diffTuple={}", parentEntrySplitData, entrySplitData, diffTuple.item1, diffTuple.item2);
                        // Exact cover means the archived part did not change; the entry counts as
                        // covered only if its cancel flags and its vacation or trip type also
                        // match the parent. The first exact match ends the scan over parent
                        // pieces.
                        if ("covered_no_diff".equals(diffTuple.item1)) {
                            isCover = this.cancelStatusEqualsWithParentEntry(parentDy, billDy, billEntryDy, parentEntryId);
                            isCover = isCover && this.billTypeEqualsWithParentEntry(parentDy, billEntryDy, parentEntryId);
                            break;
                        }

                        // Cover with leftovers: the extra pieces are collected, so that only they
                        // are checked against the current failures.
                        if ("covered_with_diff".equals(diffTuple.item1)) {
                            isCover = true;
                            allDiffDataList.addAll((Collection)diffTuple.item2);
                        }
                    }

                    // When covered, only leftover pieces inside a failed range produce messages;
                    // when not covered, messages describe the parent entry's failures.
                    if (isCover) {
                        for (ArchiveControlSplitData splitData : allDiffDataList) {
                            entryErrorMsgList.addAll(this.getSplitDataDiffErrorMsg(splitData, validateResults));
                        }
                    } else {
                        for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> parentValidateResult : parentValidateResults) {
                            entryErrorMsgList.addAll(this.getChangeValidateErrorMsg(billEntryDy, parentEntryDy, parentValidateResult.item1, parentValidateResult.item2));
                        }
                    }
                }

                entryErrorMsgList = this.appendErrorMsg(billDy, billEntryDy, entryErrorMsgList);
                billErrorMsgMap.put(entryId, entryErrorMsgList);
                continue;
            }

            // The parent entry did not fail or was not found, so the entry's own failures are
            // reported.
            for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> validateResult : validateResults) {
                entryErrorMsgList.addAll(this.getEntryErrorMsg(validateResult.item1, validateResult.item2));
            }

            entryErrorMsgList = this.appendErrorMsg(billDy, billEntryDy, entryErrorMsgList);
            billErrorMsgMap.put(entryId, entryErrorMsgList);
        }

        return billErrorMsgMap;
    }

    /**
     * Returns ids of current entries whose parent entry has failures while no entry under that
     * same parent has failures of its own. Example: parent entry P failed and its children C1 and
     * C2 have no results, so both ids are returned; if C1 had a failure, neither would be. Entries
     * whose parent entry did not fail are never returned.
     */
    private Set<Long> getEntryIdSetWhenParentStorage(DynamicObject billDy, DynamicObject parentDy, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> resultMap, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> parentResultMap) {
        DynamicObjectCollection billEntryColl = billDy.getDynamicObjectCollection("entryentity");
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        Map<Long, List<DynamicObject>> groupByParentId = new HashMap<>();

        for (DynamicObject dy : billEntryColl) {
            long parentEntryId = dy.getLong(billEntityProp.getEntryParentIdProp());
            groupByParentId.computeIfAbsent(parentEntryId, (k) -> {
                return new ArrayList<>();
            }).add(dy);
        }

        // True per parent entry id when every child entry is free of failures.
        Map<Long, Boolean> curNotStorageMap = new HashMap<>(16);

        for (Map.Entry<Long, List<DynamicObject>> entry : groupByParentId.entrySet()) {
            long parentEntryId = entry.getKey();
            // An empty result list counts the same as having no key in resultMap.
            boolean allNotStorage = entry.getValue().stream().allMatch((dy) -> {
                long entryId = dy.getLong("id");
                return WTCCollections.isEmpty(resultMap.getOrDefault(entryId, Collections.emptyList()));
            });
            curNotStorageMap.put(parentEntryId, allNotStorage);
        }

        Set<Long> parentStorageEntryIdSet = new HashSet<>(16);

        for (DynamicObject billEntryDy : billEntryColl) {
            long parentEntryId = billEntryDy.getLong(billEntityProp.getEntryParentIdProp());
            List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> parentValidateResults = parentResultMap.getOrDefault(parentEntryId, Collections.emptyList());
            boolean parentEntryStorage = !parentValidateResults.isEmpty();
            // The default of false never applies in practice, since the first loop put every
            // parent id read here into the map.
            boolean curEntryNotStorage = curNotStorageMap.getOrDefault(parentEntryId, false);
            if (parentEntryStorage && curEntryNotStorage) {
                long entryId = billEntryDy.getLong("id");
                parentStorageEntryIdSet.add(entryId);
            }
        }

        return parentStorageEntryIdSet;
    }

    /**
     * For one leftover piece, adds a message for each failure pair whose storage or deadline
     * failed range hasFullyContainsBy accepts for that piece. The dates shown are the leftover
     * piece's own range, formatted by its start method, and one pair can add two messages.
     */
    private List<String> getSplitDataDiffErrorMsg(ArchiveControlSplitData diffSplitData, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> validateResults) {
        List<String> errorMsgList = new ArrayList<>(4);
        Date diffStartDate = diffSplitData.getStartDate();
        Date diffEndDate = diffSplitData.getEndDate();

        for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> validateResult : validateResults) {
            ArchiveControlValidateResult storageResult = validateResult.item1;
            ArchiveControlValidateResult codResult = validateResult.item2;
            String errorMsg;
            String dateRangeStr;
            // Storage failure: the message gives the archive-to date, the leftover range and the
            // operation name.
            if (storageResult != null && storageResult.getFailDateRange() != null && diffSplitData.hasFullyContainsBy(storageResult.getFailDateRange().getStartDate(), storageResult.getFailDateRange().getEndDate())) {
                dateRangeStr = this.getDateRangeStr(diffStartDate, diffEndDate, diffSplitData.getStartMethod());
                errorMsg = ResManager.loadKDString("单据发生的考勤周期已封存至%1$s，%2$s无法%3$s单据。", "BillArchiveControlService_01", "wtc-wtbs-business", new Object[0]);
                errorMsg = String.format(Locale.ROOT, errorMsg, this.userSimpleDateFormat.format(storageResult.getStorageTo()), dateRangeStr, this.opName);
                errorMsgList.add(errorMsg);
            }

            if (codResult != null && codResult.getFailDateRange() != null && diffSplitData.hasFullyContainsBy(codResult.getFailDateRange().getStartDate(), codResult.getFailDateRange().getEndDate())) {
                dateRangeStr = this.getDateRangeStr(diffStartDate, diffEndDate, diffSplitData.getStartMethod());
                errorMsg = ResManager.loadKDString("提单日期已晚于截止时间%1$s，%2$s无法%3$s单据。", "BillArchiveControlService_14", "wtc-wtbs-business", new Object[0]);
                // The deadline is shown with its time, unlike the day-format range.
                String deadLineStr = this.userSimpleDateTimeFormat.format(codResult.getDeadline());
                errorMsg = String.format(Locale.ROOT, errorMsg, deadLineStr, dateRangeStr, this.opName);
                errorMsgList.add(errorMsg);
            }
        }

        return errorMsgList;
    }

    /**
     * Messages for an entry reported through its parent's failure. The storage message shows the
     * parent entry's original range and the current entry's range. The deadline message shows the
     * parent entry's sequence and the deadline. Dates come from the entries' own start and end
     * fields, not from the failed ranges.
     */
    private List<String> getChangeValidateErrorMsg(DynamicObject billEntryDy, DynamicObject parentEntryDy, ArchiveControlValidateResult storageResult, ArchiveControlValidateResult codResult) {
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        long entryParentId = parentEntryDy.getLong("id");
        // Unboxing needs the parent entry id in entryIdIndexMap, which init fills from the parent
        // bills.
        int seq = this.entryIdIndexMap.get(entryParentId);
        Date startDate = billEntryDy.getDate(billEntityProp.getStartDateProp());
        Date endDate = billEntryDy.getDate(billEntityProp.getEndDateProp());
        String startMethod = billEntryDy.getString(billEntityProp.getStartMethodProp());
        Date parentStartDate = parentEntryDy.getDate(billEntityProp.getStartDateProp());
        Date parentEndDate = parentEntryDy.getDate(billEntityProp.getEndDateProp());
        String parentStartMethod = parentEntryDy.getString(billEntityProp.getStartMethodProp());
        List<String> errorMsgList = new ArrayList<>(4);
        // A present storage result is enough; its failed range is not read here.
        if (storageResult != null) {
            String parentDateRangeStr = this.getDateRangeStr(parentStartDate, parentEndDate, parentStartMethod);
            String dateRangeStr = this.getDateRangeStr(startDate, endDate, startMethod);
            String errorMsg = ResManager.loadKDString("原单据提单日期：%1$s发生的考勤周期已封存，%2$s无法%3$s单据。", "BillArchiveControlService_13", "wtc-wtbs-business", new Object[0]);
            errorMsg = String.format(Locale.ROOT, errorMsg, parentDateRangeStr, dateRangeStr, this.opName);
            errorMsgList.add(errorMsg);
        }

        if (codResult != null) {
            String errorMsg = ResManager.loadKDString("原单据分录%1$s提单日期已晚于截止时间%2$s，无法%3$s单据。", "BillArchiveControlService_11", "wtc-wtbs-business", new Object[0]);
            String deadLineStr = this.userSimpleDateTimeFormat.format(codResult.getDeadline());
            errorMsg = String.format(Locale.ROOT, errorMsg, seq, deadLineStr, this.opName);
            errorMsgList.add(errorMsg);
        }

        return errorMsgList;
    }

    /**
     * Returns a new list with each message prefixed through getErrorMsg; the entry's id must be in
     * entryIdIndexMap or the unboxing fails.
     */
    private List<String> appendErrorMsg(DynamicObject dataEntity, DynamicObject billEntryDy, List<String> entryErrorMsgList) {
        long entryId = billEntryDy.getLong("id");
        int seq = this.entryIdIndexMap.get(entryId);
        List<String> errorMsgList = new ArrayList<>(entryErrorMsgList.size());

        for (String errorMsg : entryErrorMsgList) {
            errorMsgList.add(this.getErrorMsg(errorMsg, dataEntity, seq));
        }

        return errorMsgList;
    }

    /**
     * Plain messages for one failure pair. The storage message names the archive-to date and the
     * failed range; the deadline message names the deadline with time and the failed range. Both
     * ranges are shown as whole days, and each result is expected to carry a failed range.
     */
    private List<String> getEntryErrorMsg(ArchiveControlValidateResult storageToResult, ArchiveControlValidateResult codResult) {
        List<String> errorMsgList = new ArrayList<>(4);
        String errorMsg;
        String dateRangeStr;
        if (storageToResult != null) {
            String storageTo = this.userSimpleDateFormat.format(storageToResult.getStorageTo());
            DateRange failDateRange = storageToResult.getFailDateRange();
            dateRangeStr = this.getDateRangeStr(failDateRange.getStartDate(), failDateRange.getEndDate(), WtcTimeRangeBtnTypeEnum.DAY.value);
            errorMsg = ResManager.loadKDString("单据发生的考勤周期已封存至%1$s，%2$s无法%3$s单据。", "BillArchiveControlService_01", "wtc-wtbs-business", new Object[0]);
            errorMsg = String.format(Locale.ROOT, errorMsg, storageTo, dateRangeStr, this.opName);
            errorMsgList.add(errorMsg);
        }

        if (codResult != null) {
            String deadLineStr = this.userSimpleDateTimeFormat.format(codResult.getDeadline());
            DateRange failDateRange = codResult.getFailDateRange();
            errorMsg = ResManager.loadKDString("提单日期已晚于截止时间%1$s，%2$s无法%3$s单据。", "BillArchiveControlService_08", "wtc-wtbs-business", new Object[0]);
            dateRangeStr = this.getDateRangeStr(failDateRange.getStartDate(), failDateRange.getEndDate(), WtcTimeRangeBtnTypeEnum.DAY.value);
            errorMsg = String.format(Locale.ROOT, errorMsg, deadLineStr, dateRangeStr, this.opName);
            errorMsgList.add(errorMsg);
        }

        return errorMsgList;
    }

    /**
     * Non-custom methods show dates only and collapse to one date when start and end are the same
     * instant; for example, the 3rd to the 3rd shows just the 3rd. Custom ranges always show both
     * ends with time. The joining pattern is loaded from resources, so it is localized.
     */
    private String getDateRangeStr(Date startDate, Date endDate, String startMethod) {
        String to = ResManager.loadKDString("%1$s至%2$s", "BillArchiveControlService_03", "wtc-wtbs-business", new Object[0]);
        String failDateRangeStr;
        if (!WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
            if (startDate.compareTo(endDate) != 0) {
                failDateRangeStr = String.format(Locale.ROOT, to, this.userSimpleDateFormat.format(startDate), this.userSimpleDateFormat.format(endDate));
            } else {
                failDateRangeStr = this.userSimpleDateFormat.format(startDate);
            }
        } else {
            failDateRangeStr = String.format(Locale.ROOT, to, this.userSimpleDateTimeFormat.format(startDate), this.userSimpleDateTimeFormat.format(endDate));
        }

        return failDateRangeStr;
    }

    /**
     * Empty messages are returned unchanged. Batch bills get the attendance file's name and number
     * as prefix, or no prefix if the bill has no attendance file object. Other bills get the entry
     * sequence, for example entry 2.
     */
    private String getErrorMsg(String errorMsg, DynamicObject billDy, int seq) {
        if (WTCStringUtils.isNotEmpty(errorMsg)) {
            if (this.param.isBatch()) {
                DynamicObject attFileDy = billDy.getDynamicObject("attfilebasef7");
                if (attFileDy != null) {
                    String name = attFileDy.getString("textname");
                    String number = attFileDy.getString("number");
                    String prefix = ResManager.loadKDString("%1$s（%2$s）：", "BillArchiveControlService_06", "wtc-wtbs-business", new Object[0]);
                    errorMsg = String.format(Locale.ROOT, prefix, name, number) + errorMsg;
                }
            } else {
                String prefix = ResManager.loadKDString("分录%1$s，", "BillArchiveControlService_05", "wtc-wtbs-business", new Object[0]);
                errorMsg = String.format(Locale.ROOT, prefix, seq) + errorMsg;
            }
        }

        return errorMsg;
    }

    /**
     * Current items come first, then parent items built with the parent context; the current
     * context's cross-24-hour flag is used for both.
     */
    private List<ArchiveControlItem> getAllArchiveControlItems(List<DynamicObject> billDys) {
        boolean cross24Enable = this.billCheckContext.isAllowCross24Hour();
        List<ArchiveControlItem> archiveControlItems = this.getArchiveControlItems(cross24Enable, billDys, this.billCheckContext);
        List<DynamicObject> parentBillDys = Lists.newArrayList(this.parentBillMap.values());
        if (WTCCollections.isNotEmpty(parentBillDys)) {
            List<ArchiveControlItem> parentArchiveControlItems = this.getArchiveControlItems(cross24Enable, parentBillDys, this.parentBillCheckContext);
            archiveControlItems.addAll(parentArchiveControlItems);
        }

        return archiveControlItems;
    }

    /**
     * Batch bills compare only the bill-level flag named by getIsNotProp. Other bills also need
     * the parent entry to exist and to share the current entry's cancelstatus, so a missing parent
     * entry gives false.
     */
    private boolean cancelStatusEqualsWithParentEntry(DynamicObject parentDy, DynamicObject billDy, DynamicObject curEntryDy, long parentEntryId) {
        DynamicObjectCollection parentBillEntryColl = parentDy.getDynamicObjectCollection("entryentity");
        Optional<DynamicObject> parentEntryDyOpl = parentBillEntryColl.stream().filter((dy) -> {
            return dy.getLong("id") == parentEntryId;
        }).findFirst();
        if (this.param.isBatch()) {
            String isNotProp = this.param.getBillEntityProp().getIsNotProp();
            // The parent entry lookup above is not used on this branch.
            return parentDy.getBoolean(isNotProp) == billDy.getBoolean(isNotProp);
        } else {
            IBillEntityProp billEntityProp = this.param.getBillEntityProp();
            if (parentDy.getBoolean(billEntityProp.getIsNotProp()) != billDy.getBoolean(billEntityProp.getIsNotProp())) {
                return false;
            } else {
                return parentEntryDyOpl.filter((dynamicObject) -> {
                    return dynamicObject.getBoolean("cancelstatus") == curEntryDy.getBoolean("cancelstatus");
                }).isPresent();
            }
        }
    }

    /**
     * Leave bills compare the base data id of the entry vacation type, and trip bills that of the
     * business trip type. The result is false when the current entry lacks that property, when the
     * parent entry is not found, or when the bill is neither kind.
     */
    private boolean billTypeEqualsWithParentEntry(DynamicObject parentDy, DynamicObject curEntryDy, long parentEntryId) {
        DynamicObjectCollection parentBillEntryColl = parentDy.getDynamicObjectCollection("entryentity");
        Optional<DynamicObject> parentEntryDyOpl = parentBillEntryColl.stream().filter((dy) -> {
            return dy.getLong("id") == parentEntryId;
        }).findFirst();
        if (this.param.getBillEntityProp() instanceof VaBillEntityProp) {
            return !curEntryDy.containsProperty("entryvacationtype") ? false : parentEntryDyOpl.filter((parentEntryDy) -> {
                return WTCDynamicObjectUtils.getBaseDataId(parentEntryDy, "entryvacationtype") == WTCDynamicObjectUtils.getBaseDataId(curEntryDy, "entryvacationtype");
            }).isPresent();
        } else if (this.param.getBillEntityProp() instanceof TpBillEntityProp) {
            return !curEntryDy.containsProperty("busitriptype") ? false : parentEntryDyOpl.filter((parentEntryDy) -> {
                return WTCDynamicObjectUtils.getBaseDataId(parentEntryDy, "busitriptype") == WTCDynamicObjectUtils.getBaseDataId(curEntryDy, "busitriptype");
            }).isPresent();
        } else {
            return false;
        }
    }

    /**
     * Used for both the parent and the current bill. For each entry id with failures that belongs
     * to the given bill, converts its failure pairs into split pieces; ids not found among the
     * bill's entries are skipped.
     */
    private Map<Long, List<ArchiveControlSplitData>> transferParentValidateToSplitData(long attFileBoId, DynamicObject billDy, Map<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> entryValidateResult) {
        DynamicObjectCollection parentBillEntryColl = billDy.getDynamicObjectCollection("entryentity");
        Map<Long, List<ArchiveControlSplitData>> parentEntrySplitDataMap = new HashMap<>(16);

        for (Map.Entry<Long, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> entry : entryValidateResult.entrySet()) {
            long entryId = entry.getKey();
            List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> entryValidateResults = entry.getValue();
            Optional<DynamicObject> entryDyOpl = parentBillEntryColl.stream().filter((dy) -> {
                return dy.getLong("id") == entryId;
            }).findFirst();
            if (entryDyOpl.isPresent()) {
                DynamicObject entryDy = entryDyOpl.get();
                List<ArchiveControlSplitData> splitDataList = this.transferParentEntryValidateToSplitData(attFileBoId, entryDy, entryValidateResults);
                parentEntrySplitDataMap.put(entryId, splitDataList);
            }
        }

        return parentEntrySplitDataMap;
    }

    /**
     * Dispatches by start method: two non-custom pieces use day and half-day rules, two custom
     * pieces use time rules with shift boundaries, and a mixed pair counts as not covered.
     */
    private Tuple2<String, List<ArchiveControlSplitData>> calcArchiveControlSplitDataDiff(ArchiveControlSplitData curSplitData, ArchiveControlSplitData parentSplitData) {
        String parentStartMethod = parentSplitData.getStartMethod();
        String curStartMethod = curSplitData.getStartMethod();
        if (!this.isCustom(parentStartMethod) && !this.isCustom(curStartMethod)) {
            return this.calcDayTimeRangeDiff(curSplitData, parentSplitData);
        } else {
            return this.isCustom(parentStartMethod) && this.isCustom(curStartMethod) ? this.calcCustomTimeRangeDiff(curSplitData, parentSplitData) : new Tuple2("other", Collections.emptyList());
        }
    }

    /**
     * Returns the parts of the current piece that lie outside the parent piece, at half-day steps.
     * Example: the parent runs from the 2nd to the 4th and the current piece from the 1st to the
     * 5th, both whole days. The left leftover is the 1st from HALF_UP to HALF_DOWN, and the right
     * leftover is the 5th from HALF_UP to HALF_DOWN, giving covered_with_diff. Identical ranges
     * and methods give covered_no_diff with an empty list.
     */
    private Tuple2<String, List<ArchiveControlSplitData>> calcDayTimeRangeDiff(ArchiveControlSplitData curSplitData, ArchiveControlSplitData parentSplitData) {
        Date parentStartDate = parentSplitData.getStartDate();
        Date parentEndDate = parentSplitData.getEndDate();
        String parentStartMethod = parentSplitData.getStartMethod();
        String parentEndMethod = parentSplitData.getEndMethod();
        Date curStartDate = curSplitData.getStartDate();
        Date curEndDate = curSplitData.getEndDate();
        String curStartMethod = curSplitData.getStartMethod();
        String curEndMethod = curSplitData.getEndMethod();
        // Requires both date enclosure and compatible half-day methods on shared boundary days;
        // otherwise the result is other.
        boolean isFullyContained = this.isCurFullyContainParent(new Tuple2(curStartDate, curEndDate), new Tuple2(curStartMethod, curEndMethod), new Tuple2(parentStartDate, parentEndDate), new Tuple2(parentStartMethod, parentEndMethod));
        if (!isFullyContained) {
            return new Tuple2("other", Collections.emptyList());
        } else {
            List<ArchiveControlSplitData> diffList = new ArrayList<>();
            // The current piece starts earlier: the leftover runs from its start to the day before
            // the parent starts, keeping a HALF_DOWN start and otherwise starting HALF_UP.
            if (curStartDate.compareTo(parentStartDate) < 0) {
                Date leftEnd = WTCDateUtils.addDays(parentStartDate, -1);
                if (leftEnd.compareTo(curStartDate) >= 0) {
                    String startMethod = WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(curStartMethod) ? curStartMethod : WtcTimeRangeBtnTypeEnum.HALF_UP.value;
                    String endMethod = WtcTimeRangeBtnTypeEnum.HALF_DOWN.value;
                    ArchiveControlSplitData leftDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), curStartDate, startMethod, leftEnd, endMethod, null);
                    diffList.add(leftDiff);
                }
            } else if (curStartDate.compareTo(parentStartDate) == 0 && this.isHalfDown(parentStartMethod) && this.isHalfUp(curStartMethod)) {
                ArchiveControlSplitData leftDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), curStartDate, WtcTimeRangeBtnTypeEnum.HALF_UP.value, curStartDate, WtcTimeRangeBtnTypeEnum.HALF_UP.value, null);
                diffList.add(leftDiff);
            }

            // The current piece ends later: the leftover runs from the day after the parent ends
            // to the current end, starting HALF_UP and ending HALF_UP only if the current piece
            // does, otherwise HALF_DOWN.
            if (curEndDate.compareTo(parentEndDate) > 0) {
                Date rightStart = WTCDateUtils.addDays(parentEndDate, 1);
                if (rightStart.compareTo(curEndDate) <= 0) {
                    String startMethod = WtcTimeRangeBtnTypeEnum.HALF_UP.value;
                    String endMethod = WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(curEndMethod) ? curEndMethod : WtcTimeRangeBtnTypeEnum.HALF_DOWN.value;
                    ArchiveControlSplitData rightDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), rightStart, startMethod, curEndDate, endMethod, null);
                    diffList.add(rightDiff);
                }
            } else if (curEndDate.compareTo(parentEndDate) == 0 && this.isHalfUp(parentEndMethod) && this.isHalfDown(curEndMethod)) {
                ArchiveControlSplitData rightDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), curEndDate, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, curEndDate, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, null);
                diffList.add(rightDiff);
            }

            return new Tuple2(WTCCollections.isNotEmpty(diffList) ? "covered_with_diff" : "covered_no_diff", diffList);
        }
    }

    /**
     * Time-based version: the current range must enclose the parent range by instant, and
     * leftovers are cut at shift boundaries from the current bills' shift map. Example: the parent
     * runs 09:00 to 17:00 on the 2nd, and the current piece from 08:00 on the 1st to 18:00 on the
     * 3rd. The left leftover runs from 08:00 on the 1st to the end of the 1st's shift window. The
     * right leftover runs from the start of the 3rd's window to 18:00.
     */
    private Tuple2<String, List<ArchiveControlSplitData>> calcCustomTimeRangeDiff(ArchiveControlSplitData curSplitData, ArchiveControlSplitData parentSplitData) {
        Date parentStartDate = parentSplitData.getStartDate();
        Date parentEndDate = parentSplitData.getEndDate();
        Date curStartDate = curSplitData.getStartDate();
        Date curEndDate = curSplitData.getEndDate();
        // Custom ranges compare instants only; start and end methods are not checked.
        boolean isFullyContained = curStartDate.compareTo(parentStartDate) <= 0 && curEndDate.compareTo(parentEndDate) >= 0;
        if (!isFullyContained) {
            return new Tuple2("other", Collections.emptyList());
        } else {
            List<ArchiveControlSplitData> diffList = new ArrayList<>();
            if (curStartDate.compareTo(parentStartDate) < 0) {
                Date customEndTime = this.getPreviousDayEndTime(parentStartDate, curSplitData.getAttfileBoId());
                ArchiveControlSplitData leftDiff;
                // If the previous shift end falls before the current start, the leftover runs up
                // to the parent start instead.
                if (customEndTime.compareTo(curStartDate) >= 0) {
                    leftDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), curStartDate, curSplitData.getStartMethod(), customEndTime, curSplitData.getEndMethod(), null);
                    diffList.add(leftDiff);
                } else {
                    leftDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), curStartDate, curSplitData.getStartMethod(), parentStartDate, curSplitData.getEndMethod(), null);
                    diffList.add(leftDiff);
                }
            }

            if (curEndDate.compareTo(parentEndDate) > 0) {
                Date customStartTime = this.getNextDayStartTime(parentEndDate, curSplitData.getAttfileBoId());
                ArchiveControlSplitData rightDiff;
                // If the next shift start falls after the current end, the leftover starts at the
                // parent end instead.
                if (customStartTime.compareTo(curEndDate) <= 0) {
                    rightDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), customStartTime, curSplitData.getStartMethod(), curEndDate, curSplitData.getEndMethod(), null);
                    diffList.add(rightDiff);
                } else {
                    rightDiff = ArchiveControlSplitData.of(curSplitData.getDataIndex(), curSplitData.getAttfileBoId(), parentEndDate, curSplitData.getStartMethod(), curEndDate, curSplitData.getEndMethod(), null);
                    diffList.add(rightDiff);
                }
            }

            return new Tuple2(WTCCollections.isNotEmpty(diffList) ? "covered_with_diff" : "covered_no_diff", diffList);
        }
    }

    /**
     * The current dates must enclose the parent dates, and on a shared boundary day the half-day
     * methods must also be compatible.
     */
    private boolean isCurFullyContainParent(Tuple2<Date, Date> curDateRange, Tuple2<String, String> curMethodTuple, Tuple2<Date, Date> parentDateRange, Tuple2<String, String> parentMethodTuple) {
        Date curStartDate = curDateRange.item1;
        Date curEndDate = curDateRange.item2;
        String curStartMethod = curMethodTuple.item1;
        String curEndMethod = curMethodTuple.item2;
        Date parentStartDate = parentDateRange.item1;
        Date parentEndDate = parentDateRange.item2;
        String parentStartMethod = parentMethodTuple.item1;
        String parentEndMethod = parentMethodTuple.item2;
        boolean dateRangeContains = curStartDate.compareTo(parentStartDate) <= 0 && curEndDate.compareTo(parentEndDate) >= 0;
        if (!dateRangeContains) {
            return false;
        } else {
            boolean startMethodCompatible = this.isStartMethodCompatible(curStartDate, parentStartDate, curStartMethod, parentStartMethod);
            boolean endMethodCompatible = this.isEndMethodCompatible(curEndDate, parentEndDate, curEndMethod, parentEndMethod);
            return startMethodCompatible && endMethodCompatible;
        }
    }

    /**
     * An earlier current start is always compatible. On a shared start day, a parent starting
     * HALF_DOWN is always covered. A parent starting HALF_UP or DAY needs the current piece to
     * start HALF_UP or DAY. Any other parent method, such as custom, is not covered.
     */
    private boolean isStartMethodCompatible(Date curStartDate, Date parentStartDate, String curStartMethod, String parentStartMethod) {
        if (curStartDate.compareTo(parentStartDate) < 0) {
            return true;
        } else if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(parentStartMethod)) {
            return true;
        } else if (!WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(parentStartMethod) && !WtcTimeRangeBtnTypeEnum.DAY.value.equals(parentStartMethod)) {
            return false;
        } else {
            return WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(curStartMethod) || WtcTimeRangeBtnTypeEnum.DAY.value.equals(curStartMethod);
        }
    }

    /**
     * Mirror of the start rule for the end day, with HALF_UP and HALF_DOWN swapped: a parent
     * ending HALF_UP is always covered, and a parent ending HALF_DOWN or DAY needs the current
     * piece to end HALF_DOWN or DAY.
     */
    private boolean isEndMethodCompatible(Date curEndDate, Date parentEndDate, String curEndMethod, String parentEndMethod) {
        if (curEndDate.compareTo(parentEndDate) > 0) {
            return true;
        } else if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(parentEndMethod)) {
            return true;
        } else if (!WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(parentEndMethod) && !WtcTimeRangeBtnTypeEnum.DAY.value.equals(parentEndMethod)) {
            return false;
        } else {
            return WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(curEndMethod) || WtcTimeRangeBtnTypeEnum.DAY.value.equals(curEndMethod);
        }
    }

    /**
     * Reads the current bills' shift windows for the seven days around the date's midnight and
     * finds the first day, after the earliest, whose window contains the date and whose day before
     * has a window. Returns the window end of that day before. Falls back to the date's own
     * midnight when no such day is found.
     */
    private Date getPreviousDayEndTime(Date date, long attFileBoId) {
        Date curDay = WTCDateUtils.getZeroDate(date);
        Tuple2<Date, Date>[] dayTuples = new Tuple2[7];

        // Slots 0 to 6 hold days −3 to +3; a slot is null when the map has no window for that day.
        for(int i = -3; i <= 3; ++i) {
            dayTuples[i + 3] = this.getShiftFirstAndLastDateTuple(attFileBoId, WTCDateUtils.addDays(curDay, i), false);
        }

        for(int i = 0; i < dayTuples.length; ++i) {
            // The i > 0 test keeps a preceding slot available; a match on the first slot is passed
            // over.
            if (null != dayTuples[i] && dayTuples[i].item1.compareTo(date) <= 0 && dayTuples[i].item2.compareTo(date) >= 0 && i > 0 && null != dayTuples[i - 1]) {
                return dayTuples[i - 1].item2;
            }
        }

        return curDay;
    }

    /**
     * Mirror of getPreviousDayEndTime: returns the window start of the day after the first day
     * whose window contains the date and whose day after has a window, skipping the last slot.
     * Falls back to the following midnight.
     */
    private Date getNextDayStartTime(Date date, long attFileBoId) {
        Date curDay = WTCDateUtils.getZeroDate(date);
        Date nextDay = WTCDateUtils.addDays(curDay, 1);
        Tuple2<Date, Date>[] dayTuples = new Tuple2[7];

        for(int i = -3; i <= 3; ++i) {
            dayTuples[i + 3] = this.getShiftFirstAndLastDateTuple(attFileBoId, WTCDateUtils.addDays(curDay, i), false);
        }

        for(int i = 0; i < dayTuples.length; ++i) {
            if (null != dayTuples[i] && dayTuples[i].item1.compareTo(date) <= 0 && dayTuples[i].item2.compareTo(date) >= 0 && i < dayTuples.length - 1 && null != dayTuples[i + 1]) {
                return dayTuples[i + 1].item1;
            }
        }

        return nextDay;
    }

    /**
     * One archive control item per entry of every bill, built by VaTpArchiveControlCommonService
     * with the given operator context.
     */
    private List<ArchiveControlItem> getArchiveControlItems(boolean cross24Enable, List<DynamicObject> billDys, WtcAbstractUnityBillOperator context) {
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        List<ArchiveControlItem> archiveControlItems = Lists.newArrayListWithExpectedSize(billDys.size());

        for (DynamicObject billDy : billDys) {
            DynamicObjectCollection billEntryColl = billDy.getDynamicObjectCollection("entryentity");

            for (DynamicObject billEntryDy : billEntryColl) {
                ArchiveControlItem archiveControlItem = VaTpArchiveControlCommonService.getInstance().packageArchiveControlItem(cross24Enable, billEntryDy, billDy, context, billEntityProp);
                archiveControlItems.add(archiveControlItem);
            }
        }

        return archiveControlItems;
    }

    /**
     * Collects the parent ids of bills whose change flag is set and loads those bills from the
     * bill entity; if one id appears twice, the first loaded object is kept.
     */
    private Map<Long, DynamicObject> getParentBillMap(List<DynamicObject> billDys) {
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        Set<Long> parentIdSet = billDys.stream().filter((item) -> {
            return item.getBoolean(billEntityProp.getChangeProp());
        }).map((item) -> {
            return item.getLong(billEntityProp.getParentProp());
        }).collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(billEntityProp.getEntityNumber());
        QFilter filter = new QFilter("id", "in", parentIdSet);
        DynamicObject[] parentBills = serviceHelper.loadDynamicObjectArray(filter.toArray());
        // The collector builds a new map keyed by id, which init stores in place of the initial
        // map.
        return Arrays.stream(parentBills).collect(Collectors.toMap((item) -> {
            return item.getLong("id");
        }, Function.identity(), (o1, o2) -> {
            return o1;
        }));
    }

    /**
     * Builds a VaAutoOperator for any bill kind. Its check info kind comes from the archive
     * control business type, and its attributes carry the app id, the entity number and the bills
     * themselves.
     */
    public WtcAbstractUnityBillAutoOperator getBillCheckContext(List<DynamicObject> billDys) {
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        List<UnifyBillApplyInitInfo> info = BillCheckService.createUnifyBillApplyInfo(billDys, this.getUnifyBillEnumByBizType(billEntityProp.getArchCtrlBizType()));
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(this.param.getAppId(), billEntityProp.getEntityNumber());
        attr.setBillDys(billDys);
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        return new VaAutoOperator(billInfoContext);
    }

    /**
     * Any business type other than the two known ones falls back to the vacation kind.
     */
    private ApplyBillCheckEnum getUnifyBillEnumByBizType(String billBizType) {
        ApplyBillCheckEnum unifyBillEnum = null;
        if ("acvabill".equals(billBizType)) {//休假申请单
            unifyBillEnum = ApplyBillCheckEnum.VACATION;
        } else if ("acbubill".equals(billBizType)) {//出差申请单
            unifyBillEnum = ApplyBillCheckEnum.BUSTRIP;
        } else {
            unifyBillEnum = ApplyBillCheckEnum.VACATION;
        }

        return unifyBillEnum;
    }

    /**
     * Gives each entry its 1-based position for messages. For VACATIONBILLBATCH only the first
     * entry of each bill is mapped, numbered by the bill's position, so the second bill's entry
     * gets 2. Otherwise every entry is numbered within its own bill, so two bills with three
     * entries each give 1, 2, 3, 1, 2, 3.
     */
    private Map<Long, Integer> initEntryIdIndexMap(List<DynamicObject> billDys) {
        Map<Long, Integer> entryIndexMap = Maps.newHashMapWithExpectedSize(billDys.size());
        BillTypeEnum billTypeEnum = this.param.getBillTypeEnum();

        for (int billIndex = 0; billIndex < billDys.size(); ++billIndex) {
            DynamicObject billDy = billDys.get(billIndex);
            DynamicObjectCollection billEntryColl = billDy.getDynamicObjectCollection("entryentity");
            long entryId;
            if (BillTypeEnum.VACATIONBILLBATCH == billTypeEnum) {
                entryId = billEntryColl.get(0).getLong("id");
                entryIndexMap.put(entryId, billIndex + 1);
            } else {
                for (int entryIndex = 0; entryIndex < billEntryColl.size(); ++entryIndex) {
                    DynamicObject billEntryDy = billEntryColl.get(entryIndex);
                    entryId = billEntryDy.getLong("id");
                    entryIndexMap.put(entryId, entryIndex + 1);
                }
            }
        }

        return entryIndexMap;
    }

    private boolean isCustom(String method) {
        return WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method);
    }

    private boolean isHalfUp(String method) {
        return WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method);
    }

    private boolean isHalfDown(String method) {
        return WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method);
    }

    private boolean isAllDy(String method) {
        return WtcTimeRangeBtnTypeEnum.DAY.value.equals(method);
    }

    /**
     * archivectrlcheck shows the localized audit label; any other key shows the operation name
     * passed in the parameters.
     */
    private String getOpName() {
        String opKey = this.param.getOpKey();
        return "archivectrlcheck".equals(opKey) ? ResManager.loadKDString("审核", "BillArchiveControlService_09", "wtc-wtbs-business", new Object[0]) : this.param.getOpName();
    }

    /**
     * Writes only when debug is enabled, with the trace id in front; args are passed as logger
     * placeholders only when there are any.
     */
    private void printLog(String msg, Object... args) {
        if (LOG.isDebugEnabled()) {
            if (args != null && args.length != 0) {
                LOG.debug(this.traceId + ":" + msg, args);
            } else {
                LOG.debug(this.traceId + ":" + msg);
            }

        }
    }

    /**
     * Turns every failed range of one entry, storage and deadline alike, into a split piece shaped
     * like the entry. Half-day entries keep the failed dates. DAY entries use DAY at both ends.
     * Trip entries use the start method at both ends. Other entries widen the failed days to shift
     * windows and clip them to the entry.
     */
    private List<ArchiveControlSplitData> transferParentEntryValidateToSplitData(long attFileBoId, DynamicObject billEntryDy, List<Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> validateResultList) {
        List<DateRange> failDataRangeList = new ArrayList<>(validateResultList.size());

        for (Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> validateResult : validateResultList) {
            ArchiveControlValidateResult storageToResult = validateResult.item1;
            ArchiveControlValidateResult codResult = validateResult.item2;
            if (storageToResult != null) {
                failDataRangeList.add(storageToResult.getFailDateRange());
            }

            if (codResult != null) {
                failDataRangeList.add(codResult.getFailDateRange());
            }
        }

        List<ArchiveControlSplitData> splitDataList = new ArrayList<>();
        long entryId = billEntryDy.getLong("id");
        IBillEntityProp billEntityProp = this.param.getBillEntityProp();
        Date startDate = billEntryDy.getDate(billEntityProp.getStartDateProp());
        Date endDate = billEntryDy.getDate(billEntityProp.getEndDateProp());
        String startMethod = billEntryDy.getString(billEntityProp.getStartMethodProp());
        String endMethod = billEntryDy.getString(billEntityProp.getEndMethodProp());

        for (DateRange failDataRange : failDataRangeList) {
            Date newEndDate;
            Tuple2<Date, Date> shiftStartTuple;
            Date newStartDate;
            // The branch depends on the entry's start method; the end method matters only in the
            // half-day branch.
            if (!this.isHalfUp(startMethod) && !this.isHalfDown(startMethod)) {
                if (this.isAllDy(startMethod)) {
                    splitDataList.add(ArchiveControlSplitData.of(entryId, attFileBoId, failDataRange.getStartDate(), WtcTimeRangeBtnTypeEnum.DAY.value, failDataRange.getEndDate(), WtcTimeRangeBtnTypeEnum.DAY.value, null));
                } else if (billEntityProp instanceof TpBillEntityProp) {
                    splitDataList.add(ArchiveControlSplitData.of(entryId, attFileBoId, failDataRange.getStartDate(), startMethod, failDataRange.getEndDate(), startMethod, null));
                } else if (failDataRange.isOneDay()) {
                    shiftStartTuple = this.getShiftFirstAndLastDateTuple(attFileBoId, failDataRange.getStartDate(), true);
                    newStartDate = shiftStartTuple != null ? shiftStartTuple.item1 : failDataRange.getStartDate();
                    newEndDate = shiftStartTuple != null ? shiftStartTuple.item2 : failDataRange.getEndDate();
                    splitDataList.add(ArchiveControlSplitData.of(entryId, attFileBoId, WTCDateUtils.getMaxDate(newStartDate, startDate), startMethod, WTCDateUtils.getMinDate(newEndDate, endDate), startMethod, null));
                } else {
                    shiftStartTuple = this.getShiftFirstAndLastDateTuple(attFileBoId, failDataRange.getStartDate(), true);
                    Tuple2<Date, Date> shiftEndTuple = this.getShiftFirstAndLastDateTuple(attFileBoId, failDataRange.getEndDate(), true);
                    newStartDate = shiftStartTuple != null ? shiftStartTuple.item1 : failDataRange.getStartDate();
                    newEndDate = shiftEndTuple != null ? shiftEndTuple.item2 : failDataRange.getEndDate();
                    splitDataList.add(ArchiveControlSplitData.of(entryId, attFileBoId, WTCDateUtils.getMaxDate(newStartDate, startDate), startMethod, WTCDateUtils.getMinDate(newEndDate, endDate), startMethod, null));
                }
            } else {
                // Example: an entry runs from the 1st HALF_DOWN to the 5th HALF_UP and the failed
                // range covers the 3rd to the 5th. The start becomes HALF_UP because the dates
                // differ, and the end keeps HALF_UP because both end on the 5th.
                String newStartMethod = startDate.compareTo(failDataRange.getStartDate()) == 0 ? startMethod : WtcTimeRangeBtnTypeEnum.HALF_UP.value;
                String newEndMethod = endDate.compareTo(failDataRange.getEndDate()) == 0 ? endMethod : WtcTimeRangeBtnTypeEnum.HALF_DOWN.value;
                splitDataList.add(ArchiveControlSplitData.of(entryId, attFileBoId, failDataRange.getStartDate(), newStartMethod, failDataRange.getEndDate(), newEndMethod, null));
            }
        }

        return splitDataList;
    }

    /**
     * Covers every entry of the bills: collects their attendance file ids, the earliest start and
     * the latest end (held in minEndDate), then loads shift windows for that span. Returns an
     * empty map when there are no entries.
     */
    public Map<Long, Map<Date, Tuple2<Date, Date>>> getShiftFirstAndLastDateMap(List<DynamicObject> billDys, IBillEntityProp billEntityProp) {
        List<ArchiveControlSplitData> originalSplitDatas = new ArrayList<>();

        for (DynamicObject billDy : billDys) {
            DynamicObjectCollection billEntryColl = billDy.getDynamicObjectCollection("entryentity");

            for (DynamicObject billEntryDy : billEntryColl) {
                ArchiveControlSplitData splitData = ArchiveControlSplitData.of(billEntryDy.getLong("id"), WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"), billEntryDy.getDate(billEntityProp.getStartDateProp()), billEntryDy.getString(billEntityProp.getStartMethodProp()), billEntryDy.getDate(billEntityProp.getEndDateProp()), billEntryDy.getString(billEntityProp.getEndMethodProp()), null);
                originalSplitDatas.add(splitData);
            }
        }

        if (WTCCollections.isEmpty(originalSplitDatas)) {
            return Collections.emptyMap();
        } else {
            // Distinct attendance file ids keep one query key per file.
            List<Long> attFileBoIdList = originalSplitDatas.stream().map(ArchiveControlSplitData::getAttfileBoId).distinct().collect(Collectors.toList());
            Optional<Date> minStartDateOpl = originalSplitDatas.stream().map(ArchiveControlSplitData::getStartDate).min(Date::compareTo);
            Optional<Date> minEndDateOpl = originalSplitDatas.stream().map(ArchiveControlSplitData::getEndDate).max(Date::compareTo);
            if (minStartDateOpl.isPresent() && minEndDateOpl.isPresent()) {
                Date minStartDate = minStartDateOpl.get();
                Date minEndDate = minEndDateOpl.get();
                return this.getShiftFirstAndLastDateMap(attFileBoIdList, minStartDate, minEndDate);
            } else {
                return Collections.emptyMap();
            }
        }
    }

    /**
     * Fetches shifts from three days before the start to three days after the end, but stores
     * windows only from one day before the start to one day after the end. Example: a start on the
     * 10th and an end on the 12th fetch the 7th to the 15th and store the 9th to the 13th. Keys
     * are the midnight of each day.
     */
    public Map<Long, Map<Date, Tuple2<Date, Date>>> getShiftFirstAndLastDateMap(List<Long> attFileBoIdList, Date startDate, Date endDate) {
        Date formDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(startDate), -3);
        Date toDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(endDate), 3);
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(attFileBoIdList, formDate, toDate);
        // No shift data at all gives an empty map, so later lookups find no windows.
        if (null == shiftResponse) {
            return Collections.emptyMap();
        } else {
            Map<Long, Map<Date, Tuple2<Date, Date>>> dutyShiftMap = new HashMap<>(attFileBoIdList.size());

            // The day bounds are reset for each attendance file because the loop advances formDate
            // in place.
            for (Long attFileBoId : attFileBoIdList) {
                Map<Date, Tuple2<Date, Date>> dateTupleMap = new HashMap<>();
                formDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(startDate), -1);
                toDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(endDate), 1);

                // Per day: no shift leaves no key, and an off or non-planned shift maps to null. A
                // shift with details maps to its first detail's start and last detail's end. A
                // shift with no details maps to null.
                while(formDate.compareTo(toDate) <= 0) {
                    Optional<Shift> shiftOpl = shiftResponse.getCurrShiftHis(attFileBoId, formDate);
                    if (!shiftOpl.isPresent()) {
                        formDate = WTCDateUtils.addDays(formDate, 1);
                    } else {
                        Shift shift = shiftOpl.get();
                        if (shift.getOffNonPlan()) {
                            dateTupleMap.put(formDate, null);
                            formDate = WTCDateUtils.addDays(formDate, 1);
                        } else {
                            List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                            if (WTCCollections.isNotEmpty(shiftDetailList)) {
                                ShiftDetail firstShiftDetail = shiftDetailList.get(0);
                                ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
                                // Each detail gets the day as its check date before its absolute
                                // time is read, so the window is placed on that day.
                                firstShiftDetail.setCheckDate(formDate);
                                Date absoluteShiftStartDate = firstShiftDetail.getAbsoluteShiftStartDate();
                                lastShiftDetail.setCheckDate(formDate);
                                Date absoluteShiftEndDate = lastShiftDetail.getAbsoluteShiftEndDate();
                                dateTupleMap.put(formDate, new Tuple2(absoluteShiftStartDate, absoluteShiftEndDate));
                            } else {
                                dateTupleMap.put(formDate, null);
                            }

                            formDate = WTCDateUtils.addDays(formDate, 1);
                        }
                    }
                }

                dutyShiftMap.put(attFileBoId, dateTupleMap);
            }

            return dutyShiftMap;
        }
    }

    /**
     * Picks the parent or the current map; returns null for an unknown attendance file, a missing
     * day, or a day stored as null.
     */
    private Tuple2<Date, Date> getShiftFirstAndLastDateTuple(long attFileBoId, Date date, boolean isParent) {
        Map<Date, Tuple2<Date, Date>> map = (isParent ? this.parentShiftFirstAndLastDateMap : this.shiftFirstAndLastDateMap).get(attFileBoId);
        return null != map ? map.get(date) : null;
    }
}
