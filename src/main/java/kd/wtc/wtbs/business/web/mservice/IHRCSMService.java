/*
 * The hrcs (HR common service) requests the wtc code makes: data rules, prompt texts, authorized
 * admin orgs and privacy signing. Written from what HRCSMServiceImpl implements.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;

public interface IHRCSMService {

    /** The user's data rule on an entity for a permission item, as a filter (null when none). */
    QFilter getDataRule(Long user, String permAppId, String permEntityId, String permItemId, Map<String, Object> customParam);

    /** The data rule of a base data property of an entity (propPath names the property). */
    QFilter getDataRuleForBdProp(Long userId, String permAppId, String permEntityId, String propPath, String permItemId,
                                 Map<String, Object> customParam);

    /** Which rows of the source filter the user's data rule lets through, by row id. */
    Map<Object, Boolean> matchDataRule(Long userId, String permAppId, String permEntityId, String permItemId,
                                       QFilter sourceFilter, Map<String, Object> customParam);

    List<String> queryPromptForString(String promptFormKey, String promptFieldKey, DynamicObject headModelId);

    Map<String, Map<String, Set<String>>> batchQueryPromptForString(Map<String, Set<String>> promptInfoMap,
                                                                   Map<String, DynamicObject> headModelIdMap);

    List<String> queryPromptContent(String promptFormKey, String promptFieldKey, DynamicObject headModelId);

    Map<String, Map<String, Set<String>>> batchQueryPromptContent(Map<String, Set<String>> promptInfoMap,
                                                                 Map<String, DynamicObject> headModelIdMap);

    /** The admin orgs the current user may see for an app, entity and permission item. */
    AuthorizedOrgResult getAuthorizedAdminOrgSet(String bizAppField, String permEntityId, String permItemId, String entityField);

    boolean isIgnoreEntityDataRule(String bizAppField, String permEntityId);

    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String bizAppId, String permEntityId,
                                                             String permItemId, String entityField);

    Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<String> dataSubjectIdList, Date execTime);

    DynamicObject[] getPrivacyRelation(String bizAppId, String dataSubjectIdType);

    Map<String, Object> getPrivacySigningList(Map<String, Object> queryParamMap);

    Map<String, Object> signPrivacy(List<Map<String, Object>> paramMapList);

    String getPromptContentById(Long promptId);
}
