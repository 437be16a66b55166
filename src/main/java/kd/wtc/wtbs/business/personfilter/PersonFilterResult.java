/*
 * Carries the outcome of matching one batch of employees against attendance-file conditions: the
 * ids of the matching attendance files, their boids and, for each matching file, a pair of dates.
 */
package kd.wtc.wtbs.business.personfilter;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.third.tuple.Pair;

/**
 * @Description 人员匹配结果，包含满足条件的数据id、考勤档案boid、匹配结果的考勤档案生效和失效日期Map(key为考勤档案id)
 */
public class PersonFilterResult {
    /**
     * All three fields stay null until a setter runs, so a result built with the bare constructor
     * returns null from every getter.
     */
    private List<Long> dataIds;
    /**
     * Keyed by attendance file id; the pair holds that file's bsed and bsled values in that order.
     */
    private Map<Long, Pair<Date, Date>> attFileEffDateMap;
    private Set<Long> attFileBoIds;

    public List<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public Map<Long, Pair<Date, Date>> getAttFileEffDateMap() {
        return attFileEffDateMap;
    }

    public void setAttFileEffDateMap(Map<Long, Pair<Date, Date>> attFileEffDateMap) {
        this.attFileEffDateMap = attFileEffDateMap;
    }

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }
}
