/*
 * Issues and checks per-person license (cert) rows in the wtbs_certdetail entity. Each row stores
 * a person id, a group id and a signature of the id salted with the id, group and current account.
 * verifyCert first calls checkForged, which re-signs every stored row and throws on any mismatch.
 * It then lets people without a row through unless they hold a usable, attending attendance file
 * today. generateCertDetail, deleteCertDetail and updateCertInfoShaStr create, remove and re-sign
 * rows using the same salt recipe, so a row made by one verifies in the others only under the same
 * group and account. The employee-based entry points convert employee ids to global person ids
 * before checking.
 */
package kd.wtc.wtbs.business.license;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * Every member is static and the class holds no state but the logger, so each call reads the
 * account id from the current request again.
 */
public final class WTCCertCommonHelper {

    private static final Log LOG = LogFactory.getLog(WTCCertCommonHelper.class);
    /**
     * 证书详情实体
     */
    public static final String WORKHOUR_CERTENTITY = "wtbs_certdetail";
    /***
     * 加盐模板
     */
    private static final String SALT_PATTEN = "{0}-{1}-{2}";

    /**
     * 校验许可：已有证书的人员全部通过，否则校验无证书人员的考勤档案状态
     */
    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> pids) {
        // Passing true makes checkWhiteList return at once, so the caller-stack check never runs
        // on this path.
        checkWhiteList(true);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        //校验是否伪造并返回已有的证书
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);
        // 全部人员
        Set<Long> allPids = new HashSet<>(pids);
        // hasCertPid only holds ids returned by a query filtered on pids, so it is a subset of
        // allPids, and equal sizes mean every distinct person has a verified row; duplicates
        // collapse in both sets, e.g. pids [5,5,6] with rows for 5 and 6 gives 2 == 2.
        if (hasCertPid.size() == allPids.size()) {
            //必然可以通过
            resultMap.put("result", Boolean.TRUE);
            resultMap.put("datas", Collections.emptyList());
            resultMap.put("isforbidden", Boolean.FALSE);
        } else {
            //校验无证书人员是否存在可用的考勤档案
            Set<Long> needCertIds = checkAttUsableStatusEff4NoCertPerson(hasCertPid, allPids);
            // needCertIds are people without a row who hold a usable, attending file today; people
            // without such a file pass, which is why a partial set of rows can still give result
            // TRUE.
            if (needCertIds.size() > 0) {
                //存在需要许可但无证书的人员
                resultMap.put("result", Boolean.FALSE);
                // datas carries global person ids; certCheckNoAddByAttPerson maps them back to
                // employee ids.
                resultMap.put("datas", new ArrayList<>(needCertIds));
                // The %1$s placeholder is not filled here, and msg is an empty map on this branch.
                resultMap.put("messageOfCertList", ResManager.loadKDString("员工（%1$s）无有效许可，无法计算，请联系系统管理员确认许可信息。", "WTCCertCommonHelper_3", "wtc-wtbs-business", new Object[0]));
                Map<String, String> map = Maps.newHashMapWithExpectedSize((1));
                resultMap.put("msg", map);
                resultMap.put("infoType", "1");// 禁止
                resultMap.put("isforbidden", Boolean.TRUE);
            } else {
                //无需许可
                resultMap.put("result", Boolean.TRUE);
                resultMap.put("datas", Collections.emptyList());
                Map<String, String> map = Maps.newHashMapWithExpectedSize((1));
                resultMap.put("msg", map);
                resultMap.put("isforbidden", Boolean.FALSE);
            }
        }
        // The guard keeps the map from being serialised to JSON unless debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("verifyCertresultMap2: {}", JSON.toJSONString(resultMap));
        }
        return resultMap;
    }

    private static Set<Long> checkAttUsableStatusEff4NoCertPerson(Set<Long> hasCertPids, Set<Long> allPids) {
        // Only ids without a verified row are examined further; if every id has one the method
        // returns an empty set at once.
        Set<Long> noCertPids = allPids.stream().filter(pid -> !hasCertPids.contains(pid)).collect(Collectors.toSet());
        if(WTCCollections.isEmpty(noCertPids)){
            return Collections.emptySet();
        }
        // Global ids that resolve to no employee drop out here, so they can never be reported as
        // needing a license.
        Map<Long, Long> globalToEmployeeMap = WTCEmployeeQuerySupport.queryEmployeeByGlobalIds(noCertPids);
        if(WTCCollections.isEmpty(globalToEmployeeMap)){
            return Collections.emptySet();
        }
        // Inverts the map so files, which carry employee ids, can be traced back; if two global
        // ids share one employee, the first one met is kept.
        Map<Long, Long> employeeToGlobalMap = globalToEmployeeMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (v1, v2) -> v1));;
        Set<Long> result = new HashSet<>(16);
        // Fetches files for these employees with usable status 0 or -1, with no current-only,
        // attendance-status or permission filtering.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmployeeSetIds(new HashSet<>(globalToEmployeeMap.values()));
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Start and end are both today's midnight, so the query and the range filter below keep
        // only files in effect today.
        Date now = WTCDateUtils.getDayBegin();
        attFileQueryParam.setStartDate(now);
        attFileQueryParam.setEndDate(now);
        attFileQueryParam.setProperties("id,employee.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // 按日期范围过滤考勤档案
        attFiles = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attFiles, now, now);
        // Groups today's files by employee so each person is judged on all of their files
        // together.
        Map<Long, List<DynamicObject>> id2Attfiles = attFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("employee.id")));
        id2Attfiles.forEach((id, files) -> {
            // Only files with attendstatus "1" and usablestatus "0" count; an employee whose only
            // file has usablestatus -1 is fetched but not added to the result.
            Set<DynamicObject> ids = files.stream()
                    .filter(file -> HRStringUtils.equals("1", file.getString("atttag.attendstatus")) && HRStringUtils.equals("0", file.getString("usablestatus")))
                    .collect(Collectors.toSet());
            if(ids.size()>0&&null!=employeeToGlobalMap.get(id)){
                result.add(employeeToGlobalMap.get(id));
            }
        });

        return result;
    }

    /**
     * 加密校验
     */
    public static void verifyFakeCert(String appId, String formId, List<Long> pids) {
        // The returned set is discarded; only the exception checkForged may throw matters here.
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        // 校验是否伪造 如果已伪造则抛出异常
        checkForged(appId, formId, pids, groupId);
    }

    /**
     * 校验是否伪造
     *
     * @param appId   应用ID
     * @param formId  表单ID
     * @param pids    人员ID
     * @param groupId 分组ID
     * @return 已有证书的人员ID
     */
    public static Set<Long> checkForged(String appId, String formId, List<Long> pids, String groupId) {
        //取现有数据值
        DynamicObject[] details = queryCertDetail(appId, formId, pids);
        boolean isForged = false;
        // The account id is part of the salt, so a signature made under one account never matches
        // when checked under another.
        String accountId = RequestContext.get().getAccountId();
        Set<Long> hasCertPid = Sets.newHashSetWithExpectedSize(pids.size());
        // Only stored rows are visited; pids without a row are neither checked nor added, which
        // leaves them for the caller to treat as lacking a license.
        for (DynamicObject detail : details) {
            long pid = detail.getLong("pid");
            String pidStr = String.valueOf(pid);
            String shaStr = detail.getString("shastr");
            String salt = generalSaltKey(pidStr, groupId, accountId);
            //用现在的值与原校验值进行比对
            if (StringUtils.isEmpty(shaStr) || !StringUtils.equals(HRBizCertSignHelper.getSignData(pidStr, salt), shaStr)) {
                isForged = true;
                break;
            } else {
                hasCertPid.add(pid);
            }
        }
        // One bad row fails the whole call instead of returning a partial set.
        if (isForged) {
            //密文与值不匹配，说明密文与值未有效同步
            throw new KDBizException(ResManager.loadKDString("许可加密校验异常，无法计算。请联系系统管理员确认许可信息。", "WTCCertCommonHelper_1", "wtc-wtbs-business", new Object[0]));
        } else {
            return hasCertPid;
        }
    }

    /**
     * 根据返回类型计算返回值
     */
    public static String calcShowMessageTypeWithInfoType(String infoType) {
        // Defaults to "2"; WARNING and EXCEED keep "2", FORBIDDEN gives "1", and null or any other
        // value also gives "2".
        String showMessageType = "2";
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING.getName())
                || StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED.getName())) {
            showMessageType = "2";
        }
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            showMessageType = "1";
        }
        return showMessageType;
    }

    /**
     * 构建证书详情数据
     */
    public static DynamicObject[] generateCertDetail(String groupId, List<Long> pids, boolean save) {
        List<DynamicObject> rows = packageCertDyn(groupId,
                pids);
        DynamicObject[] dynamicObjects = rows.toArray(new DynamicObject[0]);
        // Rows are persisted only when save is true; otherwise the caller gets unsaved objects it
        // can save or inspect itself.
        if (save) {
            SaveServiceHelper.save(dynamicObjects);
        }
        // Returns a new array holding the same row objects that were saved.
        return rows.toArray(new DynamicObject[0]);
    }

    private static List<DynamicObject> packageCertDyn(String groupId,
                                                      List<Long> pids) {
        // Each new row gets its pid, signature and group; the signing matches checkForged, so
        // saved rows pass it under the same group and account.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(WORKHOUR_CERTENTITY);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(pids.size());
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        for (Long pid : pids) {
            DynamicObject row = new DynamicObject(entityType);
            String pidStr = String.valueOf(pid);
            String salt = generalSaltKey(pidStr, groupId, accountId);
            String signData = HRBizCertSignHelper.getSignData(pidStr, salt);
            row.set("pid", pid);
            row.set("shastr", signData);
            row.set("groupid", groupId);
            rows.add(row);
        }
        return rows;
    }

    /**
     * 删除工时证书信息
     */
    public static void deleteCertDetail(String groupId, List<Long> pids) {
        // An empty list returns before any filter is built, so nothing is deleted.
        if (WTCCollections.isEmpty(pids)) {
            return;
        }
        QFilter pidFilter = new QFilter("pid", "in", pids);
        QFilter groupFilter = new QFilter("groupid", "=", groupId);
        // The two filters are combined, so only rows of this group for these pids are removed.
        DeleteServiceHelper.delete(WTCCertCommonHelper.WORKHOUR_CERTENTITY, new QFilter[]{pidFilter, groupFilter});
    }

    /**
     * 查询工时证书信息
     */
    public static DynamicObject[] queryCertDetail(String appId, String formId, List<Long> pids) {
        // The timestamps logged before and after the load let the query time be read from the log.
        LOG.info("WTCCertCommonHelper.queryCertDetail:{}", System.currentTimeMillis());
        // The group id is derived the same way as in verifyCert, so both select the same rows.
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        QFilter groupFilter = new QFilter("groupid", "=", groupId);
        QFilter pidFilter = new QFilter("pid", "in", pids);
        DynamicObject[] objects = BusinessDataServiceHelper.load(WORKHOUR_CERTENTITY,
                "id,pid,shastr,",
                new QFilter[]{groupFilter, pidFilter});
        LOG.info("WTCCertCommonHelper.queryCertDetail:{}", System.currentTimeMillis());
        return objects;
    }

    /**
     * 白名单校验
     */
    private static void checkWhiteList(boolean ignore) {
        if (ignore) {
            return;
        }
        List<String> whiteList = Lists.newArrayList();
        // Collects the class names of every frame on the current thread's stack; the call passes
        // only if some whitelist entry appears among them, otherwise it throws.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Set<String> stackClass = Arrays.stream(stackTrace)
                .map(StackTraceElement::getClassName)
                .collect(Collectors.toSet());
        boolean exist = false;
        for (String s : whiteList) {
            if (stackClass.contains(s)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            throw new KDBizException(ResManager.loadKDString("HRLicenseManage error: current call is not allowed.", "WTCCertCommonHelper_2", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * 按员工校验许可，返回结果中的人员转换回员工id
     */
    public static Map<String, Object> certCheckNoAddByAttPerson(String appid, String formId, List<Long> employeeIds) {
        // 员工id转换为全局人员id
        Map<Long, Long> employeeToGoldEmpIdMap = convertPersonId(new HashSet<>(employeeIds));
        // Only employees that convertPersonId resolves are checked; unknown employee ids are
        // dropped without notice.
        Map<String, Object> res = verifyCert(appid, formId, Lists.newArrayList(employeeToGoldEmpIdMap.values()));
        // The cast relies on verifyCert always putting a List of global person ids under datas.
        List<Long> datas = (List<Long>) res.get("datas");
        if (datas != null && datas.size() > 0) {
            // Groups by global id because several employees may share one person; e.g. employees
            // 11 and 12 both mapping to global 7 turn datas [7] into [11, 12].
            Map<Long, List<Long>> goldEmpIdToEmployeeIdMap = employeeToGoldEmpIdMap.entrySet().stream().collect(Collectors.groupingBy(Map.Entry::getValue, Collectors.mapping(Map.Entry::getKey, Collectors.toList())));
            List<Long> resEmployeeIds = new ArrayList<>(datas.size());
            for (Long data : datas) {
                List<Long> employeeIdList = goldEmpIdToEmployeeIdMap.get(data);
                if (WTCCollections.isNotEmpty(employeeIdList)) {
                    resEmployeeIds.addAll(employeeIdList);
                }
            }
            // Overwrites datas in the same map verifyCert returned, so every other key keeps
            // verifyCert's values.
            res.put("datas", resEmployeeIds);
        }
        return res;
    }

    public static void certFakeCheckByAttPerson(String appid, String formId, List<Long> attpersonIds) {
        // 员工id转换为全局人员id
        Map<Long, Long> att2HrPersonId = convertPersonId(new HashSet<>(attpersonIds));
        // Uses the same conversion as above; any stored row that fails re-signing makes
        // checkForged throw.
        verifyFakeCert(appid, formId, Lists.newArrayList(att2HrPersonId.values()));
    }

    public static Map<Long, Long> convertPersonId(Set<Long> employeeIds) {
        LOG.info("convertPersonId start:{}", System.currentTimeMillis());
        // Keys are employee ids and values the global person id read from each loaded employee.
        Map<Long, DynamicObject> employeeMap = WTCEmployeeQuerySupport.queryEmployeeByIds(employeeIds, "id,globalperson.id");
        // 键重复时取后者
        Map<Long, Long> employeeIndexMap = employeeMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, key -> key.getValue().getLong("globalperson.id"), (existing, replacement) -> replacement));
        LOG.info("convertPersonId after:{}", System.currentTimeMillis());
        return employeeIndexMap;
    }

    private static String generalSaltKey(String pidStr, String groupId, String accountId) {
        // All three arguments are strings, so MessageFormat inserts them as they are without
        // number grouping; e.g. pid 1234, group g and account a give "1234-g-a".
        return MessageFormat.format(SALT_PATTEN, pidStr, groupId, accountId);
    }

    /**
     * 根据groupId获取工时证书信息
     */
    public static DynamicObject[] queryCertDetailByGroupId(String groupId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(WORKHOUR_CERTENTITY);
        // Selects every row of the group, whatever its pid.
        QFilter groupFilter = QFilter.of("groupid=?",new Object[]{groupId});
        return baseServiceHelper.query("id,pid,shastr", new QFilter[]{groupFilter});
    }

    /**
     * 修复签名不正确的历史数据，许可禁止时直接退出
     */
    public static void updateCertInfoShaStr(String groupId) {
        try {
            Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
            // A null result or a FORBIDDEN infoType ends the method without reading or changing
            // any rows.
            if (null == map || StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
                // 当前许可已禁止 直接退出
                LOG.info("verifyCertCount return is FORBIDDEN");
                return;
            } else {
                DynamicObject[] dynamicObjects = queryCertDetailByGroupId(groupId);
                List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
                RequestContext requestContext = RequestContext.get();
                String accountId = requestContext.getAccountId();
                for (DynamicObject detail : dynamicObjects) {
                    String pidStr = detail.getString("pid");
                    String salt = generalSaltKey(pidStr, groupId, accountId);
                    // Recomputes with the same salt recipe as checkForged and packageCertDyn, so
                    // repaired rows pass later checks under this account.
                    String correctShaStr = HRBizCertSignHelper.getSignData(pidStr, salt);
                    // 重新获取签名key给旧数据添加新签名key
                    if (!StringUtils.equals(correctShaStr, detail.getString("shastr"))) {
                        detail.set("shastr", correctShaStr);
                        rows.add(detail);
                    }
                }
                if (!rows.isEmpty()) {
                    updateCertInfo(rows.toArray(new DynamicObject[0]));
                    LOG.info("total updateCertInfoShaStr number is {}", rows.size());
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the update, is rethrown wrapped in WTCBizException.
            throw new WTCBizException(e);
        }
    }

    private static void updateCertInfo(DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(WORKHOUR_CERTENTITY);
        // Writes the changed shastr values back for the collected rows only.
        baseServiceHelper.updateDatas(dynamicObjects);
    }
}
