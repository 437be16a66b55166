/*
 * Shared lookups of the unified bill services over time-sequenced history data (plans, rules):
 * every valid version of some bo ids that touches a date span, and the version of one bo id valid
 * on a date.
 */
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public final class UnifyBillCommonHelper {

    private UnifyBillCommonHelper() {
    }

    /** The history versions (full rows) of the bo ids whose bsed..bsled meets start..end. */
    public static DynamicObject[] getAllSeqHisDys(String entityNumber, Date startDate, Date endDate, Set<Long> boIds) {
        QFilter filter = WTCHisServiceHelper.validQFilterByBoNoStatus(boIds);
        filter.and(WTCHisServiceHelper.getDateQFilter(startDate, endDate));
        return new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(new QFilter[]{filter});
    }

    /** The version of the bo id among the rows that holds on the date's day, or null. */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> hisDys) {
        List<DynamicObject> versions = hisDys.stream().filter(dy -> dy.getLong("boid") == boId)
                .collect(Collectors.toList());
        return WTCHisServiceHelper.getHisVersionDy(date, versions);
    }
}
