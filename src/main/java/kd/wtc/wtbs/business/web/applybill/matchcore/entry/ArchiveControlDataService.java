/*
 * Builds one archive-control check item for each bill entry that has duty info, and sends all
 * items in a single validateDateRange request. It then attaches the failed results back to their
 * entries. One running index, shared by all bill results, is stored both on the item (as
 * dataIndex) and on the entry, and that index is the only link used to map failures back. Results
 * are then read by bill id plus entry index. The date-range getResult always returns null.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.wtc.wtbs.business.archctrl.ArchiveControlSupport;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * 封存管控数据构建，非算法服务类
 *
 */
public class ArchiveControlDataService extends AbstractUnifyEntryService<List<ArchiveControlValidateResult>> {

    private static final Log log = LogFactory.getLog(ArchiveControlDataService.class);

    public ArchiveControlDataService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        ArchiveControlValidateRequest request = new ArchiveControlValidateRequest();
        List<ArchiveControlItem> items = new ArrayList<>(10);
        // Counts from 0 across all bill results, so each item's data index is unique within the
        // request.
        int index = 0;
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult result : serviceResult.getEntryResultList()) {
                List<UnifyBillDutyInfoResult> dutyInfos = result.getDutyInfos();
                // Entries without duty info get no item and do not advance the index.
                if (dutyInfos == null || dutyInfos.isEmpty()) {
                    continue;
                }
                ArchiveControlItem item;
                // One duty date becomes a single-day item. Two or more become a range from the
                // first duty date to the last, so the range depends on the list order. For
                // example, three duty infos give a range from the first date to the third.
                if (dutyInfos.size() == 1) {
                    item = ArchiveControlItem.ofDay(index, serviceResult.getAttFileBoId(), dutyInfos.get(0).getDutyDate());
                } else {
                    item = ArchiveControlItem.ofRange(index, serviceResult.getAttFileBoId(), dutyInfos.get(0).getDutyDate()
                            , dutyInfos.get(dutyInfos.size() - 1).getDutyDate());
                }
                item.setBillId(serviceResult.getBillId());
                item.setDataObj(serviceResult.getBillDy());
                item.setSeq(result.getEntryIndex());
                item.setDataIndex(index);
                item.setAttFileBoId(serviceResult.getAttFileBoId());
                items.add(item);

                // Recorded on the entry so the response can be matched back through this index.
                result.setArchiveControlValidateIndex(index);
                index++;
            }
        }
        request.setArchiveControlItems(items);
        // The biz type string comes from the bill type mapping below. It is null for bill types
        // that have no mapping.
        request.setBizType(getArchCtrlBizType(getOperator().getUnifyBillEnum()));
        request.setOperateTime(new Date());

        // The auth and operation parameters are added only when the context and its apply
        // attributes exist. Otherwise the param map is sent without them.
        UnifyBillApplyAttr billApplyAttr = getBillInfoContext() != null ? getBillInfoContext().getApplyAttr() : null;
        if (billApplyAttr != null) {
            request.getParamMap().put("entityId", billApplyAttr.getAttFileF7AuthEntity());
            request.getParamMap().put("appId", billApplyAttr.getAttFileF7AuthAppId());
            request.getParamMap().put("operateKey", billApplyAttr.getOpKey());
        }
        // All items go out in one validation call, and the failures come back tagged by data
        // index.
        ArchiveControlValidateResponse response = ArchiveControlSupport.getInstance().validateDateRange(request);
        setArchiveControlDataToEntryInfo(response, getBillInfoContext().getBillResult());
        long costEnd = System.currentTimeMillis();
        log.info("ArchiveControlDataService.matchProcess 封存管控信息构建耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);
    }

    private void setArchiveControlDataToEntryInfo(ArchiveControlValidateResponse response, List<UnifyBillResult> unifyBillResults) {
        for (UnifyBillResult result : unifyBillResults) {
            for(UnifyBillEntryResult entryResult : result.getEntryResultList()) {
                // Each entry keeps only the failures whose data index equals its own index, and
                // gets an empty list when there are none. The full failure list is scanned again
                // for every entry.
                entryResult.setArchiveControlValidateResults(response.getFailArchiveControlValidateResults().stream()
                        .filter(item -> item.getDataIndex().longValue() == entryResult.getArchiveControlValidateIndex()).collect(Collectors.toList()));
            }
        }
    }

    @Override
    protected List<ArchiveControlValidateResult> getResult(long billId, int entryIndex) {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if (serviceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                if (billServiceEntryResult.getEntryIndex() == entryIndex) {
                    return billServiceEntryResult.getArchiveControlValidateResults();
                }
            }
        }
        return null;
    }

    /**
     * Single and batch variants map to the same string: vacation, evection and overtime each share
     * one. Supplement has a mapping, and any other bill type yields null.
     */
    private String getArchCtrlBizType(UnifyBillEnum billEnum) {
        String type = null;
        if (billEnum.getBillTypeEnum() == BillTypeEnum.VACATIONBILL) {
            type = "acvabill";
        } else if (billEnum.getBillTypeEnum() == BillTypeEnum.EVECTIONBILL) {
            type = "acbubill";
        } else if (billEnum.getBillTypeEnum() == BillTypeEnum.SUPPLEMENTBILL) {
            type = "acsubill";
        } else if (billEnum.getBillTypeEnum() == BillTypeEnum.OVERTIMEBILL) {
            type = "acotbill";
        } else if (billEnum.getBillTypeEnum() == BillTypeEnum.VACATIONBILLBATCH) {
            type = "acvabill";
        } else if (billEnum.getBillTypeEnum() == BillTypeEnum.EVECTIONBILLBATCH) {
            type = "acbubill";
        } else if (billEnum.getBillTypeEnum() == BillTypeEnum.OVERTIMEBILLBATCH) {
            type = "acotbill";
        }
        return type;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.archiveControlData;
    }

    @Override
    protected List<ArchiveControlValidateResult> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return null;
    }
}
