/*
 * Works out which organizations a user may act on for an app, an entity and a permission item. It
 * also narrows that set against the organizations of an org structure view. Most entry points
 * delegate to PermissionServiceHelper and then reshape its HasPermOrgResult into one of three
 * forms: a query filter, a single default org id, or a pair of an all-orgs flag and an org id
 * list. The pair path runs in three steps: getHasPermOrgResult resolves permission, optionally
 * intersecting a custom item with the item "47150e89000000ac"; the org list of the view found by
 * type "26" is loaded; takeOrgIntersection merges the two.
 */
package kd.wtc.wtbs.business.auth;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public class WTCBizDataPermissionServiceImpl implements IWTCBizDataPermissionService {

    private static final Log LOG = LogFactory.getLog(WTCBizDataPermissionServiceImpl.class);

    /**
     * Resolved once at class load from the application bean container, so getInstance hands back
     * that container-managed bean.
     */
    private static final WTCBizDataPermissionServiceImpl INSTANCE = WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);

    @SdkDeprecated
    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    @SdkDeprecated
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        // Defaults the permission item to the fixed id "47150e89000000ac", the same item the other
        // methods fall back to.
        return this.getAllPermOrgs(appId, entityNum, "47150e89000000ac");
    }

    @Override
    @SdkDeprecated
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNum, String permItemId) {
        // The user always comes from the request context, so this overload only answers for the
        // caller of the current request.
        Long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
    }

    @Override
    public QFilter getAllPermOrgsWithOrgKey(String appNumber, String entityNumber, String orgKey) {
        // Converts the app number into its id, since the permission lookup is keyed by app id.
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        QFilter orgFilter = null;
        HasPermOrgResult allPermOrg = this.getAllPermOrgs(appId, entityNumber);
        // Null comes back both when the user holds every org and when the permitted list is empty,
        // so in either case the caller gets no org condition. Example: orgs [101, 102] without the
        // all-org flag yield orgKey in (101, 102).
        if (allPermOrg != null && !allPermOrg.hasAllOrgPerm() && !allPermOrg.getHasPermOrgs().isEmpty()) {
            orgFilter = new QFilter(orgKey, "in", allPermOrg.getHasPermOrgs());
        }
        return orgFilter;
    }

    /**
     * 获取用户有权限的组织
     *
     * @param userId         用户Id
     * @param appId          应用id
     * @param entityNum      实体的编码
     * @param permissionItem 权限项标识
     */
    @Override
    public HasPermOrgResult getAllPermOrg(long userId, String appId, String entityNum, String permissionItem) {
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permissionItem);
    }

    /**
     * @param appId      应用
     * @param entityId   实体
     * @param permKey    权限编码
     * @param permItemId 权限项
     */
    @Override
    public List<Long> getPermAdminOrgIds(String appId, String entityId, String permKey, String permItemId, boolean isEnabled) {
        AuthorizedOrgResult authorizedOrgResult = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet(appId, entityId, permItemId, permKey);
        // The permitted org list of the authorization result is returned as is; isEnabled plays no
        // part in the lookup.
        return authorizedOrgResult.getHasPermOrgs();
    }

    @Override
    public long getUserHasPerOrgId(String entityName, String appId) {
        // 默认选中当前用户的所在组织
        long userOrgID = RequestContext.get().getOrgId();
        // 获取人力组织视图下的所有组织
        List<Long> allOrgList = OrgUnitServiceHelper.getAllOrgByViewId(26L, false);
        // The log records the entity, the view's org count and the user's org.
        LOG.info("getUserHasPerOrgId_{}_{}, userOrgID={}", entityName, allOrgList.size(), userOrgID);
        // An empty view yields 0, which callers receive as "no org".
        if (WTCCollections.isEmpty(allOrgList)) {
            return 0L;
        }
        // Permission is checked for the current user under view "26"; the appId argument is looked
        // up as an app number and converted to its id.
        HasPermOrgResult hasOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "26",
                AppMetadataCache.getAppInfo(appId).getId(), entityName, "47150e89000000ac");
        Set<Long> allOrg = Sets.newHashSet(allOrgList);
        // The user's own org is chosen only if it lies in the view and is permitted, either by the
        // all-org flag or by being in the permitted list. Example: user org 5, view {3,5,9},
        // permitted [9,5] returns 5.
        boolean hasUserCurOrg = allOrg.contains(userOrgID) && hasOrg.hasAllOrgPerm()
                || (allOrg.contains(userOrgID) && WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs()) && hasOrg.getHasPermOrgs().contains(userOrgID));
        if (hasUserCurOrg) {
            return userOrgID;
        }
        // Otherwise the smallest id wins: taken from the whole view when all orgs are permitted,
        // else from the permitted list, which is not checked against the view; 0 when nothing is
        // permitted. Example: view {3,5,9}, permitted [9,7], user org 4 returns 7.
        if (hasOrg.hasAllOrgPerm()) {
            return allOrg.stream().min(Long::compareTo).orElse(0L);
        } else if (WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs())) {
            return hasOrg.getHasPermOrgs().stream().min(Long::compare).orElse(0L);
        } else {
            return 0L;
        }
    }

    /**
     * 获取人力组织视图和用户有权限的组织的交集
     *
     * @param permissionItem 权限项标识
     */
    @Override
    public Pair<Boolean, List<Long>> getAllPermOrg(String appNumber, String pageNumber, String permissionItem) {
        return getIntHROrgStrucViewAndUserPermOrg(appNumber, pageNumber, permissionItem);
    }

    /**
     * 查看用户具有权限的的人力组织视图范围
     *
     * @param permissionItem 权限项标识
     */
    private Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appNumber, String pageNumber, String permissionItem) {
        LOG.info("appNumber:{},pageNumber:{},permissionItem:{}", appNumber, pageNumber, permissionItem);
        // Permission and view orgs are fetched independently; only takeOrgIntersection combines
        // them.
        HasPermOrgResult hasPermOrgResult = getHasPermOrgResult(appNumber, pageNumber, permissionItem);
        //查询默认人力组织视图下的组织
        List<Long> orgList = queryHRStructureOrgByAppID();
        // 求交集
        return takeOrgIntersection(hasPermOrgResult, orgList);
    }

    /**
     * 获取有权限的组织与组织视图中有权限的组织交集
     */
    private Pair<Boolean, List<Long>> takeOrgIntersection(HasPermOrgResult hasPermOrgResult, List<Long> orgList) {
        // Starts as (true, whole view list), so a user with all-org permission gets every view org
        // unchanged.
        MutablePair<Boolean, List<Long>> pair = new MutablePair<>(Boolean.TRUE, orgList);

        if (!hasPermOrgResult.hasAllOrgPerm()) {
            // Keeps view order and keeps only ids in the permitted list; the flag turns false even
            // when nothing is removed. Example: view [1,2,3], permitted [3,1,8] gives (false,
            // [1,3]).
            List<Long> result = orgList.stream().filter(item -> hasPermOrgResult.getHasPermOrgs().contains(item)).
                    collect(Collectors.toList());
            pair.setLeft(false);
            pair.setRight(result);
        }
        // The pair is serialized to JSON only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("HRStructureTreeOrgHelper.takeOrgIntersection.Pair : {}", WTCSerializationUtils.toJsonString(pair));
        }
        return pair;
    }

    /**
     * 获取人力组织视图所有组织ID及下级组织ID
     */
    private List<Long> queryHRStructureOrgByAppID() {
        return queryDefaultHRStructureOrg();
    }

    /**
     * 查询默认的人力组织视图所有组织ID及下级组织ID
     */
    private List<Long> queryDefaultHRStructureOrg() {
        DynamicObject dynamicObject = queryDefaultHRStructureDynamicObject();
        // The scheme row's id is used as the view id whose orgs are loaded.
        return queryHRStructureOrg(dynamicObject.getLong("id"));
    }

    /**
     * 根据视图ID，获取组织视图所有组织ID及下级组织ID
     */
    private List<Long> queryHRStructureOrg(long viewId) {
        return OrgUnitServiceHelper.getAllOrgByViewId(viewId, false);
    }

    /**
     * 查询默认的人力组织视图
     */
    private DynamicObject queryDefaultHRStructureDynamicObject() {
        long defaultHRViewSchemaID = getDefaultHRViewSchemaID();
        // 查询组织视图方案DynamicObject
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_org_viewschema");
        // The whole scheme row is loaded, but only its id is read afterwards.
        return hrBaseServiceHelper.queryOne(defaultHRViewSchemaID);
    }

    /**
     * 获取默认的人力组织视图ID
     */
    private long getDefaultHRViewSchemaID() {
        return OrgUnitServiceHelper.getViewIdByType("26");
    }

    /**
     * 根据应用和权限项标识获取当前用户有权限的组织
     * 如该功能点配置了自定义权限项，同时配置了查询权限，那么权限范围是 ：自定义 and 查询权限
     */
    private HasPermOrgResult getHasPermOrgResult(String appNumber, String pageNumber, String permissionItem) {
        LOG.info("appNumber:{},pageNumber:{},permissionItem:{}", appNumber, pageNumber, permissionItem);
        HasPermOrgResult permIntersectionResult;
        long userId = RequestContext.get().getCurrUserId();
        String appId = getAppIdByAppNumber(appNumber);
        String entityNum = getEntityNumber(pageNumber);
        // A null item or the default item takes a single lookup; any other item is checked against
        // the items registered on the entity.
        if (permissionItem == null || HRStringUtils.equals(permissionItem, "47150e89000000ac")) {
            permIntersectionResult = getAllPermOrg(userId, appId, entityNum, "47150e89000000ac");
        } else {
            // 查询页面在BOS注册的所有权限项
            Set<String> entityPermSetByNumber = getEntityPermSetByNumber(entityNum);
            // 获取有权限的组织
            HasPermOrgResult allPermOrg = getAllPermOrg(userId, appId, entityNum, permissionItem);
            // 配置了查询权限时，取与查询权限的交集
            if (entityPermSetByNumber.contains("47150e89000000ac")) {
                // This second lookup happens only when the entity registers the default item, so
                // both scopes must apply.
                HasPermOrgResult viewPerm = getAllPermOrg(userId, appId, entityNum, "47150e89000000ac");
                // The intersection keeps the custom item's order, and the all-org flag is set only
                // when both results hold it; a side holding all orgs leaves the other side's list.
                // Example: custom [1,2,4], default [2,4,6] gives [2,4].
                List<Long> hasPermOrgs = viewPerm.hasAllOrgPerm() ? allPermOrg.getHasPermOrgs()
                        : allPermOrg.hasAllOrgPerm() ? viewPerm.getHasPermOrgs()
                        : allPermOrg.getHasPermOrgs().stream().filter(org -> viewPerm.getHasPermOrgs().contains(org)).collect(Collectors.toList());
                permIntersectionResult = new HasPermOrgResultImpl(viewPerm.hasAllOrgPerm() && allPermOrg.hasAllOrgPerm(), hasPermOrgs);
            } else {
                // Entities without the default item registered use the custom item result as is.
                permIntersectionResult = allPermOrg;
            }
        }
        return permIntersectionResult;
    }

    /**
     * 根据应用编码获取应用id
     */
    private String getAppIdByAppNumber(String appNumber) {
        return AppMetadataCache.getAppInfo(appNumber).getId();
    }

    /**
     * 根据页面编码获取实体编码
     */
    private String getEntityNumber(String pageNumber) {
        // The form's entity type id is then used as the entity number in every permission lookup.
        return FormMetadataCache.getFormConfig(pageNumber).getEntityTypeId();
    }

    /**
     * 根据实体编码获取当前实体所有的权限项
     */
    private Set<String> getEntityPermSetByNumber(String pageNumber) {
        return EntityMetadataCache.getPermissionItems(pageNumber);
    }


    /**
     * 获取下级管理组织id
     *
     * @param adminOrgList 管理组织id
     */
    @Override
    public List<Long> getSubAdminOrg(List<Long> adminOrgList) {
        // Sub-orgs are resolved as of the current date.
        List<Map<String, Object>> adminOrgAllSubList = WTCOrgQuerySupport.getInstance().batchGetAllSubOrg(adminOrgList, new Date());
        // Each returned map's orgId entry is cast to Long.
        List<Long> subOrgIdList = adminOrgAllSubList.stream().map(item -> (Long) item.get("orgId")).collect(Collectors.toList());
        // The input ids are appended after their sub-orgs, with no deduplication here. Example:
        // input [10] with subs 11 and 12 gives [11, 12, 10].
        subOrgIdList.addAll(adminOrgList);
        return subOrgIdList;
    }
}
