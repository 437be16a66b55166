package kd.wtc.wtbs.business.license;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ListUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class CertService {

    /**
     * Caps how many per-employee lines getFailureMsg gathers before it abbreviates. It is also
     * subtracted from MAX_ERRORMSGLENGTH to size the truncation cut, e.g. 300 - 5 = 295
     * characters.
     */
    private static int MAX_ERRORMSGNUM = 5;
    private static int MAX_ERRORMSGLENGTH = 300;
    /**
     * These keys are shared by every package* method and by the readers of their maps: FORBIDDEN
     * sits in the result map, while SHOW_MESSAGE_TYPE and SHOW_MESSAGE sit inside its "msg" map.
     */
    public static String FORBIDDEN = "isforbidden";
    public static String SHOW_MESSAGE_TYPE = "showMessageType";
    public static String SHOW_MESSAGE = "showMessage";
    private static final Log LOG = LogFactory.getLog(CertService.class);

    /**
     * employeeIds must be non-null because its size is logged first. Only the converted values
     * (unique ids) go on to certControl, and the list keeps any repeated values.
     */
    public static Map<String, Object> certControlOfAttPerson(String appNumber, String formNumber, Set<Long> employeeIds,
                                                             CertControlType type) {
        LOG.info("CertService.certControlOfAttPerson.param:{},{},{},{}", appNumber, formNumber, employeeIds.size(), type);
        Map<Long, Long> attId2uniqueId = WTCCertCommonHelper.convertPersonId(employeeIds);
        return certControl(appNumber, formNumber, Lists.newArrayList(attId2uniqueId.values()), type);
    }

    public static Map<String, Object> certControl(String appNumber, String formNumber, List<Long> uniqueIds,
                                                    CertControlType type){
        // The app number must resolve to app info. The group, forgery and count helpers all take
        // the app id, not the number.
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        LOG.info("CertService.certControlOfAttPerson.param:{},{},{},{}", appId, formNumber, uniqueIds.size(), type);
        //根据 appId 和 bizObejctId 查 group
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formNumber);

        //验证是否伪造
        Set<Long> hasCertPid = WTCCertCommonHelper.checkForged(appId, formNumber, uniqueIds, groupId);

        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);

        // Release is handled before any count check, so it runs even when the count is exceeded.
        // The returned map is empty, with no "result" or "msg" keys.
        if(CertControlType.VALIDATORANDRELEASE == type){
            WTCCertCommonHelper.deleteCertDetail(groupId, Lists.newArrayList(hasCertPid));
            return resultMap;
        }
        // This count check covers the whole app and form. A FORBIDDEN infoType here blocks every
        // id, whatever the type.
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formNumber);

        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            packageCertCountErrorInfo(uniqueIds, map, resultMap);
            if (LOG.isDebugEnabled())
                LOG.debug("CertService.certControlCheck.resultMap:{}", JSON.toJSONString(resultMap));
            return resultMap;
        }
        switch (type) {
            // 验证和申请
            case VALIDATORANDAPPLYCHECK:
                // If every id is already licensed (e.g. 3 of 3), the OK result is built. Otherwise
                // only the ids lacking a cert are checked against the group's free count, and
                // nothing is allocated.
                if (hasCertPid.size() == uniqueIds.size()) {
                    packageCertInfo(map, resultMap);
                } else {
                    packageCertApplyInfo(uniqueIds, resultMap, groupId, hasCertPid);
                }
                break;
            // 验证和分配
            case VALIDATORANDAPPLIED:
                // This is the allocation path. Ids lacking a cert get details created without a
                // further per-group count check.
                packageCertAppliedInfo(appId, formNumber, resultMap, uniqueIds, groupId, hasCertPid);
                break;
            // 验证
            default:
                // Plain validation: any id without a cert fails the whole call and is listed in
                // "datas".
                if (hasCertPid.size() == uniqueIds.size()) {
                    packageCertInfo(map, resultMap);
                } else {
                    packageCertValFailInfo(uniqueIds, map, resultMap, hasCertPid);
                }
                break;
        }
        if (LOG.isDebugEnabled())
            LOG.debug("CertService.certControlCheck.resultMap:{}", JSON.toJSONString(resultMap));
        return resultMap;

    }

    /**
     * Allocates certs to the ids in uniqueIds that are not in hasCertPid. It raises the used count
     * by their number, creates detail records for them, and always reports success with empty
     * "datas". Example: 10 ids with 7 already held raises the count by 3 and creates 3 details.
     */
    public static Map<String, Object> packageCertAppliedInfo(String appId, String formId, Map<String, Object> resultMap,
                                                             List<Long> uniqueIds, String groupId, Set<Long> hasCertPid) {
        List collection = ListUtils.removeAll(uniqueIds, hasCertPid);
        List<Long> leftPidForApply = Lists.newArrayList(collection);
        Map<String, String> map = HRCertCommonHelper.updateUsedCertCount(appId, formId, collection.size());
        WTCCertCommonHelper.generateCertDetail(groupId, leftPidForApply, true);
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("datas", Collections.emptyList());
        // The map is stored before SHOW_MESSAGE_TYPE is added. Because it is the same instance,
        // readers of "msg" still see that key.
        resultMap.put("msg", map);
        map.put(SHOW_MESSAGE_TYPE, WTCCertCommonHelper.calcShowMessageTypeWithInfoType(map.get("infoType")));
        resultMap.put(FORBIDDEN, Boolean.FALSE);
        return resultMap;
    }

    /**
     * Checks, without allocating, whether the group has room for the ids lacking a cert. "result"
     * is the negation of forbidden, and "datas" lists those ids in either case.
     */
    public static Map<String, Object> packageCertApplyInfo(List<Long> uniqueIds, Map<String, Object> resultMap, String groupId, Set<Long> hasCertPid){
        List collection = ListUtils.removeAll(uniqueIds, hasCertPid);
        Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId, collection.size());
        boolean forbidden = StringUtils.equals(checkCountMap.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        resultMap.put("result", !forbidden);
        resultMap.put("datas", collection);
        resultMap.put("msg", checkCountMap);
        checkCountMap.put(SHOW_MESSAGE_TYPE, WTCCertCommonHelper.calcShowMessageTypeWithInfoType(checkCountMap.get("infoType")));
        resultMap.put(FORBIDDEN, forbidden);
        return resultMap;
    }

    /**
     * Builds the failure result: the ids lacking a cert go into "datas" and the caller's map is
     * changed to error type "1". "messageOfCertList" holds a template whose %1$s getFailureMsg
     * fills with each employee number.
     */
    public static Map<String, Object> packageCertValFailInfo(List<Long> uniqueIds, Map<String, String> map, Map<String, Object> resultMap, Set<Long> hasCertPid){
        List collection = ListUtils.removeAll(uniqueIds, hasCertPid);
        resultMap.put("result", Boolean.FALSE);
        resultMap.put("datas", collection);
        // 验证失败都为错误信息
        map.put(SHOW_MESSAGE_TYPE, "1");
        resultMap.put("messageOfCertList", ResManager.loadKDString("员工（%1$s）无有效许可，无法计算，请联系系统管理员确认许可信息。", "WTCCertCommonHelper_3",
                "wtc-wtbs-business", new Object[0]));
        map.put(SHOW_MESSAGE, "true");
        resultMap.put("msg", map);
        resultMap.put(FORBIDDEN, Boolean.TRUE);
        return resultMap;
    }

    /**
     * Success result. It changes the passed msg map by adding SHOW_MESSAGE_TYPE, computed from
     * that map's infoType.
     */
    public static Map<String, Object> packageCertInfo(Map<String, String> map, Map<String, Object> resultMap){
        // OK 的场景
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("datas", Collections.emptyList());
        map.put(SHOW_MESSAGE_TYPE, WTCCertCommonHelper.calcShowMessageTypeWithInfoType(map.get("infoType")));
        resultMap.put("msg", map);
        resultMap.put(FORBIDDEN, Boolean.FALSE);
        return resultMap;
    }

    /**
     * Count-exceeded result: every passed id goes into "datas" and the message type is forced to
     * "1". When called from certControl these are unique ids, whatever the parameter name says.
     */
    public static Map<String, Object> packageCertCountErrorInfo(List<Long> attPersonIds, Map<String, String> map, Map<String, Object> resultMap){
        resultMap.put("result", Boolean.FALSE);
        resultMap.put("datas", attPersonIds);
        resultMap.put("msg", map);
        // 验证失败都为错误信息
        map.put(SHOW_MESSAGE_TYPE, "1");
        resultMap.put(FORBIDDEN, Boolean.TRUE);
        return resultMap;
    }

    /**
     * Queries attendance files whose employee's global person is in globalPersonIds, across all
     * versions rather than only the current one. An empty properties string leaves the query's own
     * field list in place.
     */
    public static List<DynamicObject> getAttFileQueryRes(Set<Long> globalPersonIds, String properties) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setBeCurrent(Boolean.FALSE);
        if (HRStringUtils.isNotEmpty(properties)) {
            queryParam.setProperties(properties);
        }

        queryParam.andQFilter(new QFilter("employee.globalperson","in", globalPersonIds));
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // Keeps only files whose date range reaches the start of today, with no end bound passed.
        return AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attFiles, WTCDateUtils.getDayBegin(), null);
    }

    /**
     * Change-check for the employee field. A new value that is not a DynamicObject, or has id 0,
     * returns false with no cert check and no prompt.
     */
    public static boolean checkEfftive(ChangeData changeData, IFormView formView, IDataModel dataModel) {

        boolean check = true;
        Object newValue = changeData.getNewValue();
        long employeeId = 0L;
        if (newValue instanceof DynamicObject) {
            employeeId = ((DynamicObject)newValue).getLong("id");
        }
        if (employeeId == 0L) {
            return false;
        }
        // Runs an apply-check for this one employee against the fixed "wtp"/"wtp_attfilebase"
        // pair.
        Map checkMap = certControlOfAttPerson("wtp", "wtp_attfilebase", Collections.singleton(employeeId), CertControlType.VALIDATORANDAPPLYCHECK);

        Map<String, String> msgMap = (Map) checkMap.get("msg");
        if (Boolean.TRUE.equals(checkMap.get(FORBIDDEN))) {
            formView.showForm(HRCertCommonHelper.getFormShowParameter(msgMap.get("infoType"), null, msgMap.get("message")));
            // When forbidden, the prompt is shown and the selection is cleared so the field does
            // not keep an unlicensed employee.
            dataModel.setValue("employee", null);
            check = false;
        } else if (HRStringUtils.equals(msgMap.get(SHOW_MESSAGE), Boolean.TRUE.toString())) {
            formView.showForm(HRCertCommonHelper.getFormShowParameter(msgMap.get("infoType"), null, msgMap.get("message")));
        }
        return check;
    }

    /**
     * 根据入模人员数据（个人信息）进行许可下发判断
     * @param attfiles 入模数据
     * @return 有效与失效的人员id
     */
    public static Map<String, List<Long>> getCertIdMap(List<DynamicObject> attfiles){
        // Every employee id is collected before the date filter, so ids whose files all fall
        // outside the range are still reported as disabled. Example: files for employees 1, 2 and
        // 3, where 3's only file ended yesterday. Filtering leaves 1 (effective) and 2 (disabled);
        // removing effect ids leaves {2, 3}, which is appended to [2], giving disabled [2, 2, 3].
        Set<Long> attpersonIds = attfiles.stream().map(dyn -> dyn.getLong("employee.id")).collect(Collectors.toSet());
        attfiles = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attfiles, WTCDateUtils.getDayBegin(), null);
        Map<String, List<Long>> certCheckIdMap = getCertCheckIdMap(attfiles);
        List<Long> effectIds = certCheckIdMap.get("effectIds");
        attpersonIds.removeAll(effectIds);
        List<Long> disableIds = certCheckIdMap.get("disabledIds");
        disableIds.addAll(attpersonIds);
        return certCheckIdMap;
    }

    /**
     * 根据入模人员数据（个人信息）进行许可下发判断
     * @param personIds 人员id
     * @param checkAuth 是否需要查看权限
     * @return 有效与失效的人员id
     */
     public static Map<String, List<Long>> getIdsMapByPersonIds(Set<Long> personIds, boolean checkAuth) {
        // Loads all versions of the attendance files for the given employee ids. It adds
        // employee.id and usablestatus to the base fields because getCertCheckIdMap reads them;
        // checkAuth switches permission filtering.
        AttFileQueryParam queryParamOfPerson = new AttFileQueryParam(false);
        queryParamOfPerson.setProperties(AttFileQueryParam.baseProperties + ",employee.id,"+"usablestatus");
        queryParamOfPerson.setEmployeeSetIds(personIds);
        queryParamOfPerson.setBeCurrent(Boolean.FALSE);
        queryParamOfPerson.setAuthCheck(checkAuth);
        List<DynamicObject> allAttFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParamOfPerson);
        return getCertIdMap(allAttFiles);
    }

    public static Map<String, List<Long>> getCertCheckIdMap(List<DynamicObject> allAttFiles){
        // Groups the files by employee id, so each employee is judged on all of its files
        // together.
        Map<Long, List<DynamicObject>> id2Attfiles = allAttFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
        List<Long> disabledIds = Lists.newArrayList();
        List<Long> effectIds = Lists.newArrayList();
        id2Attfiles.forEach((id, values) -> {
            // An employee is effective if at least one file has atttag.attendstatus "1" and
            // usablestatus "0"; otherwise it is disabled. Each employee lands in exactly one list,
            // both lists are mutable for callers, and empty input yields two empty lists.
            List<DynamicObject> ids = values.stream().filter(dyn -> HRStringUtils.equals(dyn.getString("atttag.attendstatus"), "1") && HRStringUtils.equals("0", dyn.getString("usablestatus"))).collect(Collectors.toList());
            if (ids.size() > 0) {
                effectIds.add(id);
            } else {
                disabledIds.add(id);
            }
        });
        Map<String, List<Long>> idMap = new HashMap<>(2);
        idMap.put("effectIds", effectIds);
        idMap.put("disabledIds", disabledIds);
        return idMap;
    }

     /**
      * Batch check for the fixed app id and "wtte_evaluationlog". If the count is forbidden, every
      * personId fails at once. Otherwise effective employees are checked without adding certs and
      * any ids in "datas" are removed from them. Disabled employees only get the forgery check,
      * and when onlyHasCert is false they are added to successIds.
      */
     public static Map<String, Object> checkCertByPersonIds(Set<Long> personIds, boolean checkAuth, boolean onlyHasCert){
        Map<String, Object> res = new HashMap<>(4);
        String appId = "1C8H4/N38LCY";
        String bizOjId = "wtte_evaluationlog";
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, bizOjId);

        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            res.put("result", Boolean.FALSE);
            res.put("failureIds", personIds);
            res.put("msg", map);
            return res;
        }
        Map<String, List<Long>> idsMapByPersonIds = getIdsMapByPersonIds(personIds, checkAuth);
        List<Long> effectIds = idsMapByPersonIds.get("effectIds");
        List<Long> disabledIds = idsMapByPersonIds.get("disabledIds");

        Map<String, Object> checkMap = WTCCertCommonHelper.certCheckNoAddByAttPerson(appId, bizOjId, effectIds);
        Map<String, String> msg = (Map)checkMap.get("msg");
        res.put("msg", msg);
        res.put("result", Boolean.TRUE);
        if (Boolean.TRUE.equals(checkMap.get(FORBIDDEN))) {
            res.put("result", Boolean.FALSE);
            List<Long> ids = (List<Long>) checkMap.get("datas");
            // This mutates the effectIds list taken from idsMapByPersonIds, so successIds below
            // excludes the blocked ids.
            effectIds.removeAll(ids);
        }
        // 对非许可中的数据进行伪造检查
        WTCCertCommonHelper.certFakeCheckByAttPerson(appId, bizOjId, disabledIds);
        if (!onlyHasCert){
            // 不只处理许可中的数据
            effectIds.addAll(disabledIds);
        }
        res.put("successIds", effectIds);
        res.put("failureIds", checkMap.get("datas"));
        return res;
    }

    /**
     * Looks up empnumber for the "datas" ids and formats the messageOfCertList template once per
     * employee found; ids missing from the lookup produce no line. The size check runs before each
     * add, so at most six lines are gathered.
     */
    public static String getFailureMsg(Map<String, Object> checkMap){
        List<Long> ids = (List<Long>) checkMap.get("datas");
        Map<Long, DynamicObject> employeeByIds = WTCEmployeeQuerySupport.queryEmployeeByIds(new HashSet<>(ids), "id,empnumber");
        List<String> msgs = Lists.newArrayListWithCapacity(MAX_ERRORMSGNUM);
        for (Map.Entry<Long, DynamicObject> entry : employeeByIds.entrySet()) {
            DynamicObject value = entry.getValue();
            if (msgs.size() > MAX_ERRORMSGNUM) {
                break;
            }
            msgs.add(String.format(String.valueOf(checkMap.get("messageOfCertList")), value.getString("empnumber")));
        }
        // Lines are joined with CRLF. With more than five employees, text over 295 characters is
        // cut to 295 plus ".....", otherwise "\r\n..." is appended; e.g. 8 employees and 240
        // characters gives the text plus CRLF and "...". With five or fewer employees, text is cut
        // only beyond 300 characters.
        StringBuilder message = new StringBuilder(String.join("\r\n", msgs));
        if (employeeByIds.size() > MAX_ERRORMSGNUM) {
            if (message.length() > MAX_ERRORMSGLENGTH-MAX_ERRORMSGNUM) {
                return String.valueOf(message).substring(0, MAX_ERRORMSGLENGTH-MAX_ERRORMSGNUM) + ".....";
            } else {
                return message + "\r\n" + "...";
            }
        } else {
            if (message.length() > MAX_ERRORMSGLENGTH) {
                return String.valueOf(message).substring(0, MAX_ERRORMSGLENGTH-MAX_ERRORMSGNUM) + ".....";
            } else {
                return String.valueOf(message);
            }
        }
    }

    /**
     * Shows an error prompt only when FORBIDDEN is true. With empty "datas" it uses the msg map's
     * own message, otherwise the per-employee text from getFailureMsg.
     */
    public static void showErrorInfoByCertMsg(Map<String, Object> checkInfo, IFormView view) {
        Map<String, String> msg = (Map)checkInfo.get("msg");
        if (Boolean.TRUE.equals(checkInfo.get(FORBIDDEN))) {
            List<Long> datas = (List) checkInfo.get("datas");
            if(CollectionUtils.isEmpty(datas)){
                String message = msg.get("message");
                view.showForm(HRCertCommonHelper.getFormShowParameter(msg.get("infoType"), null, message));
            }else {
                view.showForm(HRCertCommonHelper.getFormShowParameter(msg.get("infoType"), null, getFailureMsg(checkInfo)));
            }
        }
    }

    public static void showWarnInfoByCertMsg(Map<String, Object> checkInfo, IFormView view) {
        Map<String, String> msg = (Map)checkInfo.get("msg");
        // String.valueOf turns a missing SHOW_MESSAGE into "null", so no warning is shown. A
        // warning needs both "true" and message type "2".
        if (HRStringUtils.equals(String.valueOf(msg.get(SHOW_MESSAGE)), "true")
                && HRStringUtils.equals(msg.get(SHOW_MESSAGE_TYPE), "2")) {
            view.showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.WARNING.getName(), null, msg.get("message")));
        }
    }
}
