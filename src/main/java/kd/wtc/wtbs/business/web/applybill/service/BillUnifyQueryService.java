/*
 * Builds one bill query filter when the object is constructed, then filters the loaded bills again
 * in memory. The filter joins the optional id sets, a permission filter, bill numbers, business
 * flags, bill statuses, a date overlap that depends on the bill type, and any extra filter from
 * the caller. A subclass calls defaultQuery to load bills into result with that filter. It can
 * then narrow the list with filterByBillStatus, which checks cancel and invalid state, and with
 * filterByBelongDate, which checks the duty date worked out from shifts. billQueryEnum controls
 * which field keys and entry filters are used at every step.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.bill.BillPermQueryParam;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRealTimeParam;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 处理不同表单的业务以及查询条件不同的处理
 */
public abstract class BillUnifyQueryService {

    /**
     * Supplies the date keys, the change, new-bill and invalid flag keys, and picks which
     * entry-level date filter is added.
     */
    private BillQueryEnum billQueryEnum;

    /**
     * Built once by the constructor and never rebuilt, so later changes to billQueryParam do not
     * change the query.
     */
    protected QFilter qFilter;

    /**
     * 查询出的结果，子类负责处理，完善为自己的格式返回
     */
    protected DynamicObject[] result;

    protected BillQueryParam billQueryParam;

    /**
     * The filter is assembled here, so billQueryParam must be fully filled in before construction.
     */
    public BillUnifyQueryService(BillQueryEnum billQueryEnum, BillQueryParam billQueryParam) {
        this.billQueryEnum = billQueryEnum;
        this.billQueryParam = billQueryParam;
        assembleQFilter(billQueryParam);
    }

    /**
     * 默认查询，处理基础查询，不处理表单的查询条件
     */
    protected void defaultQuery(BillQueryParam param, HRBaseServiceHelper service) {
        String properties = param.getProperties();
        String orderBy = param.getOrderBy();
        // With a property list, only those fields are loaded and sorted by orderBy; otherwise full
        // objects are loaded and orderBy is ignored.
        if (HRStringUtils.isNotEmpty(properties)){
            result = service.load(properties, new QFilter[]{qFilter}, orderBy);
        } else {
            result = service.loadDynamicObjectArray(new QFilter[]{qFilter});

        }
    }

    /**
     * 组装基础条件
     */
    private void assembleQFilter(BillQueryParam billQueryParam) {
        // The always-true id condition gives a starting filter, so every later condition can be
        // and-ed onto this same object whether or not any others apply.
        QFilter qFilter = new QFilter("id", "!=", 0L);
        // A null or empty set adds no condition, so leaving a set out widens the query instead of
        // matching nothing.
        assembleQFilterOfLong(qFilter, billQueryParam.getOrgIdSet(), "org");
        assembleQFilterOfLong(qFilter, billQueryParam.getAttFileBoIdSet(), "attfile");
        assembleQFilterOfLong(qFilter, billQueryParam.getEmployeeSet(),"employee");
        assembleQFilterOfLong(qFilter, billQueryParam.getAttFileVId(),"attfilebasef7");
        assembleQFilterOfPerm(qFilter, billQueryParam.getBillPermQueryParam());
        assembleQFilterOfString(qFilter, billQueryParam.getBillNoSet(), "billno");
        assembleQFilterOfBusiness(qFilter, billQueryParam);
        Set<String> billStatusSet = billQueryParam.getBillStatusSet();
        // An explicit status set replaces the default effective-status condition completely; the
        // two are never combined.
        if (billStatusSet != null && !billStatusSet.isEmpty()) {
            qFilter.and(new QFilter("billstatus", "in", billStatusSet));
        } else {
            // 未指定状态时，默认查询出生效的单据
            HashSet<String> effBillStatus = Sets.newHashSet(WTCBillConstans.AUDIT_IN_WAY_STATUS);
            qFilter.and(new QFilter("billstatus", "in", effBillStatus));
        }
        // 最后处理时间，有对表体page页面的处理
        assembleQFilterOfDate(qFilter, billQueryParam);
        // 处理额外的查询条件
        QFilter qFilter1 = billQueryParam.getqFilter();
        // The caller's own filter is and-ed last, so it can only narrow the result.
        if (qFilter1 != null){
            qFilter.and(qFilter1);
        }
        this.qFilter = qFilter;
    }

    /**
     * 处理查询时间界面的数据
     */
    private void assembleQFilterOfDate(QFilter qFilter, BillQueryParam billQueryParam) {
        Date startDate = billQueryParam.getStartDate();
        Date endDate = billQueryParam.getEndDate();
        // AD bills have only one date field, and only one bound is applied: if both dates are
        // given, only the start bound is used; for example, start day 1 with end day 31 gives only
        // date >= day 1.
        if (BillQueryEnum.AD == billQueryEnum) {
            String signDate = billQueryEnum.getsDate();
            if (startDate != null) {
                qFilter.and(new QFilter(signDate , ">=", startDate));
            } else if (endDate != null) {
                qFilter.and(new QFilter(signDate , "<=", endDate));
            }
            return;
        }

        String startDateKey = billQueryEnum.getsDate();
        String endDateKey = billQueryEnum.geteDate();
        // If the enum lacks either key, or either query bound is null, no date condition is added
        // at all.
        if (HRStringUtils.isEmpty(startDateKey) || HRStringUtils.isEmpty(endDateKey)) {
            return;
        }
        if (startDate == null || endDate == null){
            return;
        }
        // 开始时间 <= 查询的结束时间 AND 结束时间 >= 查询的开始时间
        qFilter.and(new QFilter(startDateKey, "<=", endDate)).and(new QFilter(endDateKey , ">=", startDate));
        // The head overlap alone is not enough, so an entry must also overlap. For example, an
        // entry from day 5 to day 10 with a query from day 8 to day 20 matches, because 5 <= 20
        // and 10 >= 8.
        if (BillQueryEnum.TP == billQueryEnum) {
            // 出差的表体数据过滤
            QFilter entryFilter = new QFilter("entryentity.startdate", "<=", endDate)
                .and("entryentity.enddate", ">=", startDate);
            qFilter.and(entryFilter);
        } else if (BillQueryEnum.OT == billQueryEnum) {
            // 加班的表体数据过滤
            QFilter entryFilter = new QFilter("scentry.otdstarttime", "<=", endDate)
                .and("scentry.otdendtime", ">=", startDate);
            QFilter entryFilter2 = new QFilter("sdentry.otstartdate", "<=", endDate)
                .and("sdentry.otenddate", ">=", startDate);
            // Overtime matches if either entry collection overlaps the query period.
            qFilter.and(entryFilter.or(entryFilter2));
        } else if (BillQueryEnum.VA == billQueryEnum) {
            // 休假的查询条件
            QFilter entryFilter = new QFilter("entryentity.entrystartdate", "<=", endDate)
                .and("entryentity.entryenddate", ">=", startDate);
            qFilter.and(entryFilter);
        }
    }

    /**
     * 处理业务字段过滤
     */
    private void assembleQFilterOfBusiness(QFilter qFilter, BillQueryParam billQueryParam) {

        List<String> applyTypeVal = new ArrayList<>(10);
        List<String> applyType = billQueryParam.getApplyTypeVal();
        if (WTCCollections.isNotEmpty(applyType)) {
            applyTypeVal.addAll(applyType);
        }
        // The applytyperadio condition is added only when the apply-type list from the parameter
        // holds values.
        if (WTCCollections.isNotEmpty(applyTypeVal)) {
           qFilter.and("applytyperadio", "in", applyTypeVal);
        }

        // 变更类型过滤 正常、变更
        Boolean change = billQueryParam.getChange();
        String isChangeKey = billQueryEnum.getIsChange();
        // The flag is applied only when the bill type has a change field; otherwise a non-null
        // flag is ignored.
        if (change != null && HRStringUtils.isNotEmpty(isChangeKey))  {
            qFilter.and(isChangeKey, "=", change);
        }

        //  本单的处理，休假单的标识取反
        Boolean newBill = billQueryParam.getNewBill();
        String newBillKey = billQueryEnum.getIsNewBill();
        if (newBill != null && HRStringUtils.isNotEmpty(newBillKey)) {
            // The VA field stores the opposite meaning, so the value is negated; newBill true
            // becomes a condition of key = false.
            if (BillQueryEnum.VA == billQueryEnum) {
                qFilter.and(newBillKey, "=", !newBill);
            } else {
                qFilter.and(newBillKey, "=", newBill);
            }

        }
        //  失效标识的处理
        Boolean invalid = billQueryParam.getInvalid();
        // The invalid flag is matched against the field named by getIsNotTrip.
        String invalidKey = billQueryEnum.getIsNotTrip();
        if (invalid != null && HRStringUtils.isNotEmpty(invalidKey)) {
            qFilter.and(invalidKey, "=", invalid);
        }
    }

    private void assembleQFilterOfString(QFilter qFilter, Set<String> set,String key){
        if (set != null && !set.isEmpty()){
            qFilter.and(new QFilter(key, "in", set));
        }
    }

    private void assembleQFilterOfLong(QFilter qFilter, Set<Long> set,String key){
        if (set != null && !set.isEmpty()){
            qFilter.and(new QFilter(key, "in", set));
        }
    }


    /**
     * 拼接新的权限条件
     * @param qFilter 通用过滤
     * @param billPermQueryParam 权限过滤参数
     */
    private void assembleQFilterOfPerm(QFilter qFilter, BillPermQueryParam billPermQueryParam) {
        // A null permission parameter adds no permission limit, and so does a null filter returned
        // by BillCommonService.
        if (billPermQueryParam == null) {
            return;
        }
        String entityNum = billPermQueryParam.getEntityNumber();
        String appNumber = billPermQueryParam.getAppNumber();

        BillCommonService commonService = new BillCommonService();
        QFilter billPermQFilter = commonService.getBillPermQFilter(billPermQueryParam.getUserId(), appNumber, entityNum, billPermQueryParam.getOrgKey(), billPermQueryParam.getPerm(), billPermQueryParam.getCustomParam());
        if (billPermQFilter != null) {
            qFilter.and(billPermQFilter);
        }
    }

    /**
     * 只处理取消的单据，生效的单据在查询条件会过滤状态
     */
    public List<DynamicObject>  filterByBillStatus(List<DynamicObject> billDys,BillQueryParam queryParam) {
        // An empty status map leaves the list unchanged, unless invalid is explicitly false; then
        // filterByInvalidStatus removes cancelled bills.
        Map<Boolean, Set<String>> billChangeStatusMap = queryParam.getBillChangeStatusMap();
        if (WTCCollections.isEmpty(billChangeStatusMap)) {
            // 只查正常的单据时，按失效状态过滤
            Boolean invalid = queryParam.getInvalid();
            if (invalid != null && !invalid) {
                return filterByInvalidStatus(billDys, queryParam);
            }
            return billDys;
        }
        // The key true holds the statuses allowed for cancelled bills and false holds those for
        // normal bills; a missing key means no bill of that kind is kept.
        Set<String> cancelBillStatusSet = billChangeStatusMap.getOrDefault(true, WTCCollections.modifiableEmptySet());
        Set<String> notCancelBillStatusSet = billChangeStatusMap.getOrDefault(false, WTCCollections.modifiableEmptySet());
        List<DynamicObject> resultDys = Lists.newArrayListWithExpectedSize(billDys.size());
        for (DynamicObject dy : billDys) {
            //   明细都取消 或者 单头标识取消都算取消单
            boolean isCancel = dy.getBoolean(billQueryEnum.getIsNotTrip());
            boolean isAllEntryCancel = isAllEntryCancel(dy);
            String billStatus = dy.getString("billstatus");

            // The two branches never both add a bill. For example, head not cancelled but all
            // entries cancelled fails the second check, so it is added only through the cancelled
            // statuses.
            if ((isCancel || isAllEntryCancel) && cancelBillStatusSet.contains(billStatus)) {
                resultDys.add(dy);
            }
            if (!isCancel && notCancelBillStatusSet.contains(billStatus)) {
                // 如果明细有一条没取消，则依然是正常单据，加入
                if (!isAllEntryCancel) {
                    resultDys.add(dy);
                }
            }
        }
        return resultDys;
    }

    /**
     * 对查询出的单据按无效状态进行过滤
     * 对于有明细的单据，只要明细有一个有效，则单据有效。
     *
     * @param billDys    原始单据
     * @param queryParam 查询条件
     * @return 过滤后的结果
     */
    private List<DynamicObject> filterByInvalidStatus(List<DynamicObject> billDys, BillQueryParam queryParam) {

        // A bill with at least one live entry is always kept; the status is checked only for bills
        // whose entries are all cancelled.
        List<DynamicObject> resultBillDyns = new ArrayList<>(billDys.size());
        // 查询时选择的状态集合
        Set<String> billStatusSet = queryParam.getBillStatusSet();

        boolean hasStatusFilter = WTCCollections.isNotEmpty(billStatusSet);

        for (DynamicObject billDyn : billDys) {
            String billStatus = billDyn.getString("billstatus");

            boolean isAllEntriesCancelled = isAllEntryCancel(billDyn);

            // A bill whose entries are all cancelled and whose status is "C" is always dropped,
            // whatever status set was requested.
            if (isAllEntriesCancelled && billStatus.equals("C")) {
                continue;
            }

            // With no status set, a bill whose entries are all cancelled but whose status is not
            // "C" is kept.
            boolean isStatusNotAllowed = hasStatusFilter && !billStatusSet.contains(billStatus);
            boolean isInvalidBill = isAllEntriesCancelled && isStatusNotAllowed;

            if (!isInvalidBill) {
                resultBillDyns.add(billDyn);
            }
        }

        return resultBillDyns;
    }

    /**
     * 判断单据的明细是否都取消，不同单据的明细字段不一样，这里根据单据类型获取
     * @param dy 单据
     * @return true：明细都取消，false：明细有一个没取消，单据正常，不处理
     */
    private boolean isAllEntryCancel(DynamicObject dy) {
        // sdentry is checked before entryentity. A bill with neither counts as not cancelled. A
        // bill with an empty collection counts as not cancelled.
        DynamicObjectCollection entryEntity;
        if (dy.containsProperty("sdentry")) {
            entryEntity = dy.getDynamicObjectCollection("sdentry");
        } else {
            if (!dy.containsProperty("entryentity")) {
                return false;
            }
            entryEntity = dy.getDynamicObjectCollection("entryentity");
        }
        if (entryEntity.isEmpty()) {
            return false;
        }
        for (DynamicObject entry : entryEntity) {
            // An entry without a cancelstatus field makes the whole bill count as not cancelled.
            if (!entry.containsProperty("cancelstatus")) {
                return false;
            }
            // 出现一个没有取消 就算不取消
            if (entry.containsProperty("cancelstatus") && !entry.getBoolean("cancelstatus")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据班次处理所属期间
     *
     * @param realTimeParams 实时数据
     * @param param          查询参数
     * @param billDys        查询出的单据
     * @return 过滤后的单据
     */
    protected List<DynamicObject> filterByBelongDate(List<BillDutyDateRealTimeParam> realTimeParams, BillQueryParam param,
                                                     List<DynamicObject> billDys) {
        // Groups the bills by attendance file. Each bill must have its confirmed duty date inside
        // the query period, or inside the period given for its own file when range parameters are
        // present.
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        List<BillShiftParam> shiftParams = dutyDateService.convertShiftParam(realTimeParams);
        // fillShift前按下标关联，防止错位
        for (int index = 0; index < shiftParams.size(); index++) {
            // The shift params are paired by index before any filtering, because the later filter
            // would shift indexes. This assumes convertShiftParam returns one param per input, in
            // the same order.
            realTimeParams.get(index).setShiftParam(shiftParams.get(index));
        }
        BillShiftService billShiftService = new BillShiftService();
        // 1. 填充班次
        shiftParams =
            shiftParams.stream().filter(sf -> sf.getQueryStartDate() != null && sf.getQueryEndDate() != null).collect(
                Collectors.toList());
        // Only params with both query dates get shift info; the rest keep an unfilled shift param.
        billShiftService.fillShiftInfo(shiftParams);
        // 2. 填充到结构中
        dutyDateService.handleRealTimeForDutyDate(realTimeParams);
        // 3. 同一个单据出现多次时，以最后一个为准（添加覆盖）
        Map<Long, BillDutyDateRealTimeParam> shiftAndAllDayHour = realTimeParams.stream()
            .collect(Collectors.toMap(BillDutyDateRealTimeParam::getBillId, br -> br, (e1, e2) -> e2));
        // 4. 根据所属期间二次过滤
        List<DynamicObject> afterFilter = new ArrayList<>(billDys.size());

        List<BillQueryParam.BillQueryDateRangeParam> billQueryDateRangeParamList =
            param.getBillQueryDateRangeParamList();
        Date startDate = param.getStartDate();
        Date endDate = param.getEndDate();
        // 未传入人员时间范围时，根据查询时间处理
        if (WTCCollections.isEmpty(billQueryDateRangeParamList)) {
            // With no range list and no full query period, the bills are returned without any
            // duty-date filtering.
            if (startDate == null || endDate == null) {
                return billDys;
            }
            for (DynamicObject dynamicObject : billDys) {
                boolean match = dutyBetweenInRange(shiftAndAllDayHour, dynamicObject, startDate, endDate);
                if (match) {
                    afterFilter.add(dynamicObject);
                }
            }
        } else {
            // 档案BoId为key，查询结果分组
            Map<Long, List<DynamicObject>> billMap =
                billDys.stream().collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item, "attfile")));
            // 根据人员查出自己对应的单据，并进行所属日期过滤
            for (BillQueryParam.BillQueryDateRangeParam dateRangeParam : billQueryDateRangeParamList) {
                Long attFileBoId = dateRangeParam.getAttFileBoId();
                List<DynamicObject> billOfBos = billMap.get(attFileBoId);
                // 人下没单据
                if (WTCCollections.isEmpty(billOfBos)) {
                    continue;
                }
                for (DynamicObject billDy : billOfBos) {
                    boolean match =
                        dutyBetweenInRange(shiftAndAllDayHour, billDy, dateRangeParam.getStartDate(),
                            dateRangeParam.getEndDate());
                    if (match) {
                        afterFilter.add(billDy);
                    }
                }
            }
        }
        return afterFilter;
    }

    /**
     * 比对所属日期是否落在传入的时间范围内
     */
    private boolean dutyBetweenInRange(Map<Long, BillDutyDateRealTimeParam> dutyMap, DynamicObject billDy, Date startDate, Date endDate) {
        // A bill with no real-time entry never matches, so it is dropped.
        BillDutyDateRealTimeParam billDutyDateRealTimeParam = dutyMap.get(billDy.getLong("id"));
        if (billDutyDateRealTimeParam == null) {
            return false;
        }
        Set<Date> confirmDutyDate = billDutyDateRealTimeParam.getConfirmDutyDate();
        // Null dates are skipped. Each date is cut to the start of its day before
        // betweenTimeEquals compares it, and the first date that matches ends the loop.
        for (Date date : confirmDutyDate) {
            boolean match = date != null && WTCDateUtils.betweenTimeEquals(WTCDateUtils.getDayStart(date), startDate
                , endDate);
            if (match) {
                return match;
            }
        }
        return false;
    }
}
