/*
 * Checks whether the time periods of business-trip bill entries clash with each other, with stored
 * trip bills of the same employee, with vacation bills, and with other trip bills created in the
 * same batch. buildPeriodTimeEach first turns each entry into concrete periods, using a per-day
 * map of roster and shift pairs keyed by "yyyy-MM-dd". Work days become shift-detail intervals in
 * a shift list, and unplanned rest days become day-level entries with half-day methods in an off
 * list. checkRepeat then compares the current bill's lists with another set, off list first, and
 * getMsg phrases each conflict as an error on the current row. Callers run checkTpBillRepeat to
 * load rosters and historical bills, then checkAllOfRepeat for each bill, which sets the isBatch
 * state that getMsg reads.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.rpc.AttPersonVaBillReq;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.param.WTCProperties;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

public class BustripBillPeriodService {
    protected static final Log LOG = LogFactory.getLog(BustripBillPeriodService.class);
    /**
     * Formats roster dates into the "yyyy-MM-dd" keys of every tupleMap built here.
     * buildPeriodTimeEach uses its own formatter with the same pattern, so its day lookups match
     * these keys.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Bill statuses a stored trip bill must have for queryHisBill to treat it as history. They are
     * copied into an immutable set once, at class load.
     */
    protected static final Set<String> STATUS_LIST = ImmutableSetUtil.copyOf(WTCBillConstans.AUDIT_IN_WAY_STATUS);
    /**
     * Set only by the one-argument constructor. Together with isBatch it makes getMsg choose the
     * same-batch message for conflicts that do not involve vacation bills.
     */
    private boolean isImport = false;
    /**
     * Set by checkAllOfRepeat: false during the in-bill and historical checks, true during the
     * batch check. It stays true after the call until the next call resets it.
     */
    private boolean isBatch = false;

    public BustripBillPeriodService() {}


    /**
     * Pass true when the bills come from an import, so conflicts found in the batch stage get
     * their own message.
     */
    public BustripBillPeriodService(boolean isImport) {
        this.isImport = isImport;
    }

    /**
     * 获取其他的出差单
     *
     * @return List<DynamicObject>
     */
    private List<DynamicObject> getHisTpBill(List<AttPersonVaBillReq> attFileReq) {
        // Requests are split into chunks of 50000 so each query's employee and id sets stay
        // bounded. Chunk results are joined in chunk order, so createtime ordering holds only
        // within each chunk.
        List<List<AttPersonVaBillReq>> partition = Lists.partition(attFileReq, 50000);
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(attFileReq.size());
        for (List<AttPersonVaBillReq> list : partition) {
            List<DynamicObject> subList = queryHisBill(list);
            if (subList != null && !subList.isEmpty()) {
                resultList.addAll(subList);
            }
        }
        return resultList;
    }

    /**
     * Builds one query for a whole chunk from three things: the set of employees, the widest date
     * window across all requests, and the ids of saved bills to leave out.
     */
    private List<DynamicObject> queryHisBill(List<AttPersonVaBillReq> attFileReq) {
        Set<Long> excludeIdSet = new HashSet<>(attFileReq.size());
        Set<Long> employeeIdSet = new HashSet<>(attFileReq.size());
        Date minDate = null;
        Date maxDate = null;
        for (AttPersonVaBillReq vaBillsByAttFileBidReq : attFileReq) {
            Date startDate = vaBillsByAttFileBidReq.getStartDate();
            // minDate is replaced whenever it is still null, so a null start from one request is
            // overwritten by the next request's start. maxDate works the same way.
            if (minDate == null || (startDate != null && startDate.compareTo(minDate) < 0)) {
                minDate = startDate;
            }
            Date endDate = vaBillsByAttFileBidReq.getEndDate();
            if (maxDate == null || (endDate != null && endDate.compareTo(maxDate) > 0)) {
                maxDate = endDate;
            }
            employeeIdSet.add(vaBillsByAttFileBidReq.getEmployeeId());
            // An id of 0 belongs to a bill that is not saved yet and cannot match a stored row, so
            // it is not added to the exclusion set.
            if (vaBillsByAttFileBidReq.getId() != 0) {
                excludeIdSet.add(vaBillsByAttFileBidReq.getId());
            }
        }
        // A stored bill qualifies when its sdate..edate range touches the window, that is, edate
        // >= minDate and sdate <= maxDate. getAttPersonVaBillReqList has already widened each
        // request by a day on each side, so trips on the neighbouring days are fetched too.
        QFilter qFilter = new QFilter("employee", "in", employeeIdSet).and("edate", ">=", minDate)
                .and("sdate", "<=", maxDate);
        // 未变更的单据，或已变更但仍为出差的单据
        QFilter statusFilter = new QFilter("billstatus", "in", STATUS_LIST);
        statusFilter.and("ischange", "=", Boolean.FALSE);
        // The exclusion is added to each branch separately because the two branches are later
        // OR-ed together. An exclusion on only one branch would let those bills back in through
        // the other.
        if (!excludeIdSet.isEmpty()) {
            statusFilter.and("id", "not in", excludeIdSet);
        }
        // Second branch: changed bills that still remain trips, with isnottrip false.
        QFilter changedTripFilter = new QFilter("billstatus", "in", STATUS_LIST);
        changedTripFilter.and("ischange", "=", Boolean.TRUE)
                .and("isnottrip", "=", Boolean.FALSE);
        if (!excludeIdSet.isEmpty()) {
            changedTripFilter.and("id", "not in", excludeIdSet);
        }
        // The query ends up as (branch one OR branch two) AND the employee and date filter, which
        // is passed next to it in the filter array.
        statusFilter.or(changedTripFilter);
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        // Loads only the header and entry fields that period building and parent filtering read.
        // Rows come back oldest first.
        DynamicObject[] result = billServiceHelper.query("id,parent,billno,isnottrip," +
                        "attfile,employee,mid,entryentity.startdate,entryentity.enddate,entryentity.startmethod," +
                        "entryentity.endmethod,entryentity.owndate,entryentity.cancelstatus",
                new QFilter[]{statusFilter, qFilter}, " createtime asc ");
        // A missing or empty result becomes an empty list, so callers can iterate without null
        // checks.
        if (result == null || result.length == 0) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        return Arrays.asList(result);
    }

    /**
     * Compares each vacation bill with trip period lists that the caller has already built for the
     * current trip bill with buildPeriodTimeEach. Every result is merged, so all conflicting
     * vacation bills are reported rather than only the first. The merged result is then cut down
     * to one error per entry.
     */
    public BillValidationResult dealWithVa(List<VaBillVo> vaBillList, Map<String, Tuple<DutyShift, Shift>> tupleMap,
                                           List<BillEntryEntityVo> tpShiftList, List<BillEntryEntityVo> tpOffList) {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (VaBillVo vo : vaBillList) {
            // Each vacation bill gets fresh lists, so its periods never mix with another bill's.
            // The capacity is only a size hint.
            List<BillEntryEntityVo> vaShiftList = Lists.newArrayListWithExpectedSize(vaBillList.size());
            List<BillEntryEntityVo> vaOffList = Lists.newArrayListWithExpectedSize(vaBillList.size());
            buildPeriodTimeOfVa(Collections.singletonList(vo), vaShiftList, vaOffList, tupleMap);
            // The trip lists are the current side, so errors carry the trip entry's row and ids,
            // while the message names the vacation bill.
            BillValidationResult result = checkRepeat(tpOffList, vaOffList, tpShiftList, vaShiftList);
            billValidationResult.merge(result);
        }
        return distinctErrorByEntry(billValidationResult);
    }

    /**
     * 校验本单与历史出差单的时段是否重叠
     *
     * @return BillResponse
     */
    private BillResponse dealWithTpBillHis(List<DynamicObject> tpHisBillList, Map<String, Tuple<DutyShift,
            Shift>> tupleMap,
                                           List<BillEntryEntityVo> tpShiftList, List<BillEntryEntityVo> tpOffList) {
        // Each historical bill's entries are expanded with the current bill's tupleMap, i.e. the
        // current employee's roster. They carry no row index or row count, because errors are
        // recorded only on the current side.
        for (DynamicObject dy : tpHisBillList) {
            List<BillEntryEntityVo> tpShiftHisList = Lists.newArrayListWithExpectedSize(tpHisBillList.size());
            List<BillEntryEntityVo> tpOffHisList = Lists.newArrayListWithExpectedSize(tpHisBillList.size());
            DynamicObjectCollection entityCollHis = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryHis : entityCollHis) {
                BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                billEntryEntityVo.setCancelStatus(entryHis.getBoolean("cancelstatus"));
                billEntryEntityVo.setEndDate(entryHis.getDate("enddate"));
                billEntryEntityVo.setBillNo(dy.getString("billno"));
                billEntryEntityVo.setUnifyBillEnum(UnifyBillEnum.TP);
                billEntryEntityVo.setStartMethod(entryHis.getString("startmethod"));
                billEntryEntityVo.setStartDate(entryHis.getDate("startdate"));
                billEntryEntityVo.setEndMethod(entryHis.getString("endmethod"));
                billEntryEntityVo.setOwnDate(entryHis.getDate("owndate"));
                buildPeriodTimeEach(billEntryEntityVo, tpShiftHisList, tpOffHisList, tupleMap);
            }
            // The current bill's lists go first, so the error lands on the current row. The
            // historical bill number reaches the message through the vo on the other side.
            BillValidationResult billValidationResult = checkRepeat(tpOffList, tpOffHisList, tpShiftList,
                    tpShiftHisList);
            // 出现第一个冲突即返回
            if (!billValidationResult.isSuccess()) {
                return BillResponse.of(billValidationResult);
            }
        }
        return BillResponse.success();
    }

    /**
     * Turns vacation bill entries into shift and off periods. Each period is tagged VA and carries
     * the bill number and batch bill object, so getMsg can name the vacation or batch bill. Bills
     * without entries are skipped.
     */
    private void buildPeriodTimeOfVa(List<VaBillVo> vaBillList, List<BillEntryEntityVo> vaShiftList,
                                     List<BillEntryEntityVo> vaOffList,
                                     Map<String, Tuple<DutyShift, Shift>> tupleMap) {
        for (VaBillVo vaBillVo : vaBillList) {
            List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            if (entryEntities == null) {
                continue;
            }
            String billNo = vaBillVo.getBillNo();
            for (VaBillEntryEntityVo vaBillEntryEntityVo : entryEntities) {
                BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                billEntryEntityVo.setCancelStatus(vaBillEntryEntityVo.getCancelStatus());
                billEntryEntityVo.setEndDate(vaBillEntryEntityVo.getEndDate());
                billEntryEntityVo.setStartDate(vaBillEntryEntityVo.getStartDate());
                billEntryEntityVo.setStartMethod(vaBillEntryEntityVo.getStartMethod());
                billEntryEntityVo.setEndMethod(vaBillEntryEntityVo.getEndMethod());
                billEntryEntityVo.setOwnDate(vaBillEntryEntityVo.getOwnDate());
                billEntryEntityVo.setBillNo(billNo);
                billEntryEntityVo.setUnifyBillEnum(UnifyBillEnum.VA);
                billEntryEntityVo.setBatchBillDy(vaBillEntryEntityVo.getBatchBillDy());
                // 哺乳假按子分录时段处理
                if (SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(vaBillEntryEntityVo.getSpecialVaType())) {
                    // Lactation entries skip roster parsing: each sub-entry's own start and end
                    // date-times become one shift period. Nothing goes to the off list, so such
                    // leave is never compared by rest day.
                    buildPeriodTimeOfSubVa(vaShiftList, vaBillEntryEntityVo, billNo);
                } else {
                    buildPeriodTimeEach(billEntryEntityVo, vaShiftList, vaOffList, tupleMap);
                }
            }
        }
    }

    /**
     * Sub-entry periods get only their times, the bill number and the VA type; no ids, row
     * position or cancel flag are set on them. A null sub-entry list adds nothing.
     */
    private void buildPeriodTimeOfSubVa(List<BillEntryEntityVo> vaShiftList, VaBillEntryEntityVo vaBillEntryEntityVo,
                                        String billNo) {
        List<VaBillSubEntryVo> vaSubEntryVoList = vaBillEntryEntityVo.getVaSubEntryVoList();
        if (vaSubEntryVoList == null) {
            return;
        }
        for (VaBillSubEntryVo vo : vaSubEntryVoList) {
            BillEntryEntityVo vaSubVo = new BillEntryEntityVo();
            vaSubVo.setStartDate(vo.getStartDateTime());
            vaSubVo.setEndDate(vo.getEndDateTime());
            vaSubVo.setBillNo(billNo);
            vaSubVo.setUnifyBillEnum(UnifyBillEnum.VA);
            vaShiftList.add(vaSubVo);
        }
    }

    /**
     * @param dataEntities 单据数据
     * @param vaMap        休假单信息
     * @param tpMap        其他出差单
     * @return Map<Long, List < Tuple < DutyShift, Shift>>> 排班信息
     */
    public Map<Long, List<Tuple<DutyShift, Shift>>> checkTpBillRepeat(ExtendedDataEntity[] dataEntities,
                                                                      Map<Long, List<VaBillVo>> vaMap,
                                                                      Map<Long, List<DynamicObject>> tpMap) {
        // Loads the roster for every attendance file in the bills and, if the parameter allows,
        // fills tpMap with historical trip bills grouped by employee id. The returned map is keyed
        // by attendance file id; its per-file lists are what checkAllOfRepeat takes as tuples.
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        List<AttPersonVaBillReq> attFileReq = getAttPersonVaBillReqList(dataEntities);

        // Every entry's start and end go into one list, so sorting gives the overall earliest and
        // latest dates. The bills must hold at least one entry between them, because get(0) on an
        // empty list throws, and the sort needs non-null dates.
        List<Date> applyDateList = new ArrayList<>(attFileReq.size());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billDy = dataEntity.getDataEntity();
            long attFileBoId = billDy.getLong("attfile.id");
            attFileBoIds.add(attFileBoId);
            DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : entityColl) {
                Date entityStartDate = entity.getDate("startdate");
                Date entityEndDate = entity.getDate("enddate");
                applyDateList.add(entityStartDate);
                applyDateList.add(entityEndDate);
            }
        }
        Collections.sort(applyDateList);
        Date minDate = applyDateList.get(0);
        Date maxDate = applyDateList.get(applyDateList.size() - 1);
        List<Long> attFileBoIdList = Lists.newArrayListWithExpectedSize(attFileBoIds.size());
        attFileBoIdList.addAll(attFileBoIds);
        // getShiftInfo widens this window by a day on each side, so shifts rostered on the
        // neighbouring days are present as well.
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = getShiftInfo(attFileBoIdList, minDate, maxDate);

        // When the parameter is off, tpMap is left as it was, and checkRepeatWithTp later finds no
        // history for any employee.
        if (!checkTpSelfRepeat()) {
            tpMap.putAll(Collections.emptyMap());
        } else {
            Map<Long, List<DynamicObject>> tpMapInfo = getTpMapInfo(attFileReq);
            if (tpMapInfo != null && !tpMapInfo.isEmpty()) {
                tpMap.putAll(tpMapInfo);
            }
        }
        return shiftInfo;
    }

    /**
     * Reads the parameter kd.wtc.wtbs.checkTpSelfTimerepeat, which defaults to true. It decides
     * whether historical trip bills are loaded at all, and its value is logged on every call.
     */
    private boolean checkTpSelfRepeat() {
        Boolean checkTpSelfRepeat = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("kd.wtc.wtbs.checkTpSelfTimerepeat", Boolean.TRUE);
        LOG.info("BustripBillPeriodService.checkTpSelfRepeat checkTpSelfRepeat={}", checkTpSelfRepeat);
        return checkTpSelfRepeat;
    }

    @Deprecated
    public String checkAllOfRepeat(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, long attFileBoId,
                                   Map<Long, List<VaBillVo>> vaMap, Map<Long, List<DynamicObject>> tpMapInfo,
                                   Map<Long, List<DynamicObject>> attFileToBustripMap) {
        // Delegates to the BillResponse overload and reduces the outcome to its top error message.
        BillResponse billResponse = checkAllOfRepeat(billDy, tuples, attFileBoId, tpMapInfo, attFileToBustripMap);
        return billResponse.topErrMsg();
    }

    public BillResponse checkAllOfRepeat(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, long attFileBoId,
                                         Map<Long, List<DynamicObject>> tpMapInfo,
                                         Map<Long, List<DynamicObject>> attFileToBustripMap) {
        // isBatch must be false for the first two stages so getMsg uses the ordinary messages
        // there.
        isBatch = false;
        DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
        // 校验单据内分录行之间是否存在时间冲突
        BillResponse billResponse = checkRepeatOfBill(entityColl, tuples, attFileBoId);
        // Each stage returns at its first failure. Later stages run only when earlier ones pass,
        // so one call reports at most one kind of conflict.
        if (!billResponse.isSuccess()) {
            return BillResponse.of(distinctErrorByEntry(billResponse.getBillValidationResult()));
        }
        // 校验本单与历史出差单是否存在时间冲突
        billResponse = checkRepeatWithTp(billDy, tuples, tpMapInfo);

        if (!billResponse.isSuccess()) {
            return BillResponse.of(distinctErrorByEntry(billResponse.getBillValidationResult()));
        }
        // Set before the batch check so that, for an import, getMsg reports same-batch conflicts
        // with the batch message.
        isBatch = true;
        // Batch bills are looked up by attendance file id, whereas history is looked up by
        // employee id.
        BillValidationResult billValidationResult = checkRepeatWithBatch(billDy, tuples, attFileToBustripMap, attFileBoId);
        if (!billValidationResult.isSuccess()) {
            return BillResponse.of(distinctErrorByEntry(billValidationResult));
        }
        return BillResponse.success();
    }

    /**
     * description: 校验单据内分录行之间是否存在时间冲突
     *
     * @param entityColl
     * @param tuples
     * @return BillResponse
     */
    private BillResponse checkRepeatOfBill(DynamicObjectCollection entityColl, List<Tuple<DutyShift, Shift>> tuples,
                                           long attFileBoId) {
        // Fewer than two rows cannot conflict with each other.
        if (entityColl.isEmpty() || entityColl.size() == 1) {
            return BillResponse.success();
        }
        // Row indexes start at 1 and count every row, so they match the row positions shown for
        // the bill.
        int rowIndex = 1;
        List<BillEntryEntityVo> list = Lists.newArrayListWithExpectedSize(entityColl.size());
        for (DynamicObject entity : entityColl) {
            // An entry's parent is the bill header, whose id becomes the bill key on the error.
            DynamicObject billDyn = (DynamicObject) entity.getParent();
            BillEntryEntityVo curVo = new BillEntryEntityVo();
            curVo.setBillPkId(billDyn.getLong("id"));
            curVo.setId(entity.getLong("id"));
            curVo.setRowIndex(rowIndex);
            curVo.setRowCount(entityColl.size());
            curVo.setAttFileBoid(attFileBoId);
            curVo.setStartDate(entity.getDate("startdate"));
            curVo.setEndDate(entity.getDate("enddate"));
            curVo.setStartMethod(entity.getString("startmethod"));
            curVo.setEndMethod(entity.getString("endmethod"));
            curVo.setCancelStatus(entity.getBoolean("cancelstatus"));
            // Each row is checked only against the rows before it, so every pair is compared once,
            // with the later row as the current side. For example, with rows 1, 2 and 3, row 2 is
            // checked against [1] and row 3 against [1, 2]. The first conflict ends the check.
            if (!list.isEmpty()) {
                BillResponse billResponse = doCheck(list, tuples, curVo);
                if (!billResponse.isSuccess()) {
                    return billResponse;
                }
            }
            list.add(curVo);
            rowIndex++;
        }
        return BillResponse.success();
    }

    private BillResponse checkRepeatWithTp(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples,
                                           Map<Long, List<DynamicObject>> tpMapInfo) {
        // History is looked up by employee id, matching how getTpMapInfo groups it.
        List<DynamicObject> tpHisBill = tpMapInfo.get(WTCDynamicObjectUtils.getBaseDataId(billDy, "employee"));
        if (tpHisBill == null || tpHisBill.isEmpty()) {
            return BillResponse.success();
        }
        // parent is 0 for an original bill and holds the original bill's id for a change bill.
        long billParentId = billDy.getLong("parent");
        // 排除本单的原单以及同一原单下的其他变更单
        List<DynamicObject> tpHisBillList =
                tpHisBill.stream().filter(hisDy -> {
                            // Example: for a change bill with parent 100, the stored bill with id
                            // 100 is dropped and another change bill with parent 100 is dropped.
                            // Bills with parent 0 or parent 200 are kept. An original bill keeps
                            // every history row.
                            if (billParentId == 0) {
                                return true;
                            }
                            if (hisDy.getLong("id") == billParentId) {
                                return false;
                            }
                            long hisParentId = hisDy.getLong("parent");
                            return hisParentId == 0 || (hisParentId != billParentId);
                        }
                ).collect(Collectors.toList());
        if (tpHisBillList.isEmpty()) {
            return BillResponse.success();
        }
        DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");

        // Roster tuples are keyed by roster day; if two tuples share a day, the first one wins.
        Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream()
                .collect(Collectors.toMap(tuple -> (dateFormat.format(tuple.item1.getRosterDate())),
                        tuple -> tuple, (tuple1, tuple2) -> tuple1));
        List<BillEntryEntityVo> tpShiftList = Lists.newArrayListWithExpectedSize(entityColl.size());
        List<BillEntryEntityVo> tpOffList = Lists.newArrayListWithExpectedSize(entityColl.size());
        int rowIndex = 1;
        // The current bill's rows get the bill id, entry id and row position, so errors land on
        // the right row.
        for (DynamicObject entry : entityColl) {
            BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
            billEntryEntityVo.setBillPkId(billDy.getLong("id"));
            billEntryEntityVo.setId(entry.getLong("id"));
            billEntryEntityVo.setCancelStatus(entry.getBoolean("cancelstatus"));
            billEntryEntityVo.setEndDate(entry.getDate("enddate"));
            billEntryEntityVo.setStartDate(entry.getDate("startdate"));
            billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
            billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
            billEntryEntityVo.setRowCount(entityColl.size());
            billEntryEntityVo.setRowIndex(rowIndex);
            billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
            buildPeriodTimeEach(billEntryEntityVo, tpShiftList, tpOffList, tupleMap);
            rowIndex++;
        }
        // Returns at the first historical bill that conflicts.
        return dealWithTpBillHis(tpHisBillList, tupleMap, tpShiftList, tpOffList);
    }

    /**
     * Compares the current bill with the other bills of the same batch that belong to the same
     * attendance file.
     */
    private BillValidationResult checkRepeatWithBatch(DynamicObject curBill, List<Tuple<DutyShift, Shift>> tuples,
                                                      Map<Long, List<DynamicObject>> attFileToBustripMap, long attFileBoId) {
        List<DynamicObject> batchTpList = attFileToBustripMap.get(attFileBoId);

        if (WTCCollections.isEmpty(batchTpList)) {
            return new BillValidationResult();
        }

        // 构建当前单据的时段明细
        Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream()
                .collect(Collectors.toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()),
                        tuple -> tuple, (tuple1, tuple2) -> tuple1));
        // Current rows are built with row position, dates, methods and cancel flag, but without
        // bill or entry ids.
        DynamicObjectCollection curEntityColl = curBill.getDynamicObjectCollection("entryentity");
        List<BillEntryEntityVo> curShiftList = Lists.newArrayListWithExpectedSize(20);
        List<BillEntryEntityVo> curOffList = Lists.newArrayListWithExpectedSize(20);
        int rowIndex = 1;
        for (DynamicObject entry : curEntityColl) {
            BillEntryEntityVo curVo = new BillEntryEntityVo();
            curVo.setStartDate(entry.getDate("startdate"));
            curVo.setEndDate(entry.getDate("enddate"));
            curVo.setStartMethod(entry.getString("startmethod"));
            curVo.setEndMethod(entry.getString("endmethod"));
            curVo.setOwnDate(entry.getDate("owndate"));
            curVo.setCancelStatus(entry.getBoolean("cancelstatus"));
            curVo.setRowIndex(rowIndex);
            curVo.setRowCount(curEntityColl.size());
            buildPeriodTimeEach(curVo, curShiftList, curOffList, tupleMap);
            rowIndex = rowIndex + 1;
        }

        List<BillEntryEntityVo> shiftList = Lists.newArrayListWithExpectedSize(20);
        List<BillEntryEntityVo> offList = Lists.newArrayListWithExpectedSize(20);
        // 收集同批次中同一考勤档案的其他出差单时段
        for (DynamicObject billDy : batchTpList) {
            long billAttFileBoId = billDy.getLong("attfile.id");
            // Skipped here are bills with id 0, bills of another attendance file, the current bill
            // itself (matched by bill number) and bills marked isnottrip.
            if (billDy.getLong("id") == 0L || (billAttFileBoId != attFileBoId)
                    || HRStringUtils.equals(curBill.getString("billno"), billDy.getString("billno")) || billDy.getBoolean("isnottrip")) {
                continue;
            }
            DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entityColl) {
                BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                billEntryEntityVo.setBillNo(billDy.getString("billno"));
                billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
                billEntryEntityVo.setStartDate(entry.getDate("startdate"));
                billEntryEntityVo.setEndDate(entry.getDate("enddate"));
                billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
                billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
                billEntryEntityVo.setCancelStatus(entry.getBoolean("cancelstatus"));
                // Other bills are expanded with the current file's roster, which fits because they
                // share the attendance file.
                buildPeriodTimeEach(billEntryEntityVo, shiftList, offList, tupleMap);
            }
        }
        // All other bills' periods are pooled, so a single comparison covers the whole batch.
        return checkRepeat(curOffList, offList, curShiftList, shiftList);
    }

    private boolean needCheckVaBill() {
        // Reads kd.wtc.wtbs.bustrip.checkVaRepetition from WTCProperties; a missing or null value
        // counts as enabled.
        WTCProperties wtcProperties = WTCAppContextHelper.getBean(WTCProperties.class);
        Boolean canOpenList = wtcProperties.getBoolean("kd.wtc.wtbs.bustrip.checkVaRepetition", Boolean.TRUE);
        if (canOpenList == null) {
            return true;
        }
        return canOpenList;
    }

    /**
     * Groups historical trip bills by employee id. Each list keeps query order, which is
     * createtime order within each chunk.
     */
    private Map<Long, List<DynamicObject>> getTpMapInfo(List<AttPersonVaBillReq> attFileReq) {
        List<DynamicObject> tpHisBillList = getHisTpBill(attFileReq);
        Map<Long, List<DynamicObject>> tpMap = Maps.newHashMapWithExpectedSize(attFileReq.size());
        if (tpHisBillList.isEmpty()) {
            return tpMap;
        }
        for (DynamicObject tpDy : tpHisBillList) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(tpDy, "employee");
            List<DynamicObject> list = tpMap.get(employeeId);
            // A new list is created the first time an employee id is seen.
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(tpHisBillList.size());
            }
            list.add(tpDy);
            tpMap.put(employeeId, list);
        }
        return tpMap;
    }

    /**
     * Checks one entry against a list of entries, fetching the roster only for the span their own
     * dates cover. entryEntityVo's own date must be non-null whenever a listed entry has one,
     * because it seeds the minimum and maximum that later dates are compared with.
     */
    public <T extends BillEntryEntityVo> BillResponse checkStagingBillRepeat(List<T> entryEntityVos, T entryEntityVo) {
        if (entryEntityVos.isEmpty()) {
            return BillResponse.success();
        }
        Date ownStartDate = entryEntityVo.getOwnDate();
        Date ownEndDate = entryEntityVo.getOwnDate();
        for (BillEntryEntityVo vo : entryEntityVos) {
            Date ownDate = vo.getOwnDate();
            if (ownDate != null && ownDate.compareTo(ownStartDate) < 0) {
                ownStartDate = ownDate;
            }
            if (ownDate != null && ownDate.compareTo(ownEndDate) > 0) {
                ownEndDate = ownDate;
            }
        }
        // Only the current entry's attendance file is looked up, so every listed entry is expanded
        // against this one file's roster.
        List<Long> attFileBoIdList = Lists.newArrayListWithExpectedSize(1);
        attFileBoIdList.add(entryEntityVo.getAttFileBoid());
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = getShiftInfo(attFileBoIdList, ownStartDate, ownEndDate);
        List<Tuple<DutyShift, Shift>> tuples = shiftInfo.getOrDefault(attFileBoIdList.get(0), Collections.emptyList());
        // doCheck leaves out any listed entry whose row index equals the current one, so the
        // current entry may itself be in the list.
        return doCheck(entryEntityVos, tuples, entryEntityVo);
    }

    /**
     * Expands the other entries and the current entry into separate period lists, then compares
     * the two sides.
     */
    private <T extends BillEntryEntityVo> BillResponse doCheck(List<T> entryEntityVos, List<Tuple<DutyShift,
            Shift>> tuples, T entryEntityVo) {
        if (entryEntityVos.isEmpty()) {
            return BillResponse.success();
        }
        Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream()
                .collect(Collectors.toMap(tuple -> (dateFormat.format(tuple.item1.getRosterDate())),
                        tuple -> tuple, (tuple1, tuple2) -> tuple1));
        // A current row index of 0 makes buildPeriodTime keep every listed entry, since 0 marks no
        // row position.
        int rowIndex = entryEntityVo.getRowIndex();
        List<BillEntryEntityVo> shiftList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        List<BillEntryEntityVo> offList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        buildPeriodTime(entryEntityVos, shiftList, offList, tupleMap, rowIndex);

        List<BillEntryEntityVo> curShiftList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        List<BillEntryEntityVo> curOffList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        buildPeriodTimeEach(entryEntityVo, curShiftList, curOffList, tupleMap);
        // The current entry is the left side, so any error is recorded on its row and ids.
        BillValidationResult billValidationResult = checkRepeat(curOffList, offList, curShiftList, shiftList);
        return BillResponse.of(billValidationResult);
    }

    private BillValidationResult checkRepeat(List<BillEntryEntityVo> curOffList, List<BillEntryEntityVo> offList,
                                             List<BillEntryEntityVo> curShiftList, List<BillEntryEntityVo> shiftList) {
        // Rest-day periods are compared first; an off conflict is returned without checking shift
        // periods.
        BillValidationResult billValidationResult = judgeOverlapOfOff(curOffList, offList);
        if (!billValidationResult.isSuccess()) {
            return billValidationResult;
        }
        return judgeOverlapOfShift(curShiftList, shiftList);
    }

    /**
     * For each current period, scans the other side and records at most one error, then moves on
     * to the next current period. Several current rows can therefore each get an error.
     */
    private BillValidationResult judgeOverlapOfShift(List<BillEntryEntityVo> curShiftList,
                                                     List<BillEntryEntityVo> shiftList) {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (BillEntryEntityVo curVo : curShiftList) {
            // Cancelled periods on either side never conflict.
            if (curVo.getCancelStatus()) {
                continue;
            }
            Date curStartDate = curVo.getStartDate();
            Date curEndDate = curVo.getEndDate();
            int rowCount = curVo.getRowCount();
            int rowIndex = curVo.getRowIndex();
            for (BillEntryEntityVo vo : shiftList) {
                if (vo.getCancelStatus()) {
                    continue;
                }
                Date startDate = vo.getStartDate();
                Date endDate = vo.getEndDate();
                // Periods with a missing bound are ignored rather than treated as open-ended.
                boolean allNotNull = curStartDate != null && curEndDate != null && startDate != null && endDate != null;
                if (!allNotNull) {
                    continue;
                }
                // 两个非空时间段相交则记录错误
                boolean timeNotEmpty = startDate.compareTo(endDate) < 0 && curStartDate.compareTo(curEndDate) < 0;
                // Overlap is tested on open intervals, so periods that only touch do not clash.
                // Example: 09:00-12:00 against 12:00-13:00 gives 09:00<13:00 true but 12:00<12:00
                // false, so no error; against 11:00-13:00 both tests hold.
                boolean timeRepeat = curStartDate.compareTo(endDate) < 0 && startDate.compareTo(curEndDate) < 0;
                if (timeNotEmpty && timeRepeat) {
                    String msg = getMsg(vo, rowCount, rowIndex);
                    // An empty message records nothing, and the scan goes on to the next period.
                    if (WTCStringUtils.isNotEmpty(msg)) {
                        billValidationResult.addEntryError(rowIndex, curVo.getBillPkId(), curVo.getId(), msg,
                                BillValidFailEnum.OVERLAPPING);
                        break;
                    }
                }
            }
        }
        return billValidationResult;
    }

    /**
     * Rest-day entries conflict when their start dates fall on the same calendar day, unless one
     * covers only the first half and the other only the second half. Cancel status is not
     * consulted here. The first conflict ends the whole method, so at most one off error is
     * reported.
     */
    private BillValidationResult judgeOverlapOfOff(List<BillEntryEntityVo> curOffList,
                                                   List<BillEntryEntityVo> offList) {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (BillEntryEntityVo curVo : curOffList) {
            Date curStartDate = curVo.getStartDate();
            int rowCount = curVo.getRowCount();
            int rowIndex = curVo.getRowIndex();
            for (BillEntryEntityVo vo : offList) {
                Date startDate = vo.getStartDate();
                // Only start dates are compared, because dealWithOffVo builds each off entry for a
                // single rest day.
                if (DateUtils.isSameDay(curStartDate, startDate)) {
                    // 同一休息日中，上半天与下半天互不冲突
                    boolean upDown = HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, curVo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, curVo.getEndMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, vo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, vo.getEndMethod());
                    boolean downUp = HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value,
                            curVo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, curVo.getEndMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, vo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, vo.getEndMethod());
                    // Example: DAY/DAY against HALF_UP/HALF_UP on the same rest day conflicts, and
                    // so does HALF_DOWN/HALF_DOWN against HALF_DOWN/HALF_DOWN. HALF_UP/HALF_UP
                    // against HALF_DOWN/HALF_DOWN does not.
                    if (!upDown && !downUp) {
                        String msg = getMsg(vo, rowCount, rowIndex);

                        if (WTCStringUtils.isNotEmpty(msg)) {
                            billValidationResult.addEntryError(rowIndex, curVo.getBillPkId(), curVo.getId(), msg,
                                    BillValidFailEnum.OVERLAPPING);
                        }
                        // Returns even when the message is empty, so an empty message ends the
                        // check with no error recorded.
                        return billValidationResult;
                    }
                }
            }
        }
        return billValidationResult;
    }

    /**
     * Expands every listed entry except the one whose row index equals rowIndex; a rowIndex of 0
     * turns that exclusion off.
     */
    private <T extends BillEntryEntityVo> void buildPeriodTime(List<T> entryEntityVos, List<BillEntryEntityVo> shiftList,
                                                               List<BillEntryEntityVo> offList,
                                                               Map<String, Tuple<DutyShift, Shift>> tupleMap,
                                                               int rowIndex) {
        for (BillEntryEntityVo vo : entryEntityVos) {
            int rowIndex1 = vo.getRowIndex();
            if ((rowIndex == 0) || (rowIndex != rowIndex1)) {
                buildPeriodTimeEach(vo, shiftList, offList, tupleMap);
            }
        }
    }

    /**
     * Splits one entry into periods and appends them to the given lists. Work days go to shiftList
     * as shift-detail intervals trimmed by the half-day methods, and unplanned rest days go to
     * offList as one entry per day. Days missing from tupleMap add nothing, and an entry with a
     * missing start or end adds nothing at all.
     */
    public void buildPeriodTimeEach(BillEntryEntityVo vo, List<BillEntryEntityVo> shiftList, List<BillEntryEntityVo> offList,
                                    Map<String, Tuple<DutyShift, Shift>> tupleMap) {
        UnifyBillEnum unifyBillEnum = vo.getUnifyBillEnum();
        String billNo = vo.getBillNo();
        String startMethod = vo.getStartMethod();
        String endMethod = vo.getEndMethod();
        Date startDate = vo.getStartDate();
        Date endDate = vo.getEndDate();
        int rowIndex = vo.getRowIndex();
        int rowCount = vo.getRowCount();
        if (startDate == null || endDate == null) {
            return;
        }
        // 自定义时段不依赖班次，直接作为时段
        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            // A custom start method makes the entry's own start and end a single period, whatever
            // the end method or roster says.
            dealWithVo(startDate, endDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
            return;
        }
        Date subStart = startDate;
        // Uses the same pattern as the dateFormat field, so the day keys match tupleMap.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 按天拆分，根据当天班次计算工作时段
        while (subStart.before(endDate) || DateUtils.isSameDay(subStart, endDate)) {
            Tuple<DutyShift, Shift> tuple = (tupleMap.get(dateFormat.format(subStart)));
            // A day without roster and shift data contributes no period.
            if (tuple == null) {
                subStart = DateUtils.addDays(subStart, 1);
                continue;
            }
            // 休息日班次单独处理
            if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                Map<String, Date> dateMap = new HashMap<>(3);
                dateMap.put("subStart", subStart);
                dateMap.put("startdate", startDate);
                dateMap.put("enddate", endDate);
                BillEntryEntityVo billEntryEntityVo = dealWithOffVo(dateMap, startMethod, endMethod, billNo,
                        unifyBillEnum);
                // Only the bill and entry ids are copied onto the off entry, beyond what
                // dealWithOffVo sets.
                billEntryEntityVo.setBillPkId(vo.getBillPkId());
                billEntryEntityVo.setId(vo.getId());
                offList.add(billEntryEntityVo);
                subStart = DateUtils.addDays(subStart, 1);
                continue;
            }
            // 班次中间点
            ShiftMiddleRule shiftMiddleRule = tuple.item2.getShiftMiddleRule();
            // The middle point is a time of day on subStart's day, or on the following day for
            // NEXTDAY. It splits the working day into a first half and a second half.
            RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
            Date refMiddleDate = subStart;
            if (RefDateType.NEXTDAY == middleRefDate) {
                refMiddleDate = DateUtils.addDays(subStart, 1);
            }
            Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
            List<ShiftDetail> shiftDetails = tuple.item2.getShiftDetailList();
            // Each non-break detail yields at most one period. Which part is kept depends on
            // whether subStart is the start day, the end day, both or neither, and on the half-day
            // methods.
            for (ShiftDetail detail : shiftDetails) {
                // 跳过班次明细中的休息时段
                if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code)) {
                    continue;
                }
                Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, tuple.item1.getRosterDate());
                Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, tuple.item1.getRosterDate());
                // Example: details 09:00-12:00 and 13:00-18:00 with the middle at 12:30.
                // HALF_UP/HALF_UP keeps 09:00-12:00, and HALF_DOWN/HALF_DOWN keeps 13:00-18:00.
                // With the middle at 10:00, HALF_UP keeps 09:00-10:00, and HALF_DOWN keeps
                // 10:00-12:00 and 13:00-18:00.
                if (DateUtils.isSameDay(startDate, endDate)) {
                    // 开始与结束为同一天
                    if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                            && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                        // 上半天
                        if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) <= 0) {
                            // Details that span the middle point are clipped at it for the first
                            // half; details wholly after it are dropped.
                            dealWithVo(detailStartDate, middleDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        } else if (detailEndDate.compareTo(middleDate) <= 0) {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)
                            && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                        // 下半天
                        if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) < 0) {
                            // Because this test is strict, a detail that ends exactly at the
                            // middle point is dropped from the second half, while the first half
                            // keeps it whole.
                            dealWithVo(middleDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        } else if (detailStartDate.compareTo(middleDate) >= 0) {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else {
                        // Any other pair of methods on a single day, such as DAY or mixed halves,
                        // keeps every work detail whole.
                        dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                    }
                } else {
                    // 跨多天：结束日按结束方式取上半天
                    if (DateUtils.isSameDay(subStart, endDate)) {
                        // On the last day of a multi-day entry only HALF_UP trims; any other end
                        // method keeps the full day.
                        if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                            if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) <= 0) {
                                dealWithVo(detailStartDate, middleDate, vo, unifyBillEnum, shiftList, rowIndex,
                                        rowCount);
                            } else if (detailEndDate.compareTo(middleDate) <= 0) {
                                dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex,
                                        rowCount);
                            }
                        } else {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else if (DateUtils.isSameDay(subStart, startDate)) {
                        // 开始日按开始方式取下半天
                        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                            // On the first day only HALF_DOWN trims, keeping the part after the
                            // middle point.
                            if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) < 0) {
                                dealWithVo(middleDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            } else if (detailStartDate.compareTo(middleDate) >= 0) {
                                dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex,
                                        rowCount);
                            }
                        } else {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else {
                        // Days strictly between the first and last day keep every work detail
                        // whole.
                        dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                    }
                }
            }
            // Advancing by calendar days keeps subStart's time of day.
            subStart = DateUtils.addDays(subStart, 1);
        }
    }

    /**
     * Appends a period with the given bounds. It carries the source entry's ids, cancel flag, bill
     * number and batch bill plus the passed row position, so a conflict on a derived period is
     * reported against its source row.
     */
    private void dealWithVo(Date startDate, Date endDate, BillEntryEntityVo sourceVo, UnifyBillEnum unifyBillEnum, List<BillEntryEntityVo> list, int rowIndex, int rowCount) {
        BillEntryEntityVo vo = new BillEntryEntityVo();
        vo.setBillPkId(sourceVo.getBillPkId());
        vo.setId(sourceVo.getId());
        vo.setCancelStatus(sourceVo.getCancelStatus());
        vo.setStartDate(startDate);
        vo.setEndDate(endDate);
        vo.setBillNo(sourceVo.getBillNo());
        vo.setUnifyBillEnum(unifyBillEnum);
        vo.setRowIndex(rowIndex);
        vo.setRowCount(rowCount);
        vo.setBatchBillDy(sourceVo.getBatchBillDy());
        list.add(vo);
    }

    /**
     * Builds the off entry for one rest day of a trip, choosing half-day methods from where that
     * day falls in the trip. On the first day of a multi-day trip the start method is kept and the
     * end method becomes HALF_DOWN; a trip starting HALF_DOWN thus yields HALF_DOWN/HALF_DOWN,
     * which does not clash with HALF_UP/HALF_UP. On the last day, HALF_UP yields HALF_UP/HALF_UP
     * and anything else DAY/DAY. Middle days are DAY/DAY.
     */
    private BillEntryEntityVo dealWithOffVo(Map<String, Date> dateMap, String startMethod, String endMethod,
                                            String billNo,
                                            UnifyBillEnum unifyBillEnum) {
        Date subStart = dateMap.get("subStart");
        Date startDate = dateMap.get("startdate");
        Date endDate = dateMap.get("enddate");
        // 根据所在日期确定休息日的时段方式
        BillEntryEntityVo vo = new BillEntryEntityVo();
        vo.setStartDate(subStart);
        vo.setUnifyBillEnum(unifyBillEnum);
        vo.setBillNo(billNo);
        // A single-day trip keeps its own methods and end date.
        if (DateUtils.isSameDay(startDate, endDate)) {
            vo.setEndDate(endDate);
            vo.setStartMethod(startMethod);
            vo.setEndMethod(endMethod);
        } else if (DateUtils.isSameDay(subStart, startDate)) {
            vo.setEndDate(subStart);
            vo.setStartMethod(startMethod);
            vo.setEndMethod(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        } else if (DateUtils.isSameDay(subStart, endDate)) {
            vo.setEndDate(endDate);
            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                vo.setStartMethod(WtcTimeRangeBtnTypeEnum.HALF_UP.value);
                vo.setEndMethod(WtcTimeRangeBtnTypeEnum.HALF_UP.value);
            } else {
                vo.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
                vo.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
            }
        } else {
            // Middle days get no end date; judgeOverlapOfOff reads only start dates.
            vo.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
            vo.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
        }
        return vo;
    }

    /**
     * 按考勤档案获取查询区间（前后各扩一天）内的排班及班次
     *
     * @param attFileBoIdList
     * @param dutyDateQueryStartTime
     * @param dutyDateQueryEndTime
     * @return
     */
    private Map<Long, List<Tuple<DutyShift, Shift>>> getShiftInfo(List<Long> attFileBoIdList,
                                                                   Date dutyDateQueryStartTime,
                                                                   Date dutyDateQueryEndTime) {
        // The result is keyed by attendance file id, and each value lists roster and shift pairs
        // in day order. A null response or one without duty shifts gives an empty map, with no
        // entry for any file.
        Map<Long, List<Tuple<DutyShift, Shift>>> map = Maps.newHashMapWithExpectedSize((attFileBoIdList.size()));
        // The service query is widened by a day on each side, and getDateRange widens the day list
        // the same way, so the neighbouring days are looked up too.
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(attFileBoIdList,
                HRDateTimeUtils.addDay(dutyDateQueryStartTime, -1), HRDateTimeUtils.addDay(dutyDateQueryEndTime, 1));
        if (shiftResponse == null) {
            return map;
        }
        Map<Long, Map<Long, DutyShift>> dutyShiftMap = shiftResponse.getDutyShiftOfFileMap();
        if (CollectionUtils.isEmpty(dutyShiftMap)) {
            return map;
        }
        List<Date> dateRange = getDateRange(dutyDateQueryStartTime, dutyDateQueryEndTime);
        for (Long attFileBoId : attFileBoIdList) {
            List<Tuple<DutyShift, Shift>> matchShiftInfo = Lists.newArrayListWithExpectedSize(dateRange.size());
            for (Date date : dateRange) {
                // Days without a duty shift, or whose shift version has no history data, are
                // skipped, so a list can have gaps.
                Optional<DutyShift> dutyShiftOptional = shiftResponse.getDutyShift(attFileBoId, date);
                if (dutyShiftOptional.isPresent()) {
                    DutyShift dutyShift = dutyShiftOptional.get();
                    Optional<Shift> shiftOptional = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                    if (shiftOptional.isPresent()) {
                        Shift shift = shiftOptional.get();
                        matchShiftInfo.add(new Tuple<>(dutyShift, shift));
                    }
                }
            }
            // Once the response has data, every requested file gets a list, possibly an empty one.
            map.put(attFileBoId, matchShiftInfo);
        }
        return map;
    }

    /**
     * Returns the day start of each day from the day before startTime's day through the day after
     * endTime's day, inclusive. Example: start on day D at 15:00 and end on D+2 give D-1, D, D+1,
     * D+2 and D+3.
     */
    private List<Date> getDateRange(Date startTime, Date endTime) {
        Date startDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStartTime(startTime), -1);
        Date endDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStartTime(endTime), 1);

        List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        for (Date lastDate = startDate; lastDate.getTime() <= endDate.getTime();
             lastDate = HRDateTimeUtils.addDay(lastDate, 1)) {
            dateRange.add(lastDate);
        }
        return dateRange;
    }

    private String getMsg(BillEntryEntityVo vo, int rowCount, int rowIndex) {
        UnifyBillEnum unifyBillEnum = vo.getUnifyBillEnum();
        String billNo = vo.getBillNo();
        // 是否为休假批量创建的单据
        boolean isBatchVa = false;
        // A vacation period from a batch-created bill reports the batch bill's number instead of
        // its own.
        if (UnifyBillEnum.VA == unifyBillEnum) {
            DynamicObject batchBillDy = vo.getBatchBillDy();
            if (batchBillDy != null) {
                billNo = batchBillDy.getString("billno");
                isBatchVa = true;
            }
        }
        String errorMsg;
        // No bill number means the other period is not a stored bill, as with rows compared inside
        // one bill, whose vos carry no bill number; the generic message under key
        // BustripBillPeriodService_0 is used.
        if (HRStringUtils.isEmpty(billNo)) {
            errorMsg = ResManager.loadKDString("\u4e0e\u5df2\u6dfb\u52a0\u65f6\u6bb5\u91cd\u53e0\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002", "BustripBillPeriodService_0",
                    "wtc-wtbs-business", new Object[]{});
        } else if (UnifyBillEnum.VA == unifyBillEnum) {
            // A batch vacation bill uses the BatchBillKDString message, filled with the vacation
            // bill name and the batch bill number.
            if (isBatchVa) {
                errorMsg = BatchBillKDString.repeatHisBatch();
                errorMsg = MessageFormat.format(errorMsg, BillTypeEnum.VACATIONBILL.getBillName(), billNo);
            } else {
                errorMsg = ResManager.loadKDString("\u4e0e\u73b0\u6709\u4f11\u5047\u5355{0}\u65f6\u6bb5\u91cd\u53e0\uff0c\u65e0\u6cd5\u7533\u8bf7\u8be5\u65f6\u6bb5{1}\u3002",
                        "BustripBillPeriodService_1", "wtc-wtbs-business", new Object[]{
                                billNo,
                                BillTypeEnum.EVECTIONBILL.getBillName()});
            }
        } else if (isImport && isBatch) {
            // Only the batch stage of an import reaches this message, which names no bill. Outside
            // imports, batch conflicts fall through to the default message with the other bill's
            // number.
            errorMsg = ResManager.loadKDString("\u4e0e\u672c\u6b21\u6279\u91cf\u521b\u5efa\u7684\u5176\u4ed6\u5355\u636e\u65f6\u6bb5\u91cd\u53e0\uff0c\u65e0\u6cd5\u7533\u8bf7\u8be5\u65f6\u6bb5{0}\u3002",
                    "BustripBillPeriodService_5", "wtc-wtbs-business",
                    new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
        } else {
            // Default case: a conflict with an existing trip bill, under key
            // BustripBillPeriodService_2, filled with the bill type name and the bill number.
            errorMsg = ResManager.loadKDString("\u4e0e\u73b0\u6709{0}\u5355{1}\u65f6\u6bb5\u91cd\u53e0\uff0c\u65e0\u6cd5\u7533\u8bf7\u8be5\u65f6\u6bb5{2}\u3002",
                    "BustripBillPeriodService_2", "wtc-wtbs-business", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName(),
                            billNo, BillTypeEnum.EVECTIONBILL.getBillName()});
        }
        return errorMsg;
    }

    /**
     * Builds one request per bill, spanning its earliest entry start to its latest entry end,
     * widened by a day on each side. Example: entries from D to D and from D+2 to D+3 give D-1 as
     * the request's start day and D+4 as its end day.
     */
    public List<AttPersonVaBillReq> getAttPersonVaBillReqList(ExtendedDataEntity[] dataEntities) {
        List<AttPersonVaBillReq> attFileReq = Lists.newArrayListWithCapacity(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billDy = dataEntity.getDataEntity();
            AttPersonVaBillReq va = new AttPersonVaBillReq();
            DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
            Date startDate = null;
            Date endDate = null;

            // Once a date is set, later entry dates must be non-null for compareTo.
            for (DynamicObject entity : entityColl) {
                Date entityStartDate = entity.getDate("startdate");
                Date entityEndDate = entity.getDate("enddate");
                if (startDate == null || entityStartDate.compareTo(startDate) < 0) {
                    startDate = entityStartDate;
                }
                if (endDate == null || entityEndDate.compareTo(endDate) > 0) {
                    endDate = entityEndDate;
                }
            }
            va.setEmployeeId(WTCDynamicObjectUtils.getBaseDataId(billDy, "employee"));
            // 开始和结束日期前后各扩一天
            va.setStartDate(WTCDateUtils.getDayBegin(WTCDateUtils.addDays(startDate, -1)));
            va.setEndDate(WTCDateUtils.getDayLastDate(WTCDateUtils.addDays(endDate, 1)));
            // The bill id lets queryHisBill leave this bill out of the history; it is 0 for an
            // unsaved bill.
            va.setId(billDy.getLong("id"));
            va.setParentId(billDy.getLong("parent"));
            attFileReq.add(va);
        }
        return attFileReq;
    }

    /**
     * Keeps only the first message for each entry id, in list order, and puts that list back into
     * the result. Messages whose entries share an id collapse into one, including those from vos
     * built without ids. A null result becomes an empty one.
     */
    private BillValidationResult distinctErrorByEntry(BillValidationResult billValidationResult) {
        if (billValidationResult == null) {
            return new BillValidationResult();
        }
        List<BillValidationMessage> errorMessages = billValidationResult.getErrorMessages();
        Set<Long> entryIds = Sets.newHashSetWithExpectedSize(errorMessages.size());
        List<BillValidationMessage> distinctList = new ArrayList<>(errorMessages.size());

        for (BillValidationMessage message : errorMessages) {
            if (entryIds.add(message.getBillEntryId())) {
                distinctList.add(message);
            }
        }
        billValidationResult.setMessages(distinctList);
        return billValidationResult;
    }
}
