/*
 * Marks every bill of the given form that is tied to the given attendance files as discarded and
 * sets it to status "F", then winds back the batch bills those bills belong to. setAttFileDiscard
 * queries the bills by attfile and checks each one that is not yet flagged. For wtabm_vaapply,
 * wtam_busitripbill and wtom_overtimeapplybill, a bill with a non-zero mid is grouped under that
 * batch id and its time fields are zeroed. The batch bills are then recalculated, and the
 * workflows of every affected bill and of each fully emptied batch are abandoned. Child bills are
 * saved before the batch bills are updated, and because the steps share businessKeySet,
 * midBillIdMap and batchBillList, their order in setAttFileDiscard matters.
 */
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * @Description
 * 考勤档案作废回退单据服务
 *
 */
public class BillDiscardService {
    private static final Log LOG = LogFactory.getLog(BillDiscardService.class);

    /**
     * Returns the one shared instance; the nested holder class builds it only when this is first
     * called, and JVM class initialisation makes that construction thread-safe.
     */
    public static BillDiscardService getInstance() {
        return Instance.INSTANCE;
    }
    /**
     * 单据支持合并处理的单据状态
     */
    private static final List<String> BATCHBILLHANDLESTATUS = Lists.newArrayList(WTCBillConstans.AUDIT_IN_WAY_STATUS);

    /**
     * Holder for lazy singleton creation: the instance is not built until getInstance first
     * touches this class.
     */
    private static class Instance {
        private static BillDiscardService INSTANCE = new BillDiscardService();
    }

    /**
     * formId is the entity number of the bill form to process; it picks both the query entity and,
     * for the three batch-capable forms, the matching batch entity.
     */
    public void discardBill(List<Long> attFileIdList, String formId) {
        // Returns early on null or empty input, so no query runs and no workflow is touched.
        if (attFileIdList == null || attFileIdList.isEmpty()) {
            return;
        }
        setAttFileDiscard(attFileIdList, formId);
    }

    /**
     * Does the whole discard in one pass; the bills of one form are saved together at the end
     * rather than one by one.
     */
    private void setAttFileDiscard(List<Long> attFileIdList, String pageNumber) {
        LOG.info("BillDiscardService.setAttFileDiscard begin size={}:pageNumber={}", attFileIdList.size(), pageNumber);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        QFilter attFileBoId = new QFilter("attfile", "in", attFileIdList);
        String queryProp = "id,isattfilediscard,auditstatus,billstatus";
        // The extra fields are appended per form because billIsNeedHandle, handleBatchBillTime and
        // recalcBatchBill later read mid, unit and the time fields from these same query results.
        queryProp = handleBatchBillQueryProp(queryProp, pageNumber);
        DynamicObject[] billDyArr = helper.query(queryProp, new QFilter[]{attFileBoId});
        // Maps a batch bill id (mid) to the child bills being discarded under it;
        // handleBatchBillTime fills it and handleBatchBill reads it.
        Map<Long, List<DynamicObject>> midBillIdMap = Maps.newHashMapWithExpectedSize(billDyArr.length);

        if (billDyArr != null && billDyArr.length > 0) {

            // Collects bill ids as strings to use as workflow business keys; recalcBatchBill later
            // adds the ids of batches whose entries are all discarded.
            Set<String> businessKeySet = Sets.newHashSetWithExpectedSize(billDyArr.length);
            List<DynamicObject> list = Lists.newArrayListWithExpectedSize(billDyArr.length);

            for (DynamicObject billDy : billDyArr) {
                boolean isAttFileDiscard = billDy.getBoolean("isattfilediscard");
                // Bills already flagged are skipped entirely, so running the discard twice for the
                // same file changes nothing and abandons no workflow again.
                if (!isAttFileDiscard) {
                    // For the three batch-capable forms, a bill that belongs to a batch is only
                    // handled while it is in the status listed in BATCHBILLHANDLESTATUS.
                    boolean isNeed = billIsNeedHandle(pageNumber, billDy);
                    if (isNeed) {
                        // Runs before the flags are set so the bill is registered under its mid
                        // (when non-zero) while its batch link is still read from the same object.
                        handleBatchBillTime(pageNumber, billDy, midBillIdMap);
                        businessKeySet.add(billDy.getString("id"));
                        billDy.set("isattfilediscard", Boolean.TRUE);
                        billDy.set("billstatus", "F");
                        list.add(billDy);
                    }
                }
            }
            List<DynamicObject> batchBillList = Lists.newArrayListWithExpectedSize(billDyArr.length);
            // Must run before abandonWFByBusienssKey, because it adds the ids of fully emptied
            // batches to businessKeySet so their workflows are abandoned in the same call.
            handleBatchBill(pageNumber, midBillIdMap, businessKeySet, batchBillList);
            abandonWFByBusienssKey(businessKeySet);
            if (!list.isEmpty()) {
                // Saves only the bills that changed; if none qualified, no save is issued.
                helper.save(list.toArray(new DynamicObject[0]));
            }
            // Batch bills are written after the child bills are saved, through the batch entity
            // that matches pageNumber.
            updateBatchBill(pageNumber, batchBillList);
            LOG.info("BillDiscardService.setAttFileDiscard end abandonByBusienssKey:");
        }
    }
    /**
     * Decides whether a queried bill takes part in the discard; every form other than the three
     * batch-capable ones always qualifies.
     */
    private boolean billIsNeedHandle(String pageNumber, DynamicObject billDy) {
        if (StringUtils.equalsAny(pageNumber, "wtabm_vaapply", "wtam_busitripbill",
                "wtom_overtimeapplybill")) {
            long mid = billDy.getLong("mid");
            String billStatus = billDy.getString("billstatus");
            // Example: mid 0 qualifies whatever its status; mid 1001 qualifies only if billstatus
            // is in BATCHBILLHANDLESTATUS, otherwise it is left unflagged and unsaved.
            if (mid == 0 || BATCHBILLHANDLESTATUS.contains(billStatus)) {
                return true;
            }
            return false;
        }
        return true;
    }
    /**
     * Returns the base field list unchanged for any other form, which is enough because the other
     * steps only need these extra fields for the three batch-capable forms.
     */
    private String handleBatchBillQueryProp(String queryProp, String pageNumber) {
        if ("wtabm_vaapply".equals(pageNumber)) {
            queryProp
                    += ",mid,vatime,unit,applytime,entryentity.entryvatimeday,entryentity.entryvatimehour,entryentity.entryvalidtimeday,entryentity.entryvalidtimehour";
        } else if ("wtam_busitripbill".equals(pageNumber)) {
            queryProp += ",mid,sumtriptime,unit,entryentity.triptime";
        } else if ("wtom_overtimeapplybill".equals(pageNumber)) {
            queryProp += ",mid,vatime,vatimetext,sdentry.intottime,sdentry.ottime";
        }
        return queryProp;
    }

    /**
     * For each batch-capable form, registers the bill under its batch and zeroes the header total
     * and every entry row's time fields; for any other form it does nothing.
     */
    private void handleBatchBillTime(String pageNumber, DynamicObject billDy,
        Map<Long, List<DynamicObject>> midBillIdMap) {
        if ("wtabm_vaapply".equals(pageNumber)) {
            // extracted returns true when mid is 0, so a bill with no batch keeps its time values
            // and only gets the discard flag and status.
            if (extracted(billDy, midBillIdMap)) {
                return;
            }
            billDy.set("vatime", 0);
            billDy.set("applytime", 0);
            DynamicObjectCollection vaBillEntryColl = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject vaBillEntryDy : vaBillEntryColl) {
                vaBillEntryDy.set("entryvatimeday", 0);
                vaBillEntryDy.set("entryvatimehour", 0);
                vaBillEntryDy.set("entryvalidtimeday", 0);
                vaBillEntryDy.set("entryvalidtimehour", 0);
            }
        } else if ("wtam_busitripbill".equals(pageNumber)) {
            if (extracted(billDy, midBillIdMap)) {
                return;
            }
            billDy.set("sumtriptime", 0);
            DynamicObjectCollection tripBillEntryColl = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject tripBillEntryDy : tripBillEntryColl) {
                tripBillEntryDy.set("triptime", 0);
            }
        } else if ("wtom_overtimeapplybill".equals(pageNumber)) {
            if (extracted(billDy, midBillIdMap)) {
                return;
            }
            billDy.set("vatime", 0);
            billDy.set("vatimetext", "0");
            DynamicObjectCollection otBillEntryColl = billDy.getDynamicObjectCollection("sdentry");
            for (DynamicObject vaBillEntryDy : otBillEntryColl) {
                vaBillEntryDy.set("intottime", 0);
                vaBillEntryDy.set("ottime", "0");
            }
        }
    }

    /**
     * Returns true for a bill with no batch (mid 0) and records nothing; otherwise appends the
     * bill to the list for its mid, creating the list on first use, and returns false.
     */
    private static boolean extracted(DynamicObject billDy, Map<Long, List<DynamicObject>> midBillIdMap) {
        long mid = billDy.getLong("mid");
        if (mid == 0) {
            return true;
        }
        List<DynamicObject> billIds = midBillIdMap.computeIfAbsent(mid, item -> new ArrayList<>());
        billIds.add(billDy);
        return false;
    }

    /**
     * Loads the batch bills named by midBillIdMap for the form's batch entity and recalculates
     * each; timeFieldName is the child field that recalcBatchBill subtracts.
     */
    private void handleBatchBill(String pageNumber, Map<Long, List<DynamicObject>> midBillIdMap,
        Set<String> businessKeySet, List<DynamicObject> batchBillList) {
        if (WTCCollections.isEmpty(midBillIdMap)) {
            return;
        }
        String batchEntityNumber;
        String timeFieldName;
        if ("wtabm_vaapply".equals(pageNumber)) {
            batchEntityNumber = "wtabm_batchvaapply";
            timeFieldName = "vatime";
        } else if ("wtam_busitripbill".equals(pageNumber)) {
            batchEntityNumber = "wtam_batchbusitrip";
            timeFieldName = "sumtriptime";
        } else if ("wtom_overtimeapplybill".equals(pageNumber)) {
            batchEntityNumber = "wtom_batchotapply";
            timeFieldName = "vatime";
        } else {
            // Other forms have no batch entity, so there is nothing to recalculate.
            return;
        }
        Set<Long> mids = midBillIdMap.keySet();
        QFilter qFilter = new QFilter("id", "in", mids);
        // Only batches in the same handled status as their children are loaded; batches in any
        // other status are not touched.
        qFilter.and(new QFilter("billstatus", "in", BATCHBILLHANDLESTATUS));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(batchEntityNumber);
        DynamicObject[] batchBills = serviceHelper.query(
                "id,auditstatus,billstatus,countperson,totaltimeinday,totaltimeinhour,entryentity.isattfilediscard",
                qFilter.toArray());
        for (DynamicObject batchBillDy : batchBills) {
            recalcBatchBill(batchBillDy, midBillIdMap, businessKeySet, batchBillList, timeFieldName);
        }
    }

    /**
     * Adjusts one batch bill for its discarded children and queues it in batchBillList for
     * updateBatchBill.
     */
    private void recalcBatchBill(DynamicObject batchBillDy, Map<Long, List<DynamicObject>> midBillIdMap,
        Set<String> businessKeySet, List<DynamicObject> batchBillList, String timeFieldName) {
        Long mid = batchBillDy.getLong("id");
        List<DynamicObject> billDys = midBillIdMap.get(mid);
        if (billDys == null) {
            return;
        }
        DynamicObjectCollection entryColl = batchBillDy.getDynamicObjectCollection("entryentity");
        List<DynamicObject> activeBills = entryColl.stream().filter(item -> !item.getBoolean("isattfilediscard"))
            .collect(Collectors.toList());
        // Example: a batch with 3 entries not yet flagged and 3 children being discarded now is
        // itself set to "F" and queued for workflow abandon; with 2 of 3, it stays open and only
        // its counts change.
        if (activeBills.size() == billDys.size()) {
            businessKeySet.add(String.valueOf(mid));
            batchBillDy.set("billstatus", "F");
        }
        int countPerson = batchBillDy.getInt("countperson");
        // Clamped at zero: countperson 3 minus 2 bills gives 1, and countperson 1 minus 2 bills
        // gives 0 rather than -1.
        countPerson = Math.max(countPerson - billDys.size(), 0);
        batchBillDy.set("countperson", countPerson);
        // The batch's own entity number decides whether time totals are adjusted; only
        // wtabm_batchvaapply keeps them.
        String batchEntityNumber = batchBillDy.getDataEntityType().getExtendName();
        if ("wtabm_batchvaapply".equals(batchEntityNumber)) {
            BigDecimal totalTimeInDay = batchBillDy.getBigDecimal("totaltimeinday");
            BigDecimal totalTimeInHour = batchBillDy.getBigDecimal("totaltimeinhour");
            for (DynamicObject billDy : billDys) {
                // as stored: handleBatchBillTime has already zeroed the time on billDy
                BigDecimal time = new HRBaseServiceHelper(billDy.getDataEntityType().getName()).queryOne(timeFieldName, billDy.getPkValue()).getBigDecimal(timeFieldName);
                String unit = billDy.getString("unit");
                // A child whose unit equals the DATE code is subtracted from the day total; any
                // other unit, including null, is subtracted from the hour total.
                if (StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit)) {
                    totalTimeInDay = totalTimeInDay.subtract(time);
                } else {
                    totalTimeInHour = totalTimeInHour.subtract(time);
                }
            }
            batchBillDy.set("totaltimeinday", totalTimeInDay);
            batchBillDy.set("totaltimeinhour", totalTimeInHour);
        }
        // Every batch loaded is queued for update, whether or not it was fully emptied.
        batchBillList.add(batchBillDy);
    }

    /**
     * Writes the queued batch bills through the batch entity matching pageNumber; an empty list
     * issues no update.
     */
    private void updateBatchBill(String pageNumber, List<DynamicObject> batchBillList) {
        if (WTCCollections.isEmpty(batchBillList)) {
            return;
        }
        if ("wtabm_vaapply".equals(pageNumber)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_batchvaapply");
            serviceHelper.update(batchBillList.toArray(new DynamicObject[0]));
        } else if ("wtam_busitripbill".equals(pageNumber)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_batchbusitrip");
            serviceHelper.update(batchBillList.toArray(new DynamicObject[0]));
        } else if ("wtom_overtimeapplybill".equals(pageNumber)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_batchotapply");
            serviceHelper.update(batchBillList.toArray(new DynamicObject[0]));
        }
    }
    /**
     * Looks up process status for all collected keys and abandons the workflow of each key that
     * the lookup returns, so keys with no process are skipped.
     */
    private void abandonWFByBusienssKey(Set<String> businessKeySet) {
        LOG.info("BillDiscardService.setAttFileDiscard begin abandonByBusienssKey:size={}", businessKeySet.size());
        Map<String, List<BizProcessStatus>> inWorkflowBillMap = WorkflowServiceHelper.getBizProcessStatus(businessKeySet.toArray(new String[0]));
        if (WTCMaps.isNotEmpty(inWorkflowBillMap)) {
            inWorkflowBillMap.keySet().forEach(businessKey -> {
                if (businessKey != null) {
                    // A failure on one key is logged and the loop continues, so one bad workflow
                    // does not stop the others or roll back the saves that follow.
                    try {
                        WorkflowServiceHelper.abandonByBusienssKey(businessKey);
                    } catch (Exception ex) {
                        LOG.warn("BillDiscardService.setAttFileDiscard error, businessKey=" + businessKey, ex);
                    }
                }
            });
        }
    }
}
