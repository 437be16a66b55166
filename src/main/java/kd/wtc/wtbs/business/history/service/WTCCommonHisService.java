/*
 * Wraps the shared history-model service so callers can create and revise versioned records, read
 * revision logs, and build status filters. createDataVersions can first assign new ids. It then
 * packs the list and the entity number into a create parameter and calls the helper.
 * reviseVersions does the same with a revise parameter. In both, a failure marks the required
 * transaction for rollback, is logged, and is rethrown as a KDBizException with a localized
 * message. The remaining static methods return status lists or QFilters on datastatus, bsed and
 * bsled, and isEffectingDy applies the same effecting rule to one object in memory.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.wtc.wtbs.common.his.ReviseLog;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class WTCCommonHisService {

    /**
     * Shared logger for failed version writes and for objects missing the fields isEffectingDy
     * needs.
     */
    private static final Log LOG = LogFactory.getLog(WTCCommonHisService.class);

    /**
     * 创建版本
     *
     * @param hisDys     版本对象集合
     * @param entityName 实体名称
     * @param resetId    指示是否重设id
     * @return
     */
    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(List<DynamicObject> hisDys, String entityName, Boolean resetId) {
        // Ids are set before the parameter is built, because the same DynamicObject instances are
        // handed to the helper. With resetId false, the ids the caller already set are kept.
        resetDynId(entityName, hisDys, resetId);
        HisCreateVersionParam hisCreateVersionParam = getHisCreateVersionParam(hisDys, entityName);

        // TX.required joins the caller's transaction or opens one. Marking rollback before
        // rethrowing keeps a half-written set of versions from being committed when the handle
        // closes.
        try (TXHandle ignored = TX.required()) {
            try {
                return HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            } catch (Exception e) {
                ignored.markRollback();
                LOG.warn(e);
                throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("历史数据保存失败。", "WTCCommonHisService_0", "wtc-wtbs-business", new Object[0])));

            }
        }
    }

    /**
     * 更新版本
     *
     * @param dataList
     * @return
     */
    public static HrApiResponse<HisReviseReturnData> reviseVersions(List<DynamicObject> dataList) {
        HisReviseParam hisReviseParam = new HisReviseParam();
        hisReviseParam.setDataList(dataList);

        try (TXHandle ignored = TX.required()) {
            try {
                return HisModelServiceHelper.reviseVersions(hisReviseParam);
            } catch (Throwable e) {
                ignored.markRollback();
                LOG.error(e);
                throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("历史模型版本修订失败。", "WTCCommonHisService_4", "wtc-wtbs-business", new Object[0])));

            }
        }
    }


    /**
     * 查询修订记录
     * @param entityNumber
     * @param ids
     * @param opKey  操作表示，不传查询所有修订记录
     * @param isInitAvatar  是否初始化用户头像
     * @return
     */
    public static List<ReviseLog> queryReviseLogs(String entityNumber, List<Long> ids, String opKey, boolean isInitAvatar){
        // Logs for all ids are fetched in one call and then filtered in memory by opname. A null
        // or empty opKey keeps every row. With opKey "save", only rows whose opname equals "save"
        // become ReviseLog objects.
        DynamicObjectCollection dynamicObjects = HisModelServiceHelper.queryReviseLogs(entityNumber, ids);
        // The capacity is the unfiltered count, so it can be larger than the final list when opKey
        // filters rows out.
        List<ReviseLog> reviseLogs = new ArrayList<>(dynamicObjects.size());
        List<DynamicObject> reviseLogDyList;
        if (WTCStringUtils.isNotEmpty(opKey)) {
            reviseLogDyList = dynamicObjects.stream().filter(item -> opKey.equals(item.getString("opname"))).collect(Collectors.toList());
        }else {
            reviseLogDyList = Lists.newArrayList(dynamicObjects);
        }
        for (DynamicObject dynamicObject : reviseLogDyList) {
            reviseLogs.add(new ReviseLog(dynamicObject));
        }
        if (isInitAvatar) {
            // Avatars are fetched in one batched call for every log's user id, and the list may
            // repeat the same user. A user absent from the returned map gets a null avatar.
            List<Long> userIds = reviseLogs.stream().map(ReviseLog::getUserId).collect(Collectors.toList());
            Map<Long, String> userAvatarPath = UserServiceHelper.getUserAvatarPath(userIds, true);
            for (ReviseLog reviseLog : reviseLogs) {
                String avatarPath = userAvatarPath.get(reviseLog.getUserId());
                reviseLog.setAvatar(avatarPath);
            }
        }

        return reviseLogs;
    }

    /**
     * 初始化历史版本集合id
     *
     * @param entityNumber
     * @param hisDys
     * @param resetId
     */
    private static void resetDynId(String entityNumber, List<DynamicObject> hisDys, Boolean resetId){
        if (resetId){
            // One id is generated per element, and ids[i] overwrites the id of hisDys.get(i). For
            // three objects, three ids are fetched and assigned in list order.
            long[] ids = ORM.create().genLongIds(entityNumber, hisDys.size());
            for (int i=0;i<hisDys.size();i++) {
                DynamicObject dynamicObject = hisDys.get(i);
                dynamicObject.set("id",ids[i]);
            }
        }
    }

    private static HisCreateVersionParam getHisCreateVersionParam (List<DynamicObject> hisDys,String entityName){
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setEntityNumber(entityName);
        hisCreateVersionParam.setDataList(hisDys);
        return hisCreateVersionParam;
    }

    /**
     * Matches both to-be-effective and effecting records, with no date condition. The statuses are
     * the same two that getEffectDataStatus returns.
     */
    public static QFilter getEffectQFilter(){
        ArrayList<String> dataStatus = Lists.newArrayList(HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus());
        return new QFilter("datastatus", "in", dataStatus);
    }


    /**
     * Checks the effecting status only. Unlike getEffectingQFilter, it does not test bsed or
     * bsled, so effecting records outside today's range also match.
     */
    public static QFilter getInEffectQFilter(){
        return new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
    }

    public static QFilter getEffectingQFilter() {
        QFilter statusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // Today's start is used for both bounds, so a record matches when bsed is on or before
        // that instant and bsled on or after it. A version starting and ending today at 00:00
        // matches both conditions.
        Date dayStart = WTCDateUtils.getDayStart(new Date());
        QFilter effectDateBsed = new QFilter("bsed", "<=", dayStart);
        QFilter effectDateBsled = new QFilter("bsled", ">=", dayStart);
        return statusFilter.and(effectDateBsed).and(effectDateBsled);
    }

    /**
     * Matches only records waiting to take effect, with no date condition.
     */
    public static QFilter getToBeEffectQFilter(){
        return new QFilter("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus());
    }



    /**
     * 获得生效（当前或待生效）的数据状态
     *
     * @return
     */
    public static List<String> getEffectDataStatus() {
        return Lists.newArrayList(HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus());
    }

    /**
     * 获取已生效的数据状态
     * @return
     */
    public static String getEffectedDataStatus() {
        return HisModelDataStatusEnum.EFFECTING.getStatus();
    }

    /**
     * 获取所有状态
     *
     * @return
     */
    public static List<String> getAllDataStatus() {
        // Lists all four statuses. getAllDataStatusNoTemp drops TEMP, and getNotEffectedDataStatus
        // keeps only TEMP and DISCARDED.
        return Lists.newArrayList(HisModelDataStatusEnum.TEMP.getStatus(),
                HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(),
                HisModelDataStatusEnum.DISCARDED.getStatus());
    }

    /**
     * 获取非暂存状态
     *
     * @return
     */
    public static List<String> getAllDataStatusNoTemp() {
        return Lists.newArrayList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(),
                HisModelDataStatusEnum.DISCARDED.getStatus());
    }

    /**
     * 获取非生效的数据状态
     *
     * @return
     */
    public static List<String> getNotEffectedDataStatus() {
        return Lists.newArrayList(HisModelDataStatusEnum.TEMP.getStatus(), HisModelDataStatusEnum.DISCARDED.getStatus());
    }

    /**
     * 校验是否当前有效版本
     *
     * @param hisDy
     * @return
     */
    public static boolean isEffectingDy(DynamicObject hisDy) {
        // A null object counts as not effecting instead of throwing.
        if (hisDy == null) {
            return false;
        }

        // An object with a datastatus property whose value is empty returns false here. This check
        // runs before the stricter check below, which would otherwise throw.
        if (hisDy.containsProperty("datastatus") && HRStringUtils.isEmpty(hisDy.getString("datastatus"))) {
            return false;
        }

        // All three properties must exist. If any is missing, control falls through to the
        // exception at the end of the method.
        if (hisDy.containsProperty("bsed") && hisDy.containsProperty("bsled") && hisDy.containsProperty("datastatus")) {
            Date bsed = hisDy.getDate("bsed");
            Date bsled = hisDy.getDate("bsled");
            String status = hisDy.getString("datastatus");
            // A null date or a blank status throws instead of returning false. An empty status was
            // already answered above, so this mainly catches whitespace-only status values and
            // null dates.
            if (bsed == null || bsled == null || HRStringUtils.isBlank(status)) {
                LOG.warn("WTCCommonHisService.isEffectingDy ,bsed={},bsled = {},datastatus={}", bsed, bsled, status);
                throw new KDBizException(ResManager.loadKDString("历史模型对象缺少开始日期、结束日期或数据版本状态数据，无法判断是否属于当前版本。", "WTCCommonHisService_6", "wtc-wtbs-business", new Object[0]));
            }
            // All three dates are cut to the start of their day before comparison, so only the
            // calendar day matters, not the time.
            return HisModelDataStatusEnum.EFFECTING.getStatus().equals(status) &&
                    WTCDateUtils.betweenTimeEquals(WTCDateUtils.getDayStart(new Date()), WTCDateUtils.getDayStart(bsed), WTCDateUtils.getDayStart(bsled));

        }
        // Logs which of the three properties are present, to show why the object could not be
        // judged.
        LOG.warn("WTCCommonHisService.isEffectingDy ,bsed={},bsled = {},datastatus={}", hisDy.containsProperty("bsed"), hisDy.containsProperty("bsled"), hisDy.containsProperty("datastatus"));
        throw new KDBizException(ResManager.loadKDString("历史模型对象缺少开始日期、结束日期或数据版本状态属性，无法判断是否属于当前版本。", "WTCCommonHisService_5", "wtc-wtbs-business", new Object[0]));
    }
}
