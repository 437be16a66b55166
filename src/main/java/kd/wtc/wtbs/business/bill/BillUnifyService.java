/*
 * Shared static helpers for attendance bill forms and bill lists. They resolve the current
 * employee and cache it in the form's show parameter or in an OperateOption, load the right
 * attendance-file version into a new bill, and fill the person header panel. When a list opens or
 * operates on a bill, a two-character bill type (applytyperadio followed by the ischange flag) is
 * looked up in FORMMAP to reroute the action to the matching self-service, on-behalf or change
 * form, checking permissions on the way. They also decide toolbar visibility and edit or view
 * status from the bill status, the creator and the applicant, using a modify lock.
 */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.attfile.AttFileServiceSupport;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.bill.BillCommonConstants;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.concurrent.WTCMutexLockInfo;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 单据：公共方法
 *
 */
public class BillUnifyService implements BillCommonConstants {

    private static final Log LOG = LogFactory.getLog(BillUnifyService.class);
    /**
     * Bill type codes are applytyperadio followed by the change flag. The mixed-selection messages
     * in checkIsMixBill show that a leading 0 is an own application, a leading 1 is one made for
     * someone else, and a trailing 1 marks a change bill.
     */
    private static final String STR_ZERO_ZERO = "00";
    private static final String STR_ZERO_ONE = "01";
    private static final String STR_ONE_ZERO = "10";
    private static final String STR_ELEVEN = "11";

    private BillUnifyService() {
    }

    /**
     * Maps a self-service or change page to the form whose caption is named in checkBillRight's
     * denial message. Only entities listed here are permission-checked there; any other entity
     * passes straight through.
     */
    private static final Map<String, String> SLEFOTHERFORMMAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("wtpm_supsignself", "wtpm_supsignpc"),
            new AbstractMap.SimpleEntry<>("wtpm_supsignpcchange", "wtpm_supsignpc"),
            new AbstractMap.SimpleEntry<>("wtpm_supsignselfchange", "wtpm_supsignpc"),
            new AbstractMap.SimpleEntry<>("wtam_busitripselfbill", "wtam_busitripbill"),
            new AbstractMap.SimpleEntry<>("wtam_busiselfbillchange", "wtam_busibillchange"),
            new AbstractMap.SimpleEntry<>("wtam_busibillchange", "wtam_busibillchange"),
            new AbstractMap.SimpleEntry<>("wtom_otbillself", "wtom_overtimeapplybill"),
            new AbstractMap.SimpleEntry<>("wtom_otselfbillchange", "wtom_overtimeapplybill"),
            new AbstractMap.SimpleEntry<>("wtom_otbillchange", "wtom_overtimeapplybill"),
            new AbstractMap.SimpleEntry<>("wtabm_vaapplyself", "wtabm_vaapply"),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdateself", "wtabm_vaapply"),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdate", "wtabm_vaapply"),
            new AbstractMap.SimpleEntry<>("wts_swshiftselfbill", "wts_swshiftbill")
    );

    /**
     * 真实页面ID对应的单据类型与目标页面ID映射
     */
    private static final Map<String, Map<String, String>> FORMMAP = Maps.newHashMapWithExpectedSize(4);

    /**
     * Read-only view of FORMMAP handed to callers; the map behind it is filled only in the static
     * block below.
     */
    public static final Map<String, Map<String, String>> FORMMAP_UNMODIFY =
            Collections.unmodifiableMap(FORMMAP);

    /**
     * Fields read in getBillListOpenFromId to route a bill. ischange is appended only when the
     * entity has that property.
     */
    private static final String QUERYPROP = WTCStringUtils
            .joinOnComma("id", "applytyperadio", "billstatus", "employee",
                    "creator", "org");

    /**
     * Toolbar items hidden as a group whenever a bill must become read-only, such as a batch bill,
     * a bill of status F, or one the user may not edit.
     */
    private static final String[] STATUS_TMP_HIDDEN_ITEM = {"bar_save", "bar_submit", "bar_unsubmit",
            "bar_unsubmit2", "bar_submiteffect", "bar_discard", "bar_del", "updatebill"};

    static {
        String PAGE_WTOM_OTSELFBILLCHANGE_11 = "wtom_otselfbillchange";
        String PAGE_WTOM_OTBILLCHANGE_21 = "wtom_otbillchange";

        // Each source form gets a map from bill type to target form. For example, a wtpm_supsignpc
        // row with applytyperadio 0 and no change flag forms key 00 and opens wtpm_supsignself
        // instead.
        Map<String, String> adMap = Maps.newHashMapWithExpectedSize(1);
        adMap.put(STR_ZERO_ZERO, "wtpm_supsignself");
        adMap.put(STR_ZERO_ONE, "wtpm_supsignselfchange");
        adMap.put(STR_ELEVEN, "wtpm_supsignpcchange");
        FORMMAP.put("wtpm_supsignpc", adMap);

        // The self-service form has no 00 key, so its own applications stay on it, while 10 routes
        // bills made for others back to the PC form.
        Map<String, String> adMapSelf = Maps.newHashMapWithExpectedSize(1);
        adMapSelf.put(STR_ONE_ZERO, "wtpm_supsignpc");
        adMapSelf.put(STR_ZERO_ONE, "wtpm_supsignselfchange");
        adMapSelf.put(STR_ELEVEN, "wtpm_supsignpcchange");
        FORMMAP.put("wtpm_supsignself", adMapSelf);


        Map<String, String> tpMap = Maps.newHashMapWithExpectedSize(3);
        tpMap.put(STR_ZERO_ZERO, "wtam_busitripselfbill");
        tpMap.put(STR_ZERO_ONE, "wtam_busiselfbillchange");
        tpMap.put(STR_ELEVEN, "wtam_busibillchange");
        FORMMAP.put("wtam_busitripbill", tpMap);

        Map<String, String> tpMapSelf = Maps.newHashMapWithExpectedSize(3);
        tpMapSelf.put(STR_ONE_ZERO, "wtam_busitripbill");
        tpMapSelf.put(STR_ZERO_ONE, "wtam_busiselfbillchange");
        tpMapSelf.put(STR_ELEVEN, "wtam_busibillchange");
        FORMMAP.put("wtam_busitripselfbill", tpMapSelf);

        // 加班申请单
        Map<String, String> otMap = Maps.newHashMapWithExpectedSize(3);
        otMap.put(STR_ZERO_ZERO, "wtom_otbillself");
        otMap.put(STR_ZERO_ONE, PAGE_WTOM_OTSELFBILLCHANGE_11);
        otMap.put(STR_ELEVEN, PAGE_WTOM_OTBILLCHANGE_21);
        // A bill with applytyperadio 2 and the change flag set also routes to the overtime change
        // form. Only the overtime and leave maps carry this key.
        otMap.put("21", PAGE_WTOM_OTBILLCHANGE_21);
        FORMMAP.put("wtom_overtimeapplybill", otMap);

        Map<String, String> otMapSelf = Maps.newHashMapWithExpectedSize(3);
        otMapSelf.put(STR_ONE_ZERO, "wtom_overtimeapplybill");
        otMapSelf.put(STR_ZERO_ONE, PAGE_WTOM_OTSELFBILLCHANGE_11);
        otMapSelf.put(STR_ELEVEN, PAGE_WTOM_OTBILLCHANGE_21);
        FORMMAP.put("wtom_otbillself", otMapSelf);

        // 请假申请单
        Map<String, String> vaMap = Maps.newHashMapWithExpectedSize(3);
        vaMap.put(STR_ZERO_ZERO, "wtabm_vaapplyself");
        vaMap.put(STR_ZERO_ONE, "wtabm_vaupdateself");
        vaMap.put(STR_ELEVEN, "wtabm_vaupdate");
        vaMap.put("21", "wtabm_vaupdate");
        FORMMAP.put("wtabm_vaapply", vaMap);

        Map<String, String> vaMapSelf = Maps.newHashMapWithExpectedSize(3);
        vaMapSelf.put(STR_ONE_ZERO, "wtabm_vaapply");
        vaMapSelf.put(STR_ZERO_ONE, "wtabm_vaupdateself");
        vaMapSelf.put(STR_ELEVEN, "wtabm_vaupdate");
        FORMMAP.put("wtabm_vaapplyself", vaMapSelf);

        // Shift swap has no change entries, so with ischange set its codes 01 and 11 find no
        // target and the bill stays on the form it was opened from.
        Map<String, String> swsMap = Maps.newHashMapWithExpectedSize(1);
        swsMap.put(STR_ZERO_ZERO, "wts_swshiftselfbill");
        FORMMAP.put("wts_swshiftbill", swsMap);

        Map<String, String> swsMapSelf = Maps.newHashMapWithExpectedSize(1);
        swsMapSelf.put(STR_ONE_ZERO, "wts_swshiftbill");
        FORMMAP.put("wts_swshiftselfbill", swsMapSelf);
    }

    /**
     * 获取当前用户的职员
     *
     * @return 职员ID
     */
    @SdkDeprecated
    public static Long getEmployeeBoId() {
        // Maps the logged-in user to an employee through one batch lookup. A missing mapping and a
        // mapping to 0 both give null.
        long currentUser = RequestContext.get().getCurrUserId();
        Map<Long, Long> userAndEmployeeId = WTCEmployeeQuerySupport.queryEmployeeBoIdMapByUserIds(Sets.newHashSet(currentUser));
        Long employeeId = userAndEmployeeId.get(currentUser);
        if (employeeId != null && employeeId != 0L) {
            return employeeId;
        }
        return null;
    }

    /**
     * 获取当前用户的职员
     *
     * @return 职员ID
     */
    @SdkDeprecated
    public static Long getEmployeeBoId(IFormView view) {
        // Without a view there is nowhere to cache, so each call falls back to a fresh lookup.
        if (view == null) {
            return getEmployeeBoId();
        }
        FormShowParameter parameter = view.getFormShowParameter();
        String employeeIdStr = getUserIdStrFromShowParameter(parameter);
        // On a cache miss it first reuses the parent page's cached employee, then falls back to a
        // lookup. The result is stored as a string with "0" standing for none, so a later call
        // does not query again.
        if (employeeIdStr == null) {
            IFormView parentView = view.getViewNoPlugin(parameter.getParentPageId());
            Long employeeId;
            if (parentView != null) {
                FormShowParameter parentParameter = parentView.getFormShowParameter();
                employeeIdStr = getUserIdStrFromShowParameter(parentParameter);
                if (employeeIdStr == null) {
                    employeeId = getEmployeeBoId();
                } else {
                    employeeId = Long.parseLong(employeeIdStr);
                }
            } else {
                employeeId = getEmployeeBoId();
            }
            long employeeFinal = employeeId == null ? 0L : employeeId;
            parameter.setCustomParam("employee_cache", String.valueOf(employeeFinal));
            // Persists the changed custom parameter, so later calls on the same page read the
            // cached value.
            view.cacheFormShowParameter();
        }
        // Reads the cache again, because the branch above may just have filled it. The "0"
        // sentinel turns back into null.
        employeeIdStr = getUserIdStrFromShowParameter(parameter);
        if (employeeIdStr != null && !"0".equals(employeeIdStr)) {
            return Long.parseLong(employeeIdStr);
        }
        return null;
    }

    /**
     * Returns null only when the parameter was never set. Any stored value is turned into its
     * string form.
     */
    private static String getUserIdStrFromShowParameter(FormShowParameter parameter) {
        String userIdStr = null;
        Object customParam = parameter.getCustomParam("employee_cache");
        if (customParam != null) {
            userIdStr = String.valueOf(customParam);
        }
        return userIdStr;
    }

    /**
     * Copies the resolved employee into the option under "employee_cache", so code running the
     * operation can read it through getEmployeeBoId(OperateOption) without another lookup. Does
     * nothing when option is null.
     */
    public static void setOptionUserId(IFormView view, OperateOption option) {
        if (option != null) {
            Long userId;
            if (view != null) {
                userId = getEmployeeBoId(view);
            } else {
                userId = getEmployeeBoId(option);
            }
            String userIdStr = userId == null ? "0" : String.valueOf(userId);
            option.setVariableValue("employee_cache", userIdStr);
        }
    }


    /**
     * 获取当前用户的职员
     *
     * @return 职员ID
     */
    @SdkDeprecated
    public static Long getEmployeeBoId(OperateOption option) {
        // Reads the cached employee from the option, where "0" means none. On the first call it
        // looks the employee up and stores the result in the option.
        if (option == null) {
            return getEmployeeBoId();
        }
        if (option.containsVariable("employee_cache")) {
            String variableValue = option.getVariableValue("employee_cache");
            if ("0".equals(variableValue)) {
                return null;
            }
            return Long.parseLong(variableValue);
        }
        Long currentEmployeeId = getEmployeeBoId();
        long employeeId = currentEmployeeId == null ? 0L : currentEmployeeId;
        option.setVariableValue("employee_cache", String.valueOf(employeeId));
        return currentEmployeeId;
    }


    /**
     * 获取当前用户职员下所有有效的档案
     *
     * @param employeeBoId 职员Id
     * @return AttFile
     */
    public static List<Long> getAttFileBoIdByEmployeeBoId(final Long employeeBoId,
                                                          final String appNumber,
                                                          final String entityId,
                                                          final String propKey) {
        // 查询档案生效的版本
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        // Asks only for current versions of the employee's files. The generic auth check is off,
        // but org authorisation is checked against the given app, form and permission field.
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setEmployeeId(employeeBoId);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAppId(appNumber);
        attFileQueryParam.setFormId(entityId);
        attFileQueryParam.setPermField(propKey);
        attFileQueryParam.setOrgAuthCheck(true);
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);

        // Returns the ids of the matching current versions, and an empty list when none are found.
        return dynamicObjects.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 填充人员信息
     *
     * @param view 表单
     */
    public static void setPersonInfo(final IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // The header is built from the attendance-file version chosen on the bill.
        DynamicObject attfile = dataEntity.getDynamicObject("attfilebasef7");

        // The panel starts hidden in every case. It is revealed only at the end, and only when a
        // direct superior or a department head was found.
        if (attfile == null) {
            view.setVisible(Boolean.FALSE, "personinfo");
            return;
        } else {
            view.setVisible(Boolean.FALSE, "personinfo");
        }

        // Re-reads the file by primary key. If the query returns nothing, the panel stays hidden
        // and no label is filled.
        DynamicObject attFileDy =
                AttFileQueryServiceImpl.getInstance().queryOneAttFile("", attfile.getPkValue());
        if (attFileDy == null) {
            return;
        }

        AttFileHeaderDto attFileHeaderDto = AttFileServiceSupport.getAttFileHeader(attfile);

        // 人员头像
        String headsculpture = attFileHeaderDto.getHeadSculpture();
        // 性别
        String gender = attFileHeaderDto.getGenderName();
        // 用工关系类型
        String laborreltype = attFileHeaderDto.getLaborRelTypeName();

        // 人员
        String attFileIsChanged = (String) view.getFormShowParameter().getCustomParam("attFileIsChanged");
        // The employee field is overwritten from the re-read file only when the caller flagged a
        // changed file with "1".
        if ("1".equals(attFileIsChanged)) {
            model.setValue("employee",
                    WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee"));
        }
        // 名字
        String name = attFileHeaderDto.getTextName();

        // 员工编号
        String number = attFileHeaderDto.getEmpNumber();

        // 自助申请才带出所属部门
        if ("0".equals(dataEntity.getString("applytyperadio"))) {
            model.setValue("org",
                    WTCDynamicObjectUtils.getBaseDataId(attfile, "org"));
        }

        // A blank company or admin org shows "-" so the label is never left empty.
        String company = HRStringUtils.isBlank(attFileHeaderDto.getCompanyName()) ? "-" :
                attFileHeaderDto.getCompanyName();
        // 管理组织
        String adminOrg = HRStringUtils.isBlank(attFileHeaderDto.getAdminOrgName()) ? "-" :
                attFileHeaderDto.getAdminOrgName();

        //岗位或职务
        String positionOrJobName = "-";
        // A position name takes priority over a job name. With job "J" and position "P" the label
        // shows "P"; with job "J" only it shows "J"; with neither it shows "-".
        if (!HRStringUtils.isBlank(attFileHeaderDto.getJobName())) {
            positionOrJobName = attFileHeaderDto.getJobName();
        }
        if (!HRStringUtils.isBlank(attFileHeaderDto.getPositionName())) {
            positionOrJobName = attFileHeaderDto.getPositionName();
        }

        // 头像
        Image imgHead = view.getControl("imahead");
        // The default avatar path is used as it is, and any other picture path is expanded into a
        // full URL.
        if (HRStringUtils.isEmpty(headsculpture) || (headsculpture.equals("/images/pc/emotion/default_person_82_82.png"))) {
            imgHead.setUrl("/images/pc/emotion/default_person_82_82.png");
        } else {
            imgHead.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
        }

        Map<String, String> labelInfo = new HashMap<>(16);
        labelInfo.put("labname", name);
        labelInfo.put("labnumber", number);
        labelInfo.put("labborreltype", laborreltype);
        labelInfo.put("labpost", positionOrJobName);
        labelInfo.put("labadminorg", adminOrg);
        labelInfo.put("lab_org", company);
        labelInfo.put("sex", gender);
        // The labour-relation label is hidden when there is no value for it.
        view.setVisible(!HRStringUtils.isEmpty(laborreltype), "labborreltype");

        // Fills each key that is a Label control. A key that names some other control, or none, is
        // skipped without error.
        setLabelVal(labelInfo, view);


        boolean haveSuperior = false;
        // 直接上级
        Boolean showSuperiorDepCharge = WTCAppContextHelper.getWTCParams().getBoolean("kd.wtc.wtbs.bill.showSuperiorDepcharge", Boolean.TRUE);
        if (Boolean.TRUE.equals(showSuperiorDepCharge)) {
            haveSuperior = setSuperiorInfo(attFileHeaderDto.getDirectSupervisors(), view);
        }

        boolean haveDepCharge = false;
        // 部门负责人
        if (Boolean.TRUE.equals(showSuperiorDepCharge)) {
            haveDepCharge = setMainChange(attFileHeaderDto.getDepartmentManagers(), view);
        }

        // When both exist the superior block wins and the department-head block is hidden. When
        // neither exists both blocks keep their previous visibility.
        if (haveSuperior) {
            view.setVisible(Boolean.TRUE, "flexsuperior");
            view.setVisible(Boolean.FALSE, "depchargeap");
        } else if (haveDepCharge) {
            view.setVisible(Boolean.FALSE, "flexsuperior");
            view.setVisible(Boolean.TRUE, "depchargeap");
        }


        view.setVisible(haveSuperior || haveDepCharge, "personinfo");


    }

    /**
     * 设置部门负责人
     *
     * @param departmentManagers 部门负责人
     * @param view 表单
     * @return 部门负责人是否存在
     */
    private static boolean setMainChange(final List<AttFileHeaderDto.DepartmentManager> departmentManagers, IFormView view) {
        // Shows only the first manager. The whole list is cached as JSON under "showdepInfo" for
        // other code to read, and an empty list removes that key so stale managers are not shown.
        boolean haveDepCharge = WTCCollections.isNotEmpty(departmentManagers);
        if (haveDepCharge) {
            AttFileHeaderDto.DepartmentManager departmentManager = departmentManagers.get(0);
            String depChargeName = departmentManager.getName();
            String headPic = departmentManager.getHeadSculpture();
            // Normalises the picture: an empty path becomes the default avatar, the default avatar
            // is kept, and any other path is expanded to a full URL. The result is never empty.
            headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png"
                    : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ?
                    headPic : HRImageUrlUtil.getImageFullUrl(headPic);

            Label depChargeNameLbl = view.getControl("depname");
            Image depChargeHeadPic = view.getControl("depimg");
            LOG.info("BillUnifyService.setMainChange depChargeNameLbl:{},depChargeHeadPic:{}", depChargeNameLbl);
            depChargeNameLbl.setText(depChargeName);
            if (!HRStringUtils.isEmpty(headPic)) {
                depChargeHeadPic.setUrl(headPic);
            }
            // Shares flexpanelap121 with setSuperiorInfo. Since setPersonInfo calls this method
            // second, a non-empty manager list decides the panel's final visibility.
            view.setVisible(departmentManagers.size() > 1, "flexpanelap121");
            setMainChangeCache(departmentManagers, view);
        } else {
            view.getPageCache().remove("showdepInfo");
        }
        return haveDepCharge;
    }

    /**
     * 缓存部门负责人信息
     *
     * @param departmentManagers 部门负责人
     * @param view 表单
     */
    private static void setMainChangeCache(final List<AttFileHeaderDto.DepartmentManager> departmentManagers, IFormView view) {
        // Every manager is cached, even one with an empty name, unlike the supervisor cache below.
        List<JSONObject> infoList = new ArrayList<>(16);
        for (AttFileHeaderDto.DepartmentManager departmentManager : departmentManagers) {
            String nameText = departmentManager.getName();
            String headPic = departmentManager.getHeadSculpture();
            headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png"
                    : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ?
                    headPic : HRImageUrlUtil.getImageFullUrl(headPic);
            JSONObject infoObject = new JSONObject();
            infoObject.put("headsculpture", headPic);
            infoObject.put("name", nameText);
            infoList.add(infoObject);
        }
        JSONObject superObject = new JSONObject();
        String title = ResManager.loadKDString("部门负责人", "BillUnifyService_1",
                "wtc-wtbs-business", new Object[]{});
        superObject.put("titleInfo", title);
        superObject.put("detailInfo", infoList);

        // The cached JSON has the form {"titleInfo": localized title, "detailInfo":
        // [{"headsculpture", "name"}, ...]}.
        view.getPageCache().put("showdepInfo", JSON.toJSONString(superObject));
    }

    /**
     * 设置人员信息的flagLabel
     *
     * @param labelKeyValMap label keyId -> 要填充的值
     * @param formView       当前的表单
     */
    private static void setLabelVal(Map<String, String> labelKeyValMap, IFormView formView) {
        // A null map or null view makes this a no-op.
        if (WTCCollections.isEmpty(labelKeyValMap) || formView == null) {
            return;
        }
        for (Map.Entry<String, String> labelKeyAndVal : labelKeyValMap.entrySet()) {
            Control control = formView.getControl(labelKeyAndVal.getKey());
            if (control instanceof Label) {
                Label label = (Label) control;
                label.setText(labelKeyAndVal.getValue());
            }
        }
    }

    /**
     * 设置直接上级
     *
     * @param directSupervisor 直接上级
     * @param view             表单
     * @return 上级是否存在
     */
    private static boolean setSuperiorInfo(final List<AttFileHeaderDto.DirectSupervisor> directSupervisor, IFormView view) {
        // Shows the first supervisor and caches the list under "showSuperInfo". An empty list
        // removes the key and returns false.
        boolean haveSuperior = WTCCollections.isNotEmpty(directSupervisor);
        if (haveSuperior) {
            AttFileHeaderDto.DirectSupervisor dirSuperInfo = directSupervisor.get(0);
            String superiorName = dirSuperInfo.getName();
            String headPic = dirSuperInfo.getHeadSculpture();
            headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png"
                    : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ?
                    headPic : HRImageUrlUtil.getImageFullUrl(headPic);

            Label labelSuperior = view.getControl("lableader1");
            Image labelSuperiorHeadImage = view.getControl("imaleader1");
            labelSuperior.setText(superiorName);
            if (!HRStringUtils.isEmpty(headPic)) {
                labelSuperiorHeadImage.setUrl(headPic);
            }

            view.setVisible(directSupervisor.size() > 1, "flexpanelap121");
            setDirSuperiorCache(directSupervisor, view);
        } else {
            view.getPageCache().remove("showSuperInfo");
        }
        return haveSuperior;
    }

    /**
     * 缓存直接上级信息
     *
     * @param directSupervisorList 直接上级
     * @param view                 表单
     */
    private static void setDirSuperiorCache(final List<AttFileHeaderDto.DirectSupervisor> directSupervisorList, IFormView view) {
        // Supervisors with an empty name are left out of the cached list.
        List<JSONObject> infoList = new ArrayList<>(16);
        for (AttFileHeaderDto.DirectSupervisor directSupervisor : directSupervisorList) {
            String nameText = directSupervisor.getName();
            if (HRStringUtils.isEmpty(nameText)) {
                continue;
            }
            String headPic = directSupervisor.getHeadSculpture();
            headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png"
                    : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ?
                    headPic : HRImageUrlUtil.getImageFullUrl(headPic);
            JSONObject infoObject = new JSONObject();
            infoObject.put("headsculpture", headPic);
            infoObject.put("name", nameText);
            infoList.add(infoObject);
        }
        // The cache is written only when at least one named supervisor remains. If every name was
        // empty, any earlier "showSuperInfo" value is left as it was.
        if (!CollectionUtils.isEmpty(infoList)) {
            JSONObject superObject = new JSONObject();
            String title = ResManager.loadKDString("直接上级", "BillUnifyService_0",
                    "wtc-wtbs-business", new Object[]{});
            superObject.put("titleInfo", title);
            superObject.put("detailInfo", infoList);

            view.getPageCache().put("showSuperInfo", JSON.toJSONString(superObject));
        }
    }


    /**
     * 单据上无有效的考勤档案时，提示操作者。
     */
    public static String checkAttFileEmptyErrorMsg(Long employeeId) {
        // With no employee at all, the user is told to create an attendance file first.
        if (employeeId == null || employeeId == 0) {
            return ResManager.loadKDString("您未创建考勤档案，请先创建考勤档案。",
                    "BillUnifyService_16", "wtc-wtbs-business", new Object[]{});
        }
        // Looks for current files without any auth check, to tell apart a missing permission from
        // a missing file.
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties("id");
        queryParam.setEmployeeId(employeeId);
        queryParam.setBeCurrent(Boolean.TRUE);
        queryParam.setAuthCheck(Boolean.FALSE);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        String errorMsg;
        // Current files exist, so the user lacks permission in this org, and the
        // notFileAuthInCurrOrg text is returned; otherwise the notEffAttFileInCurrOrg text is
        // returned.
        if (WTCCollections.isNotEmpty(attFiles)) {
            errorMsg = BillUnifyKDStringHelper.notFileAuthInCurrOrg();
        } else {
            errorMsg = BillUnifyKDStringHelper.notEffAttFileInCurrOrg();
        }
        return errorMsg;
    }

    @SdkDeprecated
    public static List<Long> getCurrUserAttFileTop1Ver(Long employeeId, String appNumber, String entityNumber, String propKey) {

        // Loads one record per file (boid), with files outside the user's responsibility excluded.
        // The list is never null, so logging its size is safe.
        List<DynamicObject> attFiles = getAttFileByEmployee(employeeId, appNumber, entityNumber, propKey);
        LOG.info("getCurrUserAttFileTop1Ver.attFiles size:{}", attFiles.size());
        if (CollectionUtils.isEmpty(attFiles)) {
            return new ArrayList<>(0);
        }
        // Chooses the file whose range covers today, or else the one that starts latest.
        long pkVal = getAttFileId(attFiles);
        LOG.info("getCurrUserAttFileTop1Ver.attFiles pkVal:{}", pkVal);

        // At most one permitted version of the chosen file is returned, because the query asks for
        // a single row.
        List<DynamicObject> dynamicObjects = getAttFileVersionByBoId(pkVal, appNumber, entityNumber, propKey);
        List<Long> idList = attFiles.stream().map(item -> item.getLong("boid")).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return new ArrayList<>(0);
        }
        Long attFileVersionId = dynamicObjects.get(0).getLong("id");
        // With several files the result mixes all file boids and then the chosen version id. For
        // example, boids 11 and 12 with version 99 give [11, 12, 99]; a single file gives just
        // [99].
        if (idList.size() > 1) {
            idList.add(attFileVersionId);
            return idList;
        } else {
            return Lists.newArrayList(attFileVersionId);
        }
    }

    /**
     * Precondition: the list is not empty, because the fallback reads the last sorted element.
     */
    private static Long getAttFileId(List<DynamicObject> attFiles) {
        Date nowDate = new Date();
        // The date range check includes both ends. For ranges days 1–10 and 11–20 with today at
        // day 15, the second record is picked; if no range covers today, the record with the
        // latest startdate is used.
        Optional<DynamicObject> first = attFiles.stream()
                .filter(item -> item.getDate("startdate").compareTo(nowDate) <= 0 && item.getDate("enddate").compareTo(nowDate) >= 0).findFirst();
        long pkVal;
        if (first.isPresent()) {
            pkVal = first.get().getLong("boid");
        } else {
            List<DynamicObject> sorted = attFiles.stream().sorted(Comparator.comparing(item -> item.getDate("startdate")))
                    .collect(Collectors.toList());
            DynamicObject latest = sorted.get(sorted.size() - 1);
            pkVal = latest.getLong("boid");
        }
        return pkVal;
    }

    private static List<DynamicObject> getAttFileByEmployee(Long employeeBoId,
                                                            final String appNumber,
                                                            final String entityId,
                                                            final String propKey) {
        return getAttFileByEmployee(employeeBoId, appNumber, entityId, propKey, true);
    }

    /**
     * A null or zero employee falls back to the current user's employee. If that is also missing,
     * an empty list is returned with no query run.
     */
    private static List<DynamicObject> getAttFileByEmployee(Long empployeeId,
                                                            final String appNumber,
                                                            final String entityId,
                                                            final String propKey,
                                                            final boolean excludeLeave) {
        if (empployeeId == null || empployeeId.intValue() == 0) {
            empployeeId = getEmployeeBoId();
        }
        if (empployeeId == null || empployeeId.intValue() == 0) {
            return new ArrayList<>(0);
        }
        // 查询档案历史版本
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties("id,boid,startdate,enddate,bsed,bsled,datastatus");
        attFileQueryParam.setEmployeeId(empployeeId);
        // Queries historical versions rather than only current ones, but keeps only versions whose
        // history status is the effective one.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAppId(appNumber);
        attFileQueryParam.setFormId(entityId);
        attFileQueryParam.setPermField(propKey);
        attFileQueryParam.setOrgAuthCheck(true);
        // 仅查询生效状态的版本
        attFileQueryParam.setHisStatus(Sets.newHashSet(WTCCommonHisService.getEffectedDataStatus()));
        // The extra filter from BillCommonService limits the result by boid to the files this
        // employee's bills may use.
        if (excludeLeave) {
            QFilter excludeAttFileLevelFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, empployeeId, "boid");
            attFileQueryParam.setqFilter(excludeAttFileLevelFilter);
        }
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);

        // 排除多于一条的相同档案
        Set<Long> boidSet = Sets.newHashSetWithExpectedSize(dynamicObjects.size());
        // Keeps the first record of each boid in query order. The set's add returns false for a
        // boid already seen, which drops the duplicate.
        return dynamicObjects.stream().filter(item -> boidSet.add(item.getLong("boid")))
                .collect(Collectors.toList());
    }

    private static List<DynamicObject> getAttFileVersionByBoId(final Long boId,
                                                               final String appNumber,
                                                               final String entityId,
                                                               final String propKey) {
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        // Unlike the lookups above, this query applies the full permission check, so an empty
        // result means the user may not see any version of the file.
        attFileQueryParam.setProperties("id,boid");
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAppId(appNumber);
        attFileQueryParam.setFormId(entityId);
        attFileQueryParam.setPermField(propKey);
        attFileQueryParam.setBoId(boId);
        Page<DynamicObject> dynamicObjectPage =
                AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileQueryParam, 0, 1);
        return dynamicObjectPage.getListRecords();
    }

    /**
     * 关闭前清除员工、档案、单据编号等字段的变更标记，避免关闭时提示数据已修改
     */
    public static void handleBeforeClose(final IFormView view) {
        // Clears the business-changed flag on these fields so that closing the form does not
        // report unsaved changes.
        List<String> propList = Lists.newArrayList("employee", "attfile", "billno");
        String changeCount = view.getPageCache().get("attfilebasef7_changecount");
        // attfilebasef7 is cleared too, but only when the page cache records its change count as
        // "0".
        if ("0".equals(changeCount)) {
            propList.add("attfilebasef7");
        }
        DynamicObject dataEntity = view.getModel().getDataEntity();
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();

        String idSuffix = "_id";
        for (String prop : propList) {
            IDataEntityProperty iDataEntityProperty = properties.get(prop);
            if (iDataEntityProperty != null) {
                // A base-data field also has a companion "<name>_id" property. Both flags must be
                // cleared, or the id property would still count as changed.
                if (iDataEntityProperty instanceof DynamicComplexProperty) {
                    IDataEntityProperty iDataEntityPropertyId = properties.get(prop + idSuffix);
                    if (iDataEntityPropertyId != null) {
                        dataEntityState.setBizChanged(iDataEntityPropertyId.getOrdinal(), false);
                    }
                }

                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
    }

    // 根据选择的日期取人员的档案的最新版本
    public static int initAttFileByDate(final IFormView view,
                                        Long employeeBoId,
                                        final String appNumber,
                                        final String formId,
                                        final String propKey,
                                        final Date recordDate) {
        // Delegates with excludeLeave set to true.
        return initAttFileByDate(view, employeeBoId, appNumber, formId, propKey, recordDate, true);
    }

    /**
     * 根据日期获取档案并加载到单据
     *
     * @param employeeBoId 员工
     * @param appNumber    应用
     * @param formId       表单
     * @param propKey      权限字段
     * @param recordDate   日期
     * @param excludeLeave 是否排除非本负责的档案
     * @return 档案数量
     */
    public static int initAttFileByDate(final IFormView view,
                                        Long employeeBoId,
                                        final String appNumber,
                                        final String formId,
                                        final String propKey,
                                        final Date recordDate,
                                        final boolean excludeLeave) {
        // Candidate files are already limited to effective versions. The filter below repeats the
        // datastatus check and also requires the range to include recordDate at both ends.
        List<DynamicObject> attFiles = getAttFileByEmployee(employeeBoId, appNumber, formId, propKey, excludeLeave);

        String effectedDataStatus = WTCCommonHisService.getEffectedDataStatus();
        Optional<DynamicObject> first = attFiles.stream()
                .filter(item -> item.getDate("startdate").compareTo(recordDate) <= 0
                        && item.getDate("enddate").compareTo(recordDate) >= 0
                        && effectedDataStatus.equals(item.getString("datastatus")))
                .findFirst();
        // The tip embeds recordDate formatted in the system time zone with the user's date format.
        String errorTip = ResManager.loadKDString("您没有{0}下的档案权限，无法申请。",
                "BillUnifyService_3", "wtc-wtbs-business", new Object[]{});
        errorTip = MessageFormat.format(errorTip, WTCInteDateUtil.formatDateBySysTzAndUserFmt(recordDate));
        int boCount = 0;
        if (first.isPresent()) {
            DynamicObject dynamicObject = first.get();
            long boId = dynamicObject.getLong("boid");
            List<DynamicObject> attFileVersions = getAttFileVersionByBoId(boId, appNumber, formId, propKey);
            if (!CollectionUtils.isEmpty(attFileVersions)) {
                IDataModel model = view.getModel();
                boolean fromDatabase = model.getDataEntity().getDataEntityState().getFromDatabase();
                // Field values are written only on a bill not yet saved, so reopening a saved bill
                // never replaces its file.
                if (!fromDatabase) {
                    model.setValue("employee", employeeBoId);
                    model.setValue("attfilebasef7", attFileVersions.get(0).getLong("id"));
                    model.setValue("attfile", boId);
                }
                // Returns the number of candidate files on success. It returns 0 when no file
                // covers the date or the user may not see its version, and a tip is shown in both
                // of those cases.
                boCount = attFiles.size();
            } else {
                view.showTipNotification(errorTip);
            }
        } else {
            view.showTipNotification(errorTip);
        }
        // The change-person link appears whenever more than one file exists, even if no file
        // matched the date.
        if (!CollectionUtils.isEmpty(attFiles) && attFiles.size() > 1) {
            view.setVisible(Boolean.TRUE, "lab_changeperson");
        }
        return boCount;
    }

    public static int initAttFileTopVersion(IFormView view, Long employeeId, String appNumber, String formId, String propKey) {
        // Delegates with excludeLeave set to true.
        return initAttFileTopVersion(view, employeeId, appNumber, formId, propKey, true);
    }

    /**
     * 加载初始档案数据到单据主单
     */
    public static int initAttFileTopVersion(final IFormView view,
                                            Long employeeBoId,
                                            final String appNumber,
                                            final String formId,
                                            final String propKey,
                                            final boolean excludeLeave) {
        // Unlike initAttFileByDate, no date filter is applied: the file covering today, or else
        // the latest one, is loaded.
        List<DynamicObject> attFiles = getAttFileByEmployee(employeeBoId, appNumber, formId, propKey, excludeLeave);

        int boCount = 0;
        if (!CollectionUtils.isEmpty(attFiles)) {
            // 取最新的档案版本
            Long boId = getAttFileId(attFiles);
            List<DynamicObject> attFileVersions =
                    getAttFileVersionByBoId(boId, appNumber, formId, propKey);
            // If files exist but no version is visible, 0 is returned without any tip.
            if (!CollectionUtils.isEmpty(attFileVersions)) {
                IDataModel model = view.getModel();
                boolean fromDatabase = model.getDataEntity().getDataEntityState().getFromDatabase();
                if (!fromDatabase) {
                    model.setValue("employee", employeeBoId);
                    model.setValue("attfilebasef7", attFileVersions.get(0).getLong("id"));
                    model.setValue("attfile", boId);
                }
                boCount = attFiles.size();
            }
        } else {
            // The tip explains whether the file or only the permission is missing.
            String errMsg = checkAttFileEmptyErrorMsg(employeeBoId);
            view.showTipNotification(errMsg);
        }
        if (!CollectionUtils.isEmpty(attFiles) && attFiles.size() > 1) {
            view.setVisible(Boolean.TRUE, "lab_changeperson");
        }
        return boCount;
    }


    public static Tuple<Boolean, String> checkBillRight(String entityId, String operationKey, IFormView view) {
        // Only entities listed in SLEFOTHERFORMMAP that have a permission item are checked; every
        // other case returns (TRUE, "").
        FormOperate formOperation = FormMetadataCache.getFormOperation(entityId, operationKey);
        String permissionItemId = getTargetPermissionId(entityId, formOperation, view);

        String otherEntityId = SLEFOTHERFORMMAP.get(entityId);
        if (HRStringUtils.isNotEmpty(otherEntityId) && HRStringUtils.isNotEmpty(permissionItemId)) {
            boolean hasRight = true;
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            String bizAppId = view.getFormShowParameter().getCheckRightAppId();
            long userId = RequestContext.get().getCurrUserId();
            List<CheckDimObjParam> checkDimObjParamList;

            // A bill form checks its own data entity. Any other view is treated as a ListView, and
            // its selected rows are loaded with id, org and applytyperadio.
            if (view instanceof BillView) {
                DynamicObject dataEntity = view.getModel().getDataEntity();
                checkDimObjParamList = getCheckDimObjParam(dataEntity);
            } else {
                ListView listView = (ListView) view;
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
                HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
                DynamicObject[] billDys = serviceHelper.queryOriginalArray("id,org,applytyperadio", qFilter.toArray());
                for (DynamicObject dy : billDys) {
                    // Bills are marked as loaded so getCheckDimObjParam includes them in the batch check.
                    dy.getDataEntityState().setFromDatabase(true);
                }
                checkDimObjParamList = getCheckDimObjParam(billDys);
            }

            // A null or non-empty list from the batch check counts as denied; an empty list means
            // every bill passed. If no bill came from the database, no check runs and access is
            // allowed.
            if (!CollectionUtils.isEmpty(checkDimObjParamList)) {
                List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, entityId,
                        permissionItemId, checkDimObjParamList);
                if (checkResultList == null || !checkResultList.isEmpty()) {
                    hasRight = false;
                }
            }

            if (!hasRight) {
                // The denial message names the mapped form's caption and the permission item's
                // name.
                String otherCaption = FormMetadataCache.getFormConfig(otherEntityId).getCaption().toString();
                String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);

                String msg = ResManager.loadKDString(
                        "无“{0}”的“{1}”权限，请联系管理员。", "BillUnifyService_14",
                        "wtc-wtbs-business", new Object[]{});
                msg = MessageFormat.format(msg, otherCaption, permissionName);
                return new Tuple<>(Boolean.FALSE, msg);
            }
        }
        return new Tuple<>(Boolean.TRUE, "");
    }

    /**
     * Builds one permission dimension per bill, keyed by bill id and org. Bills not loaded from
     * the database are skipped, so unsaved data yields no check.
     */
    private static List<CheckDimObjParam> getCheckDimObjParam(DynamicObject... billDys) {
        List<CheckDimObjParam> checkDimObjParamList = new ArrayList<>(1);
        for (DynamicObject dataEntity : billDys) {
            // 从后台取的值才可以鉴权
            boolean fromDatabase = dataEntity.getDataEntityState().getFromDatabase();
            if (fromDatabase) {
                CheckDimObjParam checkDimObjParam = new CheckDimObjParam();
                long orgId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "org");
                long billId = dataEntity.getLong("id");
                checkDimObjParam.setId(billId);
                checkDimObjParam.setDimensionOrg(orgId);
                checkDimObjParamList.add(checkDimObjParam);
            }
        }
        return checkDimObjParamList;
    }

    /**
     * Uses the operation's own permission item when it has one. A save operation with none takes
     * one of two fixed item ids, depending on whether the bill is new or loaded, but only if the
     * entity declares that item; otherwise the empty value is returned.
     */
    private static String getTargetPermissionId(String pageId, FormOperate formOperation, IFormView view) {
        String permissionItemId = formOperation.getPermissionItemId();
        String operateKey = formOperation.getOperateKey();
        if (HRStringUtils.isEmpty(permissionItemId)) {
            if ("save".equals(operateKey)) {
                Set<String> permissionItems = EntityMetadataCache.getPermissionItems(pageId);
                boolean fromDatabase = view.getModel().getDataEntity().getDataEntityState().getFromDatabase();
                if (!fromDatabase) {
                    if (permissionItems.contains("47156aff000000ac")) {
                        permissionItemId = "47156aff000000ac";
                    }
                } else {
                    if (permissionItems.contains("4715a0df000000ac")) {
                        permissionItemId = "4715a0df000000ac";
                    }
                }
            }
        }
        return permissionItemId;
    }

    /**
     * 1.解析单据操作务来源于哪个列表打开
     * 2.根据申请类型和单据状态等条件判断需要转换到哪个表单
     * 3.设置不同的操作状态
     */
    public static String getBillListOpenFromId(IListView listView, BillShowParameter parameter, int listType) {
        // Both arguments are required; a missing one throws a KDBizException.
        if (parameter == null || listView == null) {
            LOG.warn("param can no be null");
            throw new KDBizException("param can no be null");
        }

        // listType is recorded on the bill page, and getTargetBillType and customBillButton read
        // it later.
        parameter.setCustomParam("billopenfrom", String.valueOf(listType));

        String entityId = WTCDynamicObjectUtils.getEntityId(parameter);

        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
        DynamicObject emptyDy = serviceHelper.generateEmptyDynamicObject();
        String prop = QUERYPROP;
        boolean haveChangeBill = emptyDy.containsProperty("ischange");
        if (haveChangeBill) {
            prop = WTCStringUtils.joinOnComma(QUERYPROP, "ischange");
        }
        // 取当前单据的状态和申请类型
        DynamicObject dynamicObject = serviceHelper.queryOriginalOne(prop, parameter.getPkId());

        // A deleted bill shows an error and keeps the current form id; no page id or status is
        // set.
        if (dynamicObject == null) {
            String msg = ResManager.loadKDString("系统中不存在您要读取的数据，可能已被删除。",
                    "BillUnifyService_12", "wtc-wtbs-business", new Object[]{});
            listView.showErrorNotification(msg);
            return parameter.getFormId();
        }
        String billStatus = dynamicObject.getString("billstatus");
        parameter.setCustomParam("billstatus", billStatus);
        parameter.setCustomParam("creator", String.valueOf(dynamicObject.getLong("creator")));

        boolean isChangeBill = haveChangeBill && dynamicObject.getBoolean("ischange");
        String changeBill = isChangeBill ? "1" : "0";

        String selfBill = dynamicObject.getString("applytyperadio");
        // Bill type is applytyperadio followed by the change flag. For example, a
        // wtam_busitripbill bill with applytyperadio 0 and ischange true gives 01 and opens
        // wtam_busiselfbillchange.
        String billType = selfBill + changeBill;

        LOG.info("BillUnifyService_getBillListOpenFromId formId:{},changeBill:{},selfBill:{},billType:{}", entityId, changeBill, selfBill, billType);

        Map<String, String> billTypeMap = FORMMAP_UNMODIFY.get(entityId);
        // A、G 为可编辑状态
        List<String> unModifyStatus = Lists.newArrayList("A", "G");

        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();

        if (!CollectionUtils.isEmpty(billTypeMap)) {
            String toForm = billTypeMap.get(billType);
            LOG.info("BillUnifyService_getBillListOpenFromId toForm:{}", toForm);
            // The permission entity follows the new form, so rights are checked against the form
            // that actually opens.
            if (HRStringUtils.isNotEmpty(toForm)) {
                parameter.setFormId(toForm);
                parameter.setPermissionEntityId(toForm);
                //非本单之外的列表功能自助操作，检查业务操作权限
                if (listType == 1 && "0".equals(selfBill)
                        && unModifyStatus.contains(billStatus)) {
                    Long userId = getEmployeeBoId(listView);
                    long employeeId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");
                    // When the business-type check is on, an editable self-service bill opened
                    // from another list by someone other than its applicant opens as view only.
                    if ((userId == null || employeeId != userId) && checkBillBusTypeOnOp) {
                        parameter.setBillStatus(BillOperationStatus.VIEW);
                        parameter.setStatus(OperationStatus.VIEW);
                    }
                }

                String bizAppId = getAppId(listView);
                boolean isOtherListOpenSelfBill = (1 == listType && "0".equals(selfBill));
                boolean isOtherListOpenSelfBillNotWtam = isOtherListOpenSelfBill && !"wtam".equals(bizAppId);
                boolean isEditBillStatus = "A".equals(billStatus) || "G".equals(billStatus);
                // 1、自助考勤以外的其他列表集成跳转用户自己的（自助）单据编辑态单据，如果无自助申请权限，单据打开，状态为“查看”“不加锁”；2、变更单编辑态，如果无单元权限“查看”“不加锁”
                if ((isOtherListOpenSelfBillNotWtam || isChangeBill) && isEditBillStatus) {
                    PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
                    long userId = RequestContext.get().getCurrUserId();
                    // Marked as loaded so getCheckDimObjParam includes it; otherwise the check
                    // would be skipped.
                    dynamicObject.getDataEntityState().setFromDatabase(true);
                    List<CheckDimObjParam> checkDimObjParam = getCheckDimObjParam(dynamicObject);
                    if (!CollectionUtils.isEmpty(checkDimObjParam)) {
                        List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, toForm,
                                "4715a0df000000ac", checkDimObjParam);
                        if (checkResultList == null || !checkResultList.isEmpty()) {
                            parameter.setBillStatus(BillOperationStatus.VIEW);
                            parameter.setStatus(OperationStatus.VIEW);
                        }
                    }

                }

            }

        }
        // 缓存列表的单据表单ID
        parameter.setCustomParam("BILL_FORM_ID", listView.getBillFormId());
        // The page id is generated after the form id may have changed, so it refers to the target
        // form.
        String pageId = BillCommonService.generatePageIdForListOp(listView, parameter);
        parameter.setPageId(pageId);

        // Any status other than A or G always opens in view mode, whatever the earlier checks
        // decided.
        if (!unModifyStatus.contains(billStatus)) {
            parameter.setBillStatus(BillOperationStatus.VIEW);
            parameter.setStatus(OperationStatus.VIEW);
        }
        return parameter.getFormId();
    }

    /**
     * 列表跳转单据们公用的方法
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(
            final BeforeDoOperationEventArgs args, IListView listView, DynamicObject[] billDys) {
        // The tuple key is FALSE when nothing was done here and TRUE when the result either
        // carries an error or comes from an operation run on the target form.
        if (args == null || args.isCancel()) {
            OperationResult operationResult = initOperationResult("", true,
                    ErrorLevel.Info);
            return new Tuple<>(Boolean.FALSE, operationResult);
        }

        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        String entityId = operate.getEntityId();
        return opTargetBillForm(entityId, opKey, operate.getOption(), listView, billDys);
    }

    /**
     * 操作相关的
     * <br>1.提交、撤销、流程查看、生效、废弃、删除先检查权限，无权限时不打开表单及后续操作，弹出提示无【操作】权限。
     * <br>2.检测选中的单据申请类型是否一致
     */
    private static Tuple<Boolean, OperationResult> opTargetBillForm(String entityId,
                                                                    String opKey,
                                                                    OperateOption operateOption,
                                                                    IListView listView,
                                                                    DynamicObject[] billDys) {
        // These operations are never rerouted.
        List<String> unHandleOps = Lists.newArrayList("close", "refresh", "new");
        if (unHandleOps.contains(opKey)) {
            OperationResult operationResult = initOperationResult("", true,
                    ErrorLevel.Info);
            return new Tuple<>(Boolean.FALSE, operationResult);
        }

        if (operateOption != null) {
            // Marks the option, so later operation code can tell the call came from a bill list.
            operateOption.setVariableValue("BILL_LIST_OP", "BILL_LIST_OP_TRUE");
        }
        setOptionUserId(listView, operateOption);
        String appId = getAppId(listView);

        // When the caller passes no bills, the selected rows are loaded in full.
        if (billDys == null) {
            billDys = getBillDys(listView, entityId);
        }
        List<String> handleOps = getOpTargetBillFormOp();

        LOG.info("BillUnifyService_opTargetBillForm entityId:{},opKey:{}", entityId, opKey);

        if (!handleOps.contains(opKey)) {
            OperationResult operationResult = initOperationResult("", true,
                    ErrorLevel.Info);
            // A change or update is left to run normally, but it is marked to skip bill-source
            // verification unless the caller has already decided.
            if (StringUtils.equalsAny(opKey, "change", "update")
                    && operateOption != null && !operateOption.containsVariable("VERIFY_BILL_SOURCE_OP")) {
                operateOption.setVariableValue("VERIFY_BILL_SOURCE_OP", "VERIFY_BILL_SOURCE_OP_FALSE");
            }
            return new Tuple<>(Boolean.FALSE, operationResult);
        }

        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows)) {
            String msg = ResManager.loadKDString("请选择要执行的数据。",
                    "BillUnifyService_4", "wtc-wtbs-business", new Object[]{});
            OperationResult operationResult = initOperationResult(msg, false,
                    ErrorLevel.Error);
            return new Tuple<>(Boolean.TRUE, operationResult);
        }
        // 流程图, 查看不重复的行数
        long distinctCount = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().count();
        if ("viewflowchart".equals(opKey) && distinctCount > 1L) {
            String msg = ResManager.loadKDString("请选择一行数据。",
                    "BillUnifyService_10", "wtc-wtbs-business", new Object[]{});
            OperationResult operationResult = initOperationResult(msg, Boolean.FALSE,
                    ErrorLevel.Error);
            return new Tuple<>(Boolean.TRUE, operationResult);
        }
        if (billDys == null || billDys.length == 0) {
            String errorMsg = ResManager.loadKDString("系统中不存在您要读取的数据，可能已被删除。",
                    "BillUnifyService_12", "wtc-wtbs-business", new Object[]{});
            OperationResult operationResult = initOperationResult(errorMsg, false,
                    ErrorLevel.FatalError);
            return new Tuple<>(Boolean.TRUE, operationResult);
        }

        // 按申请类型校验目标表单的操作权限
        Map<String, List<DynamicObject>> billTypesMap = getBillTypesMap(billDys);
        // Permission pre-checks are skipped inside the wtam app.
        if (!"wtam".equals(appId)) {
            Tuple<Boolean, String> resultTuple = preCheckBillRight(entityId, opKey, listView, billTypesMap);
            if (!resultTuple.getKey()) {
                OperationResult operationResult = initOperationResult(resultTuple.getValue(), false,
                        ErrorLevel.Info);
                return new Tuple<>(Boolean.TRUE, operationResult);
            }
        }

        Set<String> billTypes = getBillTypes(billDys);

        // Submit and unsubmit reject selections that mix application and change bills, or own and
        // for-others bills.
        OperationResult operationResult = checkIsMixBill(billTypes, entityId, opKey);
        if (!operationResult.isSuccess()) {
            return new Tuple<>(Boolean.TRUE, operationResult);
        }

        Map<String, String> formMap = FORMMAP_UNMODIFY.get(entityId);
        String targetEntityId = "";
        if (!CollectionUtils.isEmpty(formMap)) {
            String targetBillType = getTargetBillType(billTypes, listView, opKey);
            targetEntityId = formMap.get(targetBillType);
        }
        // 无目标表单或目标即当前表单时不跳转
        if (HRStringUtils.isEmpty(targetEntityId) || targetEntityId.equals(entityId)) {
            operationResult = initOperationResult("", true,
                    ErrorLevel.Info);
            return new Tuple<>(Boolean.FALSE, operationResult);
        }
        initOperateOption(operateOption, listView);
        if ("viewflowchart".equals(opKey)) {
            // The flowchart is opened for the first bill on the target form.
            Object billId = billDys[0].get("id");
            WorkflowServiceHelper.viewFlowchartWithEntityNumber(listView.getPageId(),
                    targetEntityId, billId);
            operationResult = initOperationResult("", true,
                    ErrorLevel.Info);
        } else {
            if (operateOption != null) {
                // These option values tell the target-form operation its source, and let it skip
                // its own right and data-permission checks, since they were done here.
                operateOption.setVariableValue("sourceEntityId", entityId);
                operateOption.setVariableValue("targetEntityId", targetEntityId);
                operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            }

            // The operation definition comes from the source entity, but it runs on the target
            // entity with the list's selection and focused row.
            DefaultEntityOperate formOperation = (DefaultEntityOperate) FormMetadataCache.getFormOperation(entityId, opKey);
            formOperation.setOption(operateOption);
            formOperation.setView(listView);
            ListSelectedRow currentSelectedRowInfo = listView.getCurrentSelectedRowInfo();
            formOperation.setListSelectedData(selectedRows);
            formOperation.setListFocusRow(currentSelectedRowInfo);
            formOperation.setRemoteInvoke(true);
            // 在目标单据上执行操作
            formOperation.setEntityId(targetEntityId);

            operationResult = formOperation.callEntityOperate();
            // The list is refreshed only when some bills succeeded and others failed.
            refreshListData(listView, operationResult);
        }
        return new Tuple<>(Boolean.TRUE, operationResult);
    }

    private static List<String> getOpTargetBillFormOp() {
        return Lists.newArrayList("submit", "unsubmit", "viewflowchart", "submiteffect", "discard",
                "delete");
    }

    /**
     * The first code from the set is used. Routing is only unambiguous when every selected bill
     * has the same type, which checkIsMixBill enforces for submit and unsubmit.
     */
    private static String getTargetBillType(Set<String> billTypes, IFormView view, String opKey) {
        if (WTCCollections.isEmpty(billTypes)) {
            return "";
        }
        String billType = Lists.newArrayList(billTypes).get(0);

        String listOpenFrom = (String) view.getFormShowParameter()
                .getCustomParam("billopenfrom");
        String targetBillType = billType;
        if (!"submiteffect".equals(opKey)) {
            return targetBillType;
        }
        //生效操作：从其他列表（非本单列表）打开时，本人单据转为对应的他人单据类型
        if ("1".equals(listOpenFrom)) {
            if (billType.equals(STR_ZERO_ONE)) {
                targetBillType = STR_ELEVEN;
            } else if (billType.equals(STR_ZERO_ZERO)) {
                targetBillType = STR_ONE_ZERO;
            }
        }
        return targetBillType;
    }

    private static Tuple<Boolean, String> preCheckBillRight(String entityId, String opKey, IListView listView,
                                                            Map<String, List<DynamicObject>> billTypeDataMap) {
        boolean hasRight = true;
        String permissionItemId = "";
        String targetEntityId = "";
        // Groups come from getBillTypesMap, keyed only as 00 or 10, so the change flag plays no
        // part in choosing the target form here.
        for (Map.Entry<String, List<DynamicObject>> entry : billTypeDataMap.entrySet()) {
            String billType = entry.getKey();
            Map<String, String> formMap = FORMMAP_UNMODIFY.get(entityId);
            if (!CollectionUtils.isEmpty(formMap)) {
                targetEntityId = formMap.get(billType);
            }
            // 无目标表单或目标即当前表单时不校验
            if (HRStringUtils.isEmpty(targetEntityId) || targetEntityId.equals(entityId)) {
                continue;
            }
            List<DynamicObject> billDys = entry.getValue();
            FormOperate formOperation = FormMetadataCache.getFormOperation(targetEntityId, opKey);
            if (formOperation == null) {
                continue;
            }
            permissionItemId = formOperation.getPermissionItemId();
            if (HRStringUtils.isEmpty(permissionItemId)) {
                continue;
            }

            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            String bizAppId = getAppId(listView);
            long userId = RequestContext.get().getCurrUserId();
            // Operations on selected data are checked per bill against its org. Other operations
            // are checked once for the form, using the entity's permission dimension, DIM_ORG by
            // default, with org 0.
            if (formOperation.needSelectData()) {
                List<CheckDimObjParam> checkDimObjParamList = getCheckDimObjParam(billDys.toArray(new DynamicObject[0]));
                if (CollectionUtils.isEmpty(checkDimObjParamList)) {
                    continue;
                }
                List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, targetEntityId,
                        permissionItemId, checkDimObjParamList);
                if (checkResultList == null || !checkResultList.isEmpty()) {
                    hasRight = false;
                    break;
                }
            } else {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(targetEntityId);
                PermissionControlType permissionControlType = mainEntityType.getPermissionControlType();
                String dimType = permissionControlType.getDimension();
                if (HRStringUtils.isEmpty(dimType)) {
                    dimType = "DIM_ORG";
                }
                int result = permissionService.checkPermission(userId, dimType,
                        0L, bizAppId, targetEntityId, permissionItemId);
                // Any result other than 1 counts as denied.
                if (result != 1) {
                    hasRight = false;
                    break;
                }
            }

        }
        String msg = "";
        // The loop breaks on the first failure, so the target form and permission item named in
        // the message are those of the group that failed.
        if (!hasRight) {
            String otherCaption = FormMetadataCache.getFormConfig(targetEntityId).getCaption().toString();
            String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
            msg = ResManager.loadKDString(
                    "无“{0}”的“{1}”权限，请联系管理员。", "BillUnifyService_14",
                    "wtc-wtbs-business", new Object[]{});
            msg = MessageFormat.format(msg, otherCaption, permissionName);
        }
        return new Tuple<>(hasRight, msg);
    }

    private static OperationResult checkIsMixBill(Set<String> billTypes, String entityId, String opKey) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        // Other operations may mix bill types freely.
        if (!"submit".equals(opKey) && !"unsubmit".equals(opKey)) {
            return operationResult;
        }
        String opName = FormMetadataCache.getFormOperation(entityId, opKey).getOperateName()
                .toString();
        String errorMsg = "";
        // Rules are checked in this order. For example, {01, 00} fails as mixing change and
        // application; {00, 10} as own and for-others applications; {01, 11} as own and for-others
        // changes. A single code always passes.
        if ((billTypes.contains(STR_ZERO_ONE) || billTypes.contains(STR_ELEVEN))
                && (billTypes.contains(STR_ZERO_ZERO) || billTypes.contains(STR_ONE_ZERO))) {
            errorMsg = ResManager.loadKDString("无法同时{0}变更和申请的单据。",
                    "BillUnifyService_6", "wtc-wtbs-business", new Object[]{});
        } else if (billTypes.contains(STR_ZERO_ZERO) && billTypes.contains(STR_ONE_ZERO)) {
            errorMsg = ResManager.loadKDString("无法同时{0}本人申请和为他人申请的单据。",
                    "BillUnifyService_7", "wtc-wtbs-business", new Object[]{});
        } else if (billTypes.contains(STR_ZERO_ONE) && billTypes.contains(STR_ELEVEN)) {
            errorMsg = ResManager.loadKDString("无法同时{0}本人变更和为他人变更的单据。",
                    "BillUnifyService_8", "wtc-wtbs-business", new Object[]{});
        }
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            errorMsg = MessageFormat.format(errorMsg, opName);
            operationResult = initOperationResult(errorMsg, false,
                    ErrorLevel.Error);
        }

        return operationResult;
    }


    /**
     * Loads the full bill objects for every selected primary key.
     */
    private static DynamicObject[] getBillDys(IListView listView, String entityId) {
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    private static OperationResult initOperationResult(String errorMsg, boolean success,
                                                       ErrorLevel errorLevel) {
        // The result always carries one validation entry, even on success with an empty message;
        // success is set by the separate flag.
        ValidateResult validateResult = new ValidateResult();
        ValidationErrorInfo info = new ValidationErrorInfo("",
                "", 0, 0, "001", "",
                errorMsg, errorLevel);
        validateResult.addErrorInfo(info);
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(success);
        operationResult.getValidateResult().addValidateError("", validateResult);
        return operationResult;
    }

    private static void initOperateOption(OperateOption operateOption, IFormView formView) {
        if (operateOption == null) {
            operateOption = OperateOption.create();
        }
        // Defaults are filled only when absent, so values the caller set are kept. ishasright is
        // always forced to "true".
        if (!operateOption.containsVariable("VERIFY_BILL_SOURCE_OP")) {
            operateOption.setVariableValue("VERIFY_BILL_SOURCE_OP", "VERIFY_BILL_SOURCE_OP_FALSE");
        }
        String appId = getAppId(formView);
        if (!operateOption.containsVariable("appnumber")) {
            operateOption.setVariableValue("appnumber", appId);
        }
        if (!operateOption.containsVariable("currbizappid")) {
            operateOption.setVariableValue("currbizappid", appId);
        }
        operateOption.setVariableValue("ishasright", "true");

    }

    /**
     * Prefers the app used for right checks and falls back to the page's own app.
     */
    private static String getAppId(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        String appId = formShowParameter.getCheckRightAppId();
        if (HRStringUtils.isEmpty(appId)) {
            appId = formShowParameter.getAppId();
        }
        return appId;
    }

    private static Map<String, List<DynamicObject>> getBillTypesMap(DynamicObject[] billDys) {
        Map<String, List<DynamicObject>> billTypesMap = Maps.newHashMapWithExpectedSize(4);
        for (DynamicObject billDy : billDys) {
            // Only two groups exist: applytyperadio "0" maps to 00, and any other value, including
            // "2", maps to 10.
            String selfBill = billDy.getString("applytyperadio");
            String billType;
            if ("0".equals(selfBill)) {
                billType = STR_ZERO_ZERO;
            } else {
                billType = STR_ONE_ZERO;
            }
            List<DynamicObject> dys = billTypesMap.computeIfAbsent(billType,
                    k -> new ArrayList<DynamicObject>(billDys.length));
            dys.add(billDy);
        }

        return billTypesMap;
    }

    private static Set<String> getBillTypes(DynamicObject[] billDys) {
        Set<String> billTypes = Sets.newHashSetWithExpectedSize(4);
        for (DynamicObject billDy : billDys) {
            // Entities without ischange always get "0" as the second character. For example,
            // applytyperadio 1 on such an entity gives 10.
            boolean haveChangeBill = billDy.containsProperty("ischange");
            boolean isChangeBill = haveChangeBill && billDy.getBoolean("ischange");
            String changeBill = isChangeBill ? "1" : "0";
            String selfBill = billDy.getString("applytyperadio");
            String billType = selfBill + changeBill;
            billTypes.add(billType);
        }

        return billTypes;
    }

    public static String getOpSuccessTip(String entityId, String opKey) {
        if ("viewflowchart".equals(opKey)) {
            return "";
        }
        Map<String, Object> operateMap = EntityMetadataCache.getDataEntityOperate(entityId,
                opKey);
        // The message uses the operation's name in the current locale, such as "{name} succeeded."
        // The flowchart view returns an empty string instead.
        String opName = LocaleString.fromMap((Map) operateMap.get("name"))
                .getLocaleValue();
        String msg = ResManager.loadKDString("{0}成功。", "BillUnifyService_9",
                "wtc-wtbs-business", new Object[]{});
        return MessageFormat.format(msg, opName);
    }


    /**
     * 部分成功的时候刷新列表
     */
    public static void refreshListData(IFormView view, OperationResult operationResult) {
        if (operationResult == null || operationResult.getValidateResult() == null) {
            return;
        }
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // Returns early on full success or when no bill succeeded, so only a partial success
        // refreshes.
        if (!WTCCollections.isNotEmpty(successPkIds) || operationResult.isSuccess()) {
            return;
        }
        refreshListData(view);

    }

    public static void refreshListData(IFormView view) {
        // Only a ListView that has a billlistap control is refreshed; any other view is ignored.
        if (view instanceof ListView) {
            BillList billList = (BillList) view.getControl("billlistap");
            if (billList != null) {
                billList.refresh();
            }
        }
    }

    public static void customBillButton(final IFormView view) {
        if (view == null) {
            return;
        }
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String applyType = dataEntity.getString("applytyperadio");
        // A batch-type bill shows no editing or flowchart buttons and always opens in view mode.
        if (BillApplyTypeEnum.BATCH.getCode().equals(applyType)) {
            view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
            view.setVisible(Boolean.FALSE, "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "auditpage");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            return;
        }
        //公用代码
        commonHandleViewFlowChar(view);
        // Bills opened from their own list (billopenfrom "0") follow the creator-based rules in
        // customBillButtonSelf.
        if ("0".equals(showParameter.getCustomParam("billopenfrom"))) {
            customBillButtonSelf(view);
            return;
        }

        BillOperationStatus billStatus = showParameter.getBillStatus();
        // 新增不显示状态
        if (HRStringUtils.equals(BillOperationStatus.ADDNEW.name(), billStatus.name()) || billStatus.getValue() == 0) {
            view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2", "updatebill",
                    "bar_discard");
            return;
        }

        long currentUserId = RequestContext.get().getCurrUserId();
        if (currentUserId == 0) {
            throw new KDBizException(ResManager.loadKDString("无法获取当前用户id。",
                    "BillUnifyService_11", "wtc-wtbs-business", new Object[]{}));
        }
        long creatorId = 0L;
        String status = (String) model.getValue("billstatus");
        DynamicObject creator = (DynamicObject) model.getValue("creator");
        if (creator != null) {
            creatorId = creator.getLong("id");
        }
        long applyEmployeeId = dataEntity.getLong("employee.id");
        Long employeeId = getEmployeeBoId(view);
        long currEmployeeId = employeeId == null ? 0L : employeeId;
        LOG.info("BillUnifyService_customBillButton currentUserId={},creatorId={}",
                currentUserId, creatorId);

        // Baseline before the per-status switch: change and discard are hidden and the second
        // unsubmit is shown.
        view.setVisible(Boolean.FALSE, "updatebill");
        view.setVisible(Boolean.TRUE, "bar_unsubmit2");
        view.setVisible(Boolean.FALSE, "bar_discard");
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        switch (status) {
            case "G":
                if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                    view.setVisible(Boolean.TRUE, "bar_submit");
                    view.setVisible(Boolean.FALSE, "bar_submiteffect", "bar_del");
                } else {
                    // With the business-type check on, only the creator can resubmit a status G
                    // bill; anyone else sees a read-only page.
                    if (currentUserId == creatorId) {
                        view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                        view.setVisible(Boolean.TRUE, "bar_submit");
                    } else {
                        view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                        view.setStatus(OperationStatus.VIEW);
                        showParameter.setBillStatus(BillOperationStatus.VIEW);
                    }
                    view.setVisible(Boolean.FALSE, "bar_submiteffect", "bar_del");
                }
                break;
            case "A":
                if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                    view.setVisible(Boolean.TRUE, "bar_submit", "bar_del",
                            "bar_submiteffect", "bar_discard");
                } else if (currentUserId == creatorId) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                    view.setVisible(Boolean.TRUE, "bar_submit", "bar_del", "bar_submiteffect",
                            "bar_discard");
                } else {
                    view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                    view.setStatus(OperationStatus.VIEW);
                    showParameter.setBillStatus(BillOperationStatus.VIEW);
                }
                // When the parent page has no billopenfrom parameter, discard is hidden.
                if (isOpenBoolean(view)) {
                    view.setVisible(Boolean.FALSE, "bar_discard");
                }
                break;
            case "B":
            case "D":
                view.setVisible(Boolean.FALSE, "bar_submit");
                if (isOpenBoolean(view)) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                } else if (checkBillBusTypeOnOp) {
                    // Unsubmit stays visible unless the current employee is the applicant and
                    // someone else created the bill. For example, with applicant 5, creator user 7
                    // and current employee 5 with user 9, unsubmit is hidden.
                    if (applyEmployeeId != currEmployeeId || creatorId == currentUserId) {
                        break;
                    }
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                }
                break;
            case "C":
                view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.TRUE, "updatebill");
                } else {
                    if (applyEmployeeId == currEmployeeId && creatorId != currentUserId) {
                        // 申请人是自己、创建人是他人的单据，不显示变更
                        break;
                    }
                    view.setVisible(Boolean.TRUE, "updatebill");
                }
                break;
            case "AP":
                view.setVisible(Boolean.FALSE, "bar_unsubmit2", "updatebill");
                if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.TRUE, "bar_discard");
                } else {
                    // With the check on, discard is offered only when the current employee is not
                    // the applicant.
                    if (applyEmployeeId != currEmployeeId) {
                        view.setVisible(Boolean.TRUE, "bar_discard");
                    }
                }
                break;
            case "E":
                view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                break;
            case "F":
                // Status F hides every editing item.
                view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                break;
            default:
                break;
        }
    }

    public static void commonHandleViewFlowChar(IFormView view) {
        if (view == null) {
            return;
        }
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // Works only on entities that have both fields. For statuses C, E and AP, the flowchart
        // button follows isexistsworkflow; other statuses leave it untouched.
        if (dataEntity.containsProperty("billstatus") && dataEntity.containsProperty("isexistsworkflow")) {
            String billStatus = dataEntity.getString("billstatus");
            boolean isExistsWF = dataEntity.getBoolean("isexistsworkflow");
            if ("C".equals(billStatus) || "E".equals(billStatus) || "AP".equals(billStatus)) {
                view.setVisible(isExistsWF, "bar_viewflowchart");
            }
        }
    }

    /**
     * 自助申请单据按钮显隐逻辑
     */
    private static void customBillButtonSelf(final IFormView view) {
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus billStatus = showParameter.getBillStatus();
        // 新增不显示状态
        if (BillOperationStatus.ADDNEW.equals(billStatus)) {
            view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2", "updatebill",
                    "bar_discard");
            return;
        }

        long currentUserId = RequestContext.get().getCurrUserId();
        if (currentUserId == 0) {
            throw new KDBizException(ResManager.loadKDString("无法获取当前用户id。",
                    "BillUnifyService_11", "wtc-wtbs-business", new Object[]{}));
        }
        long creatorId = 0L;
        IDataModel model = view.getModel();
        DynamicObject creator = (DynamicObject) model.getValue("creator");
        if (creator != null) {
            creatorId = creator.getLong("id");
        }
        String status = (String) view.getModel().getValue("billstatus");
        view.setVisible(Boolean.FALSE, "updatebill");
        view.setVisible(Boolean.FALSE, "bar_discard");
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        switch (status) {
            case "G":
                view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                view.setVisible(Boolean.TRUE, "bar_submit");
                view.setVisible(Boolean.FALSE, "bar_del");
                break;
            case "A":
                view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                view.setVisible(Boolean.TRUE, "bar_submit", "bar_del",
                        "bar_discard");
                if (isOpenBoolean(view)) {
                    view.setVisible(Boolean.FALSE, "bar_discard");
                }
                break;
            case "B":
            case "D":
                view.setVisible(Boolean.FALSE, "bar_submit");
                if (isOpenBoolean(view)) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                } else if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.TRUE, "bar_unsubmit2");
                } else {
                    // In this self-service path the creator, not the applicant, decides who may
                    // unsubmit, change or discard when the business-type check is on.
                    if (creatorId != currentUserId) {
                        view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                    } else {
                        view.setVisible(Boolean.TRUE, "bar_unsubmit2");
                    }
                }
                break;
            case "C":
                view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.TRUE, "updatebill");
                } else {
                    if (creatorId == currentUserId) {
                        view.setVisible(Boolean.TRUE, "updatebill");
                    }
                }
                break;
            case "AP":
                view.setVisible(Boolean.FALSE, "bar_unsubmit2", "updatebill");
                if (!checkBillBusTypeOnOp) {
                    view.setVisible(Boolean.TRUE, "bar_discard");
                } else {
                    if (creatorId == currentUserId) {
                        view.setVisible(Boolean.TRUE, "bar_discard");
                    }
                }
                break;
            case "E":
                view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                break;
            case "F":
                view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                break;
            default:
                break;
        }
    }

    /**
     * True when the parent page's parameters lack billopenfrom. The parent view must exist.
     */
    private static boolean isOpenBoolean(final IFormView view) {
        return !view.getParentViewNoPlugin().getFormShowParameter().getCustomParams()
                .containsKey("billopenfrom");
    }


    /**
     * 获取指定表单操作对应的权限项名称
     */
    public static String getOpName(String entityKey, String opKey) {
        // Empty text comes back for a blank key and for an operation with no permission item.
        if (HRStringUtils.isEmpty(entityKey) || HRStringUtils.isEmpty(opKey)) {
            return "";
        }

        Map<String, Object> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityKey, opKey);
        if (!CollectionUtils.isEmpty(dataEntityOperate) && dataEntityOperate.get("permission") != null) {
            return PermItemHelper.getPermItemNameById(String.valueOf(dataEntityOperate.get("permission")));
        }
        return "";
    }

    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] wtcBillDyList) {
        return verifyAttFileContainsCurrentUser(wtcBillDyList, null);
    }

    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] wtcBillDyList,
                                                           IFormView view) {
        // An empty or null array gives false.
        if (wtcBillDyList == null || wtcBillDyList.length == 0) {
            return false;
        }
        Set<Long> employeeIdFromBill = Sets.newHashSetWithExpectedSize(wtcBillDyList.length);
        // Collects the employee of each bill's attendance file. Bills with no file or no employee
        // are skipped.
        for (DynamicObject billDy : wtcBillDyList) {
            DynamicObject attFileDy = billDy.getDynamicObject("attfile");
            if (attFileDy == null) {
                continue;
            }
            DynamicObject employeeDy = (DynamicObject) attFileDy.get("employee");
            if (employeeDy == null) {
                continue;
            }
            employeeIdFromBill.add(employeeDy.getLong("id"));
        }
        // With a null view this falls back to a direct lookup for the current user. An unknown
        // employee gives false.
        Long currentEmployeeId = getEmployeeBoId(view);
        if (currentEmployeeId == null) {
            return false;
        }

        return employeeIdFromBill.contains(currentEmployeeId);
    }

    public static void handleHyperLinkViewFlowChar(final IFormView view, final HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Acts only on clicks in the approver column of a bill list.
        if ("approverlistcolumnap".equals(fieldName)) {
            // 验证权限
            Object source = args.getHyperLinkClickEvent().getSource();
            if (source instanceof BillList) {
                String entityId = ((BillList) source).getEntityId();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
                // A query entity is resolved to its base entity, so rights are checked on the real
                // bill.
                if (dataEntityType instanceof QueryEntityType) {
                    entityId = ((QueryEntityType) dataEntityType).getEntityName();
                }
                String msg = checkBillListOpRight(view, entityId, "viewflowchart", true);
                if (HRStringUtils.isNotEmpty(msg)) {
                    view.showErrorNotification(msg);
                    args.setCancel(true);
                }
            }

        }
    }

    private static String checkBillListOpRight(IFormView view, String entityId, final String opKey, boolean isSingle) {
        FormOperate formOperation = FormMetadataCache.getFormOperation(entityId, opKey);
        String permissionItemId = getTargetPermissionId(entityId, formOperation, view);
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        String bizAppId = view.getFormShowParameter().getCheckRightAppId();
        long userId = RequestContext.get().getCurrUserId();
        ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();
        ListSelectedRow currentSelectedRowInfo = ((IListView) view).getCurrentSelectedRowInfo();
        // In single mode the selected-row collection is replaced by the focused row, so only the
        // clicked bill is checked.
        if (isSingle) {
            selectedRows.clear();
            selectedRows.add(currentSelectedRowInfo);
        }
        if (selectedRows.getPrimaryKeyValues() == null || selectedRows.getPrimaryKeyValues().length < 1) {
            return "";
        }
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
        DynamicObject[] billDys = serviceHelper.queryOriginalArray("id,org", qFilter.toArray());
        for (DynamicObject dy : billDys) {
            // Bills are marked as loaded so getCheckDimObjParam includes them in the batch check.
            dy.getDataEntityState().setFromDatabase(true);
        }
        List<CheckDimObjParam> checkDimObjParam = getCheckDimObjParam(billDys);
        boolean hasRight = true;
        if (!CollectionUtils.isEmpty(checkDimObjParam)) {
            List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, entityId,
                    permissionItemId, checkDimObjParam);
            // A null or non-empty result counts as denied, and the message names the form caption
            // and the permission item.
            if (checkResultList == null || !checkResultList.isEmpty()) {
                hasRight = false;
            }
        }

        String msg = "";
        if (!hasRight) {
            String otherCaption = FormMetadataCache.getFormConfig(entityId).getCaption().toString();
            String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
            msg = ResManager.loadKDString(
                    "无“{0}”的“{1}”权限，请联系管理员。", "WTCBaseBillPlugin_4",
                    "wtc-wtbs-formplugin", new Object[]{});
            msg = MessageFormat.format(msg, otherCaption, permissionName);
        }
        return msg;
    }

    public static boolean isMutex(final IFormView view) {
        // 仅对已保存的单据加锁；查看状态下加锁成功后随即释放
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // Unsaved bills are never locked and report no conflict.
        if (dataEntity == null || !dataEntity.getDataEntityState().getFromDatabase()) {
            return false;
        }
        long pkId = dataEntity.getLong("id");
        BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
        // The lock is strict when the page does not allow the same user to re-enter it.
        boolean isStrict = !parameter.isEnableUserReentrant();
        String entityId = view.getEntityId();
        WTCMutexLockInfo lockInfo = new WTCMutexLockInfo(view, String.valueOf(pkId), null, null, entityId, "modify", isStrict, "default", new StringBuilder());
        boolean isSuccess = WTCMutexHelper.require(lockInfo);
        // Returns true only when the modify lock could not be taken.
        if (!isSuccess) {
            return true;
        }
        // In view mode a lock that was taken is released at once, so the call only tests whether
        // the bill is free. In edit mode the lock is kept.
        if (pkId > 0 && (OperationStatus.VIEW == parameter.getStatus() ||
                BillOperationStatus.VIEW == parameter.getBillStatus())) {
            WTCMutexHelper.release(lockInfo);
        }

        return false;
    }

    public static void setBillFormStatus(final IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String billStatus = dataEntity.getString("billstatus");
        List<String> modifyStatus = Lists.newArrayList("A", "G");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
        // New bills keep their status and buttons unchanged.
        if (BillOperationStatus.ADDNEW == billShowParameter.getBillStatus()) {
            return;
        }
        boolean mutex = isMutex(view);
        // Editable only for status A or G with the lock acquired. Every other case, including a
        // lock held elsewhere, switches to view.
        if (modifyStatus.contains(billStatus) && !mutex) {
            billShowParameter.setBillStatus(BillOperationStatus.EDIT);
            billShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            billShowParameter.setBillStatus(BillOperationStatus.VIEW);
            billShowParameter.setStatus(OperationStatus.VIEW);
        }
        // 重新刷一遍按钮显隐
        customBillButton(view);
    }

    /**
     * 数据规则
     */
    public static OperationResult checkBillDataRule(String appId, String entityNumber,
                                                    String opKey,
                                                    DynamicObject[] billDys) {
        // 数据对象
        String authEntityId = entityNumber;
        // A blank entity or an empty bill array passes with a success result.
        if (HRStringUtils.isEmpty(authEntityId) || billDys == null || billDys.length == 0) {
            return initOperationResult("", true, ErrorLevel.Info);
        }
        try {
            // The entity is used both as the data entity and as the auth entity. A
            // non-OperationResult return counts as passing.
            Object result = BillCommonService.getInstance().matchDataRule(appId,
                    entityNumber, authEntityId, opKey, billDys, false);
            if (result instanceof OperationResult) {
                return (OperationResult) result;
            }
        } catch (Exception ex) {
            LOG.warn("checkAdDataRule Exception", ex);
            String msg = ResManager.loadKDString("数据权限校验错误，请联系管理员。",
                    "BillUnifyService_15",
                    "wtc-wtbs-business", new Object[]{});
            throw new KDBizException(msg);
        }
        return initOperationResult("", true, ErrorLevel.Info);
    }

    public static void setBillEntryStatus(IFormView view, String entryName, String isCancelName, int index) {
        DynamicObjectCollection entry = view.getModel().getDataEntity().getDynamicObjectCollection(entryName);
        // An index past the last row does nothing; -1 updates every row.
        if (index >= entry.size()) {
            return;
        }
        String applytype = view.getModel().getDataEntity().containsProperty("applytype") ?
                view.getModel().getDataEntity().getString("applytype") : null;
        // For applytype "2", the row flag is isCancelName and the header counts as cancelled when
        // changetype is "2". Otherwise the row flag is cancelstatus and the header flag is
        // isCancelName.
        boolean isBatch = applytype != null && applytype.equals("2");
        String cancelFlag = isBatch ? isCancelName : "cancelstatus";
        boolean isCancel = isBatch ?
                view.getModel().getDataEntity().getString("changetype").equals("2") :
                view.getModel().getDataEntity().getBoolean(isCancelName);
        if (index != -1) {
            DynamicObject dy = entry.get(index);
            boolean isEntryCancel = dy.getBoolean(cancelFlag);
            // entrystatus is "0" only when neither the row nor the header is cancelled, and "1"
            // otherwise. For example, a cancelled row under an active header gets "1".
            String entryStatus = String.valueOf(!isEntryCancel && !isCancel ? 0 : 1);
            dy.set("entrystatus", entryStatus);
        } else {
            for (DynamicObject dy : entry) {
                boolean isEntryCancel = dy.getBoolean(cancelFlag);
                String entryStatus = String.valueOf(!isEntryCancel && !isCancel ? 0 : 1);
                dy.set("entrystatus", entryStatus);
            }
        }


    }

}
