/*
 * Turns a BillValidationResult into validator output. The constructor groups the result's messages
 * by bill id. addErrorMessage then walks the validator's bill entities and reports messages with
 * entry id 0 against the bill. It reports every other message against the matching entry row, both
 * as a FieldPos prompt and as an error message. On import, the error-free entries of a multi-entry
 * bill first get a message saying they failed because of another entry. The validator's entity key
 * is switched to the entry key while each bill is reported, then restored. Two static helpers
 * merge a response's result into an accumulator and drop every bill that has a failed row.
 */
package kd.wtc.wtbs.business.bill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.FieldPos;
import kd.bos.entity.validate.ValidPromtType;
import kd.bos.entity.validate.ValidateContext;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 单据校验信息处理类
 */
public class BillValidateOutputInfoService {

    /**
     * Bill-level entities read from the validator at construction; both addErrorMessage and
     * fullOtherEntryFailInfo iterate this array.
     */
    private final ExtendedDataEntity[] extendedDataEntities;
    /**
     * Messages keyed by bill id. During import, fullOtherEntryFailInfo appends to the lists in
     * this map through computeIfAbsent, so it must stay modifiable.
     */
    private Map<Long, List<BillValidationMessage>> billValidationMessageMap;
    private final ValidateContext validateContext;
    /**
     * Receives one FieldPos prompt per entry-row message.
     */
    private final Consumer<FieldPos> addPromptFunc;
    /**
     * Must be supplied; it receives every message, for either the bill entity or an entry-row
     * entity.
     */
    private final BiConsumer<ExtendedDataEntity, String> addErrorMessageFunc;
    private AbstractValidator validator;
    private BillTypeEnum billTypeEnum;
    /**
     * 判断本次单据校验执行时是否为单据导入
     */
    private boolean isImport;

    /**
     * @param validator           默认需传入此参数
     * @param addPromptFunc       添加提示
     * @param addErrorMessageFunc 添加错误提示 必传参数
     * @param billTypeEnum        单据类型枚举
     * @param billValidationResult 单据校验结果封装类
     */
    public BillValidateOutputInfoService(AbstractValidator validator, Consumer<FieldPos> addPromptFunc,
                                         BiConsumer<ExtendedDataEntity, String> addErrorMessageFunc, BillTypeEnum billTypeEnum,
                                         BillValidationResult billValidationResult) {
        this.validator = validator;
        this.extendedDataEntities = this.validator.getDataEntities();
        this.validateContext = this.validator.getValidateContext();
        this.addPromptFunc = addPromptFunc;
        this.addErrorMessageFunc = addErrorMessageFunc;
        this.billTypeEnum = billTypeEnum;
        // Decides whether addErrorMessage adds the "failed because of another entry" messages
        // first.
        this.isImport = BillCommonService.getInstance().isFromImport(this.validator.getOption());
        // A null result leaves an empty map, so later lookups return null and those bills are
        // skipped.
        setBillValidationResult(billValidationResult);
    }

    /**
     * @description  添加正确错误信息到相应单据
     * @return void
     * */
    public void addErrorMessage() {
        ExtendedDataEntity[] extendedDataEntities = this.extendedDataEntities;
        // With no bills there is nothing to report.
        if (extendedDataEntities == null || extendedDataEntities.length == 0) {
            return;
        }
        // The supplement must run before the loop below, so that the added entry messages are
        // reported like the real ones.
        if(isImport){
            // 导入时，多分录单据中没有错误的分录需补充“因其他分录导入失败”的提示
            fullOtherEntryFailInfo();
        }
        AbstractValidator validator = this.validator;

        // Entry-level entities are grouped by the bill id that owns them, so validateEntry can
        // find one bill's rows directly.
        List<ExtendedDataEntity> entryExtendedDataEntities = getEntryExtendedDataEntities(validateContext, this.billTypeEnum);
        Map<Object, List<ExtendedDataEntity>> extendedDataEntityMap = entryExtendedDataEntities
                .stream().collect(Collectors.groupingBy(ExtendedDataEntity::getBillPkId));
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long billId = dataEntity.getLong("id");
            List<BillValidationMessage> messageList = this.billValidationMessageMap.get(billId);
            // Bills without messages are skipped, so the entity key is never switched for them.
            if (WTCCollections.isEmpty(messageList)) {
                continue;
            }
            String entryKey = getEntryKey(dataEntity);

            // Saves the current key and sets the entry key, for example sdentry for an overtime
            // bill whose otapplytype is 1. The original key is restored afterwards so later checks
            // see it unchanged.
            String entityKey = validator.getEntityKey();
            validator.setEntityKey(entryKey);
            validateEntry(extendedDataEntity, extendedDataEntityMap);
            validator.setEntityKey(entityKey);
        }
    }

    /**
     * Reports one bill's messages. Messages with entry id 0 go to the bill entity. The rest are
     * matched to entry rows by entry id and positioned by row index.
     */
    private void validateEntry(ExtendedDataEntity mainDataEntity,
                               Map<Object, List<ExtendedDataEntity>> extendedDataEntityMap) {
        DynamicObject dataEntity = mainDataEntity.getDataEntity();
        long billId = dataEntity.getLong("id");
        List<BillValidationMessage> billValidationMessages = this.billValidationMessageMap.get(billId);
        List<ExtendedDataEntity> extendedDataEntityList = extendedDataEntityMap.get(billId);
        if (WTCCollections.isEmpty(billValidationMessages)) {
            return;
        }
        Map<Long, List<BillValidationMessage>> entryValidationMessages =
                billValidationMessages.stream().collect(Collectors.groupingBy(BillValidationMessage::getBillEntryId));
        // Entry id 0 marks a bill-level message.
        List<BillValidationMessage> messageList = entryValidationMessages.get(0L);
        if (WTCCollections.isNotEmpty(messageList)) {
            for (BillValidationMessage validationMessage : messageList) {
                this.addErrorMessageFunc.accept(mainDataEntity, validationMessage.getErrorMessage());
            }
        }
        // Without entry-level entities no row can receive a message, so only the bill-level
        // messages above are reported.
        if (WTCCollections.isEmpty(extendedDataEntityList)) {
            return;
        }

        // 分录的ExtendedDataEntity集合 按照行号组装成Map
        Map<Integer, ExtendedDataEntity> thisMainDataEntityMap = extendedDataEntityList.stream()
                .collect(Collectors.toMap(ExtendedDataEntity::getRowIndex, Function.identity(), (o1, o2) -> o1));

        Consumer<FieldPos> addPromptFunc = this.addPromptFunc;
        BiConsumer<ExtendedDataEntity, String> addErrorMessageFunc = this.addErrorMessageFunc;

        // The position in this collection is looked up as getRowIndex in the map built above. When
        // two entities share a row index, the first one kept wins.
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(getEntryKey(dataEntity));
        // For example, an entry at position 2 with id 55 and two messages yields two FieldPos
        // prompts for row 2 and two error messages on that row's entity.
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            long entryId = dynamicObjectCollection.get(index).getLong("id");
            List<BillValidationMessage> errorMsgList = entryValidationMessages.get(entryId);
            if (WTCCollections.isEmpty(errorMsgList)) {
                continue;
            }
            // When no entity has this row index, the messages for the row are not reported.
            ExtendedDataEntity extendedDataEntity = thisMainDataEntityMap.get(index);
            if (extendedDataEntity != null) {
                // The prompt's entity key is the row entity's type name, not the key returned by
                // getEntryKey.
                String entityKey = extendedDataEntity.getDataEntity().getDataEntityType().getName();
                for (BillValidationMessage errorMsg : errorMsgList) {
                    // The field key is empty, so the prompt points at the row rather than a
                    // column; the CONDITION type is used and the full message repeats the same
                    // text.
                    FieldPos pos = new FieldPos(entityKey, index, "", errorMsg.getErrorMessage(),
                            ValidPromtType.CONDITION.getType());
                    pos.setFullMsg(errorMsg.getErrorMessage());
                    addPromptFunc.accept(pos);
                    addErrorMessageFunc.accept(extendedDataEntity, errorMsg.getErrorMessage());
                }
            }
        }

    }

    /**
     * For overtime bills this collects both the sdentry and scentry lists, and for other bills the
     * entryentity list. It returns an empty list when the context, the entity set or its map is
     * missing or empty.
     */
    private List<ExtendedDataEntity> getEntryExtendedDataEntities(ValidateContext validateContext,
                                                                  BillTypeEnum billTypeEnum) {
        if (validateContext == null) {
            return new ArrayList<>(0);
        }
        ExtendedDataEntitySet extendedDataEntitySet = validateContext.getExtendedDataEntitySet();
        if (extendedDataEntitySet == null) {
            return new ArrayList<>(0);
        }
        Map<String, List<ExtendedDataEntity>> extDataEntityMap = extendedDataEntitySet.getExtDataEntityMap();

        if (WTCCollections.isEmpty(extDataEntityMap)) {
            return new ArrayList<>(0);

        }
        List<ExtendedDataEntity> extendedDataEntityList = new ArrayList<>(16);

        if (BillTypeEnum.OVERTIMEBILL == billTypeEnum) {
            extendedDataEntityList.addAll(extDataEntityMap.get("sdentry"));
            extendedDataEntityList.addAll(extDataEntityMap.get("scentry"));
        } else {
            extendedDataEntityList.addAll(extDataEntityMap.get("entryentity"));
        }
        return extendedDataEntityList;
    }

    /**
     * For import only. In each bill with more than one entry where at least one entry has its own
     * message, every entry without a message gets one saying it failed because of another entry.
     */
    private void fullOtherEntryFailInfo(){
        ExtendedDataEntity[] extendedDataEntities = this.extendedDataEntities;
        String entryName = BillCommonKDString.entryName();
        String failInfo = ResManager.loadKDString("因其他分录导入失败。", "BustripBillPeriodService_4",
                "wtc-wtbs-business");
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String entryKey = getEntryKey(dataEntity);
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(entryKey);
            // A bill with a single entry has no other entry to blame, so it is skipped.
            if(entryColl.size() <= 1){
                continue;
            }
            long billId = dataEntity.getLong("id");
            List<BillValidationMessage> billValidationMessages = this.billValidationMessageMap.get(billId);
            // 单据没有校验结果，无需补充
            if(WTCCollections.isEmpty(billValidationMessages)){
                continue;
            }
            // Messages with entry id 0 are left out here, so a bill that has only bill-level
            // errors gets no added entry messages.
            Map<Long, List<BillValidationMessage>> entryValidationMessages = billValidationMessages.stream().filter(item -> item.getBillEntryId()!=0L).collect(Collectors.groupingBy(BillValidationMessage::getBillEntryId));
            if(WTCCollections.isEmpty(entryValidationMessages)){
               continue;
            }
            for(int index = 0; index < entryColl.size(); index++){
                DynamicObject entryDy = entryColl.get(index);
                long entryId = entryDy.getLong("id");
                List<BillValidationMessage> messageList = entryValidationMessages.get(entryId);
                if(WTCCollections.isEmpty(messageList)){
                    // entryName is formatted with the 1-based row number, so index 1 shows as row
                    // 2, and the failure text is appended.
                    String errorMsg = MessageFormat.format(entryName, index + 1) + failInfo;
                    // A temporary result builds the message in the same form as a real entry
                    // error, and its messages are appended to this bill's list.
                    BillValidationResult billValidationResult = new BillValidationResult();
                    billValidationResult.addEntryError(index, billId, entryId,errorMsg,null);
                    this.billValidationMessageMap.computeIfAbsent(billId,k ->new ArrayList<>()).addAll(billValidationResult.getErrorMessages());
                }
            }
        }
    }

    /**
     * A null response, or a response without a result, leaves the accumulator unchanged.
     */
    public static void collectBillValidationResult(BillValidationResult billValidationResult, BillResponse billResponse) {
        if (billResponse == null) {
            return;
        }
        BillValidationResult result = billResponse.getBillValidationResult();
        if (result != null) {
            billValidationResult.merge(result);
        }
    }

    /**
     * Returns the input entities minus every bill that owns a failed entity. A failed entry is
     * mapped to its parent's id, so one bad row removes the whole bill: a failed row of bill 7
     * removes every entity whose getBillPkId is 7.
     */
    public static List<ExtendedDataEntity> getValidateSuccessData(
            ExtendedDataEntity[] dataEntities, List<ExtendedDataEntity> falseDataEntities) {
        List<ExtendedDataEntity> successList = WTCCollections.modifiableList(dataEntities);
        if (WTCCollections.isNotEmpty(falseDataEntities)) {
            Set<Long> billIdSet = Sets.newHashSetWithExpectedSize(falseDataEntities.size());
            for (ExtendedDataEntity falseDataEntity : falseDataEntities) {
                DynamicObject dataEntity = falseDataEntity.getDataEntity();
                long pkId = dataEntity.getLong("id");
                DynamicObject parentDataEntity = (DynamicObject) dataEntity.getParent();
                if (parentDataEntity != null) {
                    pkId = parentDataEntity.getLong("id");
                }
                billIdSet.add(pkId);
            }
            successList.removeIf(edt -> billIdSet.contains(edt.getBillPkId()));
        }
        return successList;
    }

    /**
     * Defaults to entryentity, including for null. For overtime bills, otapplytype 1 gives sdentry
     * and 2 gives scentry; any other value is used as the key itself.
     */
    private String getEntryKey(DynamicObject dy) {
        String entryKey = "entryentity";
        if (dy == null) {
            return entryKey;
        }
        if (BillTypeEnum.OVERTIMEBILL == this.billTypeEnum) {
            String otApplyType = dy.getString("otapplytype");
            if (otApplyType.equals("1")) {
                entryKey = "sdentry";
            } else if (otApplyType.equals("2")) {
                entryKey = "scentry";
            } else {
                entryKey = otApplyType;
            }
        }
        return entryKey;
    }

    private void setBillValidationResult(BillValidationResult billValidationResult) {
        if (billValidationResult != null) {
            this.billValidationMessageMap = billValidationResult.getErrorMessages().stream()
                    .collect(Collectors.groupingBy(BillValidationMessage::getBillId));
        } else {
            this.billValidationMessageMap = WTCCollections.modifiableEmptyMap();
        }
    }
}
