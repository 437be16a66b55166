/*
 * Routes mobile time-and-attendance bills through a shared page: it opens bills in a floating
 * container, swaps the page shown inside it (detail, edit, change, success), checks rights and
 * builds captions from custom parameters, and closes views to go back. The flow starts in
 * openContainer, which fills the custom parameters (billType, isChange, billapplyType, billpkid,
 * billformid, billappid). Later calls on the opened pages read those parameters back, which is why
 * the keys must stay stable. Each page-swap method finds the container through the current view's
 * parent page id and shows the next page in the same open style. It then calls setCustomParam to
 * carry checkRightAppId, SOURCE and sourceApp forward, so rights checks on later pages use the
 * same application.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 单据容器服务
 */
public class BillContainerService {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(BillContainerService.class);

    /**
     * 获取当前实例
     *
     * @return
     */
    public static BillContainerService getInstance() {
        // The holder class builds the single instance when getInstance is first called, and the
        // instance keeps no mutable state of its own, so every caller shares it.
        return Instance.INSTANCE;
    }

    /**
     * 单例持有者
     */
    private static class Instance {
        /**
         * 容器服务实例
         */
        private static BillContainerService INSTANCE = new BillContainerService();
    }

    /**
     * 容器服务起始页集合
     */
    private static final Set<String> MYSELF_SET = ImmutableSetUtil.of("wtss_mobilehomepage", "wtss_mobilebill");

    /**
     * 申请初始页map
     */
    private static final Map<String, Tuple<String, String>> mobileBillTypeMap = ImmutableMapUtil.ofEntries(new Map.Entry[]{
            new AbstractMap.SimpleEntry<>("wtom_overtimeselapply", new Tuple<>("3", "wtom_otbillself")),
            new AbstractMap.SimpleEntry<>("wtom_otselfbillchange_md", new Tuple<>("3", "wtom_otbillself")),
            new AbstractMap.SimpleEntry<>("wtom_otapplyotherdetail", new Tuple<>("3", "wtom_otbillself")),
            new AbstractMap.SimpleEntry<>("wtom_otbillchange_md", new Tuple<>("3", "wtom_otbillself")),
            new AbstractMap.SimpleEntry<>("wtabm_vaapplyappro_self", new Tuple<>("2", "wtabm_vaapplyself")),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdateappro_self", new Tuple<>("2", "wtabm_vaapplyself")),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdateappro", new Tuple<>("2", "wtabm_vaapplyself")),
            new AbstractMap.SimpleEntry<>("wtabm_vaapplyappro", new Tuple<>("2", "wtabm_vaapplyself")),
            new AbstractMap.SimpleEntry<>("wts_swshiftselfbil_mv", new Tuple<>("5", "wts_swshiftselfbill")),
            new AbstractMap.SimpleEntry<>("wts_swshiftbill_mv", new Tuple<>("5", "wts_swshiftselfbill")),
            new AbstractMap.SimpleEntry<>("wtpm_supsignself_tempm", new Tuple<>("4", "wtpm_supsignself")),
            new AbstractMap.SimpleEntry<>("wtpm_supsignselfch_tempm", new Tuple<>("4", "wtpm_supsignself")),
            new AbstractMap.SimpleEntry<>("wtpm_supsignpc_tempm", new Tuple<>("4", "wtpm_supsignself")),
            new AbstractMap.SimpleEntry<>("wtpm_supsignpcchan_tempm", new Tuple<>("4", "wtpm_supsignself")),
            new AbstractMap.SimpleEntry<>("wtam_busitripselfdetail", new Tuple<>("1", "wtam_busitripselfbill")),
            new AbstractMap.SimpleEntry<>("wtam_buchangeselfdetail", new Tuple<>("1", "wtam_busitripselfbill")),
            new AbstractMap.SimpleEntry<>("wtam_busitripdetail", new Tuple<>("1", "wtam_busitripselfbill")),
            new AbstractMap.SimpleEntry<>("wtam_busibillchangdeta", new Tuple<>("1", "wtam_busitripselfbill"))});

    /**
     * 打开单据容器
     *
     * @param appId            应用id
     * @param customParams     自定义参数
     * @param formId           列表formId
     * @param view             列表视图
     */
    public void openContainer(String appId, Long pkId, Map<String, Object> customParams, String formId,
                              IFormView view, IFormPlugin plugin) {
        // A null map is replaced with a fresh one; a non-null map from the caller is written into
        // directly, so the caller sees the added keys afterwards.
        if (customParams == null) {
            customParams = new HashMap<>(4);
        }

        // putIfAbsent keeps any value the caller supplied and fills only missing keys. For
        // example, a formId of "wtom_otbillself" yields billType 3 from getBillType, isChange
        // defaults to false and billapplyType defaults to 0, which getAuthAppId and
        // getBillTypePage later unbox.
        customParams.putIfAbsent("billType", getBillType(formId));
        customParams.putIfAbsent("isChange", Boolean.FALSE);
        customParams.putIfAbsent("billapplyType", 0);

        // Both null and 0 mean "no existing bill". The id is stored as a string because
        // openBill(IFormView) reads billpkid as a String and parses it with Long.parseLong.
        if (pkId != null && pkId != 0) {
            customParams.put("billpkid", String.valueOf(pkId));
        }

        // billformid tells openBill(IFormView), running inside the container, which bill form to
        // load into its panel; that method then removes the key again.
        if (HRStringUtils.isNotEmpty(formId)) {
            customParams.put("billformid", formId);
        }

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);

        FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
        String modelType = formConfig.getModelType();

        // A form whose model type is mobileform is opened directly. Any other form is wrapped in
        // the wtbs_billcontainer page, which later shows the real bill through billformid.
        if ("mobileform".equalsIgnoreCase(modelType)) {
            showParameter.setFormId(formId);
        } else {
            showParameter.setFormId("wtbs_billcontainer");
        }

        // Must run after billapplyType has its default, because getAuthAppId unboxes it. It may
        // also set the app id and custom parameters on showParameter directly, and the copy loop
        // below runs later, so any same-named key in customParams overwrites what it set.
        appId = getAuthAppId(appId, customParams, formId, showParameter);
        customParams.put("billappid", appId);
        showParameter.setHasRight(Boolean.TRUE);

        if (plugin != null) {
            // When a plugin is given, closing the opened page reports back to it under the action
            // id "actionid_billcontainer"; without a plugin no close callback is registered.
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "actionid_billcontainer"));
        }

        customParams.forEach((kk, vv) -> showParameter.setCustomParam(kk, vv));

        view.showForm(showParameter);
    }

    /**
     * 打开单据容器
     *
     * @param appId            应用id
     * @param customParams     自定义参数
     * @param formId           列表formId
     * @param view             列表视图
     */
    public void openContainer(String appId, Map<String, Object> customParams, String formId, IFormView view) {
        // Convenience overload with no bill id and no close callback, so the container opens for a
        // new bill.
        this.openContainer(appId, null, customParams, formId, view, null);
    }

    /**
     * 获取指定单据的申请应用
     *
     * @param appId            应用id
     * @param customParams     自定义参数
     * @param formId           列表formId
     * @param showParameter    参数
     */
    private String getAuthAppId(String appId, Map<String, Object> customParams, String formId,
                                MobileFormShowParameter showParameter) {
        // Without a selected-bill configuration number the caller's appId is returned unchanged
        // and showParameter is left untouched.
        String selectedBillNumber = (String) customParams.get("selectedBillNumber");
        if (WTCStringUtils.isEmpty(selectedBillNumber)) {
            return appId;
        }

        Integer applyType = (Integer) customParams.get("billapplyType");

        HRBaseServiceHelper selectedBillHelper = new HRBaseServiceHelper("wtp_selectedbillcnf");
        DynamicObject selectedBillDy = selectedBillHelper.loadDynamicObject(
                new QFilter("number", "=", selectedBillNumber));

        // When no configuration row matches the number, or the row is system preset, the caller's
        // appId is kept and no auth parameters are added.
        if (selectedBillDy == null || selectedBillDy.getBoolean("issyspreset")) {
            return appId;
        }

        boolean selectedBillIsAuth = selectedBillDy.getBoolean("isauth");
        // The isauth flag is always forwarded once a non-preset row is found, even when no
        // authorised app ends up being used.
        showParameter.setCustomParam("selectedBillIsAuth", selectedBillIsAuth);

        String authApp = null;
        // billapplyType 0 reads the authapp and pcjumppage columns, and 1 reads otherauthapp and
        // pcotherpage. Any other value, such as 2, leaves authApp null, so the caller's appId
        // stays in use.
        if (0 == applyType) {
            if (selectedBillIsAuth && WTCStringUtils.isNotEmpty(selectedBillDy.getString("authapp"))) {
                authApp = selectedBillDy.getString("authapp");
            }

            // selectedBillAuthEntity later replaces the entity that checkRight passes to
            // getBillTypePage, so rights are checked against this configured page instead of the
            // built-in mapping.
            if (selectedBillIsAuth && WTCStringUtils.isNotEmpty(selectedBillDy.getString("pcjumppage"))) {
                // 设置申请单或者申请变更单pc端首页
                showParameter.setCustomParam("selectedBillAuthEntity", selectedBillDy.getString("pcjumppage"));
            }
        } else if (1 == applyType) {
            if (selectedBillIsAuth && WTCStringUtils.isNotEmpty(selectedBillDy.getString("otherauthapp"))) {
                authApp = selectedBillDy.getString("otherauthapp");
            }

            if (selectedBillIsAuth && WTCStringUtils.isNotEmpty(selectedBillDy.getString("pcotherpage"))) {
                // 设置代他人申请单pc端首页
                showParameter.setCustomParam("selectedBillAuthEntity", selectedBillDy.getString("pcotherpage"));
            }
        }

        // The authorised app becomes both the page's app and checkRightAppId. checkRight prefers
        // checkRightAppId over billappid, and setCustomParam copies it to every following page.
        if (WTCStringUtils.isNotEmpty(authApp)) {
            // 如果有授权的申请应用则使用
            showParameter.setAppId(authApp);
            showParameter.setCustomParam("checkRightAppId", authApp);
            appId = authApp;
        }
        return appId;
    }

    /**
     * 检查权限
     *
     * @param formShowParameter 默认参数
     * @return 检查结论
     */
    @SdkDeprecated
    public String checkRight(FormShowParameter formShowParameter) {
        // A null return means no message: either there is nothing to check or the user has the
        // permission. A non-null return is the text to show.
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams == null || customParams.isEmpty()) {
            return null;
        }
        Integer billType = (Integer) customParams.get("billType");
        Boolean isChange = (Boolean) customParams.get("isChange");
        Integer applyType = (Integer) customParams.get("billapplyType");
        // When the request comes from sourceApp "myTime", the bill is always treated as the user's
        // own (applyType 0), whatever billapplyType says.
        boolean isFromMyTime = "myTime".equals(customParams.get("sourceApp"));

        if (isFromMyTime) {
            applyType = 0;
        }
        String selectedBillAuthEntity = (String) customParams.get("selectedBillAuthEntity");
        // 获取当前单据类型当前场景的表单id
        String targetEntityId = getBillTypePage(billType, isChange, applyType, selectedBillAuthEntity);
        // If no target entity can be resolved for this combination, for example billType 0, no
        // check is done and access is allowed.
        if (WTCStringUtils.isEmpty(targetEntityId)) {
            return null;
        }
        // 权限项id
        String permissionItemId;
        // 检查字段
        String pkIdStr = (String) customParams.get("billpkid");

        // When billpkid is present an existing bill is being opened, so one permission item is
        // used; without it the item for creating a bill is checked.
        if (HRStringUtils.isNotEmpty(pkIdStr)) {
            // 根据pkid判断新增/修改
            permissionItemId = "47150e89000000ac";
        } else {
            // 权限项id，新增
            permissionItemId = "47156aff000000ac";
        }

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(targetEntityId);
        PermissionControlType permissionControlType = mainEntityType.getPermissionControlType();
        String dimType = permissionControlType.getDimension();
        // The rights dimension comes from the target entity's permission control type and falls
        // back to DIM_ORG when the entity declares none.
        if (HRStringUtils.isEmpty(dimType)) {
            dimType = "DIM_ORG";
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // appId 此处将检测出的新appid传给后续正式页面参数
        String checkRightAppId = (String) formShowParameter.getCustomParam("checkRightAppId");
        // checkRightAppId, set by getAuthAppId and carried along by setCustomParam, takes
        // precedence; billappid from openContainer is used only when it is missing.
        if (HRStringUtils.isEmpty(checkRightAppId)) {
            checkRightAppId = (String) customParams.get("billappid");
        }
        long userId = RequestContext.get().getCurrUserId();
        int result = permissionService.checkPermission(userId, dimType, 0L,
                checkRightAppId, targetEntityId, permissionItemId);
        // Only a result of 1 counts as granted. For any other value the message is built from the
        // target entity's display name and the permission item's name.
        if (result != 1) {
            String otherCaption  = EntityMetadataCache.getDataEntityType(targetEntityId).getDisplayName().getLocaleValue();
            String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
            return BillContainerKDStringHelper.notRight(otherCaption, permissionName);
        }
        return null;
    }

    /**
     * 获取标题
     * @param formShowParameter
     * @return 标题
     */
    @SdkDeprecated
    public String getCaption(FormShowParameter formShowParameter) {
        // An empty string, not null, is returned when there are no custom parameters.
        String caption = "";
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams == null || customParams.isEmpty()) {
            return caption;
        }

        // 若有传相关参数，则直接返回
        Object obj = customParams.get("billcaption");
        // A caller-supplied billcaption wins outright; otherwise the caption is derived from bill
        // type, change flag and apply type.
        if (!HRObjectUtils.isEmpty(obj)) {
            return (String) obj;
        }
        // 标题
        Integer billType = (Integer) customParams.get("billType");
        Boolean isChange = (Boolean) customParams.get("isChange");
        Integer applyType = (Integer) customParams.get("billapplyType");
        return getBillCaption(billType, isChange, applyType);
    }

    /**
     * 打开详情
     *
     * @param billView
     */
    public void openBill(IFormView billView) {
        BillUnifyService.getEmployeeBoId(billView);
        Map<String, Object> customParams = billView.getFormShowParameter().getCustomParams();

        // Runs on the container's own view: billformid and billpkid are the keys openContainer put
        // into its custom parameters.
        String formId = (String) customParams.get("billformid");

        // The one-argument variant always opens InContainer into the flexpanelap_bill panel, so
        // the bill appears inside this container.
        MobileBillShowParameter showParameter = getDefaultMobileBill(formId);
        showParameter.setHasRight(true);
        // formId 已经赋值,需要移除
        if(HRStringUtils.isNotEmpty(formId)) {
            // Both keys are removed before the remaining parameters are copied, so the bill page
            // does not receive them as its own custom parameters.
            customParams.remove("billformid");
        }

        // 参数赋值
        String pkIdStr = (String) customParams.get("billpkid");
        // A present id opens the existing bill read-only. Without an id no status is set here, so
        // the bill opens with the default status of MobileBillShowParameter.
        if(HRStringUtils.isNotEmpty(pkIdStr)) {
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setPkId(Long.parseLong(pkIdStr));
            // pkid 已经赋值,需要移除
            customParams.remove("billpkid");
        }

        Object billOperationStatus = customParams.get("billOperationStatus");
        // A billOperationStatus of "EDIT" overrides the view status set just above. For example,
        // billpkid "123" with "EDIT" opens bill 123 in edit mode.
        if (BillOperationStatus.EDIT.name().equals(billOperationStatus)) {
            showParameter.setBillStatus(BillOperationStatus.EDIT);
            showParameter.setStatus(OperationStatus.EDIT);
        }

        customParams.forEach((kk, vv) -> showParameter.setCustomParam(kk, vv));

        billView.showForm(showParameter);
    }


    /**
     * 打开详情
     *
     * @param billView
     */
    public void openDetailPageOfSave(IFormView billView, String targetFormId, long pkId, Map<String, Object> customParams) {
        // After a save, the saved bill is reopened read-only in the same slot through the private
        // openBill.
        openBill(billView, targetFormId, pkId, customParams, BillOperationStatus.VIEW);
    }


    /**
     * 保存完成后，打开 填单成功页
     *
     * @param billView
     * @param applyName
     * @param applyFormId
     * @param applyPkId
     */
    public void openSuccessPage (IFormView billView, String applyName, String applyFormId, long applyPkId) {
        // The success page replaces the bill inside its parent container; without a parent view
        // the call does nothing.
        IFormView containerView = billView.getViewNoPlugin(billView.getFormShowParameter().getParentPageId());
        if (containerView == null) {
            return;
        }
        MobileFormShowParameter showParameter =  getDefaultMobileForm("wtbs_submitfeedback", billView);
        // judeSource yields "0" on every path, so the target page type passed on is always "0".
        showParameter.setCustomParam("wtc_mob_target_open_page_type", judeSource(billView));
        showParameter.setCustomParam("name", applyName);
        // applyPkid and applyFormId are read back by openDetailPageOfView and returnList when the
        // user continues from the success page.
        showParameter.setCustomParam("applyPkid", applyPkId);
        showParameter.setCustomParam("applyFormId", applyFormId);
        showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        showParameter.setCaption(applyName);
        // 获取首页传来的参数
        setCustomParam(billView, showParameter);
        // The form is shown on the container view, but the request belongs to billView, so its
        // actions are sent through billView.
        containerView.showForm(showParameter);
        billView.sendFormAction(containerView);
    }


    /**
     * 返回主页
     *
     * @param billView
     */
    public void returnHome(IFormView billView) {
        // When the bill sits directly in wtbs_billcontainer, every view from the bill up to, but
        // not including, wtss_mobilehomepage is closed. If no home page is found, the whole parent
        // chain is closed. Any other parent is closed on its own.
        if (billView == null) {
            return;
        }
        IFormView bilContainView = billView.getViewNoPlugin(billView.getFormShowParameter().getParentPageId());
        if (bilContainView != null && HRStringUtils.equals("wtbs_billcontainer", bilContainView.getFormShowParameter().getFormId())) {
            Stack<IFormView> stack = new Stack<>();
            Set<String> homeSet = new HashSet<>(2);
            homeSet.add("wtss_mobilehomepage");
            IFormView parentView = billView;
            while (parentView != null) {
                if (homeSet.contains(parentView.getFormShowParameter().getFormId())) {
                    break;
                } else {
                    stack.push(parentView);
                }
                parentView = parentView.getParentView();
            }
            // The stack pops in reverse push order, so views are closed from the one nearest the
            // home page down to the bill view, with each close sent through billView.
            while (!stack.empty()) {
                IFormView pop = stack.pop();
                pop.close();
                billView.sendFormAction(pop);
            }
        } else if (bilContainView != null) {
            // The parent is not the container, so only that one parent view is closed.
            bilContainView.close();
            billView.sendFormAction(bilContainView);
        }
    }


    /**
     * 操作成功提交后打开详情页
     *
     * @param successPageView successPageView 成功页
     */
    public void openDetailPageOfView(IFormView successPageView) {
        IFormView containerView = successPageView.getViewNoPlugin(successPageView.getFormShowParameter().getParentPageId());
        if (containerView == null) {
            return;
        }

        // 查看传来的formId
        Map<String, Object> customParams = successPageView.getFormShowParameter().getCustomParams();

        // Reads the form id and bill id that openSuccessPage stored, so this must be called from
        // the success page that method opened.
        String applyFormId = (String) customParams.get("applyFormId");
        MobileBillShowParameter showParameter = getDefaultMobileBill(applyFormId, successPageView);
        showParameter.setPkId(customParams.get("applyPkid"));

        // The detail page opens read-only with flagWorkFlow false, and the success page's
        // forwarded keys are added after it.
        showParameter.setCustomParam("flagWorkFlow", Boolean.FALSE);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        setCustomParam(successPageView, showParameter);
        containerView.showForm(showParameter);
        successPageView.sendFormAction(containerView);
    }


    /**
     * 打开变更页
     *
     * @param billView
     * @param targetFormId
     * @param customParams
     */
    public void openChangePage(IFormView billView, String targetFormId, Map<String, Object> customParams) {
        IFormView containerView = billView.getViewNoPlugin(billView.getFormShowParameter().getParentPageId());
        if (containerView == null) {
            return;
        }

        MobileBillShowParameter showParameter = getDefaultMobileBill(targetFormId, billView);
        // Caller parameters are applied first; setCustomParam then runs afterwards, so its three
        // forwarded keys win over same-named caller entries.
        if (customParams != null && !customParams.isEmpty()) {
            customParams.forEach((kk, vv) -> showParameter.setCustomParam(kk, vv));
        }

        setCustomParam(billView, showParameter);
        // A failed data-rule check stops the switch, and checkDataRule has already shown the
        // operation result. An exception in the check is only logged, and the change page still
        // opens.
        try {
            boolean result = checkDataRule(billView);
            if (!result) {
                return;
            }
        } catch (Exception ex) {
            // 变更单检查异常，记日志，继续
            LOG.warn("BillContainerService.openChangePage fail", ex);
        }
        // 显示变更页面
        containerView.showForm(showParameter);
        billView.sendFormAction(containerView);
    }


    /**
     * 检查数据规则
     *
     * @param billView 单据视图
     * @return 操作是否通过检查
     */
    private boolean checkDataRule(IFormView billView) {
        // A view without a model or data entity passes the check, and true is returned.
        IDataModel model = billView.getModel();
        if (model != null) {
            DynamicObject dataEntity = model.getDataEntity();
            if (dataEntity != null) {
                String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(billView);
                String name = dataEntity.getDataEntityType().getName();
                // The rule check uses operation "change", except for entities whose name starts
                // with wtabm, which use "update". For example, wtabm_vaapplyself is checked with
                // "update".
                String opKey = "change";
                if (name.startsWith("wtabm")) {
                    opKey = "update";
                }
                OperationResult operationResult
                        = BillUnifyService.checkBillDataRule(appId, name, opKey, new DynamicObject[]{ dataEntity });
                if (!operationResult.isSuccess()) {
                    billView.showOperationResult(operationResult);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 打开编辑页
     *
     * @param billView 单据视图
     * @param pkId     pkId
     */
    public void openEditPage(IFormView billView, String targetFormId, long pkId, Map<String, Object> customParams) {
        // Same flow as openDetailPageOfSave, but the bill opens in edit mode and without the
        // requestBeforeClose client flag.
        openBill(billView, targetFormId, pkId, customParams, BillOperationStatus.EDIT);
    }

    /**
     * 关闭当前单据容器返回来源页面
     *
     * @param billView 单据视图
     */
    public void returnSource(IFormView billView) {
        if (billView == null) {
            return;
        }
        // Only a wtbs_billcontainer parent is closed; with any other parent, or none, nothing
        // happens.
        IFormView billContainView = billView.getViewNoPlugin(billView.getFormShowParameter().getParentPageId());
        if (billContainView != null) {
            String parentFormId = billContainView.getFormShowParameter().getFormId();
            if (HRStringUtils.equals("wtbs_billcontainer", parentFormId)) {
                billContainView.close();
                billView.sendFormAction(billContainView);
            }
        }
    }

    /**
     * 打开详情
     *
     * @param billView
     */
    @SdkDeprecated
    public void openDetailPage(IFormView billView, String targetFormId, long pkId, Map<String, Object> customParams) {
        // Same behaviour as openDetailPageOfSave: the bill is opened read-only in the container.
        openBill(billView, targetFormId, pkId, customParams, BillOperationStatus.VIEW);
    }

    /**
     * 获取当前单据类型当前操作的表单id
     *
     * @param bileType  单据类型
     * @param applyType 是否代他人
     * @return 新增/变更页对应单据表单id
     */
    private String getBillTypePage(Integer bileType, boolean isChange, Integer applyType,
                                   String selectedBillAuthEntity) {
        // Change pages exist only for bill types 1 to 3. Type 4 or 5 with isChange true falls
        // through to the new-bill mapping; for example, type 4 with applyType 0 gives
        // wtpm_supsignself.
        boolean isChangePage = ((bileType == 1 || bileType == 2 || bileType == 3) && isChange);
        String formIdOfPC = "";
        if (isChangePage) {
            if (1 == bileType && 0 == applyType) {
                formIdOfPC = "wtam_busiselfbillchange";
            } else if (2 == bileType && 0 == applyType) {
                formIdOfPC = "wtabm_vaupdateself";
            } else if (3 == bileType && 0 == applyType) {
                formIdOfPC = "wtom_otselfbillchange";
            } else if (1 == bileType && 1 == applyType) {
                formIdOfPC = "wtam_busibillchange";
            } else if (2 == bileType && (1 == applyType || 2 == applyType)) {
                formIdOfPC = "wtabm_vaupdate";
            } else if (3 == bileType && 1 == applyType) {
                formIdOfPC = "wtom_otbillchange";
            }
        } else {
            if (1 == bileType && 0 == applyType) {
                formIdOfPC = "wtam_busitripselfbill";
            } else if (2 == bileType && 0 == applyType) {
                formIdOfPC = "wtabm_vaapplyself";
            } else if (3 == bileType && 0 == applyType) {
                formIdOfPC = "wtom_otbillself";
            } else if (4 == bileType && 0 == applyType){
                formIdOfPC = "wtpm_supsignself";
            } else if (5 == bileType && 0 == applyType) {
                formIdOfPC = "wts_swshiftselfbill";
            } else if (1 == bileType && 1 == applyType) {
                formIdOfPC = "wtam_busitripbill";
            } else if (2 == bileType && (1 == applyType || 2 == applyType)) {
                formIdOfPC = "wtabm_vaapply";
            } else if (3 == bileType && 1 == applyType) {
                formIdOfPC = "wtom_overtimeapplybill";
            } else if (4 == bileType && 1 == applyType) {
                formIdOfPC = "wtpm_supsignpc";
            } else if (5 == bileType && 1 == applyType) {
                formIdOfPC = "wts_swshiftbill";
            }
        }
        // A configured entity from getAuthAppId replaces any mapped form id, even when the mapping
        // found one.
        if(WTCStringUtils.isNotEmpty(selectedBillAuthEntity)) {
            formIdOfPC = selectedBillAuthEntity;
        }
        return formIdOfPC;
    }

    /**
     * 判断跳转的pageType
     * wtss_mobilehomepage和wtss_mobilebill为起始页
     *
     * @param view 当前单页视图
     * @return 页面类型，当前总是返回0
     */
    private String judeSource(IFormView view) {
        // Walks up through the parent page ids until a page in MYSELF_SET is found or the chain
        // ends. Both outcomes return "0".
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        String targetPageType = "0";
        if (parentView == null) {
            return targetPageType;
        }
        while (parentView != null) {
            String parentViewFormId = parentView.getFormShowParameter().getFormId();
            if (MYSELF_SET.contains(parentViewFormId)) {
                targetPageType = "0";
                break;
            }
            parentView = parentView.getViewNoPlugin(parentView.getFormShowParameter().getParentPageId());
        }
        return targetPageType;
    }

    /**
     * 获取表单所属应用
     *
     * @param formId 表单id
     * @return 单据类型
     */
    private int getBillType(String formId) {
        // The bill type is taken from the form id's prefix before the first underscore. For
        // example, "wts_swshiftbill" gives "wts", which maps to 5. Any prefix not listed gives 0.
        String appNumber = StringUtils.substring(formId, 0, StringUtils.indexOf(formId, "_"));
        int billType = 0;
        if (StringUtils.equals(appNumber, "wtam")) {
            billType = 1;
        } else if (StringUtils.equals(appNumber, "wtabm")) {
            billType = 2;
        } else if (StringUtils.equals(appNumber, "wtom")) {
            billType = 3;
        } else if (StringUtils.equals(appNumber, "wtpm")) {
            billType = 4;
        } else if (StringUtils.equals(appNumber, "wts")) {
            billType = 5;
        }
        return billType;
    }

    /**
     * 后续页面需要此参数来确定单据载体
     *
     * @param billView
     * @param showParameter
     */
    private void setCustomParam(IFormView billView, FormShowParameter showParameter) {
        // These three keys are copied only when non-empty, so an empty value never overwrites one
        // the target already has. checkRightAppId keeps later rights checks on the authorised app.
        String checkRightAppId = (String) billView.getFormShowParameter().getCustomParam("checkRightAppId");
        if (HRStringUtils.isNotEmpty(checkRightAppId)) {
            showParameter.setCustomParam("checkRightAppId", checkRightAppId);
        }
        String wf = (String) billView.getFormShowParameter().getCustomParam("SOURCE");
        if (HRStringUtils.isNotEmpty(wf)) {
            showParameter.setCustomParam("SOURCE", wf);
        }
        String source = (String) billView.getFormShowParameter().getCustomParam("sourceApp");
        if (HRStringUtils.isNotEmpty(source)) {
            showParameter.setCustomParam("sourceApp", source);
        }
    }

    /**
     * 打开单据页
     *
     * @param billView
     * @param targetFormId
     * @param pkId
     * @param customParams
     * @param status
     */
    private void openBill(IFormView billView, String targetFormId, long pkId,
                          Map<String, Object> customParams, BillOperationStatus status) {
        // Shared by the detail, save and edit entry points. Without a parent container view it
        // returns without showing anything.
        IFormView containerView = billView.getViewNoPlugin(billView.getFormShowParameter().getParentPageId());
        if (containerView == null) {
            return;
        }

        MobileBillShowParameter showParameter = getDefaultMobileBill(targetFormId, billView);
        showParameter.setPkId(pkId);

        // View mode also asks the client to request before closing; edit mode sets only the
        // statuses. Any other status sets neither.
        if (BillOperationStatus.VIEW == status) {
            showParameter.setBillStatus(status);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        } else if (BillOperationStatus.EDIT == status) {
            showParameter.setBillStatus(status);
            showParameter.setStatus(OperationStatus.EDIT);
        }
        // Caller parameters are added before setCustomParam, so the three forwarded keys take
        // precedence over same-named caller entries.
        if (customParams != null && !customParams.isEmpty()) {
            customParams.forEach((kk, vv) -> showParameter.setCustomParam(kk, vv));
        }
        // 获取首页传来的参数
        setCustomParam(billView, showParameter);
        containerView.showForm(showParameter);
        billView.sendFormAction(containerView);
    }


    /**
     * 获取默认Bill单据参数
     *
     * @param targetFormId 目标表单ID
     * @return 对应的MobileBillShowParameter参数
     */
    private MobileBillShowParameter getDefaultMobileBill(String targetFormId) {
        // Used only by openBill(IFormView), which runs on the container itself, so the target
        // panel is fixed to flexpanelap_bill.
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap_bill");
        showParameter.setFormId(targetFormId);
        return showParameter;
    }

    /**
     * 获取默认Bill单据参数
     * 适用于跨单据跳转，需要根据用户选择的打开方式进行不同的页面打开
     *
     * @param targetFormId 目标表单ID
     * @param curView      源表单模型
     * @return 对应的MobileBillShowParameter参数
     */
    private MobileBillShowParameter getDefaultMobileBill(String targetFormId, IFormView curView) {
        // Copying the current page's show type and target key makes the new page take the current
        // page's place, whichever way the user opened it.
        OpenStyle openStyle = curView.getFormShowParameter().getOpenStyle();
        ShowType showType = openStyle.getShowType();
        String targetKey = openStyle.getTargetKey();
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(targetFormId);
        return showParameter;
    }


    /**
     * 获取默认Form表单参数
     * 适用于跨单据跳转，保存后打开成功页，需要根据用户选择的打开方式进行不同的页面打开
     *
     * @param targetFormId 目标表单ID
     * @param curView      源表单模型
     * @return 对应的MobileFormShowParameter参数
     */
    private MobileFormShowParameter getDefaultMobileForm(String targetFormId, IFormView curView) {
        // Same copy of the current open style as getDefaultMobileBill, but builds a plain mobile
        // form, which the success page needs.
        OpenStyle openStyle = curView.getFormShowParameter().getOpenStyle();
        ShowType showType = openStyle.getShowType();
        String targetKey = openStyle.getTargetKey();
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(targetFormId);
        return showParameter;
    }

    /**
     * 获取单据类型标题
     *
     * @param bileType  单据类型
     * @param isChange  是否变更
     * @param applyType 是否代他人
     * @return 标题字符串
     * */
    private String getBillCaption(Integer bileType, boolean isChange, Integer applyType){
        String formIdOfPC = "";
        // Bill type 2 with applyType 2 gets the batch captions and returns at once. With any other
        // bill type, applyType 2 falls through and ends with an empty caption unless isChange
        // makes it a change page.
        if (2 == applyType && bileType == 2) {
            if (isChange) {
                formIdOfPC = BatchBillKDString.batchVaChange();
            } else {
                formIdOfPC = BatchBillKDString.batchVa();
            }
            return formIdOfPC;
        }
        // Unlike getBillTypePage, type 4 also counts as a change page here. The apply type is
        // compared as text, so applyType 1 becomes "1" before being matched against the OTHER
        // code.
        boolean isChangePage = ((bileType == 1 || bileType == 2 || bileType == 3 || bileType == 4) && isChange);
        if (isChangePage) {
            formIdOfPC = HRStringUtils.equals(BillApplyTypeEnum.OTHER.getCode(),
                    applyType + "") ? BillContainerKDStringHelper.billChangeOther() : BillContainerKDStringHelper.billChange();
        } else {
            if (1 == bileType && 0 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.tpBill();
            } else if (2 == bileType && 0 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.vaBill();
            } else if (3 == bileType && 0 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.otBill();
            } else if (4 == bileType && 0 == applyType){
                formIdOfPC = BillContainerKDStringHelper.adBill();
            } else if (5 == bileType && 0 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.swBill();
            } else if (1 == bileType && 1 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.tpOtherBill();
            } else if (2 == bileType && 1 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.vaOtherBill();
            } else if (3 == bileType && 1 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.otOtherBill();
            } else if (4 == bileType && 1 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.adOtherBill();
            } else if (5 == bileType && 1 == applyType) {
                formIdOfPC = BillContainerKDStringHelper.swOtherBill();
            }
        }
        return formIdOfPC;
    }

    /***
     * 跳转至单据列表页
     *
     * @param billView
     */
    public void returnList(IFormView billView) {
        // Uses the applyFormId left by openSuccessPage on the current page to find the list to
        // open.
        if (billView == null) {
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        String appId = billView.getFormShowParameter().getAppId();
        String applyFormId = (String) billView.getFormShowParameter().getCustomParam("applyFormId");
        String formName = billView.getFormShowParameter().getFormName();
        // mobileBillTypeMap pairs each mobile page with a bill-type code and a PC entity. For
        // example, "wtpm_supsignpc_tempm" gives ("4", "wtpm_supsignself"). Unknown form ids make
        // the method return quietly.
        Tuple<String, String> mobileBillTypeTuple = mobileBillTypeMap.get(applyFormId);
        String entityFormId = mobileBillTypeTuple != null ? mobileBillTypeMap.get(applyFormId).getValue() : null;
        if (entityFormId == null) {
            return;
        }
        // View rights are checked on the mapped PC entity under the current page's app. If they
        // are missing, an error naming the current form is shown and no list opens.
        boolean hasRight = BillCommonService.getInstance().hasViewRight(appId, entityFormId);
        if (!hasRight) {
            billView.showErrorNotification(BillContainerKDStringHelper.notRight(formName));
            return;
        }
        showParameter.setFormId("wtss_mobilebill");
        showParameter.setCustomParam("applyFormId", applyFormId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // The tuple key becomes the list's billtype parameter, so "wtpm_supsignpc_tempm" opens
        // wtss_mobilebill floating with billtype "4".
        showParameter.setCustomParam("billtype", mobileBillTypeMap.get(applyFormId).getKey());
        billView.showForm(showParameter);
    }
}
