/*
 * Matches schedule plans to each bill result's attendance file, both for the file as a whole and
 * per file version. matchProcess queries the file-schedule rows for all boids from the schedule
 * entity chosen by the operator's bill enum. UnifyBillCommonHelper turns these rows into the
 * bill's plans per file boid and also relates the rows to each file version. The version lists
 * come from getAllAttFileVersion, so the all-version matching must already have filled them, or
 * the loop over versions fails. Results end with all plans appended to allPlanInAttFile and a
 * version-id-to-plans map in which every version has an entry.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileVersionPlanInfo;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class UnifyAttFilePlanService extends AbstractUnifyAttFileService<List<DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyAttFilePlanService.class);

    public UnifyAttFilePlanService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        Set<Long> attFileBoIds = getBillInfoContext().getBillResult().stream().map(UnifyBillResult::getAttFileBoId).collect(Collectors.toSet());
        if (LOG.isDebugEnabled()){
            LOG.debug("UnifyAttFilePlanService.matchProcess> 档案boid:{}",JSON.toJSONString(attFileBoIds));
        }

        //查询档案排班方案
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attFileBoIds);
        // Builds "<schedule key>.id", the plan reference on a schedule row;
        // getBillPlanByAttFilePlan reads the same path, so the two must change together.
        String planId = WTCStringUtils.joinStr(new String[]{getOperator().getUnifyBillEnum().getAttFileScheduleEnum().getKey(), ".", "id"});
        queryParam.setProperties(WTCStringUtils.joinOnComma(new String[]{
                planId,
                "attfileid.id",
                "startdate",
                "enddate"}));
        AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
        Map<Long, List<DynamicObject>> attFileFilePlanDys =
                attFileImpl.queryAttFileSchedule(getOperator().getUnifyBillEnum().getAttFileScheduleEnum(), queryParam);
        if (LOG.isDebugEnabled()){
            LOG.debug("UnifyAttFilePlanService.matchProcess> 调用档案服务获取的档案集合id:{}",JSON.toJSONString(attFileFilePlanDys.keySet()));
        }
        // 获取索要的各种单据班制方案
        Map<Long, List<DynamicObject>> attFileIdAndPlanDys = UnifyBillCommonHelper.getPlanDyByAttFilePlan(attFileFilePlanDys, getOperator());
        // Maps file boid to the full version list held on each result; a later result with the
        // same boid replaces an earlier entry.
        Map<Long, List<DynamicObject>> attFileVersionDys = new HashMap<>(16);
        List<UnifyBillResult> billResult = getOperator().getInfoContext().getBillResult();
        if (!CollectionUtils.isEmpty(billResult)) {
            billResult.forEach(bs -> attFileVersionDys.put(bs.getAttFileBoId(), bs.getAllAttFileVersion()));
        }
        Map<Long, List<BillAttFileVersionPlanInfo>> planInAttFileVersionGroup = UnifyBillCommonHelper.getRelaForAttFileVersionAndPlan(
                attFileVersionDys, attFileFilePlanDys, getOperator().getUnifyBillEnum().getAttFileScheduleEnum());
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            // Lists are created only when absent, so plans already present from an earlier step
            // are kept and the new ones appended; the empty version map is replaced a few lines
            // below.
            if (billServiceResult.getAllPlanInAttFile() == null) {
                billServiceResult.setAllPlanInAttFile(Lists.newArrayListWithExpectedSize(10));
                billServiceResult.setPlanInAttFileVersionGroup(Collections.emptyMap());
            }
            long attFileBoId = billServiceResult.getAttFileBoId();
            // planDy may be null when the file has no schedule; the guard skips appending in that
            // case.
            List<DynamicObject> planDy = attFileIdAndPlanDys.get(attFileBoId);
            if (!CollectionUtils.isEmpty(planDy)) {
                billServiceResult.getAllPlanInAttFile().addAll(planDy);
            }
            List<BillAttFileVersionPlanInfo> versionGroupPlanDy = planInAttFileVersionGroup.get(attFileBoId);
            versionGroupPlanDy = versionGroupPlanDy == null ? Collections.emptyList() : versionGroupPlanDy;
            Map<Long, List<DynamicObject>> groupRelation = Maps.newHashMapWithExpectedSize(versionGroupPlanDy.size());
            // For each version, keeps only those bill plans whose boid equals a plan id referenced
            // by that version's schedule rows.
            versionGroupPlanDy.forEach(vp -> groupRelation.put(vp.getAttFileVid(), getBillPlanByAttFilePlan(vp.getPlanDyInAttFileVid(), planDy)));
            billServiceResult.setPlanInAttFileVersionGroup(groupRelation);
            // Every version id gets at least an empty list, so lookups in the version map by any
            // version of the file never return null.
            for (DynamicObject attFileVersion : billServiceResult.getAllAttFileVersion()) {
                long attFileVid = attFileVersion.getLong("id");
                groupRelation.putIfAbsent(attFileVid, Collections.emptyList());
            }
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFilePlanService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);
    }

    /**
     * Nested loop over schedule rows and bill plans that keeps duplicates and follows row order.
     * Example: rows with plan ids 7, 7, 9 and bill plans with boids 7 and 9 give [plan7, plan7,
     * plan9]. Either list being empty yields an immutable empty list.
     */
    private List<DynamicObject> getBillPlanByAttFilePlan(List<DynamicObject> planDyInAttFileVidList, List<DynamicObject> billPlanDyList) {
        if (CollectionUtils.isEmpty(planDyInAttFileVidList) || CollectionUtils.isEmpty(billPlanDyList)) {
            return Collections.emptyList();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(planDyInAttFileVidList.size());
        for (DynamicObject planDyInAttFileVid : planDyInAttFileVidList) {
            long boId = planDyInAttFileVid.getLong(WTCStringUtils.joinStr(new String[]{
                    getOperator().getUnifyBillEnum().getAttFileScheduleEnum().getKey(), ".", "id"}));
            for (DynamicObject billPlan : billPlanDyList) {
                long billPlanBoId = billPlan.getLong("boid");
                if (boId == billPlanBoId) {
                    result.add(billPlan);
                }
            }
        }
        return result;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAllPlan;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billServiceResult.getAttFileBoId()) {
                return billServiceResult.getAllPlanInAttFile();
            }
        }
        // A boid not present in the context gets an immutable empty list.
        return Collections.emptyList();
    }
}
