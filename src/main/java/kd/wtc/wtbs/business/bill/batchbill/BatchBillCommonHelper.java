/*
 * Static helpers shared by the batch-bill forms and validators. They assign ids to new entry rows,
 * build modal form parameters, restore an edited entry row into a popup form, and configure the
 * attendance-file F7 lookup. The check helpers leave their error text empty when the check passes
 * and wrap it with BillResponse.emptyIsSuccess. buildBatchBillCheckResult then folds lists of such
 * responses, together with the failed bill ids, into a BatchBillCheckResult.
 * checkAttFileDiscardBase fills caller-owned output lists instead of returning a value, so callers
 * can accumulate failures from several checks into the same lists.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public final class BatchBillCommonHelper {

    /**
     * A private constructor on a final class means the helpers are used only statically.
     */
    private BatchBillCommonHelper() {
    }

    /**
     * 为新建的分录数据补id
     *
     * @param billDy 单据dy
     */
    public static void fillEntryId(DynamicObject billDy) {
        // A null bill, or an entity that has no entry collection, is left untouched without error.
        if (billDy == null || !billDy.containsProperty("entryentity")) {
            return;
        }
        DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection("entryentity");
        // An id of 0 marks an entry row that has no id yet; rows that already have ids are
        // skipped.
        List<DynamicObject> emptyEntryIds = entryColl.stream().filter(item -> item.getLong("id") == 0).collect(Collectors.toList());
        if (WTCCollections.isEmpty(emptyEntryIds)) {
            return;
        }
        // One batch of ids is generated for all empty rows, and index n of the array goes to the
        // nth filtered row.
        long[] ids = ID.genLongIds(emptyEntryIds.size());
        for (int index = 0; index < emptyEntryIds.size(); index++) {
            DynamicObject entryDy = emptyEntryIds.get(index);
            entryDy.set("id", ids[index]);
            // 子分录首行id为空时，与分录使用同一个id
            if (entryDy.containsProperty("subentryentity")) {
                DynamicObjectCollection subEntryEntityColl = entryDy.getDynamicObjectCollection("subentryentity");
                if (WTCCollections.isNotEmpty(subEntryEntityColl)) {
                    DynamicObject subEntryEntity = subEntryEntityColl.get(0);
                    if (subEntryEntity.getLong("id") == 0) {
                        subEntryEntity.set("id", ids[index]);
                    }
                }
            }
        }
    }

    /**
     * 获取批量填写数据 弹窗参数
     *
     * @param formId 打开的formId
     * @param isEdit 是否编辑
     * @return FormShowParameter showParameter
     */
    public static FormShowParameter getBatchBillInfoForm(String formId, boolean isEdit) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        // The form always opens modally; isEdit only switches the status between EDIT and ADDNEW.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (isEdit) {
            formShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            formShowParameter.setStatus(OperationStatus.ADDNEW);
        }
        return formShowParameter;
    }

    /**
     * 校验 不能超过 最大分录行数
     *
     * @param model             model
     * @param hasCount          已经有的分录行数
     * @param maxEntry          最大分录行数
     * @param errorMsgSupplier  错误信息
     * @return 校验结果
     */
    public static BillResponse checkBatchBillMaxEntry(IDataModel model, int hasCount, int maxEntry, Function<Integer, String> errorMsgSupplier) {
        DynamicObject dataEntity = model.getDataEntity(true);
        // 分录数据
        DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
        String errorMsg = "";
        // Example: 480 rows on the form plus hasCount 30 against a maxEntry of 500 gives 510 >
        // 500, so the message is built from 500. A total exactly equal to maxEntry passes.
        if (entryColl.size() + hasCount > maxEntry) {
            errorMsg = errorMsgSupplier.apply(maxEntry);
        }
        return BillResponse.emptyIsSuccess(errorMsg);
    }

    /**
     * 校验 不能超过连续日期范围最大天数
     *
     * @param model             model
     * @param maxDateField      最大替换日期 字段名
     * @param minDateField      最小替换日期 字段名
     * @param maxDateRange      最大日期范围
     * @param errorMsgSupplier  错误信息
     * @return 校验结果
     */
    public static BillResponse checkBatchDateRange(IDataModel model, String maxDateField, String minDateField, int maxDateRange, Function<Integer, String> errorMsgSupplier) {
        DynamicObject dataEntity = model.getDataEntity(true);
        // 开始日期
        Date startDate = dataEntity.getDate("startdate");
        // 结束日期
        Date endDate = dataEntity.getDate("enddate");
        // If either startdate or enddate is empty the range is not checked, even when replacement
        // dates are filled.
        if (startDate == null || endDate == null) {
            return BillResponse.success();
        }
        // 最大替换日期
        Date maxDate = dataEntity.getDate(maxDateField);
        // 最小替换日期
        Date minDate = dataEntity.getDate(minDateField);
        // The range is widened to cover the replacement dates. For example, start day 10, end day
        // 20 and a minimum replacement day of 5 make the range run from day 5 to day 20.
        if (minDate != null && minDate.compareTo(startDate) < 0) {
            startDate = minDate;
        }
        if (maxDate != null && maxDate.compareTo(endDate) > 0) {
            endDate = maxDate;
        }
        // The +1 counts both ends, so with the example above a daysBetween of 15 gives 16 days. A
        // range whose start and end fall on the same day counts as 1 when daysBetween returns 0.
        int dateRange = WTCDateUtils.daysBetween(startDate, endDate) + 1;
        String errorMsg = "";
        if (dateRange > maxDateRange) {
            errorMsg = errorMsgSupplier.apply(maxDateRange);
        }
        return BillResponse.emptyIsSuccess(errorMsg);
    }

    /**
     * 编辑时初始化 事件
     *
     * @param view                    view
     * @param entryCurrentRowIndexKey 分录子单据当前行索引 key
     * @param sourceDataEntityKey     存储序列化源单据数据的key
     * @param billModelPropertyMap    需要特殊设置的属性<Target, Source>
     * @return 分录子单据当前行索引，无索引时返回-1
     */
    public static int initEditInfoFormBase(IFormView view, String entryCurrentRowIndexKey, String sourceDataEntityKey, Map<String, String> billModelPropertyMap) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object entryCurrentRowIndexObj = formShowParameter.getCustomParam(entryCurrentRowIndexKey);
        // Without the row-index parameter, -1 is returned and the model is not changed.
        if (entryCurrentRowIndexObj == null) {
            return -1;
        }
        // Going through String.valueOf accepts the index whether it was stored as a number or as a
        // string.
        int entryCurrentRowIndex = Integer.parseInt(String.valueOf(entryCurrentRowIndexObj));
        // The source bill must be stored under sourceDataEntityKey as a Base64-serialized
        // DynamicObject string; the cast and the deserialization rely on that.
        DynamicObject billModelDy = (DynamicObject) SerializationUtils.deSerializeFromBase64((String) formShowParameter.getCustomParam(sourceDataEntityKey));
        IDataModel model = view.getModel();
        // beginInit and endInit bracket the property writes, and updateCache and updateView push
        // the new values to the client before init ends.
        model.beginInit();
        BillPropertyHelper billPropertyHelper = new BillPropertyHelper(model, billModelDy, entryCurrentRowIndex);
        billPropertyHelper.setPropertyMap(billModelPropertyMap);
        // 设置属性值
        billPropertyHelper.setModelDataValue();
        // 同步到客户端
        model.updateCache();
        view.updateView("contentpanel");
        model.endInit();
        return entryCurrentRowIndex;
    }

    /**
     * 获取批量单据校验返回的参数
     *
     * @param resp           校验错误信息
     * @param failBillIds    校验失败的 信息id
     * @param orgBillDys     原始待校验数据
     * @param includeWarnMsg 是否包含警告信息
     * @return 校验批量单据返回结果
     */
    public static BatchBillCheckResult buildBatchBillCheckResult(List<BillResponse> resp, List<Long> failBillIds, List<DynamicObject> orgBillDys, boolean includeWarnMsg) {
        List<String> errorMsgs = new ArrayList<>(resp.size());
        List<String> warnMsgs = new ArrayList<>(resp.size());
        for (BillResponse billResponse : resp) {
            List<String> messages = billResponse.getMessage();
            if (WTCCollections.isNotEmpty(messages)) {
                // 只取第一条
                errorMsgs.add(messages.get(0));
            }
            // Warnings are taken only from responses that are not warning-success; when
            // includeWarnMsg is false the result's warn messages are not set at all.
            if (includeWarnMsg && !billResponse.isWarningSuccess()) {
                warnMsgs.addAll(billResponse.getWarnMessage());
            }
        }
        BatchBillCheckResult billCheckResult = new BatchBillCheckResult();
        billCheckResult.setFailMessages(errorMsgs);
        if (includeWarnMsg) {
            billCheckResult.setWarnMessages(warnMsgs);
        }
        // The failed ids and the original data are stored as passed in; this method never sets the
        // all-success flag.
        billCheckResult.setFailDataIds(failBillIds);
        billCheckResult.setData(orgBillDys);
        return billCheckResult;
    }

    /**
     * 检验 考勤档案被废弃
     *
     * @param checkBillDys    原单据
     * @param attFileIdField  原单据考勤档案id 属性名
     * @param errorMsgFunc    根据废弃档案信息生成错误信息
     * @param outFailBillIds  outParam 校验失败 信息id
     * @param outResp         outParam 校验错误信息
     */
    public static void checkAttFileDiscardBase(List<DynamicObject> checkBillDys, String attFileIdField, Function<Tuple<String, String>, String> errorMsgFunc,
                                               List<Long> outFailBillIds, List<BillResponse> outResp) {
        if (WTCCollections.isEmpty(checkBillDys)) {
            return;
        }
        // The keys of the returned map are matched against each bill's attFileIdField value below,
        // so both must be the same kind of id.
        Map<Long, Tuple<String, String>> discardAttFileMap = BillCommonService.getInstance().getDiscardAttFileBoId(checkBillDys);
        if (WTCCollections.isEmpty(discardAttFileMap)) {
            return;
        }
        // <考勤档案, 单据dy>
        Map<Long, List<DynamicObject>> billByAttFileIdMap = checkBillDys.stream().collect(Collectors.groupingBy(item -> item.getLong(attFileIdField)));
        for (Map.Entry<Long, Tuple<String, String>> attFileEntry : discardAttFileMap.entrySet()) {
            // 考勤档案id
            Long attFileId = attFileEntry.getKey();
            // 获取原始单据
            List<DynamicObject> discardBillDys = billByAttFileIdMap.get(attFileId);
            // Discarded files that no bill in this list references are skipped.
            if (WTCCollections.isEmpty(discardBillDys)) {
                continue;
            }
            for (DynamicObject discardBillDy : discardBillDys) {
                outFailBillIds.add(discardBillDy.getLong("id"));
            }
            // One response is added per discarded file, not per bill. For example, three bills on
            // one discarded file add three ids but only one message.
            outResp.add(BillResponse.emptyIsSuccess(errorMsgFunc.apply(attFileEntry.getValue())));
        }
    }

    /**
     * 检验 基础数据是否为空
     *
     * @param dataEntity     单据数据
     * @param emptyEntryMsg  分录为空提示信息
     * @return 检验失败信息
     */
    public static BillResponse checkDataRuleBase(DynamicObject dataEntity, String emptyEntryMsg) {
        // The property collection supplies the field's display name for the required-field
        // message.
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        Object org = dataEntity.get("org");
        // The checks run in the order org, adminorg, entries, and only the first failure is
        // reported.
        if (org == null) {
            IDataEntityProperty property = properties.get("org");
            return BillResponse.emptyIsSuccess(MessageFormat.format(BatchBillKDString.mustInputAsk(), property.getDisplayName()));
        }
        Object adminOrg = dataEntity.get("adminorg");
        if (adminOrg == null) {
            IDataEntityProperty property = properties.get("adminorg");
            return BillResponse.emptyIsSuccess(MessageFormat.format(BatchBillKDString.mustInputAsk(), property.getDisplayName()));
        }
        DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(entryColl)) {
            return BillResponse.emptyIsSuccess(emptyEntryMsg);
        }
        return BillResponse.success();
    }

    /**
     * 考勤档案F7选择前设置权限、数据规则及过滤条件
     *
     * @param evt            BeforeF7SelectEvent
     * @param closeCallBack  弹窗关闭时回调
     * @param adminOrgLimitFunc  管理组织限制函数
     * @param pageViewEntry  <页面实体标识, view>
     */
    public static void attFileBeforeF7Select(BeforeF7SelectEvent evt, CloseCallBack closeCallBack, Function<Long, Set<Long>> adminOrgLimitFunc, Map.Entry<String, IFormView> pageViewEntry) {
        String pageEntityNumber = pageViewEntry.getKey();
        IFormView currentView = pageViewEntry.getValue();
        // 获取当前界面数据
        IDataModel model = currentView.getModel();
        DynamicObject billDyn = model.getDataEntity();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();

        String authAppId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(currentView);
        // When no auth app id can be resolved from the view, "wtam" is used for the permission and
        // data-rule lookups.
        if (WTCStringUtils.isEmpty(authAppId)) {
            authAppId = "wtam";
        }
        // These custom parameters tell the list which app, entity and org field to use when
        // applying org permissions.
        formShowParameter.setCustomParam("orgAppId", authAppId);
        formShowParameter.setCustomParam("orgEntityId", pageEntityNumber);
        formShowParameter.setCustomParam("orgField", "attfilebasef7.affiliateadminorg");

        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, pageEntityNumber, authAppId);
        IHRCSMService ihrcsmService = HRCSMServiceImpl.getInstance();
        // 获取当前用户的数据规则
        QFilter dataRuleForBdProp = ihrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), authAppId, pageEntityNumber,
                "attfilebasef7", "47150e89000000ac", new HashMap<>());
        evt.addCustomQFilter(dataRuleForBdProp);
        formShowParameter.setCloseCallBack(closeCallBack);
        formShowParameter.setMultiSelect(true);
        // 过滤已选的档案数据
        DynamicObject fullBillDyn = model.getDataEntity(true);
        // Files already chosen on the entry rows are collected so that the lookup cannot offer
        // them a second time.
        List<Long> selectedAttFileBaseIds = fullBillDyn.getDynamicObjectCollection("entryentity").stream()
                .map(dyn -> dyn.getLong("attfilebasef7.id")).collect(Collectors.toList());
        // The not-in filter is added only when at least one file has already been selected.
        if (WTCCollections.isNotEmpty(selectedAttFileBaseIds)) {
            evt.addCustomQFilter(new QFilter("id", "not in", selectedAttFileBaseIds));
        }
        // 过滤组织信息
        if (null != billDyn.get("org")) {
            formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("org.id", "=",
                    billDyn.getDynamicObject("org").get("id")));
        }
        // 过滤管理组织信息
        if (adminOrgLimitFunc != null && null != billDyn.get("adminorg")) {
            Set<Long> adminOrgIds = adminOrgLimitFunc.apply(billDyn.getDynamicObject("adminorg").getLong("id"));
            if (adminOrgIds != null) {
                formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("affiliateadminorg.id", "in", adminOrgIds));
            }
        }
    }

}
