/*
 * Forwards permission, prompt-text and privacy requests to remote services of the hrcs app and
 * casts each untyped result to the interface's return type. Most methods call
 * WTCServiceHelper.invokeHRMPService with their arguments as varargs. The two privacy-signing
 * methods call HRMServiceHelper directly and wrap their single argument in an Object array. Some
 * methods adjust arguments first: getAppId resolves the app id, a null custom-parameter map
 * becomes an empty map, and the organisation-set query supplies the current user. No state is kept
 * between calls.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * HR通用服务封装辅助类
 */
public class HRCSMServiceImpl implements IHRCSMService {

    @SdkDeprecated
    public static HRCSMServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(HRCSMServiceImpl.class);
    }

    /**
     * Passes permAppId and customParam through unchanged, unlike getDataRuleForBdProp and
     * matchDataRule, which resolve the app id and replace a null map.
     */
    @Override
    public QFilter getDataRule(Long user, String permAppId, String permEntityId, String permItemId, Map<String, Object> customParam) {
        return (QFilter) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                user, permAppId, permEntityId, permItemId, customParam);
    }

    @SdkDeprecated
    @Override
    public QFilter getDataRuleForBdProp(Long userId, String permAppId, String permEntityId, String propPath, String permItemId, Map<String, Object> customParam) {
        return (QFilter) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp",
                userId, getAppId(permAppId, permEntityId), permEntityId, propPath, permItemId, customParam == null ? Collections.emptyMap() : customParam);
    }

    @Override
    public Map<Object, Boolean> matchDataRule(Long userId, String permAppId, String permEntityId, String permItemId, QFilter sourceFilter, Map<String, Object> customParam) {
        // The remote method receives the single sourceFilter inside a one-element QFilter array.
        return (Map<Object, Boolean>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule",
                userId, getAppId(permAppId, permEntityId), permEntityId, permItemId, new QFilter[]{sourceFilter}, customParam == null ? Collections.emptyMap() : customParam);
    }

    /**
     * Returns the registered app id that the permission service receives. With an empty permAppId
     * it looks up the data entity type of permEntityId, takes that entity's app id and returns the
     * id of its app info. Otherwise it returns the app info id of permAppId itself. So a blank
     * permAppId makes the entity's owning app decide the result.
     */
    private String getAppId(String permAppId, String permEntityId) {
        if (HRStringUtils.isEmpty(permAppId)) {
            return AppMetadataCache.getAppInfo(EntityMetadataCache.getDataEntityType(permEntityId).getAppId()).getId();
        } else {
            return AppMetadataCache.getAppInfo(permAppId).getId();
        }
    }

    @Override
    public List<String> queryPromptForString(String promptFormKey, String promptFieldKey, DynamicObject headModelId) {
        return (List<String>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString",
                promptFormKey, promptFieldKey, headModelId);
    }

    /**
     * Sends both maps in one call to the same remote method name used for the single-field query;
     * the reply is cast to a map of maps of string sets without further checks.
     */
    @Override
    public Map<String, Map<String, Set<String>>> batchQueryPromptForString(Map<String, Set<String>> promptInfoMap, Map<String, DynamicObject> headModelIdMap) {
        return (Map<String, Map<String, Set<String>>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString",
                promptInfoMap, headModelIdMap);
    }

    @Override
    public List<String> queryPromptContent(String promptFormKey, String promptFieldKey, DynamicObject headModelId) {
        return (List<String>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptContent",
                promptFormKey, promptFieldKey, headModelId);
    }

    @Override
    public Map<String, Map<String, Set<String>>> batchQueryPromptContent(Map<String, Set<String>> promptInfoMap, Map<String, DynamicObject> headModelIdMap) {
        // Batch counterpart of queryPromptContent, sending both maps to the same remote method
        // name in one call.
        return (Map<String, Map<String, Set<String>>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptContent",
                promptInfoMap, headModelIdMap);
    }

    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgSet(String bizAppField, String permEntityId, String permItemId, String entityField) {
        // The user comes from the current request context, not from a parameter, so the result
        // applies to the user of the current request.
        long userId = RequestContext.get().getCurrUserId();
        return (AuthorizedOrgResult) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", userId, bizAppField, permEntityId, permItemId, entityField);
    }

    @Override
    public boolean isIgnoreEntityDataRule(String bizAppField, String permEntityId) {
        // The remote result is cast to Boolean and unboxed, so a null reply would throw a
        // NullPointerException.
        return (boolean) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "isIgnoreEntityDataRule", bizAppField, permEntityId);
    }

    @Override
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String bizAppId, String permEntityId, String permItemId, String entityField) {
        return (AuthorizedOrgResultWithSub) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsWithSub", userId, bizAppId, permEntityId, permItemId, entityField);
    }

    @Override
    public Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<String> dataSubjectIdList, Date execTime) {
        return (Object[]) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "setExecStatueCompletedBatch", bizAppId, dataSubjectIdType, dataSubjectIdList, execTime);
    }

    @Override
    public DynamicObject[] getPrivacyRelation(String bizAppId, String dataSubjectIdType) {
        return (DynamicObject[]) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "getPrivacyRelation", bizAppId, dataSubjectIdType);
    }

    @Override
    public Map<String, Object> getPrivacySigningList(Map<String, Object> queryParamMap) {
        // Calls HRMServiceHelper directly and passes the query map as a one-element Object array
        // of arguments.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "getPrivacySigningList", new Object[]{queryParamMap});
    }

    @Override
    public Map<String, Object> signPrivacy(List<Map<String, Object>> paramMapList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "signPrivacy", new Object[]{paramMapList});
    }

    @Override
    public String getPromptContentById(Long promptId) {
        // Fetches prompt text by its id through the remote getContent method.
        return (String) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "getContent", promptId);
    }
}
