/*
 * Takes a queued message holding an id and a long label text, writes it as one row of the
 * wtbs_taskreportex entity, then acknowledges the message. The full text goes into labelinfo_tag,
 * and a copy cut to a fixed maximum length goes into labelinfo.
 */
package kd.wtc.wtbs.business.task.trace;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalculateReportConstants;

/**
 * <h1>超长跟踪标签消息消费者
 */
public class HugeLabelConsumer extends HRMessageConsumer {

    @Override
    public void consumeMessage(Object object, String messageId, boolean retryFlag, MessageAcker messageAcker) {
        @SuppressWarnings("unchecked")
        Tuple<Long, String> tuple = (Tuple<Long, String>)object;
        Long id = tuple.getKey();
        String hugeLabelValue = tuple.getValue();
        saveLabel(id, hugeLabelValue);

        messageAcker.ack(messageId);
    }

    private void saveLabel(Long id, String hugeLabelValue) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject("wtbs_taskreportex");
        dynamicObject.set("labelinfo_tag", hugeLabelValue);
        // The row is saved under the id carried in the message rather than a newly generated one.
        dynamicObject.set("id", id);
        // Cuts the text to the shorter of the limit and its own length, so a value shorter than
        // the limit is kept whole and substring never runs past the end.
        dynamicObject.set("labelinfo", hugeLabelValue.substring(0,
                Math.min(CalculateReportConstants.FILE_TEXT_TAG_LENGTH.intValue(), hugeLabelValue.length())));
        serviceHelper.saveOne(dynamicObject);
    }
}
