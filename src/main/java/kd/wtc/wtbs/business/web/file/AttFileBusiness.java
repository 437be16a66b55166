/*
 * Opens the attendance file detail form for one file id, but only after two permission gates pass.
 * It loads that file version, asks WTCDataPermissionServiceImpl whether the id matches the data
 * rule for page wtp_attfilebase in app wtam, then re-reads every version of the same BO with
 * authorization checking on and requires the relevant version id to be among them. When both pass,
 * it builds a FormShowParameter carrying the file's fields as custom params and shows it modally
 * or as a target view, following the current view's show type. genAttFileVersion separately copies
 * a loaded file DynamicObject onto the AttFileVersion model.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class AttFileBusiness {

    /**
     * 考勤档案基础信息查看
     *
     * @param view
     *            当前视图
     * @param plugin
     *            关闭回调插件
     * @param actionId
     *            关闭回调标识
     * @param attFileId
     *            考勤档案id
     */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Object attFileId) {
        // 首先判断当前的人员档案是否有权限，把动态的档案字段取到，以免循环取
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        // Filters by primary key, so queryOneAttFiles returns this single version; if it returns
        // null, the method ends without any notification.
        queryParam.setqFilter(new QFilter("id", "=", attFileId));
        view.getFormShowParameter().getCustomParams();
        // Usable statuses "0" and "-1" are both accepted here, wider than the single "0" used
        // elsewhere in this package.
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        // These are exactly the properties read later: boid, iscurrentversion and sourcevid for
        // the permission check, and the employee, relation and name fields for the form's custom
        // params.
        queryParam.setProperties("id,name,textname,boid,sourcevid,empposorgrel,iscurrentversion," + "empposorgrel.id,employee,employee.id,employee.name");
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(queryParam);
        if (attFileDy != null) {
            long attFileBoId = attFileDy.getLong("boid");
            boolean isCurrVersion = attFileDy.getBoolean("iscurrentversion");
            // The same message is shown whichever of the two permission checks fails.
            String errMsg = ResManager.loadKDString("没有“日常考勤>考勤档案”的“查询”权限，请核实授权。", "AttFileBusiness_1", "wtc-wtbs-business", new Object[0]);

            // 校验WTP应用-查询权限：规则权限过滤、功能权限校验
            String appNumber = "wtam";
            String pageId = "wtp_attfilebase";
            // Checks this single id against the function permission and data rule; the result map
            // is keyed by the ids passed in.
            Map<Object, Boolean> matchAuthMap = WTCDataPermissionServiceImpl.getInstance()
                    .checkPermissionAndMatchDataRule(appNumber, pageId, "47150e89000000ac",
                            new Object[] { attFileId }, null);
            // Fails on an empty result map or when this id maps to false.
            if (WTCCollections.isEmpty(matchAuthMap) || !matchAuthMap.get(attFileId)) {
                view.showErrorNotification(errMsg);
                return;
            }
            // The second gate relies on the authorization-checked version query in
            // checkAttFilePerm.
            if (!checkAttFilePerm(attFileBoId, isCurrVersion, attFileDy, attFileId)) {
                view.showErrorNotification(errMsg);
                return;
            }
            ShowType showType = view.getFormShowParameter().getOpenStyle().getShowType();
            Map<String, Object> attFileDetailParamMap = getAttFileDetailParamMap(attFileDy, attFileId);
            FormShowParameter formShowParameter = getFileDetailForm(view, attFileDetailParamMap, plugin, actionId);
            // A modal caller gets the form through showForm; any other show type is routed through
            // openTargetFormView under app wtam.
            if (ShowType.Modal == showType) {
                view.showForm(formShowParameter);
            } else {
                WtbsBusinessUtils.openTargetFormView(view, formShowParameter, appNumber);
            }
        }
    }

    /**
     * Re-reads every version of the BO with authorization checking on and tests whether the
     * relevant version id is visible. A current version is judged by its sourcevid, any other
     * version by its own id. Example: current version 100 with sourcevid 90 and visible ids {90,
     * 95} gives true; a non-current id 95 also gives true, while 80 gives false.
     */
    private static boolean checkAttFilePerm(long attFileBoId, boolean isCurrVersion, DynamicObject attFileDy, Object attFileId) {
        // 通过档案的BO_ID，获取所有档案版本，有审批历史的
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties("id");
        queryParam.setBoId(attFileBoId);
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        // 档案有审批历史的也包括
        queryParam.setHisStatus(Sets.newHashSet(new String[]{"0", "1"}));
        // Authorization checking is on here, so the version set reflects what the current user may
        // see.
        queryParam.setAuthCheck(Boolean.TRUE);
        queryParam.setAttStatus(null);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // No visible version at all denies access.
        if (CollectionUtils.isEmpty(attFiles)) {
            return false;
        }
        Set<Long> vidSet = attFiles.stream().map(info -> info.getLong("id")).collect(Collectors.toSet());
        if (isCurrVersion) {
            // 当前版本按来源版本id判断
            Long sourceVid = attFileDy.getLong("sourcevid");
            return vidSet.contains(sourceVid);
        } else {
            // The id is parsed from its string form, so it must be a numeric value.
            long fid = Long.parseLong(attFileId.toString());
            return vidSet.contains(fid);
        }
    }

    /**
     * Collects the file fields the detail form needs; "dateScope" is never put here, so
     * getFileDetailForm passes null for it.
     */
    private static Map<String, Object> getAttFileDetailParamMap(DynamicObject dynamicObject, Object pkId) {
        Map<String, Object> customVariablesMap = Maps.newHashMapWithExpectedSize(16);
        customVariablesMap.put("empposorgrel", dynamicObject.getLong("empposorgrel.id"));
        customVariablesMap.put("attfileid", pkId);
        customVariablesMap.put("employee.id", dynamicObject.getLong("employee.id"));
        customVariablesMap.put("employee.name", dynamicObject.getString("employee.name"));
        customVariablesMap.put("name", dynamicObject.getString("name"));
        customVariablesMap.put("textname", dynamicObject.getString("textname"));
        customVariablesMap.put("boid", dynamicObject.getLong("boid"));
        return customVariablesMap;
    }

    /**
     * Builds the detail form parameter from the map above, with a close callback to the given
     * plugin and action id.
     */
    private static FormShowParameter getFileDetailForm(IFormView view, Map<String, Object> customVariablesMap, IFormPlugin plugin, String actionId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        Object attFileIdObj = customVariablesMap.get("attfileid");
        if (attFileIdObj != null) {
            // The page id is the global session id, then the file id, then the parent page id when
            // there is a parent. For example, session "S", file 5 and parent "P" give "S5P", so
            // the same file opened from the same parent reuses one page id.
            StringBuilder pageId = new StringBuilder((RequestContext.getOrCreate()).getGlobalSessionId());
            pageId.append(attFileIdObj);
            IFormView parentView = view.getParentView();
            if (parentView != null) {
                pageId.append(parentView.getPageId());
            }
            formShowParameter.setPageId(pageId.toString());
        }
        // The show type is always MainNewTabPage, even though the modal branch displays the form
        // through showForm.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("wtp_attfiledetail");
        formShowParameter.setCustomParam("attfileid", customVariablesMap.get("attfileid"));
        // The same file id is also passed as a string under currentObjectPKId.
        formShowParameter.setCustomParam("currentObjectPKId", String.valueOf(customVariablesMap.get("attfileid")));
        formShowParameter.setCustomParam("appName", "wtam");
        formShowParameter.setCustomParam("checkRightAppId", "wtam");
        formShowParameter.setCustomParam("dateScope", customVariablesMap.get("dateScope"));
        formShowParameter.setCustomParam("customvariables", customVariablesMap);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        String attFileName = (String)customVariablesMap.get("textname");
        String caption = getCaption(attFileName);
        formShowParameter.setCaption(caption);
        // Marks the form as permitted; showAttFileDetailForm only reaches this after both
        // permission checks pass.
        formShowParameter.setHasRight(true);
        return formShowParameter;
    }

    private static String getCaption(String attPersonName) {
        // The caption comes from the wtp_attfilebase form caption helper, with the file's textname
        // supplied lazily.
        return WtbsBusinessUtils.getFormCaption("wtp_attfilebase", () -> attPersonName);
    }

    /**
     * @param attFileDy 档案
     * @return AttFileVersion
     */
    public static AttFileVersion genAttFileVersion(DynamicObject attFileDy) {
        // A null input gives a null result.
        if (attFileDy == null) {
            return null;
        } else {
            AttFileVersion attFileVersion = new AttFileVersion();
            // Reference fields are read through their ".id" paths, so the caller must have loaded
            // adminorg, employee, org and the other referenced properties on this object.
            attFileVersion.setId(attFileDy.getLong("id"));
            attFileVersion.setAdminOrg(attFileDy.getLong("adminorg.id"));
            attFileVersion.setAffiliateAdminOrg(attFileDy.getLong("affiliateadminorg.id"));
            attFileVersion.setAgreedLocation(attFileDy.getLong("agreedlocation.id"));
            attFileVersion.setEmployeeId(attFileDy.getLong("employee.id"));
            attFileVersion.setAttTag(attFileDy.getLong("atttag.id"));
            attFileVersion.setBoId(attFileDy.getLong("boid"));
            attFileVersion.setBsed(attFileDy.getDate("bsed"));
            attFileVersion.setBsled(attFileDy.getDate("bsled"));
            attFileVersion.setAttTag(attFileDy.getLong("atttag.id"));
            attFileVersion.setName(attFileDy.getString("name"));
            attFileVersion.setNumber(attFileDy.getString("number"));
            attFileVersion.setCompany(attFileDy.getLong("company.id"));
            attFileVersion.setDataStatus(attFileDy.getString("datastatus"));
            attFileVersion.setWorkplace(attFileDy.getLong("workplace.id"));
            attFileVersion.setJob(attFileDy.getLong("job.id"));
            attFileVersion.setPosition(attFileDy.getLong("position.id"));
            attFileVersion.setDependency(attFileDy.getLong("dependency.id"));
            attFileVersion.setEmpPosOrgRel(attFileDy.getLong("empposorgrel.id"));
            attFileVersion.setEmpGroup(attFileDy.getLong("empgroup.id"));
            attFileVersion.setStartDate(attFileDy.getDate("startdate"));
            attFileVersion.setEndDate(attFileDy.getDate("enddate"));
            attFileVersion.setOrg(attFileDy.getLong("org.id"));
            return attFileVersion;
        }
    }

}
