/*
 * Reads person attendance period records (wtp_perattperiod: employee, period, periodentry,
 * startdate, enddate): those of the given employees whose range overlaps the given dates.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

/**
 * Reads the person attendance period rows of the given employees whose range overlaps the optional
 * start and end bounds, using the application context's bean. A row overlaps when its end is on or
 * after the start and its start is on or before the end; with bounds 10th to 20th, a row from 1st
 * to 12th matches and one from 21st to 30th does not.
 */
public class PerAttPeriodQueryServiceImpl {

    private static final String PER_ATT_PERIOD = "wtp_perattperiod";

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(PerAttPeriodQueryServiceImpl.class);
    }

    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        QFilter filter = new QFilter("employee.id", "in", param.getEmployeeIdSet());
        // A null bound leaves that side open, so only the employee filter then applies.
        if (param.getStartDate() != null) {
            filter.and(new QFilter("enddate", ">=", param.getStartDate()));
        }
        if (param.getEndDate() != null) {
            filter.and(new QFilter("startdate", "<=", param.getEndDate()));
        }
        DynamicObject[] rows = new HRBaseServiceHelper(PER_ATT_PERIOD).query(param.getProperties(), new QFilter[]{filter});
        // The rows come back in a list the caller may change.
        return new ArrayList<>(Arrays.asList(rows));
    }
}
