/*
 * Provides HR-based permission helpers through one shared bean instance. It delegates org lookups,
 * stores a user's authorized admin-org result in a page cache for list F7 pages, and builds query
 * filters for F7 lookups from permission data rules. Building a filter runs in a fixed order: read
 * the switch parameter of the wtbd app, exempt super users, collect the entity's owning app and
 * publish apps, then OR together one filter per app. Every early exit returns an empty Optional,
 * so callers cannot tell which case applied.
 */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 封装基于HR的相关权限方法
 *
 *
 */
public class HRAuthService {

    private static final Log LOG = LogFactory.getLog(HRAuthService.class);
    /**
     * 考勤查询命中F7的权限控制开关参数
     */
    public static final String PARAM_RETRIEVAL_CONFIG_F7_AUTH_ENABLE = "retrievalConfigF7AuthEnable";
    /**
     * 规则条件F7的权限控制开关参数
     */
    public static final String PARAM_RULE_CONDITION_F7_AUTH_ENABLE = "ruleConditionF7AuthEnable";
    /**单例实现*/
    private static final HRAuthService INSTANCE = WTCAppContextHelper.getBean(HRAuthService.class);

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /**
     * 获取人员下权限组织ID
     *
     * @return {@link Long}
     */
    public long getUserHasPerOrgId(String entityName, String appId) {
        // Pure delegation; the result comes entirely from WTCBizDataPermissionServiceImpl for the
        // given entity and app.
        return WTCBizDataPermissionServiceImpl.getInstance().getUserHasPerOrgId(entityName,appId);
    }

    public void genPermOrgResultWithSubCache(ListShowParameter listParameter, boolean isCheckIgnoreConfig, PageCache cache) {
        // The custom parameter customHREntityNumber overrides the list's bill form id as the
        // permission entity, and the chosen id is then normalised through getDataEntityNumber
        // before it is sent to hrcs.
        String permEntityId = (String)listParameter.getCustomParam("customHREntityNumber");
        if(HRStringUtils.isEmpty(permEntityId)) {
            permEntityId = listParameter.getBillFormId();
        }

        String permItemId = (String)listParameter.getCustomParam("customHRPermItemId");
        String permProKey = (String)listParameter.getCustomParam("custom_parent_f7_prop");
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        String appId = listParameter.getAppId();
        // When the ignore check is requested and hrcs reports that the entity ignores data rules,
        // an all-org result is serialised under "perm_org_result" and the method returns without
        // asking for authorized orgs.
        if (isCheckIgnoreConfig) {
            boolean isIgnoreDataRule = (Boolean)HRMServiceHelper.invokeHRMPService("hrcs",
                    "IHRCSBizDataPermissionService", "isIgnoreEntityDataRule", new Object[]{appId, permEntityId});
            if (isIgnoreDataRule) {
                AuthorizedOrgResultWithSub permResult = AuthorizedOrgResultWithSub.allOrg();
                cache.put("perm_org_result", SerializationUtils.toJsonString(permResult));
                return;
            }
        }

        // The current user, app, entity, permission item and parent F7 property key are passed to
        // hrcs in this order, and the serialised result is stored under "perm_org_result_withsub".
        long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResultWithSub permResult =  (AuthorizedOrgResultWithSub)HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsWithSub",
                new Object[]{userId, appId, permEntityId, permItemId, permProKey});
        cache.put("perm_org_result_withsub", SerializationUtils.toJsonString(permResult));
    }

    /**
     * 获取查询F7查询的权限过滤条件
     *
     * @param entityNumber
     * @return
     * @see PermissionServiceHelper#getDataRule(long, String, String, String)
     */
    public Optional<QFilter> getF7PermQFilterByDataRule(String entityNumber) {
        // Uses the retrieval-config switch; rule-condition callers pass
        // PARAM_RULE_CONDITION_F7_AUTH_ENABLE to the two-argument form instead.
        return getF7PermQFilterByDataRule(entityNumber, PARAM_RETRIEVAL_CONFIG_F7_AUTH_ENABLE);
    }


    /**
     * 获取查询F7查询的权限过滤条件
     * @param entityNumber 业务对象编码
     * @return 过滤条件
     */
    public Optional<QFilter> getF7PermQFilterByDataRule(String entityNumber, String customParamKey) {
        // 1.判断是否需要开启权限控制
       if (!needF7Auth(customParamKey)) {
           // Switch off means no permission filter at all.
           return Optional.empty();
       }

       // 2.检查当前用户是否为超级管理员，若则直接返回
       long userId = RequestContext.get().getCurrUserId();
       // Super users skip the per-app checks and also get an empty Optional.
       boolean isSuperUser = PermissionServiceHelper.isSuperUser(userId);
       if(isSuperUser) {
           return Optional.empty();
       }

       // 3.判断业务实体是否基础资料、是否为共享时走相应策略，获取所有应用编码
        List<String> checkedAppIds = getAllCheckedAppIds(entityNumber);
        // The list is empty only when entity metadata could not be loaded, so that case also
        // yields no filter.
        if(WTCCollections.isEmpty(checkedAppIds)) {
            return Optional.empty();
        }

        // 4.通用检查权限方案，并封装查询权限的过滤数据，若存在多个则合并后返回
        QFilter dataFilter = null;
        // Example with apps [A, B]: A lacks view permission and gives "1 != 1", B has data rule R,
        // so the result is (1 != 1) OR R and matches what R matches; if any app returns no rule,
        // its "1 = 1" makes the whole OR match every row.
        for (String checkAppId : checkedAppIds) {
            boolean hasQueryPerm = PermissionServiceHelper.hasViewPermission(userId, checkAppId, entityNumber);
            QFilter curDataFilter;
            if(!hasQueryPerm) {
                // 无“查询”权，则查询条件一定不满足
                curDataFilter = new QFilter("1", "!=", 1);
            } else {
                // 有“查询”权，则获取查询的数据规则
                // 查询获取F7数据规则
                curDataFilter = PermissionServiceHelper.getDataRule(userId, checkAppId, entityNumber, "47150e89000000ac");
            }

            if(null == curDataFilter) {
                // 没有获取数据规则，则查询条件一定满足
                curDataFilter = new QFilter("1", "=", 1);
            }

            // 查询条件OR合并
            dataFilter = null == dataFilter ? curDataFilter : dataFilter.or(curDataFilter);
        }

        if(LOG.isDebugEnabled()) {
            LOG.debug("getPermQFilterByDataRule: entityNumber={}, appid={}, dataFilter={}", entityNumber, checkedAppIds, dataFilter);
        }
        // Because the app list was non-empty, the loop ran at least once, so the filter is set by
        // this point.
        return Optional.ofNullable(dataFilter);
    }

    /**
     * 查询命中F7是否需要权限控制
     *
     * @param customParamKey 自定义参数Key
     * @return false-不做权限控制、true-做权限控制
     */
    private boolean needF7Auth(String customParamKey) {
        // 1.读取考勤开关参数，判断是否需要做查询F7的权限控制
        AppCustomParam param = new AppCustomParam();
        // 硬编码写wtbd时，应与自定义参数中存储的appnumber一致。
        param.setAppId(AppMetadataCache.getAppInfo("wtbd").getId());
        param.setSearchKeySet(Sets.newHashSet(customParamKey));
        Map<String, String> paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(param);

        // Only the exact string "true" enables the check; a null map or a missing key returns
        // false, so permission control is off unless the parameter is set.
        return paramMap != null && HRStringUtils.equals("true", paramMap.get(customParamKey));
    }

    /**
     * 所有需要适配查询权限的应用编码
     *
     * @param entityNumber 实体编码
     * @return 应用编码
     */
    private List<String> getAllCheckedAppIds(String entityNumber) {
        MainEntityType mainEntityType = getDataEntityType(entityNumber);
        if(null == mainEntityType) {
            return Collections.emptyList();
        }
        List<String> checkedAppIds = new ArrayList<>(10);
        // The owning app goes first and publish apps are appended without removing duplicates, so
        // an app may be checked twice; ORing an identical filter leaves the result unchanged.
        checkedAppIds.add(mainEntityType.getAppId());
        PermissionControlType permissionControlType = EntityMetadataCache.getPermissionControlType(entityNumber);
        if (null != permissionControlType && WTCCollections.isNotEmpty(permissionControlType.getPublishApps())) {
            checkedAppIds.addAll(permissionControlType.getPublishApps());
        }

        return checkedAppIds;
    }

    /**
     * 获取数据实体元数据
     * @param number 实体编码
     * @return 元数据
     */
    private MainEntityType getDataEntityType(String number) {
        // Any exception while loading metadata becomes null, which leads getAllCheckedAppIds to
        // return an empty list and the F7 filter to be skipped.
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (Exception e) {
            return null;
        }
    }
}
