/*
 * One dated version of a position that an employee's time model refers to (see
 * NamedTimeSeqVersion).
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 岗位版本信息
 */
public class Position extends NamedTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    protected Position(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder<Position> withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder<>(new Position(timeSeqInfo));
    }
}
