/*
 * Checks a bill's attachments against the bill system parameters and gathers them for that check.
 * getAllAttachment loads stored attachments through AttachmentServiceHelper, keyed by bill id as a
 * string. It then adds unsaved ones that getTempAttachmentFromOption reads from the operation
 * option's JSON. checkBillAttachment takes one such list and returns localized error messages,
 * with an empty list meaning the list passed. It checks that a required upload is present, then
 * the file count, the extensions and the byte size.
 */
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @discription 单据校验附件服务类
 */
public class BillAttachmentCheckService {

    /**
     * 获取暂存的附件数据
     * @param operateOption 操作参数
     * @param controlKey 附件FieldKey
     * @return 返回附件列表
     */
    public List<Map<String, Object>> getTempAttachmentFromOption(OperateOption operateOption ,String controlKey) {
        // A missing option yields a new empty list instead of null, so callers can add to the
        // result without a null check.
        if (operateOption == null) {
            return WTCCollections.modifiableEmptyList();
        }
        String attachmentInfoStr = operateOption.getVariableValue("attachmentpanel","");
        if (WTCStringUtils.isNotEmpty(attachmentInfoStr)) {
            // The variable holds JSON whose top-level "AttachmentInfo" object maps each attachment
            // field key to a list of attachment maps.
            Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(attachmentInfoStr, Map.class);
            Map<String, Object> attachmentInfo = (Map<String, Object>) map.get("AttachmentInfo");
            if (attachmentInfo != null) {
                List<Map<String,Object>> list = (List<Map<String,Object>>)attachmentInfo.get(controlKey);
                // The deserialized list is returned as it is, so changes the caller makes land in
                // that parsed structure.
                return list == null ? WTCCollections.modifiableEmptyList() : list;
            }
        }
        return WTCCollections.modifiableEmptyList();
    }

    public Map<String, List<Map<String, Object>>> getAllAttachment(String entityId, Set<Long> idSet, String controlKey, OperateOption operateOption) {
        // When entityId or idSet is empty, no stored attachments are loaded and this empty map is
        // what temporary attachments get merged into.
        Map<String, List<Map<String, Object>>> attachments = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(entityId) && WTCCollections.isNotEmpty(idSet)) {
            attachments = AttachmentServiceHelper.getAttachments(entityId, idSet.toArray(), controlKey, false);
        }
        if (operateOption != null) {
            List<Map<String, Object>> tempAttachmentFromOption = getTempAttachmentFromOption(operateOption, controlKey);
            if (WTCCollections.isNotEmpty(tempAttachmentFromOption)) {
                // 暂存附件归到第一个id下，没有id时为0
                Long id = idSet == null ? 0L : idSet.stream().findFirst().orElse(0L);
                // computeIfAbsent either reuses the list loaded for that id or creates one, so
                // temporary attachments are appended after the stored ones.
                List<Map<String, Object>> maps = attachments.computeIfAbsent(String.valueOf(id), k -> new ArrayList<>());
                maps.addAll(tempAttachmentFromOption);
            }
        }
        return attachments;
    }

    /**
     * 单据校验附件：附件系统参数;
     */
    public List<String> checkBillAttachment(List<Map<String, Object>> attachmentData, boolean mustInput, BillSystemParam billSystemParam){
        List<String> errorList = Lists.newArrayListWithExpectedSize(4);
        // When mustInput is false, an empty or null list returns no errors at all.
        if (mustInput && CollectionUtils.isEmpty(attachmentData)){ //1.判断必须上传
            String notAttachment = ResManager.loadKDString("请上传附件。", "BillCommonService_7", "wtc-wtbs-business", new Object[0]);
            errorList.add(notAttachment);
        } else if (attachmentData != null && !attachmentData.isEmpty()){//2.判断文件大小
            String attachmentFormat = billSystemParam.getAttachmentFormat();
            Set<String> formatSet = Sets.newHashSetWithExpectedSize(20);
            if (HRStringUtils.isNotEmpty(attachmentFormat)){
                // Entries are split on commas, trimmed and lowercased with empties dropped, and they
                // are compared below with the lowercased extension.
                formatSet = Arrays.stream(attachmentFormat.split(",")).map(s -> s.trim().toLowerCase(Locale.ROOT)).filter(HRStringUtils::isNotEmpty).collect(Collectors.toSet());
            }
            // 最大容量按MB换算为字节
            BigDecimal limitSize = (billSystemParam.getMaxcapacity() == null) ? BigDecimal.ZERO
                    : BigDecimal.valueOf(billSystemParam.getMaxcapacity().intValue()).multiply(BigDecimal.valueOf(1048576));
            // A missing maximum count becomes 0, so any non-empty list then fails the count check
            // below.
            int maxCount = billSystemParam.getMaxuploadnums() == null ? 0 : billSystemParam.getMaxuploadnums().intValue();
            boolean sizeCheckPass = true;
            //附件个数也需要校验
            Set<String> typeSet = Sets.newHashSetWithExpectedSize(attachmentData.size());
            for (Map<String, Object> attachmentInfo : attachmentData){
                Object size = attachmentInfo.get("size");
                // The "size" value is parsed from its string form in bytes; for example, with a
                // maximum capacity of 2 the limit is 2 × 1048576 = 2097152, so a 3000000-byte file
                // fails.
                long sizeLong = (size == null) ? 0 : Long.parseLong(size.toString());
                if (BigDecimal.valueOf(sizeLong).compareTo(limitSize) > 0){
                    // One oversized file is enough, and the size message is added only once
                    // however many files exceed the limit.
                    sizeCheckPass = false;
                }
                String fileName = (String) attachmentInfo.get("name");
                if (WTCCollections.isNotEmpty(formatSet) && HRStringUtils.isNotEmpty(fileName)){
                    // The last dot-separated part is taken as the extension: "report.PDF" gives
                    // "PDF", which matches "pdf", and a name without a dot gives the whole name.
                    String[] split = fileName.split("\\.");
                    if (split.length > 0) {
                        String type = split[split.length - 1];
                        if (type != null && !formatSet.contains(type.toLowerCase(Locale.ROOT))){
                            // The extension is stored with its original case, and the set reports
                            // each rejected extension once.
                            typeSet.add(type);
                        }
                    }
                }
            }
            //文件个数超过了最大限制
            if (attachmentData.size() > maxCount){
                // Messages are appended in a fixed order: count first, then one message per
                // rejected extension, then size.
                errorList.add(ApplyBillCheckMsgEnum.OVERFILENUM.getMsg());
            }
            if (WTCCollections.isNotEmpty(typeSet)){
                String errorMsg = ResManager.loadKDString("系统参数不支持{0}拓展名文件。", "BillCommonService_8", "wtc-wtbs-business", new Object[0]);
                for (String type : typeSet) {
                    errorList.add(MessageFormat.format(errorMsg, type));
                }
            }
            if (!sizeCheckPass){
                errorList.add(ApplyBillCheckMsgEnum.OVERFILESIZE.getMsg());
            }
        }
        return errorList;
    }



}
