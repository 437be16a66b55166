/*
 * One dated version of a job that an employee's time model refers to (see
 * NamedTimeSeqVersion).
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 职位版本信息
 */
public class Job extends NamedTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    protected Job(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder<Job> withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder<>(new Job(timeSeqInfo));
    }
}
