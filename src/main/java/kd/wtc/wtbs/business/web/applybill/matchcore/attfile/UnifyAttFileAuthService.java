/*
 * Determines, for each bill result, whether its attendance file is visible under the bill's
 * permission rules, and stores the permitted versions. matchProcess gathers the distinct file
 * boids and queries all their versions in one call. When the strict bill authority switch is on,
 * the query carries the app, form and permission field from the apply attributes; otherwise it
 * runs unchecked. A file counts as authorized when at least one of its versions comes back. The
 * flag is written to each bill result, and the returned versions, grouped by boid, are stored in
 * the separate with-permission field. getResult reads the flag back.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class UnifyAttFileAuthService extends AbstractUnifyAttFileService<Boolean> {
    private static final Log LOG = LogFactory.getLog(UnifyAttFileAuthService.class);

    public UnifyAttFileAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }


    @Override
    protected void matchProcess() {
        UnifyBillInfoContext billInfoContext = getBillInfoContext();
        long costStart = System.currentTimeMillis();
        Set<Long> attFileBoIds = billInfoContext.getBillResult().stream().map(UnifyBillResult::getAttFileBoId).collect(Collectors.toSet());
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyAttFileAuthService.matchProcess 档案boid:{}", JSON.toJSONString(attFileBoIds));
        }
        //一次性查询revlist全部档案 区分是否有权限
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        // boid drives the authorization set and the grouping, and id is only read for the
        // version-id debug log. bsed and bsled are carried on the stored versions.
        attFileQueryParam.setProperties(WTCStringUtils.joinOnComma(new String[]{"boid", "id", "bsed", "bsled"}));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileBoIds);
        // The strict switch decides whether the query itself filters out files the user has no
        // rights to. The rest of the method treats the returned rows the same way in both modes.
        boolean billCheckIsStrict = BillCommonService.billAuthCheckIsStrict();
        if (billCheckIsStrict) {
            attFileQueryParam.setAuthCheck(Boolean.TRUE);
            attFileQueryParam.setOrgAuthCheck(true);
            attFileQueryParam.setAppId(this.getBillInfoContext().getApplyAttr().getAttFileF7AuthAppId());
            attFileQueryParam.setFormId(this.getBillInfoContext().getApplyAttr().getAttFileF7AuthEntity());
            attFileQueryParam.setPermField(this.getBillInfoContext().getApplyAttr().getAttFileAuthField());
        } else {
            // In the lenient mode every file with any stored version is returned, so every such
            // bill result ends up flagged as authorized.
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
            attFileQueryParam.setOrgAuthCheck(false);
        }
        List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        // Example: boids {1,2} with versions returned only for boid 1 give hasAuthSet {1}, so the
        // result for 1 is flagged true and the result for 2 false.
        Set<Long> hasAuthSet = attFileList.stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "boid"))
                .collect(Collectors.toSet());
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyAttFileAuthService.matchProcess> 有权限的档案:{}", JSON.toJSONString(hasAuthSet));
        }
        for (UnifyBillResult billServiceResult : billInfoContext.getBillResult()) {
            billServiceResult.setCheckHaveAuth(hasAuthSet.contains(billServiceResult.getAttFileBoId()));
        }
        // The measured time covers the query and the flagging only, not the debug logging or the
        // grouping below.
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFileAuthService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);

        // The version ids are gathered only to be written to the debug log.
        if (!CollectionUtils.isEmpty(attFileList)) {
            List<Long> collect = attFileList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyAttFileAuthService.matchProcess> 有权限的档案vid:{}", JSON.toJSONString(collect));
            }
        }
        // The versions go into the with-permission field, so the full version list set by the
        // all-version matching is left untouched.
        setAttFileAllVersion(attFileList);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileAuth;
    }

    @Override
    protected Boolean getResult(long attFileBoId) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billServiceResult.getAttFileBoId()) {
                return billServiceResult.getCheckHaveAuth();
            }
        }
        // A boid missing from the context counts as not authorized.
        return Boolean.FALSE;
    }

    private void setAttFileAllVersion(List<DynamicObject> allAttFileVersionList) {
        List<UnifyBillResult> billResult = getBillInfoContext().getBillResult();
        Map<Long, List<DynamicObject>> allAttFileVersionMap = allAttFileVersionList.stream()
                .collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item, "boid")));
        for (UnifyBillResult unifyBillResult : billResult) {
            long attFileBoId = unifyBillResult.getAttFileBoId();
            List<DynamicObject> attFileVersionList =
                    allAttFileVersionMap.getOrDefault(attFileBoId, WTCCollections.modifiableEmptyList());
            unifyBillResult.setAllAttFileVersionWithPerm(attFileVersionList);
        }
    }
}
