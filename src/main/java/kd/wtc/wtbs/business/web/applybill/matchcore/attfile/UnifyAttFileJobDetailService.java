/*
 * Looks up job (position) details for the attendance file versions attached to the bills' duty
 * information and stores them per file boid on each bill result. matchProcess walks every bill
 * result, its entries and their duty infos to collect the version objects. It then sends all of
 * them to BillAttFileService.getJobDetailByAttFile in one call and distributes the returned map by
 * each result's file boid. It relies on an earlier step having filled the duty infos with their
 * file versions. getResult returns the stored list for a boid.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.util.WTCCollections;

public class UnifyAttFileJobDetailService extends AbstractUnifyAttFileService<List<BillAttFileAndJobDetail>> {
    private static final Log LOG = LogFactory.getLog(UnifyAttFileJobDetailService.class);

    public UnifyAttFileJobDetailService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        //汇总入参
        List<DynamicObject> allAttFileVersionDy = new ArrayList<>(10);
        List<UnifyBillResult> billResult = this.getOperator().getInfoContext().getBillResult();
        for (UnifyBillResult unifyBillResult : billResult) {
            List<UnifyBillEntryResult> entryResultList = unifyBillResult.getEntryResultList();
            // Results without entries, and entries without duty infos, add nothing but are still
            // given a job-detail list in the second loop.
            if (WTCCollections.isEmpty(entryResultList)) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : entryResultList) {
                List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
                if (WTCCollections.isEmpty(dutyInfos)) {
                    continue;
                }
                for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
                    DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
                    allAttFileVersionDy.add(attFileVersion);
                }
            }
        }
        //按档案版本查询任职明细
        BillAttFileService attFileService = new BillAttFileService();
        // The returned map is keyed by file boid, which is how each bill result looks up its own
        // details below.
        Map<Long, List<BillAttFileAndJobDetail>> attBoIdAndJobDetailInfoMap = attFileService.getJobDetailByAttFile(allAttFileVersionDy);
        //根据档案boid设置任职明细
        for (UnifyBillResult unifyBillResult : billResult) {
            List<BillAttFileAndJobDetail> jobDetails = attBoIdAndJobDetailInfoMap.get(unifyBillResult.getAttFileBoId());
            // A null or empty lookup is replaced by an immutable empty list, so getResult never
            // returns null for a boid present in the context.
            if (WTCCollections.isEmpty(jobDetails)) {
                unifyBillResult.setAttFileAndJobDetails(Collections.emptyList());
                continue;
            }
            unifyBillResult.setAttFileAndJobDetails(jobDetails);
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchInWorkExp;
    }

    @Override
    protected List<BillAttFileAndJobDetail> getResult(long attFileBoId) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billServiceResult.getAttFileBoId()) {
                return billServiceResult.getAttFileAndJobDetails();
            }
        }
        // A boid not present in the context gets an immutable empty list.
        return Collections.emptyList();
    }
}
