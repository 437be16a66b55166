/*
 * Form-side helpers for history-model pages. They toggle control visibility, read the hisPage
 * custom parameter, choose which summary panel to show, and work out the real bill status.
 * setRealBillStatus takes the status from the entity's status field, falling back to the show
 * parameter. It forces EDIT on the revise-version page and stores the numeric value in the page
 * cache under realBillStatus. isLock refreshes and reads that cache entry, so the page cache is
 * the state the two share. The audit configuration read in getNeedAuditForBillEdit decides whether
 * summaries show a status label.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.SummaryServiceHelper;
import kd.wtc.wtbs.common.enums.SummaryLabelType;

/**
 * @Class WTCHisService
 * @Description 历史数据页面服务类
 **/
public class WTCHisService {

    public static void show(IFormView view, String... controlKeys) {
        view.setVisible(Boolean.TRUE, controlKeys);
    }

    public static void hide(IFormView view, String... controlKeys) {
        view.setVisible(Boolean.FALSE, controlKeys);
    }

    public static String getString(String field, IDataModel model) {
        return model.getDataEntity().getString(field);
    }

    /**
     * 面板收起/展开的逻辑实现
     *
     * @param view 视图对象
     */
    public static void showSummary(IFormView view) {
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        OperationStatus operationStatus = view.getFormShowParameter().getStatus();
        // A model status of "C" is one of the conditions for the audited view summary. It also
        // needs a firstbsed property, a boid parameter or firstbsed value, and no newHisStatus
        // parameter.
        String status = (String) view.getModel().getValue("status");
        HisPageEnum hisPage = getHisPage(view.getFormShowParameter());

        // ADDNEW always gets the add summary, whatever the hisPage or status.
        if (operationStatus == OperationStatus.ADDNEW) {
            // 新增状态
            SummaryServiceHelper.showAddSummary(view, WtbsBusinessUtils.getMainEntityDisplayName(view.getFormShowParameter().getFormId()));
        } else {
            SummaryLabelType labelType = SummaryLabelType.DEFAULT;
            // isAudit is false when the entity has no status property or auditing is off for the
            // entity. In that case the summary label hides the status.
            boolean isAudit = getNeedAuditForBillEdit(view.getModel(), view);
            if (!isAudit){
                labelType = SummaryLabelType.HIDE_STATUS;
            }

            // 获取历史列表传递的boid、生效日期
            if ("C".equals(status) && view.getModel().getDataEntity().getDataEntityType().getProperties().containsKey("firstbsed")
                    && (customParams.containsKey("boid") || view.getModel().getValue("firstbsed") != null) && !customParams.containsKey("newHisStatus")) {
                // 查看页面
                // 审核后的数据，显示汇总信息
                SummaryServiceHelper.showAuditedViewSummary(view, labelType);
            } else if (hisPage == HisPageEnum.NEW_VERSION_PAGE && "C".equals(customParams.get("newHisStatus"))) {
                // 新增页面
                SummaryServiceHelper.showAddSummary(view, WtbsBusinessUtils.getMainEntityDisplayName(view.getFormShowParameter().getFormId()));
            } else {
                // 非新增、非审核后的数据
                SummaryServiceHelper.showViewSummary(view, labelType);
            }
        }
    }

    /**
     * 是否属于新增/编辑的非历史页面
     *
     * @param view 视图引用
     * @return 是否
     */
    public static boolean isNonHisAddNewOrEdit(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        // True only for ADDNEW or EDIT when no hisPage parameter is set, or it is empty.
        return  (parameter.getStatus() == OperationStatus.ADDNEW || parameter.getStatus() == OperationStatus.EDIT)
                && getHisPage(parameter) == HisPageEnum.NOT_HIS_PAGE;
    }


    /**
     * 从showParameter中获取hisPage类型
     *
     * @param parameter
     * @return
     */
    public static HisPageEnum getHisPage(FormShowParameter parameter) {
        String hisPage = (String) parameter.getCustomParam("hisPage");
        // A missing or empty hisPage means NOT_HIS_PAGE. Any other value is mapped by
        // HisPageEnum.getEnum.
        return HRStringUtils.isEmpty(hisPage) ? HisPageEnum.NOT_HIS_PAGE : HisPageEnum.getEnum(hisPage);
    }


    /**
     * 更新真实单据状态
     * @param view
     */
    public static void updateRealBillStatus(IFormView view) {
        setRealBillStatus(view);
    }

    /**
     * 设置真实的单据状态
     */
    public static void setRealBillStatus(IFormView view) {
        BillOperationStatus billOperationStatus;
        // 首先查询表单上的状态数据
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // A non-null status field on the entity takes priority over anything in the show
        // parameter.
        if (dataEntity.containsProperty("status") && dataEntity.getString("status") != null) {
            String status = view.getModel().getDataEntity().getString("status");
            billOperationStatus = getBillOperationStatus(status);
        } else {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            // A BillShowParameter carries its own bill status. Other show parameters have their
            // form status mapped by numeric value.
            if (formShowParameter instanceof BillShowParameter) {
                BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
                billOperationStatus = billShowParameter.getBillStatus();
            } else {
                OperationStatus status = formShowParameter.getStatus();
                billOperationStatus = BillOperationStatus.forValue(status.getValue());
            }
        }

        // 版本修订页面当做编辑状态处理
        HisPageEnum hisPage = getHisPage(view.getFormShowParameter());
        // A revise page is always treated as editing, whatever status was found above.
        if (hisPage == HisPageEnum.REVISE_VERSION_PAGE){
            billOperationStatus = BillOperationStatus.EDIT;
        }
        // The value is stored as the string form of the status's integer. isLock parses it back
        // with Integer.parseInt.
        view.getPageCache().put("realBillStatus", String.valueOf(billOperationStatus.getValue()));
    }

    /**
     * 根据状态获取单据的状态
     * 默认按新增处理
     * @param status 状态
     * @return
     */
    private static BillOperationStatus getBillOperationStatus(String status) {
        BillOperationStatus billOperationStatus;
        // "A" maps to EDIT, "B" to SUBMIT and "C" to AUDIT. Any other code maps to ADDNEW.
        switch (status){
            case "A":
                billOperationStatus = BillOperationStatus.EDIT;
                break;
            case "B":
                billOperationStatus = BillOperationStatus.SUBMIT;
                break;
            case "C":
                billOperationStatus = BillOperationStatus.AUDIT;
                break;
            default:
                billOperationStatus = BillOperationStatus.ADDNEW;
                break;
        }
        return billOperationStatus;
    }



    public static boolean isLock(IFormView view){
        // The cache is refreshed first so the lock decision reflects the current entity, not a
        // stale cached value.
        updateRealBillStatus(view);
        String realBillStatusVal = view.getPageCache().get("realBillStatus");
        BillOperationStatus billOperationStatus = BillOperationStatus.ADDNEW;
        // If the cache entry is empty, the status stays ADDNEW.
        if (!HRStringUtils.isEmpty(realBillStatusVal)) {
            billOperationStatus = BillOperationStatus.forValue(Integer.parseInt(realBillStatusVal));
        }

        HisPageEnum hisPage = WTCHisService.getHisPage(view.getFormShowParameter());
        if (hisPage == HisPageEnum.REVISE_VERSION_PAGE) {
            billOperationStatus = BillOperationStatus.EDIT;
        }

        // 业务操作保存后，按已审核状态处理
        String saveed = view.getPageCache().get("saveed");
        // A "saveed" cache flag of "true" overrides everything and treats the page as AUDIT.
        if (HRStringUtils.equals(saveed,"true")){
            billOperationStatus = BillOperationStatus.AUDIT;
        }
        // The page is locked when the resolved status's numeric value is greater than 1.
        return billOperationStatus.getValue() > 1;
    }


    public static BillOperationStatus transStatusToBillStaus(String status) {
        return getBillOperationStatus(status);
    }

    public static long getLongFromShowParameter(FormShowParameter parameter, String key) {
        Object customParam = parameter.getCustomParam(key);
        long value = 0L;
        // A Long is used directly and a String is parsed, so a non-numeric string throws
        // NumberFormatException. A missing parameter or any other type yields 0.
        if (customParam instanceof Long) {
            value = (Long) customParam;
        } else if (customParam instanceof String) {
            value = Long.parseLong((String)customParam);
        }
        return value;
    }

    /**
     * 单据编辑触发的业务是否需要审核
     * 根据审核配置判断
     * @param model 模型数据
     * @param view 视图
     * @return 返回是否
     */
    public static boolean getNeedAuditForBillEdit(IDataModel model,IFormView view) {
        IDataEntityProperty property = model.getProperty("status");
        // With no status property, the answer is false without consulting the configuration.
        // Otherwise the audit setting for the entity's name decides.
        return property==null ? false: HRBaseDataConfigUtil.getAudit(view.getModel().getDataEntityType().getName());
    }
}
