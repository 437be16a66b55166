/*
 * Deletes task reports whose createtime falls before a cutoff a configurable number of months
 * back, plus the wtbs_taskreportex rows that point to them through calreportid. execute streams
 * matching ids into the shared deleteIds buffer and calls deleteTaskReport whenever the buffer is
 * full and once after the loop.
 */
package kd.wtc.wtbs.business.wtctask;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class TieTaskReportCleanTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(TieTaskReportCleanTask.class);
    private static final String RETENTION_MONTH = "retentionmonth";
    private static final Integer DEFAULT_RETENTION_MONTH = 1;
    private static final int BATCH_NUM = 999;

    /**
     * Instance state shared by execute and deleteTaskReport; it holds at most BATCH_NUM ids
     * between flushes.
     */
    private final List<Long> deleteIds = Lists.newArrayListWithExpectedSize(BATCH_NUM);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("TieTaskReportCleanTask start");
        Object retentionMonthObj = map.get(RETENTION_MONTH);
        int retentionMonth = DEFAULT_RETENTION_MONTH;
        // A missing or non-numeric retentionmonth keeps the one-month default.
        if (retentionMonthObj != null) {
            try {
                retentionMonth = Integer.parseInt(retentionMonthObj.toString());
            } catch (NumberFormatException ignore) {
            }
        }
        // Zero makes the cutoff today's date.
        if (retentionMonth < 0) {
            retentionMonth = 0;
        }
        // minusMonths clamps to the last valid day, so with one month of retention the 31st gives
        // the 30th when the previous month has 30 days.
        LocalDate localDate = LocalDate.now().minusMonths(retentionMonth);
        HRBaseServiceHelper taskReportHelper = new HRBaseServiceHelper("wtbs_taskreport");
        try (DataSet rows = taskReportHelper.queryDataSet(this.getClass().getName() + ".queryTaskReport", "id", new QFilter[]{
                new QFilter("createtime", "<", WTCDateUtils.toDate(localDate))})) {
            int total = 0;
            for (Row row : rows) {
                total++;
                Long id = row.getLong("id");
                // The buffer is flushed before adding, so 2000 old rows are removed as 999, 999
                // and a final 2 by the call after the loop.
                if (deleteIds.size() >= BATCH_NUM) {
                    deleteTaskReport();
                    deleteIds.clear();
                }
                deleteIds.add(id);
            }
            if (WTCCollections.isNotEmpty(deleteIds)) {
                deleteTaskReport();
            }
            LOG.info("TieTaskReportCleanTask end, total is {}", total);
        }
    }

    private void deleteTaskReport() {
        if (WTCCollections.isEmpty(deleteIds)) {
            return;
        }
        HRBaseServiceHelper taskReportHelper = new HRBaseServiceHelper("wtbs_taskreport");
        taskReportHelper.delete(deleteIds.toArray());
        HRBaseServiceHelper reportLabelHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        // Child rows are removed with the same id list, matching calreportid against the deleted
        // report ids.
        reportLabelHelper.deleteByFilter(new QFilter[]{new QFilter("calreportid", "in", deleteIds)});
    }
}
