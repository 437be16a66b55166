/*
 * Helper for the batch bill forms, shared as one instance through getInstance. It sets which
 * toolbar buttons and per-row operation buttons are shown, based on bill status, creator, cancel
 * flags and whether an entry changed against its parent bill. It also opens change bills and the
 * chain of earlier bills, and builds the check-result dialog from an OperationResult. Fail counts
 * travel as a JSON set of ids under the key "feedbackCusOpData": addFeedbackCusOpData writes it
 * into a ValidateResult, and getFailDataCount reads it from the OperationResult's custom data. It
 * also reads the system parameters that decide whether batch leave bills appear in lists.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class BatchBillUnifyService {
    private static final Log LOG = LogFactory.getLog(BatchBillUnifyService.class);
    private static BatchBillUnifyService INSTANCE = new BatchBillUnifyService();
    public static BatchBillUnifyService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BatchBillUnifyService();
        }
        return INSTANCE;
    }

    /**
     * Buttons made visible for each billstatus value, read by customBatchBillButton; the extra key
     * "new" is used for a bill being created. Empty lists hide every button in ALLBUTTON.
     */
    private final static Map<String, List<String>> BILLSTATUSBUTTON = ImmutableMapUtil.of(
            "A", Arrays.asList("bar_save","bar_submit","bar_submiteffect","bar_discard","bar_del"),
            "B", Collections.singletonList("bar_unsubmit2"),
            "D", Collections.singletonList("bar_unsubmit2"),
            "C", Collections.singletonList("bar_change"),
            "AP",Collections.singletonList("bar_discard"),
            "E",Collections.emptyList(),
            "F",Collections.emptyList(),
            "G",Arrays.asList("bar_save","bar_submit","bar_discard"),
            "new",Arrays.asList("bar_save","bar_submit","bar_submiteffect")
    );

    /**
     * Every toolbar button this class manages; setButtonVisible hides whatever in this list is not
     * requested. bar_unsubmit is listed here but in no BILLSTATUSBUTTON entry, so it ends up
     * hidden whenever visibility is applied.
     */
    private final static List<String> ALLBUTTON = Lists.newArrayList(
            "bar_save",
            "bar_submit",
            "bar_unsubmit",
            "bar_unsubmit2",
            "bar_submiteffect",
            "bar_discard",
            "bar_del",
            "bar_change"
    );

    /**
     * Fallback status list for batchVaShowBillStatus when its system parameter is empty.
     */
    private static final List<String> DEFAULT_VA_SHOW_BILLSTATUS = Lists.newArrayList("B","D","C");

    /**
     * Maps a bill form to the change form opened from it; apply forms and their update forms both
     * map to the update form, so a change bill can itself spawn a further change bill.
     */
    private static final Map<String, String> changeEntityMap = ImmutableMapUtil.of(
            "wtabm_batchvaapply", "wtabm_batchvaupdate",
            "wtabm_batchvaupdate", "wtabm_batchvaupdate",
            "wtam_batchbusitrip", "wtam_batchbusiupdate",
            "wtam_batchbusiupdate", "wtam_batchbusiupdate",
            "wtom_batchotapply", "wtom_batchotupdate",
            "wtom_batchotupdate", "wtom_batchotupdate"
    );

    private static final String OP_COLUMN = "operationcolumnap";
    private static final String BTN_CANCEL = "cancelentry";
    private static final String BTN_UNCANCEL = "uncancelentry";

    /**
     * Per-entity setup for the entry operation column: the boolean field marking a row cancelled,
     * an optional modify button (null leaves only cancel active), and the change-detail button
     * key.
     */
    private static class OpLineConf {
        final String cancelField;
        final String modifyBtn;
        final String chgDetailBtn;

        OpLineConf(String cancelField, String modifyBtn, String chgDetailBtn) {
            this.cancelField = cancelField;
            this.modifyBtn = modifyBtn;
            this.chgDetailBtn = chgDetailBtn;
        }
    }

    /**
     * Filled only in the static block; setOpLineVisible does nothing for entities missing here.
     */
    private static final Map<String, OpLineConf> OP_LINE_CONF_MAP = new HashMap<>();

    /**
     * Compares the parent bill's entries with the current ones and returns change details grouped
     * by entry id, as used by setOpLineVisible.
     */
    @FunctionalInterface
    interface ChangeDetailResolver {
        Map<Long, List<BillEntryChgDetailVo>> resolve(DynamicObjectCollection preEntry, DynamicObjectCollection curEntry, List<String> extFields);
    }

    /**
     * Change-detail builder per update entity; keys match OP_LINE_CONF_MAP so every configured
     * form also has a resolver.
     */
    private static final Map<String, ChangeDetailResolver> RESOLVER_MAP;
    static {

        // The overtime form has no modify button, so its active rows only get cancelentry.
        OP_LINE_CONF_MAP.put("wtom_batchotupdate", new OpLineConf("iscancel", null, "changedetail"));
        OP_LINE_CONF_MAP.put("wtabm_batchvaupdate", new OpLineConf("isnotleave", "modifyentrychange", "changedetail"));
        OP_LINE_CONF_MAP.put("wtam_batchbusiupdate", new OpLineConf("isnottrip", "modifyentrychange", "changeddetail"));

        RESOLVER_MAP = new HashMap<>();
        RESOLVER_MAP.put("wtom_batchotupdate", BillChangeDetailService::getBatchOtBillEntryChgDetailVos);
        RESOLVER_MAP.put("wtabm_batchvaupdate", BillChangeDetailService::getBatchVaBillEntryChgDetailVos);
        RESOLVER_MAP.put("wtam_batchbusiupdate", BillChangeDetailService::getBatchBusiBillEntryChgDetailVos);

    }

    /**
     * Cancel field per entity, same values as cancelField in OP_LINE_CONF_MAP; passed to
     * BillUnifyService.setBillEntryStatus for every row.
     */
    private static final Map<String, String> CANCELSTR_MAP = ImmutableMapUtil.of(
            "wtom_batchotupdate","iscancel",
            "wtabm_batchvaupdate","isnotleave",
            "wtam_batchbusiupdate","isnottrip"
    );

    /**
     * Sets, row by row, which operation-column buttons show on an update form. For a row not
     * cancelled: modify (if configured) and cancel show, uncancel hides, and the change-detail
     * button shows only when the parent comparison found details for that entry id. A cancelled
     * row shows only uncancel. Example for wtabm_batchvaupdate with isnotleave false and one
     * detail: modifyentrychange, cancelentry, changedetail visible, uncancelentry hidden.
     */
    public void setOpLineVisible(IFormView view, IDataModel model) {
        OpLineConf conf = OP_LINE_CONF_MAP.get(view.getEntityId());
        if (conf == null) { return; }
        // Called on the header before the entry rows are read, since their ids are used below as
        // keys into the change details.
        BillCommonService.getInstance().setModelId(model.getDataEntity(), true, "entryentity");

        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        EntryGrid entryGrid = view.getControl("entryentity");
        // 是否整单作废
        String changeType = model.getDataEntity().getString("changetype");
        boolean isWholeInvalid = "2".equals(changeType);

        // 加载变动明细
        Map<Long, List<BillEntryChgDetailVo>> changeDetails = loadBatchChangeDetails(view, model, entryEntity);

        List<String> activeButtons = conf.modifyBtn != null
                ? Lists.newArrayList(conf.modifyBtn, BTN_CANCEL)
                : Lists.newArrayList(BTN_CANCEL);
        // Full set for the whole-invalid case: active buttons plus uncancel and change detail.
        List<String> allButtons = new ArrayList<>(activeButtons);
        allButtons.add(BTN_UNCANCEL);
        allButtons.add(conf.chgDetailBtn);

        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            BillUnifyService.setBillEntryStatus(view, "entryentity",CANCELSTR_MAP.get(view.getEntityId()), i);
            if (!entry.getBoolean(conf.cancelField)) {
                entryGrid.showOperateItems(OP_COLUMN, i, activeButtons);
                entryGrid.hideOperateItems(OP_COLUMN, i, Lists.newArrayList(BTN_UNCANCEL));
                List<BillEntryChgDetailVo> details = changeDetails != null
                        ? changeDetails.get(entry.getLong("id"))
                        : null;
                if (details != null && !details.isEmpty()) {
                    entryGrid.showOperateItems(OP_COLUMN, i,
                            Lists.newArrayList(conf.chgDetailBtn));
                } else {
                    entryGrid.hideOperateItems(OP_COLUMN, i,
                            Lists.newArrayList(conf.chgDetailBtn));
                }
            } else {
                entryGrid.showOperateItems(OP_COLUMN, i, Lists.newArrayList(BTN_UNCANCEL));
                List<String> hideList = new ArrayList<>(activeButtons);
                hideList.add(conf.chgDetailBtn);
                entryGrid.hideOperateItems(OP_COLUMN, i, hideList);
            }

            // Runs after the per-row choice so that a whole-invalid bill hides every button,
            // overriding anything shown above.
            if (isWholeInvalid) {
                entryGrid.hideOperateItems(OP_COLUMN, i, allButtons);
            }
        }

        // Both the entry grid and the operation column are refreshed so the per-row show/hide
        // calls reach the client.
        view.updateView("entryentity");
        view.updateView(OP_COLUMN);
    }

    /**
     * Loads the bill named by the "parent" field from the same entity and compares its entries
     * with the current ones. Returns null when parent is 0, the parent is not found, or the entity
     * has no resolver; callers must handle null.
     */
    private Map<Long, List<BillEntryChgDetailVo>> loadBatchChangeDetails(
            IFormView view, IDataModel model, DynamicObjectCollection curEntry) {
        long parentId = model.getDataEntity().getLong("parent");
        if (parentId == 0L) { return null; }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(view.getEntityId());
        DynamicObject parentDy = serviceHelper.loadSingle(parentId);
        if (parentDy == null) { return null; }
        DynamicObjectCollection preEntry = parentDy.getDynamicObjectCollection("entryentity");
        List<String> extFields = BillCommonService.getInstance().getExtFields(view);
        ChangeDetailResolver resolver = RESOLVER_MAP.get(view.getEntityId());
        if (resolver == null) { return null; }
        return resolver.resolve(preEntry, curEntry, extFields);

    }

    //按单据状态控制批量单据的按钮显示
    public void customBatchBillButton(IFormView view) {
        // Also covers a null view, so no visibility is changed.
        if (view == null) {
            return;
        }
        BillShowParameter showParameter = (BillShowParameter)view.getFormShowParameter();
        // A new bill only gets the "new" buttons and skips the creator and status checks below.
        if (showParameter.getBillStatus() == BillOperationStatus.ADDNEW || showParameter.getStatus() == OperationStatus.ADDNEW) {
            List<String> addNewButtons = BILLSTATUSBUTTON.get("new");
            setButtonVisible(view, addNewButtons);
            return;
        }
        BillUnifyService.commonHandleViewFlowChar(view);
        DynamicObject dataEntity = view.getModel().getDataEntity();
        //非创建人打开的单据设置为查看
        long createUserId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "creator");
        long currUserId = RequestContext.get().getCurrUserId();
        // When the current user is not the creator and the bill business-type check is on, all
        // managed buttons are hidden and the form is switched to view status.
        if (createUserId != currUserId && BillCommonService.getInstance().isCheckBillBusTypeOnOp()) {
            setButtonVisible(view, Lists.newArrayList());
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
            return;
        }
        String billStatus = dataEntity.getString("billstatus");
        // An unmapped status yields null, and setButtonVisible then leaves every button as it was.
        List<String> billStatusButtons = BILLSTATUSBUTTON.get(billStatus);
        setButtonVisible(view, billStatusButtons);
    }
    //批量页面只显示限定的按钮
    private void setButtonVisible(IFormView view, List<String> visibleButtons){
        // Null means no change at all, unlike an empty list, which hides every managed button.
        if (null == visibleButtons){
            return;
        }
        // Buttons outside ALLBUTTON are never hidden here; only listed ones are shown and the rest
        // of ALLBUTTON hidden.
        List<String> notVisibleButtons = ALLBUTTON.stream().filter(item->!visibleButtons.contains(item)).collect(Collectors.toList());
        view.setVisible(Boolean.TRUE, visibleButtons.toArray(new String[]{}));
        if(WTCCollections.isNotEmpty(notVisibleButtons)){
            view.setVisible(Boolean.FALSE,notVisibleButtons.toArray(new String[]{}));
        }
    }

    //打开变更单
    public void openAddChangeBill(IFormView view, DynamicObject billDyn, String formId) {
        // Only forms in changeEntityMap open anything; other form ids do nothing.
        String changeBillEntity = changeEntityMap.get(formId);
        if (WTCStringUtils.isNotEmpty(changeBillEntity)) {
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId(changeBillEntity);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            // The new change bill gets the source bill id as "parent" and the flag "ischangebill";
            // billopenfrom is passed on unchanged from the current form.
            billShowParameter.setCustomParam("parent", String.valueOf(billDyn.getLong("id")));
            billShowParameter.setCustomParam("ischangebill", "1");
            billShowParameter.setCustomParam("billopenfrom",view.getFormShowParameter().getCustomParam("billopenfrom"));
            view.showForm(billShowParameter);
        }
    }


    //修改前单据跟多个修改后单据关联，只查询符合条件的单据
    public void loadHisBill(IFormView formView, DynamicObject dy, String entityNumber, boolean isList) {
        if (dy == null || formView == null || WTCStringUtils.isEmpty(entityNumber)) {
            return;
        }
        long originalId = dy.getLong("originalid");
        long parentId = dy.getLong("parent");
        // A bill with no original or no parent has no history chain, so nothing opens.
        if (originalId == 0L || parentId == 0L) {
            return;
        }
        // Loads every bill with the same originalid so the parent chain can be walked in memory
        // without further queries.
        DynamicObject[] bills = HRBaseServiceHelper.create(entityNumber).query("id,parent,islatestbill,originalid",
                new QFilter("originalid","=",originalId).toArray());

        List<Long> billIds = new ArrayList<>();
        findHisBillId(bills, dy.getLong("id"), parentId, billIds);
        ListShowParameter listShowParameter = new ListShowParameter();
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter filter = new QFilter("id", "in", billIds);
        listFilterParameter.setFilter(filter);
        listShowParameter.setBillFormId(entityNumber);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setHasRight(true);
        if (isList) {
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setFormId("wtbs_listborderless");
            OpenStyle openStyle = listShowParameter.getOpenStyle();
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("1050px");
            styleCss.setHeight("400px");
            openStyle.setInlineStyleCss(styleCss);
        } else {
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.setFormId("wtbs_rimlesslist");
            listShowParameter.getOpenStyle().setTargetKey("flexformhis");
            listShowParameter.setCustomParam("billno", dy.getString("billno"));
            FormShowParameter formShowParameter = formView.getFormShowParameter();
            listShowParameter.setCustomParam("wtcbill_hasright",formShowParameter.getCustomParam("wtcbill_hasright"));
        }
        formView.showForm(listShowParameter);
    }

    /**
     * Result order is ancestors from nearest to root, then the bill itself. Example: root 100
     * (originalid 100), 200 with parent 100, 300 with parent 200; for bill 400 with parent 300 the
     * list is 300, 200, 100, 400. Duplicate ids keep the later row.
     */
    private void findHisBillId(DynamicObject[] bills, long billId, long parentId, List<Long> result) {
        Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));
        findParent(billMap, parentId, result);
        result.add(billId);
    }

    /**
     * Recursion stops at the root, whose id equals its originalid, or when a parent id is not
     * among the loaded bills.
     */
    private void findParent(Map<Long, DynamicObject> billMap, long parentId, List<Long> result) {
        DynamicObject parentDy = billMap.get(parentId);
        if (parentDy != null) {
            result.add(parentId);
            if (!Objects.equals(parentDy.getLong("id"), parentDy.getLong("originalid"))) {
                findParent(billMap, parentDy.getLong("parent"), result);
            }
        }
    }

    /**
     * Prefixes failMsg with perMsg formatted by MessageFormat, the attendance file name as {0} and
     * number as {1}. Example: perMsg "{0}({1}): " with name N and number 001 gives "N(001): "
     * followed by failMsg. A null bill returns failMsg unchanged.
     */
    public String handleBatchBillFailMsg(DynamicObject billDy, String failMsg, String perMsg) {
        if (billDy != null) {
            DynamicObject attFileDy = billDy.getDynamicObject("attfilebasef7");
            Tuple<String, String> attFileNameNumber = getAttFileNameNumber(attFileDy);
            failMsg = MessageFormat.format(perMsg, attFileNameNumber.getKey(), attFileNameNumber.getValue()) + failMsg;
        }
        return failMsg;
    }

    /**
     * Key is textname, value is number; a null file gives two empty strings so the format call
     * never gets nulls.
     */
    public Tuple<String, String> getAttFileNameNumber(DynamicObject attFileDy) {
        if (attFileDy != null) {
            String number = attFileDy.getString("number");
            String name = attFileDy.getString("textname");
            return new Tuple<>(name, number);
        }
        return new Tuple<>("", "");
    }

    //查看校验结果的表单
    public FormShowParameter getBatchBillCheckResultForm(Object opSource, OperationResult operationResult, IPageCache pageCache, int totalCount) {
        List<IOperateInfo> allErrorInfo = operationResult.getAllErrorOrValidateInfo();
        if (WTCCollections.isEmpty(allErrorInfo)) {
            return null;
        }
        int errorSize = allErrorInfo.size();
        if (errorSize == 1) {
            // The single error is cast to OperateErrorInfo to read its level.
            OperateErrorInfo operateInfo = (OperateErrorInfo) allErrorInfo.get(0);
            ErrorLevel level = operateInfo.getLevel();
            if (ErrorLevel.FatalError == level) {
                return null;
            }
        }

        // The variable is only checked when the source is a FormOperate; showCheckResultIfAllFail
        // passes null, so it never suppresses the form there.
        if (opSource instanceof FormOperate) {
            FormOperate formOperate = (FormOperate) opSource;
            OperateOption option = formOperate.getOption();
            if (option.containsVariable("not_check_biz_allfail")) {
                String notCheckBizAllFail = option.getVariableValue("not_check_biz_allfail");
                if ("1".equals(notCheckBizAllFail)) {
                    return null;
                }
            }
        }


        List<String> errorMsg = new ArrayList<>(allErrorInfo.size());
        // At most five messages go to the dialog; hasMore tells it more exist.
        for (int i = 0; i < 5 && i < allErrorInfo.size(); i++) {
            String message = allErrorInfo.get(i).getMessage();
            errorMsg.add(message);
        }

        if (WTCCollections.isEmpty(errorMsg)) {
            return null;
        }

        DataEntitySerializerOption option = new DataEntitySerializerOption();
        // Complex properties are included so the full result can be read back from the page cache.
        option.setIncludeComplexProperty(true);
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        pageCache.put("operationresult", serialResult);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbs_operationresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //计算成功与失败行
        int failDataCount = getFailDataCount(operationResult);
        // Success count is derived as total minus failed ids, not from the error list.
        int successCount = totalCount - failDataCount;
        String title = BatchBillKDString.checkResultTip(successCount, failDataCount);
        showParameter.setCustomParam("title", title);
        showParameter.setCustomParam("errorMsg", errorMsg);
        showParameter.setCustomParam("hasMore", errorSize > 5);
        showParameter.setCustomParam("message", "");
        return showParameter;
    }

    //校验失败的全部都是校验不通过的业务数据，直接显示结果
    public boolean showCheckResultIfAllFail(OperationResult operationResult, IFormView view, int entryRowCount) {
        int failDataCount = getFailDataCount(operationResult);
        if (failDataCount > 0 && failDataCount == entryRowCount) {
            FormShowParameter showParameter = getBatchBillCheckResultForm(null, operationResult, view.getPageCache(), entryRowCount);
            // Falls back to the standard result display when no custom form is built, such as a
            // single fatal error.
            if (showParameter == null) {
                view.showOperationResult(operationResult);
            } else {
                view.showForm(showParameter);
            }
            return true;
        }
        return false;
    }
    /**
     * Counts the ids in the JSON set stored under "feedbackCusOpData"; a null result or an empty
     * value gives 0.
     */
    public static int getFailDataCount(OperationResult operationResult){
        if(operationResult==null){
            return 0;
        }
        Map<String, String> customData = operationResult.getCustomData();
        String feedbackCusOpData = customData.get("feedbackCusOpData");
        if(WTCStringUtils.isNotEmpty(feedbackCusOpData)){
            Set<Long> failDataIds = SerializationUtils.fromJsonString(feedbackCusOpData, Set.class);
            return failDataIds.size();
        }
        return 0;
    }

    /**
     * Decides if a leave bill needs checking: null bills and bills lacking isnotleave or
     * applytyperadio always do. With applytyperadio "2" it needs checking only when isnotleave is
     * false. callChainEnum is not read.
     */
    public boolean isNeedCheck(DynamicObject vaBillDy, UnifyCallChainEnum callChainEnum) {
        if (vaBillDy==null){
            return true;
        }
        if (vaBillDy.containsProperty("isnotleave")
            &&vaBillDy.containsProperty("applytyperadio")){
            boolean isNotVa = vaBillDy.getBoolean("isnotleave");
            String applyType = vaBillDy.getString("applytyperadio");
            if (LOG.isDebugEnabled()) {
                LOG.debug("BatchBillUnifyService.isNeedCheck isNotVa:{},applyType:{}",isNotVa,applyType);
            }
            if ("2".equals(applyType)){
                return !isNotVa;
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("BatchBillUnifyService.isNeedCheck true");
        }
        return true;
    }


    /**
     * Returns the entities with no validation error, matched by entry id against the error pk
     * values, which must be Long. Example: entities 11, 12, 13, 14 with errors on 11 and 13 give
     * 12 and 14.
     */
    public List<ExtendedDataEntity> getSuccessDataEntities(ExtendedDataEntity[] dataEntities,List<ValidateResult> validateErrors) {
        Set<Long> pkSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ValidateResult validateResult : validateErrors) {
            List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
            for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                long pkValue = (Long)operateErrorInfo.getPkValue();
                pkSet.add(pkValue);
            }
        }
        // Shortcut when the count of distinct error pks equals the entity count: nothing
        // succeeded, so an empty list is returned.
        if (dataEntities.length==pkSet.size()){
            return new ArrayList<ExtendedDataEntity>(0);
        }
        List<ExtendedDataEntity> dynamicObjects = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (!pkSet.contains(dataEntity.getDataEntity().getLong("id"))){
                dynamicObjects.add(dataEntity);
            }
        }
        return dynamicObjects;
    }

    /**
     * 添加批量休假申请过滤条件
     * @param isShowFunc         根据系统参数判断是否要进行过滤
     * @param showBillStatusFunc 要显示的单据状态
     * @return Tuple<QFilter, Boolean> 过滤条件和显示状态，控制批量休假申请是不是显示
     */
    public Tuple<QFilter, Boolean> addBatchVaShowFilter(Supplier<Boolean> isShowFunc, Supplier<List<String>> showBillStatusFunc){
        boolean batchVaIsShowInList = isShowFunc.get();
        if(!batchVaIsShowInList){
            QFilter filter = new QFilter("applytyperadio", "!=", "2");
            return new Tuple<>(filter, Boolean.FALSE);
        }else {
            List<String> billStatus = showBillStatusFunc.get();
            QFilter batchQFilter = new QFilter("applytyperadio", "=", "2");
            QFilter filter = batchQFilter.and("billstatus", "in", billStatus);
            return new Tuple<>(filter, Boolean.TRUE);
        }
    }

    /**
     * Merges failDataIds into the JSON set already stored under "feedbackCusOpData", so repeated
     * calls accumulate. Example: stored {1,2} plus {2,3} gives {1,2,3}. An empty input changes
     * nothing.
     */
    public void addFeedbackCusOpData(ValidateResult validateResult,Set<Long> failDataIds){
        if(WTCCollections.isEmpty(failDataIds)){
            return;
        }
        Map<String, String> feedbackCusOpDataMap = validateResult.getFeedbackCusOpData();
        String feedbackCusOpData = feedbackCusOpDataMap.get("feedbackCusOpData");
        HashSet<Long> failDataSet;
        if(feedbackCusOpData==null){
            failDataSet = Sets.newHashSet(failDataIds);
        }else {
            failDataSet = SerializationUtils.fromJsonString(feedbackCusOpData,HashSet.class);
            failDataSet.addAll(failDataIds);
        }
        feedbackCusOpDataMap.put("feedbackCusOpData", SerializationUtils.toJsonString(failDataSet));
    }

    //考勤档案F7选择回调，按所选档案批量新增分录
    public static void batchBillAttFileF7CloseCallback(ClosedCallBackEvent closedCallBackEvent, IFormView view) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (WTCCollections.isNotEmpty(returnData)) {
            //去掉重复选择的档案
            Set<Object> seenPrimaryKeys = new HashSet<>();
            returnData.removeIf(row -> !seenPrimaryKeys.add(row.getPrimaryKeyValue()));
            IDataModel model = view.getModel();
            // The row creation and value copying run between beginInit and endInit as one batch.
            model.beginInit();
            AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel) model;
            TableValueSetter tableValueSetter = new TableValueSetter();
            tableValueSetter.addField("attfilebasef7",
                    returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray());
            abstractFormDataModel.batchCreateNewEntryRow("entryentity", tableValueSetter);
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            // Loops over all rows, including rows already present, copying employee, boid as
            // attfile, and textname from each row's file.
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entryDy = entryEntity.get(i);
                DynamicObject attFileBaseF7 = entryDy.getDynamicObject("attfilebasef7");
                if (attFileBaseF7 != null) {
                    model.setValue("employee", attFileBaseF7.get("employee"), i);
                    model.setValue("attfile", attFileBaseF7.get("boid"), i);
                    model.setValue("attfilename", attFileBaseF7.get("textname"), i);
                }
            }
            model.endInit();
            EntryGrid control = view.getControl("entryentity");
            // Goes back to the first grid page after rows are added.
            control.setPageIndex(1);
        }
    }

    /**
     * Reads the parameter kd.wtc.wtabm.batchva.showInSinglelist. If it is empty the result is
     * true; otherwise the result is true only for "false" or "0".
     */
    public static boolean batchVaIsShowInList() {
        String shoInList = SystemParamQueryUtil.getAppCustomParameter("kd.wtc.wtabm.batchva.showInSinglelist");
        boolean isShow = true;
        if (HRStringUtils.isNotEmpty(shoInList)) {
            isShow = "false".equals(shoInList) || "0".equals(shoInList);
        }
        LOG.info("BatchBillUnifyService.batchVaIsShowInList shoInList:{}", isShow);
        return isShow;
    }

    /**
     * Reads kd.wtc.wtabm.batchva.showBillStatus as a comma list, split without trimming: "B,C"
     * gives B and C, while "B, C" keeps the leading space in " C". Empty uses
     * DEFAULT_VA_SHOW_BILLSTATUS, returned as that same list.
     */
    public static List<String> batchVaShowBillStatus() {
        String showBillStatus = SystemParamQueryUtil.getAppCustomParameter("kd.wtc.wtabm.batchva.showBillStatus");
        List<String> billStatus = DEFAULT_VA_SHOW_BILLSTATUS;
        if (HRStringUtils.isNotEmpty(showBillStatus)) {
            billStatus = Lists.newArrayList(showBillStatus.split(","));
        }
        LOG.info("BatchBillUnifyService.batchVaShowBillStatus billStatus:{}", showBillStatus);
        return billStatus;
    }

}
