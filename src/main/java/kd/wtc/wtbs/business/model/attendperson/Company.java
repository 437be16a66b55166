/*
 * One dated version of a company that an employee's time model refers to (see
 * NamedTimeSeqVersion).
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 公司版本信息
 */
public class Company extends NamedTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    protected Company(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder<Company> withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder<>(new Company(timeSeqInfo));
    }
}
