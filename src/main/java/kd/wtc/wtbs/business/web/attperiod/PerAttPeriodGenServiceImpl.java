/*
 * Builds a plain PerAttPeriod from an attendance file, a period and one of its entries, with the
 * person's own begin and end dates taken from the parameter.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;

public class PerAttPeriodGenServiceImpl implements IPerAttPeriodGenService {

    private Date startDate;
    private Date endDate;

    public PerAttPeriodGenServiceImpl() {
    }

    /**
     * The two dates are only stored and returned by the getters; genPerAttPeriod does not read
     * them.
     */
    public PerAttPeriodGenServiceImpl(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public boolean checkDate() {
        return true;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }
    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public PerAttPeriod genPerAttPeriod(PerAttPeriodGenParam perAttPeriodGenParam, Long id) {
        PerAttPeriod perAttPeriod = new PerAttPeriod();
        DynamicObject fileDy = perAttPeriodGenParam.getFileDy();
        DynamicObject periodEntry = perAttPeriodGenParam.getPeriodEntry();
        DynamicObject periodDy = perAttPeriodGenParam.getPeriodDy();
        // The employee id comes from the file's employee reference, while the entry and period ids
        // come from their own objects.
        long attPersonId = fileDy.getLong("employee.id");
        perAttPeriod.setEmployeeId(attPersonId);
        long attPeriodId = periodEntry.getLong("id");
        long periodId = periodDy.getLong("id");
        perAttPeriod.setFileId(fileDy.getLong("id"));
        perAttPeriod.setFileBoId(fileDy.getLong("boid"));
        perAttPeriod.setAttPeriodId(attPeriodId);
        perAttPeriod.setPeriodId(periodId);
        perAttPeriod.setAttPeriodStartDate(periodEntry.getDate("begindate"));
        perAttPeriod.setAttPeriodEndDate(periodEntry.getDate("enddate"));
        perAttPeriod.setPerAttBeginDate(perAttPeriodGenParam.getPerAttPeriodStartDate());
        perAttPeriod.setPerAttEndDate(perAttPeriodGenParam.getPerAttPeriodEndDate());
        perAttPeriod.setMhsa(periodEntry.getLong("mhsa.id"));
        // The id joins employee id, entry id and the person's begin and end dates as yyyy-MM-dd
        // with underscores, for example 101_202_<begin>_<end> for employee 101 and entry 202, so
        // the same person, entry and date range always give the same id.
        perAttPeriod.setId(attPersonId + "_" + attPeriodId + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodStartDate(), "yyyy-MM-dd")
                + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodEndDate(), "yyyy-MM-dd"));
        return perAttPeriod;
    }
}
