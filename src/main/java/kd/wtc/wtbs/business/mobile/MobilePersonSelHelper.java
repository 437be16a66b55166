/*
 * Builds a permission-checked, paged search over attendance files for a mobile person picker, then
 * turns the rows it finds into flat string maps with an avatar URL for each person.
 * getAttFileF7ByName copies the caller's UserCustomParam into an AttFileF7QueryParam: employee
 * filters, fuzzy search, authorization fields, org and date range. It then hands that query to
 * AttFileQueryServiceImpl for one page. getFileF7Result takes such rows and loads the head
 * pictures of all their employees in one query, then builds one map per row. The helper keeps no
 * mutable state and is shared as one instance.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class MobilePersonSelHelper {

    private MobilePersonSelHelper() {
    }

    /**
     * Lazy holder idiom: the nested Instance class, and so the single helper, is created only on
     * the first call, and class loading makes that creation thread-safe.
     */
    public static MobilePersonSelHelper getInstance() {
        return MobilePersonSelHelper.Instance.INSTANCE;
    }

    /**
     * The fields every picker row loads; "employee" must stay in the list because getFileF7Result
     * looks avatars up by it.
     */
    private static final String F7_DEFAULT_PROPERTIES =
        "textname,org,org.name,id,boid,adminorg,adminorg.name,employee,empnumber,employee.id";
    /**
     * Only the id and head picture are loaded for avatar lookup, which keeps the employee query
     * narrow.
     */
    private static final String QUERY_EMPLOYEE_FOR_HEAD = WTCStringUtils.joinOnComma("id", "headsculpture");

    private static class Instance {
        private static final MobilePersonSelHelper INSTANCE = new MobilePersonSelHelper();
    }

    private static final Log LOG = LogFactory.getLog(MobilePersonSelHelper.class);

    /**
     * 获取F7查询返回值
     * 
     * @param userCustomParam 用户自定义查询条件
     * @return Page<DynamicObject>
     */
    public Page<DynamicObject> getAttFileF7ByName(UserCustomParam userCustomParam) {
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam(true);
        String userId = userCustomParam.getUserId();
        // The user id is read as a numeric employee BO id; an empty value or "0" skips the
        // employee-based filters, and a non-numeric value would throw NumberFormatException from
        // Long.parseLong.
        if (HRStringUtils.isNotEmpty(userId) && Long.parseLong(userCustomParam.getUserId()) != 0L) {
            long employeeBoId = Long.parseLong(userCustomParam.getUserId());
            attFileQueryParam.setEmployeeId(employeeBoId);
            String searchType = userCustomParam.getSearchType();
            // Only searchType "0" adds the level-exclusion filter from BillCommonService, keyed on
            // "boid"; any other value leaves the query without it.
            if ("0".equals(searchType)) {
                QFilter excludeAttFileLevelFilter =
                    BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, employeeBoId, "boid");
                attFileQueryParam.setqFilter(excludeAttFileLevelFilter);
            }
        }
        // 是否包含当前用户
        beContainCurrentUser(userCustomParam.getView(), userCustomParam.isContainCurrentUser(), attFileQueryParam);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        // A non-empty search text is matched fuzzily against name, employee number and number
        // together.
        if (!HRStringUtils.isEmpty(userCustomParam.getSearchContent())) {
            attFileQueryParam.setFuzzyQueryValue(userCustomParam.getSearchContent());
            attFileQueryParam.setFuzzyQueryProperties(new String[] {"textname", "empnumber", "number"});
        }
        attFileQueryParam.setProperties(getF7DefaultProperties());
        // 移动端权限控制需设置appId、entity、fieldName
        attFileQueryParam.setAppId(userCustomParam.getAppId());
        String authEntity = userCustomParam.getAuthEntity();
        attFileQueryParam.setFormId(authEntity);
        attFileQueryParam.setPermField(userCustomParam.getAuthField());
        // Authorization is checked against the appId, form id and permission field set just above,
        // so all three must come from the caller for mobile permission control.
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        // 设置是否权限过滤
        attFileQueryParam.setOrgAuthCheck(true);
        // An affiliate admin org of 0 is treated the same as no value.
        if (userCustomParam.getAffiliateAdminOrgId() != null
            && userCustomParam.getAffiliateAdminOrgId().longValue() != 0L) {
            attFileQueryParam.setAffiliateAdminOrgId(userCustomParam.getAffiliateAdminOrgId());
        }
        // The date range applies only when both ends are given; a single start or end date is
        // ignored.
        if (userCustomParam.getStartDate() != null && userCustomParam.getEndDate() != null) {
            attFileQueryParam.setStartDate(userCustomParam.getStartDate());
            attFileQueryParam.setEndDate(userCustomParam.getEndDate());
        }
        // 考虑业务组织范围
        if (userCustomParam.getOrgId() != null) {
            attFileQueryParam.setOrgId(userCustomParam.getOrgId());
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(
                "kd.wtc.wtbs.business.mobile.MobilePersonSelHelper setAppId:{}, authEntity:{},setPermField:{}",
                userCustomParam.getAppId(), authEntity, userCustomParam.getAuthField());
        }
        // Paging is left to the query service, which uses the caller's page number and size.
        return AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileQueryParam,
            userCustomParam.getPageNum(), userCustomParam.getPageSize());
    }

    private String getF7DefaultProperties() {
        return F7_DEFAULT_PROPERTIES;
    }

    private void beContainCurrentUser(IFormView view, boolean containCurrentUser,
        AttFileQueryParam attFileQueryParam) {
        // 不包含自己时，排除当前员工
        if (!containCurrentUser) {
            // The current employee comes from the view; a null or 0 id means nobody is excluded,
            // and the singleton set replaces any earlier exclusion list.
            Long employeeBoId = BillUnifyService.getEmployeeBoId(view);
            if (employeeBoId != null && employeeBoId != 0L) {
                attFileQueryParam.setEmployeeDelSetIds(Collections.singleton(employeeBoId));
            }
        }
    }

    /**
     * Null or empty input returns an immutable empty list, so callers must not add to that result.
     */
    public List<Map<String, String>> getFileF7Result(List<DynamicObject> fileDyList) {
        if (CollectionUtils.isEmpty(fileDyList)) {
            return Collections.emptyList();
        }
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(fileDyList.size());
        // 移动端名称左侧的小头像，数据源在员工中
        Set<Long> employeeId = fileDyList.stream().filter(fd -> fd != null && fd.containsProperty("employee"))
            .map(fd -> WTCDynamicObjectUtils.getBaseDataId(fd, "employee")).collect(Collectors.toSet());
        Map<Long, DynamicObject> employeeMap =
            WTCEmployeeQuerySupport.queryEmployeeByIds(employeeId, QUERY_EMPLOYEE_FOR_HEAD);
        for (DynamicObject fileF7 : fileDyList) {
            // Every value is stored as a string, under keys that match the F7 property paths.
            Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
            // 基本信息
            resultMap.put("employee.id", fileF7.getString("employee.id"));
            // 名称
            resultMap.put("textname", fileF7.getString("textname"));

            // 员工编号
            resultMap.put("empnumber", fileF7.getString("empnumber"));

            // 获取员工头像，没有时使用默认头像
            String headSculptureFinal = "/images/pc/emotion/default_person_82_82.png";

            if (fileF7.containsProperty("employee")) {
                // 员工头像
                DynamicObject employeeDy = employeeMap.get(WTCDynamicObjectUtils.getBaseDataId(fileF7, "employee"));
                if (employeeDy != null) {
                    String headSculpture = employeeDy.getString("headsculpture");

                    // 判断是否需要采用默认值
                    headSculptureFinal = HRStringUtils.isBlank(headSculpture) ? headSculptureFinal : headSculpture;
                }
            }
            // The chosen path becomes a full URL through HRImageUrlUtil, and
            // "employee.headsculpture" is deliberately set to an empty string.
            resultMap.put("BILL_SELECT_PERSON_HEAD", HRImageUrlUtil.getImageFullUrl(headSculptureFinal));
            resultMap.put("employee.headsculpture", "");
            resultMap.put("id", fileF7.getString("id"));
            resultMap.put("boid", fileF7.getString("boid"));
            // 任职组织
            resultMap.put("org.name", fileF7.getString("org.name"));
            // 行政组织
            resultMap.put("adminorg.name", fileF7.getString("adminorg.name"));
            result.add(resultMap);
        }
        return result;
    }

}
