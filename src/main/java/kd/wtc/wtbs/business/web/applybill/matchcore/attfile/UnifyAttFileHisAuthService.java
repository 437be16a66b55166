/*
 * Stores on each bill result the versions of its attendance file that the current user holds the
 * file permission for, whatever the strict bill-permission switch says: all stored versions of
 * the context's files are queried once with the data rule and permitted orgs of the app, form and
 * permission field of the apply attributes (unchecked when the call has none), and grouped by
 * file. The file-version permission check compares them with all versions of the file.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyAttFileHisAuthService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    public UnifyAttFileHisAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setProperties("boid,id,bsed,bsled");
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAttStatus(null);
        queryParam.setSetBoIds(UnifyBillCommonHelper.getContextAppFileBoIds(getBillInfoContext().getBillResult()));
        UnifyBillApplyAttr applyAttr = getBillInfoContext().getApplyAttr();
        if (applyAttr != null) {
            queryParam.setOrgAuthCheck(true);
            queryParam.setAppId(applyAttr.getAttFileF7AuthAppId());
            queryParam.setFormId(applyAttr.getAttFileF7AuthEntity());
            queryParam.setPermField(applyAttr.getAttFileAuthField());
        }
        Map<Long, List<DynamicObject>> versionsByFile = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam)
                .stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "boid")));
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            billResult.setAttFileHisAuth(versionsByFile.getOrDefault(billResult.getAttFileBoId(), Collections.emptyList()));
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileAuthDy;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        return getFileResult(attFileBoId, UnifyBillResult::getAttFileHisAuth, Collections.emptyList());
    }
}
