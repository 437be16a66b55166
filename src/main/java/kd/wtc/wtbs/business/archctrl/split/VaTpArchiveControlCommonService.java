/*
 * Implements shared archive (storage) and deadline control helpers for leave and business-trip
 * bills, for both form plugins and batch operations. For editing, it builds one split datum per
 * entry row and passes them to ArchiveControlSplitServiceImpl, then reports any stored segments as
 * a tip. For validation, it turns each complete entry of a change bill into an ArchiveControlItem
 * and sends them all in one request to ArchiveControlServiceImpl. Failures are grouped by bill id
 * and entry id and turned into localized messages in row order. Entries with custom time input are
 * first mapped to duty dates, using shift windows when cross-24-hour bills are enabled. The class
 * keeps no mutable state, and date formats are fetched on each call.
 */
package kd.wtc.wtbs.business.archctrl.split;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sdk.wtc.wtp.business.archctrl.ArchiveControlService;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitDataReq;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitDataRes;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.archctrl.ArchiveControlServiceImpl;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.IBillEntityProp;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 请假、出差单据封存截止管控公共方法类
 */
public class VaTpArchiveControlCommonService {

    /**
     * One eagerly created shared instance; since the class holds no mutable fields, it can serve
     * all callers at the same time.
     */
    private static final VaTpArchiveControlCommonService INS = new VaTpArchiveControlCommonService();

    /**
     * The private constructor forces callers to go through getInstance so the single instance is
     * reused.
     */
    private VaTpArchiveControlCommonService() {
    }

    public static VaTpArchiveControlCommonService getInstance() {
        return INS;
    }


    /**
     * 返回已封存报错信息
     * @param rowIndex
     * @return
     */
    public String getStorageErrInfo(int rowIndex, Tuples.Tuple2<Date, Date> storageDateRange,
                              String startMethod,
                              SimpleDateFormat userSimpleDateFormat,
                              SimpleDateFormat userSimpleDateTimeFormat) {
        // The range text depends on the method argument: date-only for non-custom methods and
        // date-time for the custom method (see getDateRangeStr).
        String storageDateRangeStr = getDateRangeStr(storageDateRange.item1, storageDateRange.item2, startMethod,
                userSimpleDateFormat,
                userSimpleDateTimeFormat);
        // The template has two placeholders: the 1-based row number and the formatted stored
        // range.
        String format = ResManager.loadKDString("分录%1$s，单据发生的考勤周期已封存或晚于截止时间，%2$s无法变更，仅支持变更剩余单据时长。",
                "VaTpArchiveControlCommonService_0",
                "wtc-wtbs-business");
        // rowIndex is zero-based, so index 0 is shown as row 1; Locale.ROOT keeps the number
        // rendering independent of the user locale.
        return String.format(Locale.ROOT, format, rowIndex + 1, storageDateRangeStr);
    }

    /**
     * 获取日期范围描述字符串
     * @param userSimpleDateFormat
     * @param userSimpleDateTimeFormat
     * @return
     */
    private String getDateRangeStr(Date startDate, Date endDate, String startMethod,
                                   SimpleDateFormat userSimpleDateFormat,
                                   SimpleDateFormat userSimpleDateTimeFormat) {
        String failDateRangeStr;
        // This template joins two already formatted values into a single "start to end" text.
        String rangeFormat = ResManager.loadKDString("%1$s至%2$s",
                "VaTpArchiveControlCommonService_1",
                "wtc-wtbs-business");
        // Non-custom methods show dates only, while the custom method shows full date-times
        // because the time of day is part of the entry.
        if (!WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
            // compareTo checks the full timestamp, so only exactly equal instants collapse to one
            // date; two different times on the same day still print the same date twice.
            if (startDate.compareTo(endDate) != 0) {
                failDateRangeStr = String.format(Locale.ROOT, rangeFormat,
                        userSimpleDateFormat.format(startDate), userSimpleDateFormat.format(endDate));
            } else {
                failDateRangeStr = userSimpleDateFormat.format(startDate);
            }
        } else {
            failDateRangeStr = String.format(Locale.ROOT, rangeFormat,
                    userSimpleDateTimeFormat.format(startDate), userSimpleDateTimeFormat.format(endDate));
        }
        return failDateRangeStr;
    }


    /**
     * 单据状态为A或G时需要处理分录分割
     * @param billStatus
     * @return
     */
    public boolean needSplitEntryData(String billStatus) {
        // Only status codes "A" and "G" allow entry splitting; every other status returns false.
        return StringUtils.equalsAny(billStatus, "A", "G");
    }

    /**
     * This variant combines the bill status rule with the form operation status.
     */
    public boolean needSplitEntryData(String billStatus, OperationStatus operationStatus) {
        boolean canEdit = needSplitEntryData(billStatus);
        // 保存状态下，查看单据操作不处理分录分割
        if (canEdit) {
            // The operation status is consulted only when the status already allows splitting, and
            // VIEW always turns splitting off.
            canEdit = !OperationStatus.VIEW.equals(operationStatus);
        }
        return canEdit;
    }

    /**
     * Same rule as the OperationStatus overload, for callers that hold a BillOperationStatus
     * instead.
     */
    public boolean needSplitEntryData(String billStatus, BillOperationStatus operationStatus) {
        boolean canEdit = needSplitEntryData(billStatus);
        // 保存状态下，查看单据操作不处理分录分割
        if (canEdit) {
            canEdit = !BillOperationStatus.VIEW.equals(operationStatus);
        }
        return canEdit;
    }

    /**
     * Convenience overload that passes an empty parameter map, so no extra parameters reach the
     * split request.
     */
    public List<ArchiveControlSplitData> getSplitDataListFormBill(DynamicObject billDy, int editIndex, IBillEntityProp billEntityProp) {
        return getSplitDataListFormBill(billDy, editIndex, billEntityProp, Collections.emptyMap());
    }

    /**
     * 通过单据构造时段分割所需的参数数据列表
     * @param billDy    单据DY
     * @param editIndex 小于0时全分录处理，否则仅处理该分录
     * @param paramMap  附加参数
     *
     * @return
     */
    public List<ArchiveControlSplitData> getSplitDataListFormBill(DynamicObject billDy, int editIndex,
                                                                  IBillEntityProp billEntityProp,
                                                                  Map<String, Object> paramMap) {
        // The archive file id is read once per bill and shared by every entry's split datum.
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
        DynamicObjectCollection entrys = billDy.getDynamicObjectCollection("entryentity");
        // 1。构造参数
        ArchiveControlSplitDataReq req = new ArchiveControlSplitDataReq();
        // Each split datum keeps its entry index as its data index, so split results can be traced
        // back to the row that produced them.
        List<ArchiveControlSplitData> originalDataList = new ArrayList<>(entrys.size());
        for (int entryIndex = 0; entryIndex < entrys.size(); entryIndex++) {
            // A negative editIndex processes every row; for example, editIndex 2 builds data only
            // for the third row.
            if (editIndex >= 0 && editIndex != entryIndex) {
                continue;
            }
            DynamicObject entryRow = entrys.get(entryIndex);
            ArchiveControlSplitData splitData = ArchiveControlSplitData.of(
                    entryIndex, attFileBoId,
                    entryRow.getDate(billEntityProp.getStartDateProp()),
                    entryRow.getString(billEntityProp.getStartMethodProp()),
                    entryRow.getDate(billEntityProp.getEndDateProp()),
                    entryRow.getString(billEntityProp.getEndMethodProp()),
                    entryRow.getDate(billEntityProp.getOwnDateProp())
            );
            // The entry row object is attached so that consumers of the split result can reach the
            // originating row.
            splitData.setEntryDy(entryRow);
            originalDataList.add(splitData);
        }
        req.setOriginalSplitDatas(originalDataList);
        // The business type decides which archive control rules the split service applies.
        req.setBizType(billEntityProp.getArchCtrlBizType());
        req.setOperateTime(new Date());
        // A null map is tolerated; otherwise the caller's extra parameters are copied into the
        // request's own map.
        if (paramMap != null) {
           req.getParamMap().putAll(paramMap);
        }
        IArchiveControlSplitService splitService = new ArchiveControlSplitServiceImpl();
        ArchiveControlSplitDataRes res = splitService.split(req);
        // If the split fails, the unsplit original list is returned, so callers still get one
        // datum per processed entry.
        if (res.isSuccess()) {
            return res.getNewSplitDatas();
        }
        return originalDataList;
    }


    /**
     * 全分录封存及截止校验
     * @return 有错误返回true, 无错误返回false
     */
    public boolean checkAllEntryStorage(IFormView view, IDataModel model, int editIndex, IBillEntityProp billEntityProp) {
        DynamicObject billDy = model.getDataEntity(true);
        // A single bill from the form is wrapped in a list with the "edit" operation key so that
        // it can reuse the generic check below.
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(Lists.newArrayList(billDy), billEntityProp, "edit");
        checkParam.setAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view));
        checkParam.setEntityId(billDy.getDataEntityType().getName());
        // The result is keyed by bill id, and only the current bill's entry is read.
        Map<Long, List<String>> checkResult = this.checkAllEntryStorage(checkParam, editIndex);
        long billId = billDy.getLong("id");
        List<String> billErrorMsgList = null;
        // A bill with no failures has no key in the map, so the message list stays null and the
        // method returns false.
        if (WTCCollections.isNotEmpty(checkResult) && checkResult.containsKey(billId)) {
            billErrorMsgList = checkResult.get(billId);
        }
        // All messages are joined with line breaks into one tip; returning true lets the caller
        // stop the edit.
        if (WTCCollections.isNotEmpty(billErrorMsgList)) {
            // 合并所有错误信息，为用户提示错误
            view.showTipNotification(String.join("\n", billErrorMsgList));
            return true;
        }
        return false;
    }


    /**
     * 单据全分录封存校验
     * @param checkParam
     * @param editIndex
     * @return
     */
    public Map<Long, List<String>> checkAllEntryStorage(BillArchiveControlCheckParam checkParam, int editIndex) {
        // 判断是否有封存或截止的分录
        // 1.封存
        // 2.截止
        IBillEntityProp billEntityProp = checkParam.getBillEntityProp();
        // The check context is built lazily, and only once, by the first entry that actually needs
        // validation.
        WtcAbstractUnityBillAutoOperator checkContext = null;
        List<DynamicObject> billDys = checkParam.getBillDys();
        List<ArchiveControlItem> archiveControlItems = new ArrayList<>(billDys.size());
        Map<Long, List<String>> billErrorMsgMap = new HashMap<>(billDys.size());
        // This flag makes the context and the cross-24-hour setting load exactly once, and never
        // for bills with no complete entries.
        boolean needInitCross24 = false;
        boolean cross24Enable = false;
        for (int billIndex = 0; billIndex < billDys.size(); billIndex++) {
            DynamicObject billDy = billDys.get(billIndex);
            // Bills that are not change bills are never validated here.
            boolean isChangeBill = billDy.getBoolean(billEntityProp.getChangeProp());
            if (!isChangeBill) {
                // 忽略非变更单据，不进行封存截止校验
                continue;
            }
            // In batch mode editIndex selects a bill; in single mode it selects an entry row (next
            // loop), so its meaning depends on isBatch.
            if (checkParam.isBatch() && editIndex >= 0 && editIndex != billIndex) {
                // 变更单批量修改，跳过非修改单据
                continue;
            }
            DynamicObjectCollection entrys = billDy.getDynamicObjectCollection("entryentity");
            for (int entryIndex = 0; entryIndex < entrys.size(); entryIndex++) {
                if (!checkParam.isBatch() && editIndex >= 0 && editIndex != entryIndex) {
                    // 单据单行修改，跳过非修改的分录行
                    continue;
                }
                DynamicObject billEntryDy = entrys.get(entryIndex);
                Date entryStartDate = billEntryDy.getDate(billEntityProp.getStartDateProp());
                Date entryEndDate = billEntryDy.getDate(billEntityProp.getEndDateProp());
                String startMethod = billEntryDy.getString(billEntityProp.getStartMethodProp());
                // Entries missing a start date, an end date or a start method are skipped silently
                // and produce no validation item.
                if (null != entryStartDate && null != entryEndDate && !WTCStringUtils.isEmpty(startMethod)) {
                    if (! needInitCross24) {
                        needInitCross24 = true;
                        checkContext = this.getBillCheckContext(checkParam);
                        // The cross-24-hour switch depends only on the business type, so one
                        // lookup serves all bills in the request.
                        cross24Enable = BillCustomCross24HourService.isAllowCross24Hours(checkParam.getBillEntityProp().getArchCtrlBizType());
                    }
                    ArchiveControlItem archiveControlItem = packageArchiveControlItem(cross24Enable, billEntryDy, billDy, checkContext, checkParam.getBillEntityProp());
                   archiveControlItems.add(archiveControlItem);
                }
            }
        }
        // When nothing qualifies for checking, the result is an empty map, the same as a
        // successful validation.
        if (WTCCollections.isEmpty(archiveControlItems)) {
            return Collections.emptyMap();
        }
        ArchiveControlValidateRequest request = new ArchiveControlValidateRequest(billEntityProp.getArchCtrlBizType(),
                new Date(), archiveControlItems);
        // Both the storage check and the deadline check are requested, not storage alone.
        request.setOnlyCheckStorage(false);
        // Entity id, app id and operation key are forwarded in the request's parameter map for the
        // validation service.
        if (checkParam.getBillEntityProp() != null) {
            request.getParamMap().put("entityId", checkParam.getEntityId());
            request.getParamMap().put("appId", checkParam.getAppId());
            request.getParamMap().put("operateKey", checkParam.getOpKey());
        }
        ArchiveControlService archiveControlService = new ArchiveControlServiceImpl();
        ArchiveControlValidateResponse validate = archiveControlService.validate(request);
        // Success means no failures, so the empty map tells callers there is nothing to report.
        if (validate.isSuccess()) {
            return Collections.emptyMap();
        }
        // The user's date and date-time formats are fetched once and reused for every message
        // built below.
        SimpleDateFormat userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        SimpleDateFormat userSimpleDateTimeFormat = WTCInteDateUtil.getUserDateTimeFormat();
        // 分录错误信息 注：要按数据行顺序取
        Map<Long, Map<Long /* dataIndex */, List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>>> groupBillResultMap =
                this.groupValidateResult(validate.getFailArchiveControlValidateResults());
        // 循环单据分录
        for (int billIndex = 0; billIndex < billDys.size(); billIndex++) {
            DynamicObject billDy = billDys.get(billIndex);
            long billId = billDy.getLong("id");
            Map<Long /* dataIndex */, List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> billValidateMap =
                    groupBillResultMap.get(billId);
            // Bills without failures are skipped and get no entry in the returned map.
            if (WTCCollections.isEmpty(billValidateMap)) {
                continue;
            }
            DynamicObjectCollection billEntryColl = billDy.getDynamicObjectCollection("entryentity");
            List<String> billErrorMsgList = new ArrayList<>(billEntryColl.size());
            // The loop walks the bill's own entry collection instead of the grouped map, so
            // messages come out in row order, which the HashMap grouping does not preserve.
            for (int entryIndex = 0; entryIndex < billEntryColl.size(); entryIndex++) {
                DynamicObject billEntryDy = billEntryColl.get(entryIndex);
                // Results are looked up by entry id because packageArchiveControlItem passes the
                // entry id as the first ofRange argument, which groupValidateResult later reads
                // back as the data index.
                long entryId = billEntryDy.getLong("id");
                List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> entryValidateResult =
                        billValidateMap.get(entryId);
                if (WTCCollections.isEmpty(entryValidateResult)) {
                    continue;
                }
                List<String> entryErrorMsgList = new ArrayList<>(entryValidateResult.size());
                for (Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult> validateResult : entryValidateResult) {
                    // 单据批量模式，按单据顺序获取错误信息
                    int errorIndex = checkParam.isBatch() ? billIndex : entryIndex;
                    entryErrorMsgList.addAll(getEntryErrorMsg(errorIndex, validateResult.item1, validateResult.item2, userSimpleDateFormat, userSimpleDateTimeFormat));
                }
                billErrorMsgList.addAll(entryErrorMsgList);
            }
            // A bill that has any grouped failures always gets a list, even if none of its current
            // entry ids matched.
            billErrorMsgMap.put(billId, billErrorMsgList);
        }
        return billErrorMsgMap;
    }

    /**
     * 分组校验结果, 按billId -> dataIndex -> result
     * @param validateResults
     * @return
     */
    public Map<Long, Map<Long /* dataIndex */, List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>>> groupValidateResult(
            List<ArchiveControlValidateResult> validateResults) {
        // The first level of grouping is by the bill id set on each item by
        // packageArchiveControlItem.
        Map<Long, List<ArchiveControlValidateResult>> billIdMap = validateResults.stream().collect(Collectors.groupingBy(r -> r.getItem().getBillId()));
        Map<Long, Map<Long /* dataIndex */, List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>>> resultMap =
                new HashMap<>(validateResults.size());
        for (Map.Entry<Long, List<ArchiveControlValidateResult>> billEntry : billIdMap.entrySet()) {
            Long billId = billEntry.getKey();
            List<ArchiveControlValidateResult> billResults = billEntry.getValue();
            // Inside one bill, results are grouped by the item data index, which here carries the
            // entry id.
            Map<Long, List<ArchiveControlValidateResult>> dataIndexMap = billResults.stream().collect(Collectors.groupingBy(r -> r.getItem().getDataIndex()));
            Map<Long, List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>>> processedMap = new HashMap<>(billResults.size());
            for (Map.Entry<Long, List<ArchiveControlValidateResult>> dataEntry : dataIndexMap.entrySet()) {
                Long dataIndex = dataEntry.getKey();
                List<ArchiveControlValidateResult> validateResultList = dataEntry.getValue();
                List<Tuples.Tuple2<ArchiveControlValidateResult, ArchiveControlValidateResult>> segmentValidateResult = Lists.newArrayListWithExpectedSize(validateResultList.size());
                for (ArchiveControlValidateResult result : validateResultList) {
                    // Each result becomes a pair with at most one side set: validate type 0
                    // (storage) fills the first slot and type 1 (deadline) fills the second.
                    ArchiveControlValidateResult storageToResult = null;
                    ArchiveControlValidateResult codResult = null;
                    if (0 == result.getValidateType()) {
                        storageToResult = result;
                    } else if (1 == result.getValidateType()) {
                        codResult = result;
                    }
                    // A result of any other type yields a pair of two nulls, which
                    // getEntryErrorMsg turns into no message.
                    segmentValidateResult.add(new Tuples.Tuple2(storageToResult, codResult));
                }
                processedMap.put(dataIndex, segmentValidateResult);
            }
            resultMap.put(billId, processedMap);
        }
        return resultMap;
    }


    /**
     * 包装封存截止校验项
     * @param cross24Enable
     * @param billEntryDy
     * @param billDy
     * @param context
     * @param billEntityProp
     * @return
     */
    public ArchiveControlItem packageArchiveControlItem(boolean cross24Enable, DynamicObject billEntryDy, DynamicObject billDy,
                                                        WtcAbstractUnityBillOperator context,
                                                        IBillEntityProp billEntityProp) {
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
        Date entryStartDate = billEntryDy.getDate(billEntityProp.getStartDateProp());
        Date entryEndDate = billEntryDy.getDate(billEntityProp.getEndDateProp());
        String startMethod = billEntryDy.getString(billEntityProp.getStartMethodProp());
        long entryId = billEntryDy.getLong("id");
        ArchiveControlItem archiveControlItem;
        // Custom time entries are converted to duty dates, because their times can belong to a
        // shift of another roster day; other methods use the entry dates as they are.
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
            Date ownDate = billEntryDy.getDate(billEntityProp.getOwnDateProp());
            Tuples.Tuple2<Date, Date> entryDateTuple = new Tuples.Tuple2<>(entryStartDate, entryEndDate);
            Tuples.Tuple2<Date, Date> dutyDateRangeTuple = getDutyDateRange(cross24Enable, attFileBoId, entryDateTuple, context, billEntityProp);
            // If no duty range can be resolved, the entry's own date is used as a single-day
            // range.
            if (null != dutyDateRangeTuple) {
                archiveControlItem = ArchiveControlItem.ofRange(entryId, attFileBoId, dutyDateRangeTuple.item1, dutyDateRangeTuple.item2);
            } else {
                archiveControlItem = ArchiveControlItem.ofRange(entryId, attFileBoId, ownDate, ownDate);
            }
        } else {
            archiveControlItem = ArchiveControlItem.ofRange(entryId, attFileBoId, entryStartDate, entryEndDate);
        }
        // The bill id and bill object are attached so that results can be grouped per bill later.
        archiveControlItem.setBillId(billDy.getLong("id"));
        archiveControlItem.setDataObj(billDy);
        return archiveControlItem;
    }

    private Tuples.Tuple2<Date, Date> getDutyDateRange(boolean cross24Enable, long attFileBoId, Tuples.Tuple2<Date, Date> entryDateTuple,
                                                       WtcAbstractUnityBillOperator checkContext, IBillEntityProp billEntityProp) {
        Date entryStartDate = entryDateTuple.item1;
        Date entryEndDate = entryDateTuple.item2;
        // Missing dates return null, which makes the caller fall back to the own date.
        if (null == entryStartDate || null == entryEndDate){
            return null;
        }
        Tuples.Tuple2<Date, Date> ownDateRangeTuple = null;
        // The shift-window calculation is used only for leave bill properties when cross-24 is
        // enabled; trip bills always use the standard duty date lookup.
        if (cross24Enable && billEntityProp instanceof VaBillEntityProp) {
            ownDateRangeTuple = getDutyDateRangeCross24H(attFileBoId, entryStartDate, entryEndDate, checkContext);
        }
        // A null here means either no cross-24 path or no cross-shift span, so the standard duty
        // date lookup applies.
        if (null == ownDateRangeTuple) {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate =
                    checkContext.getDutyDate(attFileBoId, entryStartDate, entryEndDate);
            // Any duty date error, or an empty date list, gives null; otherwise the first and last
            // dates of the returned list form the range.
            if (dutyDate.item2 != null || WTCCollections.isEmpty(dutyDate.item1)) {
                return null;
            }
            return new Tuples.Tuple2<>(dutyDate.item1.get(0), dutyDate.item1.get(dutyDate.item1.size()-1));
        }
        return ownDateRangeTuple;
    }


    /**
     * 获取跨24小时日期范围
     * @return
     */
    private Tuples.Tuple2<Date, Date> getDutyDateRangeCross24H(long attFileBoId, Date entryStartDate, Date entryEndDate,
                                                      WtcAbstractUnityBillOperator curBillCheckContext) {
        // The duty date service is used only to decide whether the span exceeds 24 hours or
        // crosses a shift.
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = curBillCheckContext.getDutyShiftsRange(
                attFileBoId, entryStartDate, entryEndDate);
        // 非跨班单据使用标准范围校验即可
        if (WTCCollections.isEmpty(dutyShiftsRange) ||
                !dutyDateService.over24OrCrossShift(entryStartDate, entryEndDate, dutyShiftsRange)) {
            // No shifts, or a span that neither exceeds 24 hours nor crosses a shift, returns null
            // so the standard range is used instead.
            return null;
        }
        // When a roster date appears more than once, the merge function keeps the first shift
        // seen.
        Map<Date, Shift> dateShiftMap = dutyShiftsRange.stream().collect(
                Collectors.toMap(tuple -> tuple.item1.getRosterDate(), tuple -> tuple.item2, (tuple1, tuple2) -> tuple1));
        // The midnight of each entry date is the default, kept when no shift window contains that
        // instant.
        Date dutyStartDate = WTCDateUtils.getZeroDate(entryStartDate);
        Date dutyEndDate = WTCDateUtils.getZeroDate(entryEndDate);
        for (Map.Entry<Date, Shift> dateShiftEntry : dateShiftMap.entrySet()) {
            Date dutyDate = dateShiftEntry.getKey();
            Shift shift = dateShiftEntry.getValue();
            List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
            // Off or non-planned shifts, and shifts without details, have no window and are
            // skipped.
            if (shift.getOffNonPlan() || WTCCollections.isEmpty(shiftDetailList)) {
               continue;
            }
            ShiftDetail firstShiftDetail = shiftDetailList.get(0);
            // The check date must be set before reading the absolute times, since those times are
            // anchored to the roster date.
            firstShiftDetail.setCheckDate(dutyDate);
            // For a night shift on roster day D running from 22:00 to 06:00 the next day, an entry
            // starting at 02:00 on D+1 falls in the window.
            Date absoluteShiftStartDate = firstShiftDetail.getAbsoluteShiftStartDate();
            ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
            lastShiftDetail.setCheckDate(dutyDate);
            Date absoluteShiftEndDate = lastShiftDetail.getAbsoluteShiftEndDate();
            // Both bounds are inclusive; in the night-shift case the duty start becomes D rather
            // than D+1.
            if (entryStartDate.compareTo(absoluteShiftStartDate) >= 0 && entryStartDate.compareTo(absoluteShiftEndDate) <= 0) {
                // 提单开始日期, 落在班次时间范围内
                dutyStartDate =  dutyDate;
            }
            if (entryEndDate.compareTo(absoluteShiftStartDate) >= 0 && entryEndDate.compareTo(absoluteShiftEndDate) <= 0) {
                dutyEndDate = dutyDate;
            }
        }
        return new Tuples.Tuple2<>(dutyStartDate, dutyEndDate);
    }


    private List<String> getEntryErrorMsg(int entryIndex, ArchiveControlValidateResult storageToResult,
                                          ArchiveControlValidateResult codResult,
                                          SimpleDateFormat userSimpleDateFormat,
                                          SimpleDateFormat userSimpleDateTimeFormat) {
        // At most two messages per pair: one for storage and one for deadline.
        List<String> errorMsgList = new ArrayList<>(4);
        // 封存报错
        if (storageToResult != null) {
            String storageTo = userSimpleDateFormat.format(storageToResult.getStorageTo());
            DateRange failDateRange = storageToResult.getFailDateRange();
            // Failure ranges are always formatted with the DAY method, so they show dates only,
            // and a single day collapses to one date.
            String dateRangeStr = getDateRangeStr(failDateRange.getStartDate(), failDateRange.getEndDate(),
                    WtcTimeRangeBtnTypeEnum.DAY.value, userSimpleDateFormat, userSimpleDateTimeFormat);
            String errorInfo = ResManager.loadKDString("分录%1$s，单据发生的考勤周期已封存至%2$s，%3$s无法操作单据。",
                    "VaTpArchiveControlCommonService_2",
                    "wtc-wtbs-business");
            // entryIndex is zero-based here and is shown as the 1-based row number.
            errorInfo = String.format(Locale.ROOT, errorInfo, entryIndex + 1, storageTo, dateRangeStr);
            errorMsgList.add(errorInfo);
        }
        // 截止报错
        if (codResult != null) {
            // The deadline is formatted with the date-time pattern because it is a point in time,
            // not a day.
            String deadLineStr = userSimpleDateTimeFormat.format(codResult.getDeadline());
            DateRange failDateRange = codResult.getFailDateRange();
            String errorInfo = ResManager.loadKDString("分录%1$s，提单日期已晚于截止时间%2$s，%3$s无法操作单据。",
                    "VaTpArchiveControlCommonService_3",
                    "wtc-wtbs-business");
            String dateRangeStr = getDateRangeStr(failDateRange.getStartDate(), failDateRange.getEndDate(),
                    WtcTimeRangeBtnTypeEnum.DAY.value, userSimpleDateFormat, userSimpleDateTimeFormat);
            errorInfo = String.format(Locale.ROOT, errorInfo, entryIndex + 1, deadLineStr, dateRangeStr);
            errorMsgList.add(errorInfo);
        }

        return errorMsgList;
    }


    /**
     * 构造单据校验上下文
     * @param param
     * @return
     */
    private WtcAbstractUnityBillAutoOperator getBillCheckContext(BillArchiveControlCheckParam param) {
        // Init info is built for every bill in the parameter, with the check enum derived from the
        // archive control business type.
        List<UnifyBillApplyInitInfo> info = BillCheckService.createUnifyBillApplyInfo(param.getBillDys(), this.getUnifyBillEnumByBizType(param.getBillEntityProp().getArchCtrlBizType()));
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(param.getAppId(), param.getBillEntityProp().getEntityNumber());
        attr.setBillDys(param.getBillDys());
        // VaAutoOperator serves as the check context for both leave and trip bills; only its duty
        // date and shift lookups are used here.
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        // 使用请假自动操作类作为校验上下文
        return new VaAutoOperator(billInfoContext);
    }


    private ApplyBillCheckEnum getUnifyBillEnumByBizType(String billBizType) {
        ApplyBillCheckEnum unifyBillEnum;
        // Only "acbubill" maps to BUSTRIP; "acvabill" and any unknown type both map to VACATION.
        if ("acvabill".equals(billBizType)) {
            unifyBillEnum = ApplyBillCheckEnum.VACATION;
        } else if ("acbubill".equals(billBizType)) {
            unifyBillEnum = ApplyBillCheckEnum.BUSTRIP;
        } else {
            unifyBillEnum = ApplyBillCheckEnum.VACATION;
        }
        return unifyBillEnum;
    }


    /**
     * 已封存时段提示
     * @param splitDataList
     * @return 有错误则true, 无错误false
     */
    public boolean showEntryStorageInfo(IFormView view, List<ArchiveControlSplitData> splitDataList) {
        // 获取已封存数据
        List<ArchiveControlSplitData> storageSplitDatas = splitDataList.stream().filter(ArchiveControlSplitData::isStorage).collect(Collectors.toList());
        // Only split segments flagged as stored are reported; an empty list leads to a false
        // return with no tip.
        List<String> errorMsgList = new ArrayList<>(storageSplitDatas.size());
        if (WTCCollections.isNotEmpty(storageSplitDatas)) {
            SimpleDateFormat userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
            SimpleDateFormat userSimpleDateTimeFormat = WTCInteDateUtil.getUserDateTimeFormat();
            for (ArchiveControlSplitData newSplitData : storageSplitDatas) {
                Tuples.Tuple2<Date, Date> storageDateRange = new Tuples.Tuple2<>(
                        newSplitData.getStartDate(),
                        newSplitData.getEndDate());
                // The segment's data index, cast to int, is used as the zero-based row, and its
                // end method decides whether dates or date-times are printed.
                String errorMsg = getStorageErrInfo((int)newSplitData.getDataIndex(),
                        storageDateRange,
                        newSplitData.getEndMethod(), userSimpleDateFormat, userSimpleDateTimeFormat);
                errorMsgList.add(errorMsg);
            }

        }
        // All stored segments are reported together in one line-separated tip, and true tells the
        // caller that stored periods exist.
        if (WTCCollections.isNotEmpty(errorMsgList)) {
            // 合并所有错误信息，为用户提示错误
            view.showTipNotification(String.join("\n", errorMsgList));
            return true;
        }
        return false;
    }
}
