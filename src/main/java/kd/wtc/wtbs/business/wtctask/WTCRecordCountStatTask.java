/*
 * Computes a monthly average of attendance record detail rows per attendance file and stores it as
 * a system statistic. recordCountStat dates the previous month, samples file ids that have a base
 * record on its first day, and collects those files' base record ids over the whole month. It then
 * counts the detail rows linked to them in the same range, divides by the number of sampled files,
 * and saves the result only when it is positive.
 */
package kd.wtc.wtbs.business.wtctask;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class WTCRecordCountStatTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        recordCountStat();
    }

    // 取上个月一号有考勤记录的档案（最多100个），统计这些档案上个月考勤记录明细数量的平均值并保存
    private void recordCountStat() {
        //上个月的一号
        GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
        // Calendar months are zero-based and the default calendar is lenient, so an out-of-range
        // month rolls into the neighbouring year instead of raising an error; the time of day
        // stays the current time.
        calendar.set(WTCDateUtils.getNowYear(), WTCDateUtils.getNowMonth() - 2, 1);
        Date lastMonth = calendar.getTime();

        //上个月第一天
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(lastMonth);
        //上个月最后一天
        Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(lastMonth);

        // 考勤档案 id
        Set<Long> attFileBoIdSet = queryAttFileBoIds(beginDayOfMonth);
        // Returning here also keeps queryRecordCountAvg from dividing by a zero file count.
        if (attFileBoIdSet.isEmpty()) {
            return;
        }

        // 考勤记录基础数据 id
        Set<Long> midSet = queryRecordMIds(attFileBoIdSet, beginDayOfMonth, endDayOfMonth);

        int recordCountAvgMonth = queryRecordCountAvg(midSet, attFileBoIdSet.size(), beginDayOfMonth, endDayOfMonth);
        // An average that truncates to zero is not saved.
        if (recordCountAvgMonth > 0) {
            saveAvgCount(recordCountAvgMonth);
        }
    }

    /**
     * Each call builds a new wtbs_sysstat object rather than loading an existing one, names it
     * after the key plus today's date, and stamps both createtime and modifytime with the current
     * time.
     */
    private void saveAvgCount(int recordCountAvgMonth) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_sysstat");
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("key", "recordCountAvgMonth");
        LocalDateTime now = LocalDateTime.now();
        Date newDate = WTCDateUtils.toDate(now);
        dynamicObject.set("name", ("recordCountAvgMonth" + simpleDateFormat.format(newDate)));
        dynamicObject.set("createtime", newDate);
        dynamicObject.set("modifytime", newDate);
        dynamicObject.set("content", recordCountAvgMonth);

        serviceHelper.saveOne(dynamicObject);
    }

    /**
     * 计算每个人每月考勤记录明细数量平均值
     *
     * @param midSet           考勤记录基础数据-id
     * @param personCount      人员数量
     * @param beginDayOfMonth  每月开始时间
     * @param endDayOfMonth    每月结束时间
     */
    private int queryRecordCountAvg(Set<Long> midSet, int personCount, Date beginDayOfMonth, Date endDayOfMonth) {
        HRBaseServiceHelper detailServiceHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        int count;
        try (DataSet dataSet = detailServiceHelper.queryDataSet("queryRecordCountAvg",
                        "id",
                        new QFilter[]{
                                new QFilter("attmain", "in", midSet),
                                new QFilter("owndate", ">=", beginDayOfMonth),
                                new QFilter("owndate", "<=", endDayOfMonth)
                        })) {
            count = dataSet.count("id", true);
        }
        // Integer division truncates: 3150 detail rows over 100 files gives 31, and fewer rows
        // than files gives 0.
        return count / personCount;
    }

    private Set<Long> queryAttFileBoIds(Date beginDayOfMonth) {
        HRBaseServiceHelper recordServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");

        Set<Long> personSet = Sets.newHashSetWithExpectedSize(100);
        try (DataSet dataSet = recordServiceHelper.queryDataSet("WTCRecordCountStatTask.queryAttFileBoIds",
                "attfileid",
                new QFilter[]{
                        new QFilter("owndate", "=", beginDayOfMonth)
                })) {
            // top(100) caps the sample at the first 100 rows. Several rows for the same file
            // collapse in the set, so fewer than 100 ids can come back and become the divisor.
            try (DataSet top = dataSet.top(100)) {
                while (top.hasNext()) {
                    Row next = top.next();
                    Long personid = next.getLong("attfileid");
                    personSet.add(personid);
                }
            }
        }
        return personSet;
    }

    /**
     * Base records are limited to the sampled files and to the whole month, with both the first
     * and the last day included.
     */
    private Set<Long> queryRecordMIds(Set<Long> personIdSet, Date beginDayOfMonth, Date endDayOfMonth) {
        HRBaseServiceHelper recordServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");

        // The expected size only presizes the set; any number of base record ids can be collected.
        Set<Long> midSet = Sets.newHashSetWithExpectedSize(3100);
        try (DataSet dataSet = recordServiceHelper.queryDataSet("WTCRecordCountStatTask.queryRecordMIds",
                "id",
                new QFilter[]{
                        new QFilter("owndate", ">=", beginDayOfMonth),
                        new QFilter("owndate", "<=", endDayOfMonth),
                        new QFilter("attfileid", "in", personIdSet)
                })) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Long mid = next.getLong("id");
                midSet.add(mid);
            }
        }
        return midSet;
    }

}
