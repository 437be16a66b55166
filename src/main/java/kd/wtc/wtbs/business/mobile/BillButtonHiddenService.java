/*
 * Decides which bill buttons a mobile workbench form shows. For batch bills, showButton hides
 * every mapped button and the approvalflex control and switches the form to view status. For other
 * bills, it reads the sourceApp custom parameter and asks getButtonStatus for a
 * ButtonVisibleScheme. The scheme is built from the client type, source app, bill status and the
 * bill's apply type relative to the current employee, and isShow then sets each button's
 * visibility from it. The caller's map ties each BillButtonNameEnum constant to a control key, so
 * only buttons present in that map are ever touched.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 移动版工作台控制表单页面按钮
 */
public class BillButtonHiddenService {

    private static final Log LOG = LogFactory.getLog(BillButtonHiddenService.class);

    /**
     * Returns the one shared instance; the holder class below is loaded, and the instance created,
     * only on the first call.
     */
    public static BillButtonHiddenService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static BillButtonHiddenService INSTANCE = new BillButtonHiddenService();
    }

    private BillButtonHiddenService() {

    }

    /**
     * pcClient selects the client type, view supplies the bill data and show parameters, and
     * buttonMap gives the control key whose visibility is set for each logical button; buttons
     * absent from the map are never changed.
     */
    public void showButton(boolean pcClient, IFormView view, Map<BillButtonNameEnum, String> buttonMap) {
        LOG.info("BillButtonHiddenService.showButton,entityid:{}", view.getFormShowParameter().getFormId());
        DynamicObject dy = view.getModel().getDataEntity();
        String applyType = dy.getString("applytyperadio");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Batch bills take a fixed path before any source check: all mapped buttons and
        // approvalflex are hidden and the form is put in view status, whatever the bill status or
        // source app.
        if (BillApplyTypeEnum.BATCH.getCode().equals(applyType)) {
            view.setVisible(Boolean.FALSE, buttonMap.values().toArray(new String[0]));
            view.setVisible(Boolean.FALSE, "approvalflex");
            formShowParameter.setStatus(OperationStatus.VIEW);
            return;
        }
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 来源页面标识
        String sourceApp = (String) customParams.get("sourceApp");
        ButtonVisibleScheme buttonVisibleScheme = getButtonStatus(pcClient, sourceApp, dy, view);
        // A null scheme means there is no source app or no bill data, and then visibility is left
        // exactly as the form defined it.
        if (buttonVisibleScheme != null) {
            buttonMap.forEach((buttonKey, buttonValue) -> {
                view.setVisible(isShow(buttonKey, buttonVisibleScheme), buttonValue);
            });
        }
    }


    /**
     * Returns null when sourceApp is blank or the bill is missing. Otherwise it passes the current
     * employee id to getBillApplyTypePlus with the bill, using 0 when no id is found, so the
     * scheme knows whose bill it is relative to the current employee.
     */
    private ButtonVisibleScheme getButtonStatus(boolean pcClient, String sourceApp, DynamicObject billDy, IFormView view) {
        if (StringUtils.isBlank(sourceApp) || billDy == null) {
            return null;
        }
        String billStatus = billDy.getString("billstatus");
        Long employeeId = BillUnifyService.getEmployeeBoId(view);
        long currEmployeeId = employeeId == null ? 0 : employeeId;
        return new ButtonVisibleScheme(pcClient, sourceApp, billStatus, BillCommonService.getInstance().getBillApplyTypePlus(billDy, currEmployeeId));
    }

    /**
     * Maps each button to its scheme flag; a constant without a case falls to default and stays
     * hidden. Every constant of BillButtonNameEnum currently has a case.
     */
    private boolean isShow(BillButtonNameEnum buttonNameEnum, ButtonVisibleScheme buttonVisibleScheme) {
        boolean show = false;
        switch (buttonNameEnum) {
            case SAVE:
                show = buttonVisibleScheme.showSave();
                break;
            case SUBMIT:
                show = buttonVisibleScheme.showSubmit();
                break;
            case SUBMIT_EFFECT:
                show = buttonVisibleScheme.showSubmitEffect();
                break;
            case MODIFY:
                show = buttonVisibleScheme.showModify();
                break;
            case UNSUBMIT:
                show = buttonVisibleScheme.showUnSubmit();
                break;
            case CHANGE:
                show = buttonVisibleScheme.showChange();
                break;
            case DELETE:
                show = buttonVisibleScheme.showDelete();
                break;
            case FLOW_CHART:
                show = buttonVisibleScheme.showViewFlowChart();
                break;
            case CLOSE:
                show = buttonVisibleScheme.showClose();
                break;
            default:
                break;
        }
        return show;
    }

    /**
     * Logical buttons that callers map to control keys; isShow needs a case for any constant added
     * here, or that button is always hidden.
     */
    public enum BillButtonNameEnum {
    	/**
    	 * 保存
    	 */
        SAVE,
        /**
         * 提交
         */
        SUBMIT,
        /**
         * 直接生效
         */
        SUBMIT_EFFECT,
        /**
         * 修改
         */
        MODIFY,
        /**
         * 撤销
         */
        UNSUBMIT,
        /**
         * 变更
         */
        CHANGE,
        /**
         * 删除
         */
        DELETE,
        /**
         * 查看流程图
         */
        FLOW_CHART,
        /**
         * 关闭
         */
        CLOSE;
    }

    /**
     * Holds one visibility flag per button. Every flag starts false and the constructor turns some
     * on, so a scheme reports only the buttons its rules allow.
     */
    private static class ButtonVisibleScheme {

        /**
         * Read once per scheme. When false, the apply type no longer matters and only the bill
         * status decides which flags are set.
         */
        private boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();

        private boolean save;
        private boolean submit;
        private boolean submitEffect;
        private boolean modify;
        private boolean unSubmit;
        private boolean change;
        private boolean delete;
        private boolean viewFlowChart;
        private boolean close;

        /**
         * On the PC client nothing is built, so every flag stays false and showButton hides all
         * mapped buttons. On mobile, source app myTime uses buildForMyTime and any other non-blank
         * source uses buildForThirdParty.
         */
        private ButtonVisibleScheme(boolean pcClint, String sourceApp, String billStatus, BillApplyTypePlusEnum applyType) {
            if (!pcClint) {
                if ("myTime".equals(sourceApp)) {
                    buildForMyTime(billStatus, applyType);
                } else {
                    buildForThirdParty(billStatus, applyType);
                }
            }
        }

        /**
         * Sets flags from the bill status when the current employee created the bill for
         * themselves or for another (ME_FOR_SELF or ME_FOR_OTHER), or when the check is off.
         * Example: status A with ME_FOR_SELF gives submit, modify and delete; status C with
         * OTHER_FOR_OTHER and the check on gives nothing.
         */
        private void buildForMyTime(String billStatus, BillApplyTypePlusEnum applyTypeEnum) {
            List<BillApplyTypePlusEnum> myCreate = Arrays.asList(BillApplyTypePlusEnum.ME_FOR_SELF, BillApplyTypePlusEnum.ME_FOR_OTHER);
            // Any status other than A, D, C and G leaves all flags false.
            switch (billStatus) {
                case "A":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.submit = true;
                        this.modify = true;
                        //申请人为自己，可删除单据
                        this.delete = true;
                    }
                    break;
                case "D":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.unSubmit = true;
                    }
                    break;
                case "C":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.change = true;
                    }
                    break;
                case "G":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.submit = true;
                        this.modify = true;
                    }
                    break;
                default:
                    break;
            }
        }


        /**
         * Same rules as buildForMyTime except for status C. There, change is offered for
         * OTHER_FOR_HERSELF, OTHER_FOR_OTHER and ME_FOR_OTHER but not for ME_FOR_SELF, unless the
         * check is off.
         */
        private void buildForTeamTime(String billStatus, BillApplyTypePlusEnum applyTypeEnum) {
            List<BillApplyTypePlusEnum> myCreate = Arrays.asList(BillApplyTypePlusEnum.ME_FOR_SELF, BillApplyTypePlusEnum.ME_FOR_OTHER);
            switch (billStatus) {
                case "A":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.submit = true;
                        this.modify = true;
                        //申请人为自己，可删除单据
                        this.delete = true;
                    }
                    break;
                case "D":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.unSubmit = true;
                    }
                    break;
                case "C":
                    if (!checkBillBusTypeOnOp ||
                            Arrays.asList(BillApplyTypePlusEnum.OTHER_FOR_HERSELF, BillApplyTypePlusEnum.OTHER_FOR_OTHER, BillApplyTypePlusEnum.ME_FOR_OTHER)
                                    .contains(applyTypeEnum)) {
                        this.change = true;
                    }
                    break;
                case "G":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.submit = true;
                        this.modify = true;
                    }
                    break;
                default:
                    break;
            }
        }


        /**
         * Applies the same status and apply-type rules as buildForMyTime.
         */
        private void buildForThirdParty(String billStatus, BillApplyTypePlusEnum applyTypeEnum) {
            List<BillApplyTypePlusEnum> myCreate = Arrays.asList(BillApplyTypePlusEnum.ME_FOR_SELF, BillApplyTypePlusEnum.ME_FOR_OTHER);
            switch (billStatus) {
                case "A":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.submit = true;
                        this.modify = true;
                        //申请人为自己，可删除单据
                        this.delete = true;
                    }
                    break;
                case "D":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.unSubmit = true;
                    }
                    break;
                case "C":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.change = true;
                    }
                    break;
                case "G":
                    if (myCreate.contains(applyTypeEnum) || !checkBillBusTypeOnOp) {
                        this.submit = true;
                        this.modify = true;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The getters read flags fixed at construction; nothing changes them afterwards.
         */
        public boolean showSave() {
            return save;
        }

        public boolean showSubmit() {
            return submit;
        }

        public boolean showSubmitEffect() {
            return submitEffect;
        }

        public boolean showModify() {
            return modify;
        }

        public boolean showUnSubmit() {
            return unSubmit;
        }

        public boolean showChange() {
            return change;
        }

        public boolean showDelete() {
            return delete;
        }

        public boolean showViewFlowChart() {
            return viewFlowChart;
        }

        public boolean showClose() {
            return close;
        }
    }

}
