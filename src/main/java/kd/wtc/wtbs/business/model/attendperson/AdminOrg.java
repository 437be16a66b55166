/*
 * One dated version of a admin-org that an employee's time model refers to (see
 * NamedTimeSeqVersion).
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 行政组织版本信息
 */
public class AdminOrg extends NamedTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    protected AdminOrg(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder<AdminOrg> withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder<>(new AdminOrg(timeSeqInfo));
    }
}
