/*
 * Loads every version of the attendance files named by the context's bill results in a single
 * query, then attaches to each bill result the versions that share its file boid. matchProcess
 * collects the distinct boids, builds a query with no authority check, no current-version filter
 * and no status filter, and hands the rows to setAttFileAllVersion. That step groups the rows by
 * boid and writes the lists back into the shared bill results. getResult later reads them back by
 * boid, and the plan matching iterates over these same lists.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class UnifyAttFileAllVersionService extends AbstractUnifyAttFileService<List<DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyAttFileAllVersionService.class);
    /**
     * 档案需要用到的全部属性
     */
    private static final String SELECT_ATT_FILE_PROPERTIES = WTCStringUtils.joinOnComma(new String[]{"id", "boid", "atttag.attendstatus",
            "startdate", "bsed", "enddate", "bsled", "firstbsed", "empposorgrel", "assignment.id",
            "employee.id", "employee", "workplace.id",
            "dependency.id", "empgroup.id", "org.id",
            "affiliateadminorg.id", "adminorg.id"});

    public UnifyAttFileAllVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // Collecting into a set means several bill results for the same file cause only one lookup
        // of that file in the query.
        Set<Long> attFileBoIds = getBillInfoContext().getBillResult().stream().map(UnifyBillResult::getAttFileBoId).collect(Collectors.toSet());
        List<DynamicObject> attFileVersionList = AttFileQueryServiceImpl.getInstance().queryAttFiles(getAttFileQuery(attFileBoIds));
        LOG.info("UnifyAttFileAllVersionService.matchProcess attFileVersionList.size = {}", attFileVersionList.size());
        setAttFileAllVersion(attFileVersionList);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileAllVersion;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        // Linear scan in which the first bill result with a matching boid wins; a boid not present
        // in the context yields an immutable empty list rather than null.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billServiceResult.getAttFileBoId()) {
                return billServiceResult.getAllAttFileVersion();
            }
        }
        return Collections.emptyList();
    }

    private AttFileQueryParam getAttFileQuery(Set<Long> attFileBoIdSet) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // With authority off, current-only off and a null status, every stored version of each
        // file is returned, not just the one valid today.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileBoIdSet);
        attFileQueryParam.setProperties(SELECT_ATT_FILE_PROPERTIES);
        return attFileQueryParam;
    }

    private void setAttFileAllVersion(List<DynamicObject> allAttFileVersionList) {
        // Example: rows for versions 11 and 12 of boid 5 and version 20 of boid 6 give {5=[11,12],
        // 6=[20]}.
        Map<Long, List<DynamicObject>> allAttFileVersionMap = allAttFileVersionList.stream()
                .collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item, "boid")));
        List<UnifyBillResult> billResult = getBillInfoContext().getBillResult();
        for (UnifyBillResult unifyBillResult : billResult) {
            long attFileBoId = unifyBillResult.getAttFileBoId();
            List<DynamicObject> attFileVersionList =
                    allAttFileVersionMap.getOrDefault(attFileBoId, WTCCollections.modifiableEmptyList());
            unifyBillResult.setAllAttFileVersion(attFileVersionList);
        }
    }
}
