/*
 * Static helpers shared by the bill checks. One answers whether a date lies in a rule's
 * base-setting date range by looking up a retrieval result stored in the operator's info context.
 * The other turns a validation result into display strings, prefixing each message with its
 * entry's one-based position when the bill has several entries. Neither keeps state, but
 * formatErrorMsg also writes the prefixed text back into the messages it changes.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;

public class BillValidationService {

    /**
     * 判断是否在规则基础设置的日期范围日内
     *
     * @param operator 操作器
     * @param checkContext 信息上下文
     * @param checkRangeDate 需要校验的日期
     * @return 是否在日期范围内
     */
    public static boolean isSatisfyDateRange(WtcAbstractUnityBillOperator operator,
                                             UnifyBillEntityCheckContext checkContext, Date checkRangeDate) {
        UnifyBillInfoContext infoContext = operator.getInfoContext();
        DynamicObject billDy = checkContext.getBillDy();
        // The key joins the bill id, entry key, row index and date, so each entry row and day has
        // its own stored answer.
        String retrievalKey =
            RuleConditionCommonService.getBillEntrySeqKey(billDy.getLong("id"),
                checkContext.getEntryKey(), checkContext.getRowIndex(), checkRangeDate);
        // Only a stored value of true counts as inside the range.
        return BooleanUtils.isTrue(infoContext.getBillRetrievalResult(retrievalKey));
    }

    /**
     * 格式化错误信息
     *
     * @param billResponse 单据校验结果
     * @param billDy 单据
     * @param isWarn 是否获取警告
     * @return 格式化后的错误信息
     */
    public static List<String> formatErrorMsg(BillResponse billResponse, DynamicObject billDy,
                                              boolean isWarn) {
        BillValidationResult billValidationResult = billResponse.getBillValidationResult();
        List<String> errorMsg = new ArrayList<>(16);
        // A missing result or bill yields an empty list rather than null.
        if (billValidationResult == null || billDy == null) {
            return errorMsg;
        }
        List<BillValidationMessage> messages = isWarn
            ? billValidationResult.getWarningMessages()
            : billValidationResult.getErrorMessages();

        DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection("entryentity");

        // Maps each entry id to its zero-based position. The merge function keeps the first
        // position when ids repeat, so toMap does not throw on duplicates.
        Map<Long, Integer> idIndexMap = entryColl.stream().collect(
            Collectors.toMap(item -> item.getLong("id"), entryColl::indexOf,
                (existing, replacement) -> existing));

        String entryName = BillCommonKDString.entryName();
        String entry =
            ResManager.loadKDString("分录", "BillValidationService_0", "wtc-wtbs-business",
                new Object[0]);
        for (BillValidationMessage message : messages) {
            // 判断分录
            long billEntryId = message.getBillEntryId();
            Integer indexObj = idIndexMap.get(billEntryId);
            // A message with no entry id, or with one not found in this bill, is passed through
            // unchanged as a bill-level message.
            if (indexObj == null || indexObj < 0 || billEntryId == 0) {
                errorMsg.add(message.getErrorMessage());
            } else if (entryColl.size() == 1) {
                // 只有一条分录时不拼接分录序号
                errorMsg.add(message.getErrorMessage());
            } else {
                String errorMessage = message.getErrorMessage();
                // 已带分录前缀的信息不再重复拼接
                if (!WTCStringUtils.isEmpty(errorMessage) && !errorMessage.startsWith(entry)) {
                    // The position is shown one-based: the entry at index 2 gets the entry-name
                    // pattern formatted with 3. The new text is also stored back into the message,
                    // so the caller's result changes too.
                    errorMessage = MessageFormat.format(entryName, indexObj + 1) + errorMessage;
                    message.setErrorMessage(errorMessage);
                }
                errorMsg.add(errorMessage);
            }
        }

        return errorMsg;
    }
}
